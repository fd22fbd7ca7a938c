/*
 * Answers the phone-transfer HTTP API from one servlet: doGet sets UTF-8 and cross-origin headers,
 * then hands each request to distributionRequest, which picks an action from the Key query
 * parameter. OPTIONS preflights get a bare 200, and non-POST requests serve user info, a
 * connection authorization answer, a portrait image or a file download, while POST gets no body
 * from this path. The authorization case can block the request thread on a latch until a
 * registered callback writes the answer. Exceptions thrown while dispatching are logged in doGet
 * rather than propagated.
 */
package com.pelnemex.transfer.function.jetty.servlet;

import android.text.TextUtils;
import android.util.Log;

import app.AppContext;
import app.callback.CallbackRegistry;
import app.connect.manager.ConnectedDeviceManager;
import app.connect.model.ConnectInfo;
import app.file.util.AppInfo;
import app.file.util.NumberUtil;
import app.http.handler.HttpResponseProcess;
import app.http.handler.ProcessFileHttpRequest;

import com.pelnemex.airmore.iJetty.servlet.BaseServlet;
import com.pelnemex.common.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerServlet extends BaseServlet {
    private static final String TAG = "ControllerServlet";
    private static final long serialVersionUID = 1L;

    /**
     * Each case writes its own response body through the HttpResponseProcess or
     * ProcessFileHttpRequest helpers. A Key that matches no case, or a POST, leaves the response
     * without a body.
     */
    private void distributionRequest(HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String method = request.getMethod();
        String pathInfo = request.getPathInfo();
        String servletPath = request.getServletPath();
        String requestUrl = request.getRequestURL().toString();
        String requestUri = request.getRequestURI();
        String queryString = request.getQueryString();
        String remoteHost = request.getRemoteHost();
        String remoteUser = request.getRemoteUser();
        Log.i("ControllerServlet", "distributionRequest method:" + method + "pathInfo:" + pathInfo + "servletPath:" + servletPath + "requestUrl:" + requestUrl
                + "requestUri:" + requestUri + "queryString:" + queryString + "remoteHost:" + remoteHost + "remoteUser:" + remoteUser);

        // OPTIONS is answered before Key is read, so preflight requests return 200 with the allow
        // headers doGet has set and run no action.
        if ("OPTIONS".equals(method)) {
            response.setStatus(HttpServletResponse.SC_OK);
            return;
        }

        String key = request.getParameter("Key");

        if (!"POST".equals(method)) {
            // Key must be present: switching on a null String throws NullPointerException, which
            // doGet catches and logs, so the client gets no body.
            switch (key) {
                case "GetUserInfo":
                    HttpResponseProcess.writeUserInfo(response);
                    break;
                case "PhoneRequestAuthorization":
                    // The count falls back to 1 when the parameter is missing or not an integer.
                    // For example, "abc" or null makes Integer.valueOf throw and lands in the
                    // catch. The value is only logged below.
                    int deviceCount =0;
                    try {
                        String countStr = request.getParameter("deviceCount");
                        Log.d("ControllerServlet", "deviceCount:" + countStr);
                        deviceCount = Integer.valueOf(countStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceCount =1;
                    }

                    Logger.info("ControllerServlet", "PhoneRequestAuthorization getDeviceSize:" + ConnectedDeviceManager.getInstance().getDeviceCount() + "deviceCount:" + deviceCount);
                    final String showName = request.getParameter("ShowName");

                    String mUserAction = null;
                    // The request is refused when one more device would exceed
                    // AppInfo.threadCount. With 3 connected and a limit of 3, 3 + 1 > 3 gives
                    // Result 4. With 2 connected, 3 > 3 is false and the request goes on.
                    if (ConnectedDeviceManager.getInstance().getDeviceCount() + 1 > AppInfo.threadCount) {
                        // too many devices connected: result 4
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("ActionType", 42);
                            jo.put("Result", 4);
                            mUserAction = jo.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mUserAction = "";
                        }
                    } else if (AppContext.getInstance().isConfirmConnectEnabled()) {
                        // the answer is written once the user has accepted or refused
                        final CountDownLatch answered = new CountDownLatch(1);
                        // The listener writes Result as the index it receives. It counts the latch
                        // down in finally, so the waiting request thread is released even if
                        // building or writing the JSON fails.
                        CallbackRegistry.getInstance().setIndexListener(new CallbackRegistry.IndexListener() {
                            @Override
                            public void onIndex(int index) {
                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("ActionType", 42);
                                    jo.put("Result", index);
                                    String userAction = jo.toString();
                                    Log.d("ControllerServlet", "用户那边已经响应");
                                    HttpResponseProcess.writeCachedText(response, userAction);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    answered.countDown();
                                }
                            }
                        });
                        // The listener is registered before the prompt is raised with the caller's
                        // ShowName, so an answer that comes back at once is not missed.
                        CallbackRegistry.getInstance().getMessageListener().onMessage(showName);
                        try {
                            // bounded: the dialog may fail to show and never answer
                            answered.await(15, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // Restoring the interrupt flag lets the container's thread still see
                            // the interruption.
                            Thread.currentThread().interrupt();
                        }
                        // The method returns instead of breaking because the listener has already
                        // written the response. If 15 seconds pass without an answer, nothing is
                        // written.
                        return;
                    } else {
                        // With confirmation off, every request under the device limit is accepted
                        // with Result 1 without asking the user.
                        try {
                            JSONObject jo = new JSONObject();
                            jo.put("ActionType", 42);
                            jo.put("Result", 1);
                            mUserAction = jo.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mUserAction = "";
                        }
                    }
                    Log.d("ControllerServlet", "用户那边已经响应");
                    Log.d("ControllerServlet", "用户那边已经响应");
                    // Empty text, not null, reaches the writer when JSON building failed in either
                    // branch above.
                    HttpResponseProcess.writeCachedText(response, mUserAction);
                    break;
                case "GetUserPortrait":
                    String headPath = request.getParameter("headPath");
                    if (!TextUtils.isEmpty(headPath)) {
                        // Only a nonempty headPath is handled. A numeric value is taken as a
                        // drawable id, so "12" becomes 12 and goes out compressed. Any other value
                        // must equal the current portrait path, or nothing is written.
                        if (NumberUtil.isNumeric(headPath)) {
                            int userAppHeadDrawable = Integer.valueOf(headPath);
                            ProcessFileHttpRequest.writeCompressedImage(userAppHeadDrawable, response);
                        } else if (headPath.equals(ConnectInfo.createFromCurrent().portrait)) {
                            // only the portrait this phone shows to others is sent
                            File file = new File(headPath);
                            ProcessFileHttpRequest.writeImageFile(file, response);
                        }
                    }
                    break;
                // The whole request is passed to the file handler, which reads its own parameters
                // and writes the body itself.
                case "download":
                    //下载
                    ProcessFileHttpRequest.handleFileRequest(request, response);
                    break;
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        // Encodings and headers are set before dispatch so every branch carries them, including
        // the OPTIONS reply and the exception path.
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");
        // Any origin may call with POST, GET or OPTIONS and the listed request headers, which lets
        // pages served from other origins reach these endpoints.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "POST,GET,OPTIONS");
        response.setHeader("Access-Control-Allow-Headers", "Accept, Content-Type, Content-Range, Content-Disposition, Content-Description");
        response.setHeader("Server", "PhoneTransfer 1.0");
        try {
            distributionRequest(request, response);
        } catch (Exception ex) {
            // Exceptions are logged with Key, method and paths and not rethrown, so the client
            // receives whatever status and body were set before the failure.
            String method = request.getParameter("Key");
            String mm = request.getMethod();
            String pp = request.getPathInfo();
            String sp = request.getServletPath();
            Log.e("ControllerServlet", "request exception--> getMethod():" + mm + " getPathInfo():" + pp + " getServletPath():" + sp);
            Log.e("ControllerServlet", "request exception--> method:" + method + " ex:" + ex.getLocalizedMessage());
        }
    }

}
