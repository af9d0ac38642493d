package com.solrolio.lvorderreceiver.utils;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Posts form requests, each HttpUtil with its own OkHttpClient, as the screens' upload requests do.
 * The callback runs on an OkHttp thread, not the main thread.
 */
public class HttpUtil {

    /**
     * Each client has its own connection pool and threads; reuse one HttpUtil for many requests.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Sends every entry of the map as a form field; a null value is sent as an empty string.
     */
    public void postHttpRequest(String url, Map<String, String> map, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // FormBody rejects null values, hence the empty string; a null key still throws.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
