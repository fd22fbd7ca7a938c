/*
 * Learns the device's public IP from a remote service and stamps it on later OkHttpUtils requests
 * as the "wx-real-ip" header. Calling init registers the interceptor and starts the asynchronous
 * lookup. Until that lookup succeeds, internetIp stays empty and requests go out unchanged. The
 * static field is written from the response callback and read by the interceptor on every request.
 */
package app.okhttp;

import android.text.TextUtils;

import com.pelnemex.common.logger.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class NetworkIpHelper {
    private static String internetIp;

    /**
     * Each request is rebuilt with the header only while an address is known, and addHeader
     * appends the header rather than replacing an existing one.
     */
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
        OkHttpUtils.addInterceptor(ipInterceptor);
        fetchInternetIp();
    }

    public static void fetchInternetIp() {
        GetBuilder getBuilder = OkHttpUtils.get();
        getBuilder.url("https://ip.service.example/base/support/ip");
        getBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    setInternetIp(jsonObject.optString("ip"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty value, which optString yields for a reply without "ip", never overwrites a known
     * address.
     */
    private static void setInternetIp(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        internetIp = ip;
        Logger.d("OkHttpCustomUtil", "setInternetIp ip=" + internetIp);
    }
}
