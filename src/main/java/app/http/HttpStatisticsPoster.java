/*
 * Posts an app usage interval as a form POST to the address from ServerFacade and reports whether
 * the server answered with a JSON "state" of "1". ReportBuilder turns the interval, plus any
 * caller-supplied extra fields, into form parameters, and the request runs synchronously on the
 * calling thread.
 */
package app.http;

import app.config.ServerFacade;
import app.params.ReportBuilder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import com.pelnemex.common.logger.Logger;

import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class HttpStatisticsPoster {
    private static String tag = "HttpPostStatistics";

    private static boolean isSuccess(String httpRet) {
        if (httpRet == null) {
            return false;
        }
        try {
            JSONObject jsonObj = new JSONObject(httpRet);
            String sua = jsonObj.optString("state");
            if (sua != null && sua.equals("1")) {
                return true;
            }
        } catch (Exception e) {
            Logger.e(tag, "isSuccess");
        }
        return false;
    }

    public static boolean postStatistics(long[] usageTime) {
        return postStatisticsWithParams(usageTime, null);
    }

    public static boolean postStatisticsWithParams(long[] usageTime, Map<String, String> extraParams) {
        try {
            // usageTime holds a start and a duration, not an end: for {1000, 250} the report
            // covers 1000 to 1250. An array shorter than two elements throws here, and the catch
            // turns that into false.
            long startTime = usageTime[0];
            long endTime = usageTime[0] + usageTime[1];
            Map<String, String> params = ReportBuilder.buildUsageReport(startTime, endTime, extraParams);
            PostFormBuilder postFile = OkHttpUtils.post();
            postFile.url(ServerFacade.getServerUrl());
            postFile.params(params);
            Response response = postFile.build().execute();
            if (response == null) {
                return false;
            }
            String ret = response.body().string();
            return isSuccess(ret);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
