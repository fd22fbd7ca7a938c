package app.config;

/** 反馈、使用统计上报的服务器地址 */
public class ServerFacade {

    public static String serverUrl = "http://support.vendor.example/api/client";

    public static String getServerUrl() {
        return serverUrl;
    }
}
