package com.zhy.http.okhttp.builder;

// Stands in for okhttputils 2.6.2's GetBuilder (see com.zhy.http.okhttp.OkHttpUtils).

import com.zhy.http.okhttp.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(newRequest().get().build());
    }
}
