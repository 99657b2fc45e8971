/*
 * Robolectric tests that open the web, news, sharing, share-cancel, security-check, tip and
 * agreement screens through the same intent builders or explicit intents their callers use. Each
 * test gets a live StubServer whose base URL is written to the "constant" preferences, fresh
 * singletons and Wi-Fi switched on. A plain host Activity stands in for the caller; next() pops
 * the intent the host started and builds that activity, so extras arrive exactly as sent.
 * JavaScript bridges are fetched from the shadow WebView by their registered names and called
 * directly, and results are read back as the last loaded URL, toasts, clipboard content, started
 * intents or result codes.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.activities.news.NewsDetailActivity_;
import com.lanrolin.activities.news.NewsDetailPresenterImpl;
import com.lanrolin.activities.share.Share2ViewPasswordActivity_;
import com.lanrolin.db.MyWifi;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.otto.BusProvider;
import com.lanrolin.otto.model.WifiInfoEvent;
import com.lanrolin.services.ServiceTestSupport;
import com.lanrolin.utils.AesCipher;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.FastClickUtil;
import com.lanrolin.utils.database.WifiDatabaseHelper;
import com.lanrolin.views.PasswordMaskSpan;
import com.lanrolin.wifilist.WifiListInteractor;
import com.lanrolin.wifilist.WifiListInteractorImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.lanrolin.services.ServiceTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Web pages and sharing screens, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class WebAndShareScreensTest {
    /**
     * Every scanned network in this file carries this capability string, so each reads as a
     * WPA2-secured network.
     */
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]";
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(0).start();
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        ServiceTestSupport.resetSingletons();
        // Static fields outlive a single test, so the last click id is reset to -1 to keep one
        // test's clicks from being compared with an earlier test's.
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickId", -1);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The host is only a launcher: builders start from it and next(host) reads what it
        // started.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fails with a null pointer if the activity started nothing.
     */
    private Activity next(Activity from) throws Exception {
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Registers a package plus a ResolveInfo for ACTION_SEND of text/plain, so share-target
     * queries find it under the given label; each call adds one more target, in call order.
     */
    private void installShareApp(String pkg, String cls, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = cls;
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        resolve.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), resolve);
    }

    /**
     * A level of -50 dBm and a 2437 MHz frequency give a strong, ordinary 2.4 GHz result.
     */
    private static ScanResult scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = WPA;
        result.level = -50;
        result.frequency = 2437;
        return result;
    }

    private static WifiInfoModel model(ScanResult result) {
        WifiInfoModel model = new WifiInfoModel();
        model.setScanResult(result);
        return model;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void luckyDrawSharesToFacebookAndWhatsAppThroughItsBridge() throws Exception {
        installShareApp("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        LuckyDrawActivity_.createIntentBuilder(host).withLoadUrl("http://in.portal.example/draw").start();
        Activity draw = next(host);
        WebView web = draw.findViewById(R.id.wvH5);
        assertEquals("http://in.portal.example/draw", shadowOf(web).getLastLoadedUrl());
        // The bridge is registered under the name "control" and is called here as the page's
        // script would call it.
        LuckyDrawActivity.MyJavaScriptInterface bridge = (LuckyDrawActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("control");
        bridge.toFacebookShare("Spin", "Win data", "https://in.portal.example/spin", "");
        // The Facebook callback is only loaded after the looper advances, which is why seven
        // virtual seconds pass before checking it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("javascript:FacebookShareCallback(true)", shadowOf(web).getLastLoadedUrl());
        bridge.toWhatsappShare("join me");
        // The WhatsApp share is an ACTION_SEND pinned to the installed package, carrying the
        // page's text unchanged.
        Intent send = shadowOf(draw).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("javascript:WhatsAppShareCallback(true)", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void saqPageShowsItsTitleAndCopiesForThePage() throws Exception {
        SAQWebActivity_.intent(host).title("Help").url("http://in.portal.example/saq").start();
        Activity saq = next(host);
        WebView web = saq.findViewById(R.id.wvH5);
        assertEquals("Help", text(saq, R.id.tvTitle));
        assertEquals("http://in.portal.example/saq", shadowOf(web).getLastLoadedUrl());
        ((SAQWebActivity.ClipboardBridge) shadowOf(web).getJavascriptInterface("control")).copy("RAIL-42");
        assertEquals("RAIL-42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPageWithoutWhatsAppAnswersItsBridgeAtOnce() throws Exception {
        WebViewActivity_.builder(host).withLoadUrl("http://in.portal.example/news").start();
        Activity page = next(host);
        WebView web = page.findViewById(R.id.wvH5);
        assertEquals("http://in.portal.example/news", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView never drives its client, so the page-start callback the activity
        // listens for is fired by hand before the bridge is used.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://in.portal.example/news", null);
        ((WebViewActivity.WebViewJsBridge) shadowOf(web).getJavascriptInterface("control")).toWhatsappShare("hi");
        // With no WhatsApp package installed, a single idle is enough: the false callback and the
        // toast come without any delay.
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:WhatsAppShareCallback(false)", shadowOf(web).getLastLoadedUrl());
        assertEquals(app.getString(R.string.lucky_draw_no_install_whatsapp), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.ivWVClose).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aWifiOnlyPageClosedByItsBridgeReleasesTheWifiRequest() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // withOnlyWifi(true) makes the page register one ConnectivityManager network callback,
        // checked just below.
        WebViewActivity_.builder(host).withLoadUrl("http://in.portal.example/news").withOnlyWifi(true).start();
        Activity page = next(host);
        WebView web = page.findViewById(R.id.wvH5);
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://in.portal.example/news", null);
        ((WebViewActivity.WebViewJsBridge) shadowOf(web).getJavascriptInterface("control")).finishActivity();
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    private static NewsDetailPresenterImpl.NewsDetailJsInterface newsBridge(WebView web) {
        // The news bridge uses a different registration name from the "control" bridges above.
        return (NewsDetailPresenterImpl.NewsDetailJsInterface) shadowOf(web).getJavascriptInterface("LanroLin");
    }

    @Test
    public void newsPageSharesItsArticleToTheTopTwoTargets() throws Exception {
        installShareApp("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        installShareApp("com.facebook.katana", "com.facebook.composer.ShareActivity", "Facebook");
        NewsDetailActivity_.intentBuilder(host).mLoadUrl("http://news.example/a/1").start();
        Activity news = next(host);
        WebView web = news.findViewById(R.id.wvNewsDetail);
        assertEquals("http://news.example/a/1", shadowOf(web).getLastLoadedUrl());
        // The share model must be set before loadComplete, which then shows the page and the
        // second share row.
        newsBridge(web).updateShareModel("Free Wi-Fi", "At 400 stations", "http://news.example/a/1", "");
        newsBridge(web).loadComplete();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.rlShare2).getVisibility());
        news.findViewById(R.id.rlShare1).performClick();
        Intent send = shadowOf(news).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getComponent().getPackageName());
        assertEquals("com.whatsapp.ContactPicker", send.getComponent().getClassName());
        // The shared text is the description, a space and the URL; the title "Free Wi-Fi" is not
        // included.
        assertEquals("At 400 stations http://news.example/a/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newsBridgeHandsTokenAndDeviceOnlyToTheStartingHost() throws Exception {
        AppPreferences.setNewsAccessToken(app, "tok-1");
        NewsDetailActivity_.intentBuilder(host).mLoadUrl("http://news.example/a/1").start();
        Activity news = next(host);
        WebView web = news.findViewById(R.id.wvNewsDetail);
        NewsDetailPresenterImpl.NewsDetailJsInterface bridge = newsBridge(web);
        // The host differs only in case from the starting URL and still counts as the same host,
        // so the token and device data are handed out.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://NEWS.example/a/2", null);
        assertEquals("tok-1", bridge.getAccessToken());
        assertFalse(bridge.getDeviceInfo().isEmpty());
        // Here the starting host only appears in the path, so every getter answers with an empty
        // string.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://ads.example/news.example", null);
        assertEquals("", bridge.getAccessToken());
        assertEquals("", bridge.getDeviceId());
        assertEquals("", bridge.getDeviceInfo());

        // Without mLoadUrl the screen finishes at once and the WebView never loads anything.
        NewsDetailActivity_.intentBuilder(host).start();
        Activity empty = next(host);
        assertTrue(empty.isFinishing());
        assertNull("an empty address loads nothing", shadowOf((WebView) empty.findViewById(R.id.wvNewsDetail)).getLastLoadedUrl());
    }

    private ScanResult sharedNetwork(String ssid, String bssid, String password) {
        // A fresh key per network: the password is stored encrypted with it, and the key is saved
        // next to the row so the unlock screen can decrypt it.
        String key = AesCipher.generateKey();
        MyWifi shared = new MyWifi();
        shared.setSsid(ssid);
        shared.setBssid(bssid);
        shared.setSp(AesCipher.encrypt(password, key));
        WifiDatabaseHelper.getInstance(app).insertOrReplaceServiceWifis(key, Collections.singletonList(shared), null, "1");
        return scan(ssid, bssid);
    }

    private Activity openUnlock(ScanResult network) throws Exception {
        // The screen reads its network from the "mWifiInfoModel" extra, as a parcelable
        // WifiInfoModel.
        return start(new Intent(app, Share2ViewPasswordActivity_.class).putExtra("mWifiInfoModel", model(network)));
    }

    @Test
    public void sharingUnlocksTheSharedPasswordForCopying() throws Exception {
        installShareApp("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        Activity unlock = openUnlock(sharedNetwork("Cafe Corner", "a4:2b:b0:10:00:01", "coffee2024"));
        assertEquals("coffee2024", text(unlock, R.id.tvPopPwd));
        unlock.findViewById(R.id.tvShare2View).performClick();
        // Sharing starts the grid of targets for a result; the unlock screen waits for that
        // result.
        ShadowActivity.IntentForResult grid = shadowOf(unlock).getNextStartedActivityForResult();
        Activity shareAll = start(grid.intent);
        GridView targets = shareAll.findViewById(R.id.gvShareFriends);
        // Position 0 is the only installed target, WhatsApp.
        targets.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult send = shadowOf(shareAll).getNextStartedActivityForResult();
        assertEquals("com.whatsapp.ContactPicker", send.intent.getComponent().getClassName());
        assertTrue(send.intent.getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/app"));
        // Even a cancelled send leaves the grid with RESULT_OK, so returning from the target app
        // counts as shared.
        shadowOf(shareAll).receiveResult(send.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(shareAll).getResultCode());

        // An OK result from the grid reveals the whole password and shows the copy button.
        shadowOf(unlock).receiveResult(grid.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.tvCopy).getVisibility());
        assertNull("shown in full", mask(unlock));
        unlock.findViewById(R.id.tvCopy).performClick();
        // The copied text is the copy string formatted with the password and the share link.
        assertEquals(app.getString(R.string.pop_share_2_view_pwd_copy_text, "coffee2024", "https://share.example/app"),
                ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }

    /**
     * Returns the start and end of the first PasswordMaskSpan on the shown password, or null when
     * the text has no spans or no mask span.
     */
    private static int[] mask(Activity unlock) {
        CharSequence text = ((TextView) unlock.findViewById(R.id.tvPopPwd)).getText();
        if (!(text instanceof Spanned)) return null;
        Spanned shown = (Spanned) text;
        PasswordMaskSpan[] spans = shown.getSpans(0, shown.length(), PasswordMaskSpan.class);
        return spans.length == 0 ? null : new int[]{shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])};
    }

    @Test
    public void passwordStaysMaskedUntilAShareComesBack() throws Exception {
        Activity unlock = openUnlock(sharedNetwork("Cafe Corner", "a4:2b:b0:10:00:01", "coffee2024"));
        // Example: "coffee2024" has 10 characters; masking [3, 7) leaves "cof" and "024" visible.
        assertArrayEquals("all but three characters at each end", new int[]{3, 7}, mask(unlock));
        unlock.findViewById(R.id.tvShare2View).performClick();
        ShadowActivity.IntentForResult grid = shadowOf(unlock).getNextStartedActivityForResult();
        // A cancelled grid leaves the mask in place and the copy button hidden.
        shadowOf(unlock).receiveResult(grid.intent, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new int[]{3, 7}, mask(unlock));
        assertEquals(View.GONE, unlock.findViewById(R.id.tvCopy).getVisibility());

        Activity shortOne = openUnlock(sharedNetwork("Old Router", "a4:2b:b0:10:00:09", "ab123"));
        // Example: "ab123" has 5 characters; [1, 4) leaves only "a" and "3" visible.
        assertArrayEquals("a short password keeps its middle hidden", new int[]{1, 4}, mask(shortOne));
        assertEquals("no stored password: nothing, not the network name", "", text(openUnlock(scan("Unknown", "a4:2b:b0:10:00:0a")), R.id.tvPopPwd));
    }

    private String query(ScanResult network) throws Exception {
        // A one-element array lets the anonymous callback store its answer; null means no answer
        // yet.
        final String[] answer = {null};
        WifiListInteractorImpl interactor = new WifiListInteractorImpl(app);
        interactor.queryWifiInfo(Collections.singletonList(model(network)), new WifiListInteractor.QueryCallback() {
            @Override
            public void onSuccess(String responseString, String key) {
                answer[0] = responseString;
            }

            @Override
            public void onError(int statusCode) {
                // An error is turned into text so the caller's contains() check simply fails
                // instead of waiting forever.
                answer[0] = "error " + statusCode;
            }
        });
        // The query answers on a worker thread, so this polls until one callback has run; the
        // thread is then quit so it does not carry over.
        await(() -> answer[0] != null);
        interactor.quitWorkThread();
        return answer[0];
    }

    @Test
    public void cancelledShareIsNoLongerReturnedByAQuery() throws Exception {
        ScanResult cafe = scan("Cafe Corner", "a4:2b:b0:10:00:01");
        // The stub server already knows this network, so the query returns it before the cancel.
        assertTrue(query(cafe).contains("Cafe Corner"));
        Activity cancel = start(new Intent(app, ShareCancelActivity_.class).putExtra("infoModel", model(cafe)));
        assertTrue(text(cancel, R.id.tvSCApplyTitle).contains("\"Cafe Corner\""));
        cancel.findViewById(R.id.btSCApply).performClick();
        ((EditText) cancel.findViewById(R.id.etSCSubmitSSID)).setText("Cafe Corner");
        ((EditText) cancel.findViewById(R.id.etSCSubmitmac)).setText("A4:2B:B0:10:00:01");
        ((EditText) cancel.findViewById(R.id.etSCSubmitPwd)).setText("coffee2024");
        cancel.findViewById(R.id.btSCSubmit).performClick();
        // Submission is asynchronous, so this waits until the screen finishes before checking the
        // toast and the server.
        await(cancel::isFinishing);
        assertEquals(app.getString(R.string.sc_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.api.cancels().size());
        assertFalse(query(cafe).contains("Cafe Corner"));
    }

    @Test
    public void securityCheckCountsOnceAndStoresTheResult() throws Exception {
        WifiInfo home = ServiceTestSupport.connectWifi("\"Home\"", "00:11:22:33:44:01");
        ShadowLog.clear();
        SecurityDetectionActivity_.intent(host).start();
        Activity check = next(host);
        // The connected SSID "\"Home\"" is shown without its quotes.
        assertEquals("Home", text(check, R.id.tvSecurityDetectionSSID));
        // WifiManageService posts state 0 with the connection it reports
        BusProvider.getBus().post(new WifiInfoEvent(0, home));
        // The same event is posted twice; the single "security bssid" log below shows the
        // duplicate starts no second check.
        BusProvider.getBus().post(new WifiInfoEvent(0, home));
        // After five virtual seconds the check is still running, matching the message of the
        // assertion below.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("one count, about 9 s long", View.GONE, check.findViewById(R.id.llSecurityDetectionSuccess).getVisibility());
        // Eleven seconds in total pass the roughly nine-second check, so the success layout
        // appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, check.findViewById(R.id.llSecurityDetectionSuccess).getVisibility());
        long saves = ShadowLog.getLogsForTag("SecurityDetectionActivity").stream().filter(l -> l.msg.contains("security bssid")).count();
        assertEquals(1, saves);
        // The result is stored against both the BSSID and the unquoted SSID, and the SSID is also
        // saved in the "notification" preferences.
        assertEquals(1, WifiDatabaseHelper.getInstance(app).getSignalCheckState("00:11:22:33:44:01", "Home"));
        assertEquals("Home", app.getSharedPreferences("notification", Context.MODE_PRIVATE).getString("security_detection", null));
        // Leaving with the back key hands RESULT_OK to the caller.
        check.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void tipsAndAgreementShowTheirPages() throws Exception {
        // which_tip 0 selects the location text and 1 the cellular-data text.
        Activity location = start(new Intent(app, TransparentActivity.class).putExtra("which_tip", 0));
        assertEquals(app.getString(R.string.transparent_location), text(location, R.id.tvOpenTip));
        location.findViewById(R.id.floatWindowRl).performClick();
        assertTrue(location.isFinishing());
        Activity cellular = start(new Intent(app, TransparentActivity.class).putExtra("which_tip", 1));
        assertEquals(app.getString(R.string.transparent_cellular_data), text(cellular, R.id.tvOpenTip));

        AgreementActivity_.builderFor(host).startActivity();
        Activity agreement = next(host);
        assertEquals(app.getString(R.string.agreement), text(agreement, R.id.tvTitle));
        assertEquals("file:///android_asset/agreement.html", shadowOf((WebView) agreement.findViewById(R.id.wvAgreement)).getLastLoadedUrl());
        // Opening the asset throws if agreement.html is not packaged, so this checks that the
        // loaded page exists.
        app.getAssets().open("agreement.html").close();
    }
}
