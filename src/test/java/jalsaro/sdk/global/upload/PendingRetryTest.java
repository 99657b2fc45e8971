package jalsaro.sdk.global.upload;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalsaro.sdk.global.FDSdk;
import jalsaro.sdk.global.FDSdkTest;
import jalsaro.sdk.global.util.SharedPrefs;
import stubserver.StubServer;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PendingRetryTest {

    @Test
    public void failedUploadIsKeptAndSentWithTheNext() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPrefs.putBoolean(ctx, "onInit", true);
        FDSdk.getInstance().init(ctx);
        StubServer down = new StubServer(0).start();
        SharedPrefs.putString(ctx, HttpClient.SERVER_URL_KEY, down.baseUrl());
        down.stop();

        FDSdk.getInstance().reportStageLevel(2);
        for (int i = 0; i < 200 && PendingDataStore.getInstance().loadAll().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, PendingDataStore.getInstance().loadAll().size());

        StubServer server = new StubServer(0).start();
        try {
            SharedPrefs.putString(ctx, HttpClient.SERVER_URL_KEY, server.baseUrl());
            FDSdk.getInstance().reportStageLevel(5);
            List<String> stages = FDSdkTest.await(server, "/jalsaro/stage", 2);
            assertEquals(2, stages.size());
            assertTrue(stages.toString(), String.join("", stages).contains("\"StageLevel\":\"2\""));
            for (int i = 0; i < 200 && !PendingDataStore.getInstance().loadAll().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertTrue(PendingDataStore.getInstance().loadAll().isEmpty());
        } finally {
            server.stop();
        }
    }
}
