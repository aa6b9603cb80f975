/*
 * Sends form-encoded POSTs through one shared OkHttp client and hands the outcome back on the main
 * thread through a Handler on the main Looper. A 2xx reply ends in onResponse with the body text.
 * A network failure, a non-2xx status or a body read error ends in onError.
 */
package com.lorlaren.granity.app.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 异步表单 POST；回调在主线程执行
 */
public class OkHttpClientManager {

    /**
     * One client for the whole process, so connection pooling and worker threads are shared among
     * calls.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());

    public static void postAsyn(String url, Map<String, String> params, final ResultCallback<String> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values become empty fields rather than being passed to the builder.
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendFailed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException so it takes the same onError
                        // path as a failed connection. For example, status 500 is reported with
                        // the message HTTP 500.
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read fully on OkHttp's worker thread, and only the finished
                    // string crosses to the main thread.
                    final String body = response.body().string();
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    sendFailed(request, e, callback);
                }
            }
        });
    }

    private static void sendFailed(final Request request, final Exception e, final ResultCallback<String> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * Callers subclass this. Both methods run on the main thread, so they may touch views.
     */
    public static abstract class ResultCallback<T> {

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
