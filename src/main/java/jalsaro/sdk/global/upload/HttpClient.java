package jalsaro.sdk.global.upload;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    static {
        client.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }


    public static Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }
}
