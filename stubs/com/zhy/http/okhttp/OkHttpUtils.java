package com.zhy.http.okhttp;

// Stands in for okhttputils 2.6.2 (com.zhy:okhttputils, served by no registry): only the members the app calls,
// handing every request on to okhttp3. addInterceptor is the app's own addition (obfuscated a(Interceptor)).

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static synchronized void addInterceptor(Interceptor interceptor) {
        client = client.newBuilder().addInterceptor(interceptor).build();
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        return client;
    }
}
