package com.zhy.http.okhttp.callback;

// Stands in for okhttputils 2.6.2's Callback (see com.zhy.http.okhttp.OkHttpUtils).

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
