/*
 * Checks that a stage report that cannot be sent stays in PendingDataStore and goes out with the
 * next report once the server answers.
 */
package jalsaro.sdk.global.upload;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jalsaro.sdk.global.FDSdk;
import jalsaro.sdk.global.FDSdkTest;
import jalsaro.sdk.global.util.SharedPrefs;
import stubserver.StubServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK alone, without the uploads of the app's own start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PendingRetryTest {

    @Before
    public void setUp() {
        FDSdkTest.freshSdk();
    }

    /** Stage reports in the store; an earlier test's app may still be storing its own start's upload. */
    private static long pendingStages() {
        return PendingDataStore.getInstance().loadAll().stream().filter(r -> r.getUrl().endsWith("/stage")).count();
    }

    @Test
    public void failedUploadIsKeptAndSentWithTheNext() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPrefs.putBoolean(ctx, "onInit", true);
        FDSdk.getInstance().init(ctx);
        // Started and stopped at once only to get a URL on a port nothing listens on.
        StubServer down = new StubServer(0).start();
        SharedPrefs.putString(ctx, HttpClient.SERVER_URL_KEY, down.baseUrl());
        down.stop();

        FDSdk.getInstance().reportStageLevel(2);
        // Polls up to about 10 seconds for the failed report to reach the store.
        for (int i = 0; i < 200 && pendingStages() == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, pendingStages());

        StubServer server = new StubServer(0).start();
        try {
            SharedPrefs.putString(ctx, HttpClient.SERVER_URL_KEY, server.baseUrl());
            FDSdk.getInstance().reportStageLevel(5);
            // Both the kept level 2 and the new level 5 must arrive; the joined text checks for
            // the kept one in either order.
            List<String> stages = FDSdkTest.await(server, "/jalsaro/stage", 2);
            assertEquals(2, stages.size());
            assertTrue(stages.toString(), String.join("", stages).contains("\"StageLevel\":\"2\""));
            // The store must empty once the kept report has been sent.
            for (int i = 0; i < 200 && pendingStages() > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, pendingStages());
        } finally {
            server.stop();
        }
    }
}
