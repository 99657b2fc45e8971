package com.lanrolin.utils.http;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in server on loopback, the app pointed at it through url_debug, and a recording callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ApiTestBase {

    protected StubServer server;
    protected Context context;
    protected ReinforcedHttpClient client;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0).start();
        context = RuntimeEnvironment.getApplication();
        pointAt(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void pointAt(String baseUrl) {
        context.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("url_debug", baseUrl).commit();
        client = ReinforcedHttpClient.getInstance(context);
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** Keeps the raw and decoded answer or the failure code. */
    public static class Recorder extends ReinforcedHttpClient.ResponseCallback {
        public String raw;
        public String decoded;
        public Integer failure;

        @Override
        public String onSuccess(String response) {
            raw = response;
            return super.onSuccess(response);
        }

        @Override
        public String decodeResponse(String response) {
            decoded = super.decodeResponse(response);
            return decoded;
        }

        @Override
        public void onFailure(int statusCode) {
            failure = statusCode;
        }

        /** The decoded answer of a request that must succeed. */
        public String await() throws Exception {
            ApiTestBase.await(() -> raw != null || failure != null);
            assertNull("failed with " + failure, failure);
            return decoded;
        }

        public int awaitFailure() throws Exception {
            ApiTestBase.await(() -> raw != null || failure != null);
            assertNull("succeeded: " + decoded, raw);
            return failure;
        }
    }
}
