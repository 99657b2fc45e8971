/*
 * Starts each help screen from the intent its caller sends: the help centre through its builder
 * with a position, and feedback from the help centre's leave-message row. The support popup is
 * started by support_type, and feedback and the store page are reached through the rate-us stars.
 * Every test points the app's "url_debug" preference at a fresh StubServer, so feedback posts land
 * in server.api. The helpers chain the opening steps, so each test begins on the screen it checks.
 * Feedback finishes off the main thread, which awaitFinish covers by sleeping and idling the
 * looper in turns.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrolin.R;
import com.lanrolin.activities.userservice.UserServiceActivity_;
import com.lanrolin.activities.userservice.UserServiceDetailActivity_;
import com.lanrolin.utils.CommUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static com.lanrolin.activities.SettingScreensTest.start;
import static com.lanrolin.activities.SettingScreensTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Help centre, feedback, support popups and the rate-us screen, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and baseUrl() then gives the address the app is pointed at.
        server = new StubServer(0).start();
        // commit() writes synchronously, so the setting is in place before any screen reads it.
        app.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", server.baseUrl()).commit();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Bare host activity whose shadow records what the builders start.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's server can start.
        server.stop();
    }

    private Activity openHelpCenter() throws Exception {
        UserServiceActivity_.createBuilder(host).withPosition("wifi_click_contact_bt").start();
        return start(shadowOf(host).getNextStartedActivity()).get();
    }

    private Activity openFeedbackFromHelpCenter() throws Exception {
        Activity help = openHelpCenter();
        ((ListView) help.findViewById(R.id.lvUserServiceContent)).getAdapter()
                .getView(0, null, null).findViewById(R.id.tvLeaveMessage).performClick();
        // The leave-message tap must tag the feedback intent with this click event before the
        // screen is built from it.
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals("sb_contact_page_click_message", intent.getStringExtra("clickEvent"));
        return start(intent).get();
    }

    private static void submit(Activity feedback, String problem) {
        ((EditText) feedback.findViewById(R.id.etFbProblem)).setText(problem);
        // A blank problem is rejected with a toast, and a non-blank one is sent.
        feedback.findViewById(R.id.btnFbSubmit).performClick();
    }

    private static void awaitFinish(Activity activity) throws Exception {
        // Polls up to 500 times at 10 ms, about 5 s. It sleeps so the network thread can progress,
        // and idles so its callbacks reach the UI thread.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpCenterListsTopicsAndOpensTheirPanes() throws Exception {
        Activity help = openHelpCenter();
        ListView list = help.findViewById(R.id.lvUserServiceContent);
        // One header row sits above one row per user_service_title entry, so three titles would
        // give four rows.
        assertEquals(1 + app.getResources().getStringArray(R.array.user_service_title).length, list.getAdapter().getCount());
        // Position 0 is that header.
        list.performItemClick(null, 0, 0);
        assertNull("the header opens no pane", shadowOf(help).getNextStartedActivity());
        // Position 3 must open the detail screen with svDetail6 shown and svDetail1 hidden.
        list.performItemClick(null, 3, 3);
        Intent detail = shadowOf(help).getNextStartedActivity();
        assertEquals(UserServiceDetailActivity_.class.getName(), detail.getComponent().getClassName());
        Activity pane = start(detail).get();
        assertEquals(View.VISIBLE, pane.findViewById(R.id.svDetail6).getVisibility());
        assertEquals(View.GONE, pane.findViewById(R.id.svDetail1).getVisibility());
    }

    @Test
    public void feedbackFromHelpCenterIsSentWithOneToast() throws Exception {
        Activity feedback = openFeedbackFromHelpCenter();
        submit(feedback, "");
        // Blank input shows the empty-message toast and keeps the screen open.
        assertEquals(app.getString(R.string.user_service_leave_message_text_null), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        submit(feedback, "no internet");
        awaitFinish(feedback);
        // The body is a JSON array of one object. Its content is the tag part, empty here, joined
        // by "||" to the problem, and the contact stays empty.
        assertEquals("[{\"content\":\"||no internet\",\"contact\":\"\"}]", server.api.feedback().toString());
        // Two toasts in all: the earlier blank-input one and the success one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.user_service_leave_message_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedFeedbackIsLoggedLocallyOnce() throws Exception {
        Activity feedback = openFeedbackFromHelpCenter();
        // Deleting the file first makes the line count below cover only this submit.
        File log = new File(CommUtil.ROOT_DIR, "log/feedback.log");
        log.delete();
        // With the server gone the post fails, and that failure must land in the local log as one
        // line.
        server.stop();
        submit(feedback, "lost");
        awaitFinish(feedback);
        assertEquals(1, Files.readAllLines(log.toPath(), StandardCharsets.UTF_8).size());
        // The failure path shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void noSignalSupportReportsAndReturnsOk() throws Exception {
        Intent intent = new Intent(app, UserSupportActivity_.class);
        // Type 0 selects the no-signal text.
        intent.putExtra("support_type", 0);
        Activity support = start(intent).get();
        assertEquals(app.getString(R.string.support_content_no_signal), text(support, R.id.tvSupportContent));
        support.findViewById(R.id.tvReport).performClick();
        Intent report = shadowOf(support).getNextStartedActivity();
        assertEquals(ReportSuccessActivity_.class.getName(), report.getComponent().getClassName());
        // Reporting both starts the success popup and closes this screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(support).getResultCode());
        assertTrue(support.isFinishing());
        Activity popup = start(report).get();
        // Advances the clock two seconds so the popup's delayed close runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the popup closes itself", popup.isFinishing());

        UserSupportActivity_.builder(host).start();
        // The builder sets no type, so it is added to the captured intent; type 1 gives the
        // time-out text.
        Activity timeout = start(shadowOf(host).getNextStartedActivity().putExtra("support_type", 1)).get();
        assertEquals(app.getString(R.string.support_content_time_out), text(timeout, R.id.tvSupportContent));
        timeout.findViewById(R.id.tvContactUs).performClick();
        assertEquals(UserServiceActivity_.class.getName(), shadowOf(timeout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsSendsThreeStarsToFeedbackAndFourToTheStore() throws Exception {
        Activity rate = start(new Intent(app, RateUsActivity_.class)).get();
        ViewGroup stars = rate.findViewById(R.id.ruStar);
        // Child 2 is the third star; it opens feedback for request code 1 with returnResult set.
        stars.getChildAt(2).performClick();
        ShadowActivity.IntentForResult feedback = shadowOf(rate).getNextStartedActivityForResult();
        assertEquals(FeedBackActivity_.class.getName(), feedback.intent.getComponent().getClassName());
        assertEquals(1, feedback.requestCode);
        assertTrue(feedback.intent.getBooleanExtra("returnResult", false));
        // Child 3, the fourth star, opens the store page for request code 0, with data ending in
        // the package name.
        stars.getChildAt(3).performClick();
        ShadowActivity.IntentForResult store = shadowOf(rate).getNextStartedActivityForResult();
        assertEquals(0, store.requestCode);
        assertTrue(store.intent.getDataString().endsWith(app.getPackageName()));
        // Returning RESULT_OK for the feedback request must show the llRateSuccess panel.
        shadowOf(rate).receiveResult(feedback.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.llRateSuccess).getVisibility());
    }
}
