package com.lanrolin.activities;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.lanrolin.R;
import com.lanrolin.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The portal page: loads the given URL, takes a sign-in from the page, returns its history. */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void portalPageSignsInAndReturnsItsHistory() {
        AppPreferences.setPhoneNumber(app, "9876543210");
        AppPreferences.setVerifyToken(app, "token-1");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        H5Activity_.createIntentBuilder(list).withLoadUrl("http://portal.example/login").start();
        H5Activity_ page = Robolectric.buildActivity(H5Activity_.class, shadowOf(list).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wvH5);
        assertEquals("http://portal.example/login", shadowOf(web).getLastLoadedUrl());

        H5Activity.JsBridge bridge = (H5Activity.JsBridge) shadowOf(web).getJavascriptInterface("openfin");
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://ads.example/offer", null);
        bridge.verifySuccess("9800000009", "token-x");
        assertEquals("a page on another host gets nothing", "", bridge.getDeviceID());
        assertEquals("token-1", AppPreferences.getVerifyToken(app));
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://portal.example/login", null);
        bridge.verifySuccess("9800000001", "token-2");
        shadowOf(getMainLooper()).idle();
        assertEquals("9800000001", AppPreferences.getPhoneNumber(app));
        assertEquals("token-2", AppPreferences.getVerifyToken(app));
        assertEquals("http://portal.example/", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).pushEntryToHistory("http://portal.example/login");
        shadowOf(web).pushEntryToHistory("http://portal.example/");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://portal.example/");
        page.findViewById(R.id.ivHoverH5).performClick();
        assertEquals(1, shadowOf(page).getResultCode());
        assertEquals("http://portal.example/", shadowOf(page).getResultIntent().getStringExtra("last_url"));
        assertEquals(Arrays.asList("http://portal.example/login", "http://portal.example/"),
                shadowOf(page).getResultIntent().getStringArrayListExtra("history_urls"));
    }
}
