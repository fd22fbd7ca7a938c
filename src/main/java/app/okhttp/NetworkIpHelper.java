package app.okhttp;

import android.text.TextUtils;

import com.pelnemex.common.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class NetworkIpHelper {
    private static String internetIp;

    public final static Interceptor ipInterceptor = new Interceptor() {
        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            if (TextUtils.isEmpty(internetIp)) {
                return chain.proceed(chain.request());
            } else {
                Request request = chain.request().newBuilder().addHeader("wx-real-ip", internetIp).build();
                return chain.proceed(request);
            }
        }
    };

    public static void init() {
        b.f.a.a.a_2.a(ipInterceptor);
        fetchInternetIp();
    }

    public static void fetchInternetIp() {
        b.f.a.a.b.b_2 getBuilder = b.f.a.a.a_2.c();
        getBuilder.b("https://ip.service.example/base/support/ip");
        ((b.f.a.a.b.a_2) getBuilder).d().d(new b.f.a.a.c.c_2() {
            @Override
            public void d(Call call, Exception e, int id) {

            }

            @Override
            public void e(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    setInternetIp(jsonObject.optString("ip"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void setInternetIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        internetIp = ip;
        Logger.d("OkHttpCustomUtil", "setInternetIp ip=" + internetIp);
    }
}
