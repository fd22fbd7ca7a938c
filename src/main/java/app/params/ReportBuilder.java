/*
 * Builds the form fields for server requests. Every builder starts from the shared fields (action,
 * product name, app version, device model and OS version) and then adds its own.
 */
package app.params;

import android.os.Build;

import app.core.AppCore;

import java.util.HashMap;
import java.util.Map;

/** 上报服务器的表单参数 */
public class ReportBuilder {

    private static Map<String, String> baseParams(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("product_name", "Android Airmore");
        params.put("version", AppCore.getVersionName());
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        return params;
    }

    public static Map<String, String> buildFeedback(String messageContent, String contact, boolean isCnServer) {
        Map<String, String> params = baseParams("feedback");
        params.put("content", messageContent);
        params.put("email", contact);
        // The language follows the server choice, not the device locale: zh for the CN server, en
        // otherwise.
        params.put("lang", isCnServer ? "zh" : "en");
        return params;
    }

    public static Map<String, String> buildUpdateCheck(String lang) {
        Map<String, String> params = baseParams("update");
        params.put("lang", lang);
        return params;
    }

    public static Map<String, String> buildUsageReport(long startTime, long endTime, Map<String, String> extraParams) {
        Map<String, String> params = baseParams("usage");
        params.put("start_time", String.valueOf(startTime));
        params.put("end_time", String.valueOf(endTime));
        // Extra fields are added last, so a key in them such as action or version replaces the
        // base value.
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        return params;
    }
}
