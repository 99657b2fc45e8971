package com.lanrolin.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrolin.utils.AesCipher;
import com.lanrolin.utils.ApiConfig;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.DeviceInfoUtils;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.Md5Util;
import com.lanrolin.utils.NetworkUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's API client. Paths are resolved against ApiConfig's base URL. Signed GETs carry t and
 * sign = MD5(sorted "k=v" pairs joined by "&" + API_KEY); encrypted posts send AesCipher text of
 * the JSON; the server answers with AesCipher text under API_KEY, which decodeResponse opens.
 * "Checked" requests reach onSuccess only when the answer's code is "1000", else onFailure(code).
 * Every callback runs on the main thread.
 */
public class ReinforcedHttpClient {

    private static final String TAG = "ReinforcedHttpClient";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final String CODE_SUCCESS = "1000";
    /** onFailure code when no answer came (connection refused, timeout). */
    public static final int NO_RESPONSE = 0;
    /** onFailure code when a checked answer holds no numeric code. */
    public static final int BAD_RESPONSE = -1;

    private static ReinforcedHttpClient instance;
    private final Context context;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ReinforcedHttpClient(Context context) {
        this.context = context;
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized ReinforcedHttpClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ReinforcedHttpClient(context.getApplicationContext());
        }
        ApiConfig.loadBaseUrl(instance.context);
        return instance;
    }

    public void getWithSign(String path, String params, ResponseCallback callback) {
        send(new Request.Builder().url(signedUrl(path, params)).build(), true, false, callback);
    }

    public void getWithSignChecked(String path, String params, ResponseCallback callback) {
        send(new Request.Builder().url(signedUrl(path, params)).build(), true, true, callback);
    }

    /** A plain GET of an absolute URL whose answer is plain JSON with a code field. */
    public void getChecked(String url, ResponseCallback callback) {
        send(new Request.Builder().url(url).build(), false, true, callback);
    }

    public void postEncryptChecked(String path, String json, ResponseCallback callback) {
        send(post(path, AesCipher.encrypt(json, ApiConfig.API_KEY)).build(), true, true, callback);
    }

    /**
     * The body is encrypted with aesKey, which travels in the X-Key header encrypted with API_KEY.
     * The server encrypts the passwords in its answer with aesKey.
     */
    public void postWithKeyChecked(String aesKey, String path, String json, ResponseCallback callback) {
        send(post(path, AesCipher.encrypt(json, aesKey))
                .header("X-Key", AesCipher.encrypt(aesKey, ApiConfig.API_KEY)).build(), true, true, callback);
    }

    /** Sends {"init": {udid, version, country}, "data": json} encrypted, so the server knows the sender. */
    public void postEncryptWithInitChecked(String path, String json, ResponseCallback callback) {
        String envelope;
        try {
            JSONObject init = new JSONObject();
            init.put("udid", DeviceInfoUtils.getUdid());
            init.put("version", DeviceInfoUtils.getAppVersionCode(context));
            init.put("country", AppPreferences.getCountry(context));
            JSONObject object = new JSONObject();
            object.put("init", init);
            object.put("data", new JSONTokener(json).nextValue());
            envelope = object.toString();
        } catch (Exception e) {
            Logger.error(TAG, "postEncryptWithInitChecked bad json: " + e);
            failLater(BAD_RESPONSE, callback);
            return;
        }
        postEncryptChecked(path, envelope, callback);
    }

    /** The body goes as given; the answer is still encrypted. */
    public void postNormal(String path, RequestBody body, ResponseCallback callback) {
        send(new Request.Builder().url(url(path)).post(body).build(), true, false, callback);
    }

    private String url(String path) {
        return ApiConfig.loadBaseUrl(context) + path;
    }

    private Request.Builder post(String path, String body) {
        return new Request.Builder().url(url(path)).post(RequestBody.create(TEXT, body));
    }

    private HttpUrl signedUrl(String path, String params) {
        Map<String, String> sorted = new TreeMap<>();
        if (!TextUtils.isEmpty(params)) {
            for (String pair : params.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    sorted.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        sorted.put("t", String.valueOf(System.currentTimeMillis()));
        HttpUrl.Builder builder = HttpUrl.parse(url(path)).newBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.addQueryParameter("sign", sign(sorted)).build();
    }

    /** MD5 of the sorted "k=v" pairs joined by "&", followed by API_KEY. */
    public static String sign(Map<String, String> sortedParams) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return Md5Util.md5(sb.append(ApiConfig.API_KEY).toString());
    }

    private void send(final Request request, final boolean encrypted, final boolean checked,
                      final ResponseCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!NetworkUtils.isWifiOrMobileConnected(context)) {
                    callback.onNoNetwork();
                    return;
                }
                callback.onStart();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.warn(TAG, request.url().encodedPath() + " failed: " + e);
                        failLater(NO_RESPONSE, callback);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final int status = response.code();
                        final String body;
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            Logger.warn(TAG, request.url().encodedPath() + " failed: " + e);
                            failLater(NO_RESPONSE, callback);
                            return;
                        }
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                deliver(status, body, encrypted, checked, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    private void deliver(int status, String body, boolean encrypted, boolean checked, ResponseCallback callback) {
        if (status < 200 || status >= 300) {
            callback.onFailure(status);
            return;
        }
        if (checked) {
            String code = readCode(encrypted ? AesCipher.decrypt(body, ApiConfig.API_KEY) : body);
            if (!CODE_SUCCESS.equals(code)) {
                int value = BAD_RESPONSE;
                try {
                    value = Integer.parseInt(code);
                } catch (NumberFormatException ignored) {
                }
                callback.onFailure(value);
                return;
            }
        }
        try {
            callback.onSuccess(body);
        } catch (RuntimeException e) {
            callback.onError(e);
        }
    }

    private void failLater(final int code, final ResponseCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(code);
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** The code field of an answer, or null. */
    private static String readCode(String json) {
        try {
            return new JSONObject(json).optString("code", null);
        } catch (Exception e) {
            return null;
        }
    }

    /** What a caller hears of one request; each caller overrides the steps it cares about. */
    public static class ResponseCallback {

        public void onStart() {
        }

        public void onNoNetwork() {
            Logger.warn(TAG, "no network");
        }

        /** Gets the raw answer; returns it decoded. */
        public String onSuccess(String response) {
            return decodeResponse(response);
        }

        /** Opens an answer the server encrypted with API_KEY. */
        public String decodeResponse(String response) {
            return AesCipher.decrypt(response, ApiConfig.API_KEY);
        }

        /** An HTTP status, NO_RESPONSE, or a checked answer's non-"1000" code. */
        public void onFailure(int statusCode) {
            Logger.warn(TAG, "failure " + statusCode);
        }

        /** An exception thrown while the answer was handled. */
        public void onError(Exception e) {
            Logger.error(TAG, "error handling the answer: " + e);
        }
    }

    /** A callback that always ends: no network and an error in the handling reach onFailure too. */
    public static class ConnectResponseCallback extends ResponseCallback {

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            onFailure(NO_RESPONSE);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            onFailure(BAD_RESPONSE);
        }
    }
}
