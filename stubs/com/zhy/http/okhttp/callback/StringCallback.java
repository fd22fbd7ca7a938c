package com.zhy.http.okhttp.callback;

// Stands in for okhttputils 2.6.2's StringCallback (see com.zhy.http.okhttp.OkHttpUtils).

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
