/*
 * Wraps one shared OkHttp client and builds full request URLs from a stored base and a record's
 * path.
 */
package jalsaro.sdk.global.upload;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jalsaro.sdk.global.FDSdk;
import jalsaro.sdk.global.util.SharedPrefs;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client = new OkHttpClient();

    static {
        // The static block replaces the default client with one that waits up to 30 seconds to
        // connect and follows redirects.
        client = client.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }


    /**
     * SharedPrefs key of the upload server's base URL. Records keep only their path; the base is
     * read when each request is made, so unsent records follow a changed setting.
     */
    public static final String SERVER_URL_KEY = "FDServerUrl";

    static String resolve(String path) {
        return SharedPrefs.getString(FDSdk.CTX, SERVER_URL_KEY, "") + path;
    }

    /**
     * Runs the call on the calling thread; the caller must close the response body.
     */
    public static Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
