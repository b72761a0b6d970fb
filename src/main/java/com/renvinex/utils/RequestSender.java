package com.renvinex.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP posts; call it off the main thread.
 */
public class RequestSender {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts body to url and returns the answer's text, or null when there is no usable answer (no
     * connection, a bad url, or an HTTP error status).
     */
    public static String post(String url, RequestBody body) {
        try {
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = client.newCall(request).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
