/*
 * Sends user feedback, optionally with an attached file, as a form POST to the address from
 * ServerFacade, and reports whether the server accepted it. Both public methods build the same
 * form fields through ReportBuilder and run the request synchronously on the calling thread. They
 * hand the reply body to parseSuccess, and any exception along the way yields false.
 */
package app.http;

import android.text.TextUtils;

import app.config.ServerFacade;
import app.params.ReportBuilder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import com.pelnemex.common.logger.Logger;

import java.io.File;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class HttpLogPoster {
    private static String tag = "HttpPostLog";

    /**
     * Accepts only a JSON reply whose "state" reads as "1". A numeric 1 also qualifies because
     * optString converts it, while a null body, non-JSON text or any other state gives false.
     */
    private static boolean parseSuccess(String httpRet) {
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
            Logger.e(tag, e.getMessage());
        }
        return false;
    }

    /**
     * This is a blocking call, so run it off the Android main thread; a network exception thrown
     * there is caught here and returned as false.
     */
    public static boolean postLog(String messageContent, String contact, boolean isCnServer) {
        try {
            Map<String, String> params = ReportBuilder.buildFeedback(messageContent, contact, isCnServer);
            PostFormBuilder postFile = OkHttpUtils.post();
            postFile.url(ServerFacade.getServerUrl());
            postFile.params(params);
            Response response = postFile.build().execute();
            if (response == null) {
                return false;
            }
            String ret = response.body().string();
            return parseSuccess(ret);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The argument order is contact before message, the reverse of postLog, yet both reach
     * ReportBuilder in the same positions.
     */
    public static boolean postLogWithFile(String contact, String messageContent, String filepath, boolean isCnServer) {
        try {
            Map<String, String> params = ReportBuilder.buildFeedback(messageContent, contact, isCnServer);
            PostFormBuilder request = OkHttpUtils.post();
            request.params(params);
            // The file part is added only for a non-empty path that names an existing file;
            // otherwise the same form goes out without it.
            if (!TextUtils.isEmpty(filepath)) {
                File file = new File(filepath);
                if (file.exists()) {
                    request.addFile("file", file.getName(), file);
                }
            }
            request.url(ServerFacade.getServerUrl());
            Response response = request.build().execute();
            if (response == null) {
                return false;
            }
            String ret = response.body().string();
            return parseSuccess(ret);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
