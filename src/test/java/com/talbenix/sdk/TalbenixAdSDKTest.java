package com.talbenix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.talbenix.sdk.internal.adserver.AdServerUtils;
import com.talbenix.sdk.internal.fan.AdConfig;
import com.talbenix.sdk.internal.fancache.NativeAdCache;
import com.talbenix.sdk.internal.nativead.FanAdListener;
import com.talbenix.sdk.internal.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalbenixAdSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        // The SDK keeps process-wide state; start each test from a fresh init and an empty cache.
        TalbenixAdSDK.mHandler = null;
        AppConfig.adEntries.clear();
        AppConfig.deviceInfo = null;
        Field cache = NativeAdCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        app.getSharedPreferences("talbenix_sdk", 0).edit().putString(AdServerUtils.SERVER_URL_KEY, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initReadsAppKeyAndKeepsDeviceInfo() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        TalbenixAdSDK.getInstance().init(app);
        assertEquals("lanrolin-wifi", AppConfig.appKey);
        await(() -> new File(app.getFilesDir(), "talbenix_device").exists());
        assertEquals("a1b2c3", AppConfig.deviceInfo.getAndroidId());
    }

    @Test
    public void initWithoutAndroidIdStopsRetrying() throws Exception {
        TalbenixAdSDK.getInstance().init(app);
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertTrue("a retry is still pending", shadowOf(getMainLooper()).isIdle());
        assertNull(AppConfig.deviceInfo);
    }

    @Test
    public void placementLoadsFromServerConfigThenFromCache() throws Exception {
        configure("gift=fb_gift&fan_cache_switch=1");
        TalbenixAdSDK.getInstance().init(app);
        TalbenixNatived natived = new TalbenixNatived(app, "gift", 1);
        natived.loadAd(recorder);
        await(() -> recorder.loaded != null);
        assertEquals("gift", recorder.placement);
        AD ad = recorder.loaded.get(0);
        assertEquals("fb_gift ad 1", ad.getTitle());
        assertNotNull(natived.getMetaNatived(ad));

        recorder.loaded = null;
        natived.loadAd(recorder);
        await(() -> recorder.loaded != null);
        assertEquals(ad.getTid(), recorder.loaded.get(0).getTid());
    }

    @Test
    public void loadFailsWithoutServerUrl() throws Exception {
        app.getSharedPreferences("talbenix_sdk", 0).edit().remove(AdServerUtils.SERVER_URL_KEY).commit();
        TalbenixAdSDK.getInstance().init(app);
        new TalbenixNatived(app, "gift", 1).loadAd(recorder);
        await(() -> recorder.error != null);
        assertSame(TalbenixError.NO_FILL, recorder.error);
    }

    @Test
    public void registeredViewsReportImpressionAndClickAndDailyCapStopsLoads() throws Exception {
        configure("gift=fb_gift&fan_cache_switch=1&fan_max_ads_daily=0");
        TalbenixAdSDK.getInstance().init(app);
        TalbenixNatived natived = new TalbenixNatived(app, "gift", 1);
        natived.loadAd(recorder);
        await(() -> recorder.loaded != null);
        AD ad = recorder.loaded.get(0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        TextView playNow = new TextView(activity);
        root.addView(title);
        root.addView(playNow);
        activity.setContentView(root);
        natived.registerViewForInteraction(ad, Arrays.<View>asList(title, playNow));
        await(() -> recorder.showed != null);
        assertEquals(ad.getTid(), recorder.showed.getTid());
        playNow.performClick();
        assertEquals(ad.getTid(), recorder.clicked.getTid());
        // A placement with nothing cached registers nothing.
        FanAdListener uncached = new FanAdListener(new SoftReference<Context>(app), "fb_none");
        uncached.registerView(ad, title);
        uncached.registerViewList(ad, Arrays.<View>asList(title, playNow));

        // One impression today is over the cap of 0: neither cache nor network may serve.
        recorder.loaded = null;
        natived.loadAd(recorder);
        await(() -> recorder.error != null);
        assertSame(TalbenixError.NO_FILL, recorder.error);
        shadowOf(getMainLooper()).idle();
        assertNull(recorder.loaded);
    }

    @Test
    public void cacheDropsAdsPastShowPeriodOrCacheTime() throws Exception {
        NativeAdsManager manager = new NativeAdsManager(app, "fb", 2);
        manager.loadAds(NativeAd.MediaCacheFlag.ALL);
        shadowOf(getMainLooper()).idle();
        List<NativeAd> ads = Arrays.asList(manager.nextNativeAd(), manager.nextNativeAd());
        AdConfig config = new AdConfig();
        config.setShowTimeMin(30);
        config.setCacheTime(60);
        NativeAdCache cache = NativeAdCache.getInstance(config);
        cache.storeAds("fb", ads);
        cache.markShown("fb", ads.get(0));
        Thread.sleep(5);
        assertEquals(2, cache.getAds("fb").size());

        config.setShowTimeMin(0);
        assertEquals(Collections.singletonList(ads.get(1)), cache.getAds("fb"));
        config.setCacheTime(0);
        assertTrue(cache.getAds("fb").isEmpty());
    }

    private void configure(String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/talbenix/config").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        assertEquals(200, conn.getResponseCode());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static class Recorder implements TalbenixAdListener {
        volatile List<AD> loaded;
        volatile TalbenixError error;
        volatile String placement;
        volatile AD clicked;
        volatile AD showed;

        @Override
        public void onLoaded(List<AD> ads, String placementId) {
            placement = placementId;
            loaded = ads;
        }

        @Override
        public void onError(TalbenixError e, String placementId) {
            error = e;
        }

        @Override
        public void onClick(AD ad, String placementId) {
            clicked = ad;
        }

        @Override
        public void onShowed(AD ad, String placementId) {
            showed = ad;
        }
    }
}
