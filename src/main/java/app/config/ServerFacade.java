/*
 * Holds the report server address, read once at class load from a system property with a built-in
 * fallback.
 */
package app.config;

/** 反馈、使用统计上报的服务器地址（系统属性 airmore.server 可改） */
public class ServerFacade {

    public static String serverUrl = System.getProperty("airmore.server", "http://support.vendor.example/api/client");

    public static String getServerUrl() {
        return serverUrl;
    }
}
