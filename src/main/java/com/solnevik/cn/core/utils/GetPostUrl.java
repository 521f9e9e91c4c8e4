/*
 * Sends a JSON body by HTTP POST on a new thread and gives the outcome to a NetCallback on the
 * main thread. The worker thread opens the connection, writes the body and reads the answer only
 * for status 200. It then posts one Runnable to a main-looper Handler, which calls either success
 * or failed, never both.
 */
package com.solnevik.cn.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.solnevik.cn.core.callback.NetCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class GetPostUrl {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;

    /**
     * POSTs the JSON off the main thread. success gets the body of an HTTP 200 answer, failed the
     * reason for any other status or error; both run on the main thread.
     */
    public static void post(final String url, final String json, final NetCallback callback) {
        // Bound to the main looper, not the caller's, so the callback runs on the main thread
        // whichever thread calls post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // body stays null unless the status is 200, and null is what selects failed below;
                // an empty 200 body is "" and still counts as success.
                String body = null;
                String error;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                    connection.setReadTimeout(READ_TIMEOUT_MS);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The try-with-resources block closes the request stream as soon as the UTF-8
                    // bytes are written.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(connection.getInputStream());
                    }
                    // Set for every status, 200 included, but only read when body is null; a 404,
                    // for example, gives failed("HTTP 404").
                    error = "HTTP " + code;
                } catch (Exception e) {
                    // Timeouts, refused connections and read errors all end here, so failed gets
                    // the exception's text.
                    error = String.valueOf(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copied into finals because the anonymous Runnable can only capture effectively
                // final locals.
                final String result = body;
                final String reason = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.success(result);
                        } else {
                            callback.failed(reason);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads to the end in 4 KB chunks and decodes all the bytes at once, so a multi-byte UTF-8
     * character split across two chunks stays whole. The stream is closed on return or error.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
