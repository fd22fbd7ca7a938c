/*
 * Callbacks always get id 0, and onBefore and onAfter are never called, unlike okhttputils, which
 * passes the request's id and calls them around each request; parsing runs on the okhttp thread,
 * and only onResponse and onError are posted to the main thread.
 */
package com.zhy.http.okhttp.request;

// Stands in for okhttputils 2.6.2's RequestCall (see com.zhy.http.okhttp.OkHttpUtils): runs the request on
// okhttp3, synchronously or with a Callback answered on the main thread.

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    private Call newCall() {
        call = OkHttpUtils.getOkHttpClient().newCall(request);
        return call;
    }

    public Response execute() throws IOException {
        return newCall().execute();
    }

    @SuppressWarnings("unchecked")
    public void execute(final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                sendError(mainHandler, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(mainHandler, callback, call, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendError(mainHandler, callback, call, new IOException("request failed, response's code is : " + response.code()));
                        return;
                    }
                    final Object result = callback.parseNetworkResponse(response, 0);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, 0);
                        }
                    });
                } catch (Exception e) {
                    sendError(mainHandler, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void sendError(Handler mainHandler, final Callback callback, final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, 0);
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
