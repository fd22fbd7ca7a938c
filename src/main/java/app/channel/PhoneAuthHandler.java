/*
 * Answers the browser client's pairing calls over Jetty: a status probe, a Wi-Fi change notice, a
 * device-info query and the authorization request itself. Pairing state comes from the listener
 * registry's connected flag and from the static remote address and last request time on
 * WebService; a pairing counts for 12 hours after that time, and only for the same address.
 * requestAuthorization grants at once, grants when the posted id matches the last received text,
 * or suspends the Jetty request while the phone UI is asked, then answers with the user's choice
 * or false after 100 seconds.
 */
package app.channel;

import android.text.TextUtils;

import app.cache.ListenerRegistry;
import app.cache.ReceivedTextGuard;
import app.connect.CallbackHub;
import app.contact.json.MediaJsonBuilder;
import app.core.AppCore;
import app.prefs.RemoteAddressStore;

import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.common.logger.Logger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.Continuation;
import org.eclipse.jetty.continuation.ContinuationSupport;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the LAN authorization flow for browser clients.
 */
public class PhoneAuthHandler {

    public static void checkAuthorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String address = request.getRemoteAddr();
        long time = System.currentTimeMillis();
        // Replies with a quoted code: "1" when the app is not in the foreground, "2" when a live
        // session within 12 hours belongs to another address, and "0" in every other case.
        if (!AppCore.isAppInForeground()) {
            FileResponder.writeText(response, "\"1\"");
        } else if (!ListenerRegistry.getInstance().isConnected()) {
            FileResponder.writeText(response, "\"0\"");
        } else if (time - WebService.lastRequestTime > 12 * 60 * 60 * 1000) {
            FileResponder.writeText(response, "\"0\"");
        } else if (!WebService.remoteAddress.equals(address)) {
            FileResponder.writeText(response, "\"2\"");
        } else {
            FileResponder.writeText(response, "\"0\"");
        }
    }

    public static void notifyWifiChange(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Forgets the paired address before telling listeners, then answers true.
        RemoteAddressStore.clearRemoteAddress();
        ListenerRegistry.getInstance().dispatch("WIFI_CHANGE", null);
        FileResponder.writeText(response, "true");
    }

    public static void requestAuthorization(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Logger.debug("PhoneRequestAuthorization.");
        String remoteAddr = request.getRemoteAddr();
        long now = System.currentTimeMillis();
        // An already connected client at the stored address within 12 hours gets true with no
        // prompt.
        if (ListenerRegistry.getInstance().isConnected()
                && WebService.remoteAddress.equals(remoteAddr)
                && now - WebService.lastRequestTime < 12 * 60 * 60 * 1000) {
            FileResponder.writeText(response, "true");
            return;
        }

        // A resumed or expired continuation re-enters this method from the top, so this callback
        // can run again for the same request.
        CallbackHub.ActionCallback callback = CallbackHub.getInstance().getActionCallback();
        if (callback != null) {
            callback.execute();
        }

        try {
            String json = UploadHelper.readBody(request);
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                String id = jsonObject.optString("id");
                // A body such as {"id":"..."} whose id matches the last received text grants
                // access without a prompt; a missing id reaches matchesLast as an empty string.
                if (ReceivedTextGuard.getInstance().matchesLast(id)) {
                    RemoteAddressStore.saveRemoteAddress(remoteAddr);
                    ListenerRegistry.getInstance().dispatch("AUTH_ACCEPT", null);
                    FileResponder.writeText(response, "true");
                    return;
                }
            }
        } catch (Exception e) {
            // Read or parse failures are only logged, and the flow falls back to the prompt.
            Logger.error(e, "PhoneRequestAuthorization Exception");
        }

        // Listeners stay silenced while a decision is pending; the final write below and the
        // result callback turn this off again.
        ListenerRegistry.getInstance().setSilent(true);
        String result = (String) request.getAttribute("results");
        // On the re-dispatch after the 100-second timeout no result attribute was set, so the
        // request is answered false.
        if (result == null && ContinuationSupport.getContinuation(request).isExpired()) {
            result = "false";
        }
        if (result == null) {
            final Continuation continuation = ContinuationSupport.getContinuation(request);
            // The timeout is 100*1000 = 100000 ms, and nothing is written on this pass.
            continuation.setTimeout(100 * 1000);
            continuation.suspend();
            // The prompt is set up on the app's main handler, and the callback stored in
            // CallbackHub later completes the request through the continuation.
            AppCore.handler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("PhoneRequestAuthorization createAuthorizationWindow.");
                    CallbackHub.ResultCallback resultCallback = new CallbackHub.ResultCallback() {
                        @Override
                        public void onResult(int result, String address) {
                            Logger.debug("PhoneRequestAuthorization onResult:" + result);
                            switch (result) {
                                // Code 1 stores the address, broadcasts acceptance and resumes
                                // with "true", which the re-dispatched call reads unless an
                                // earlier branch answers first.
                                case 1:
                                    try {
                                        RemoteAddressStore.saveRemoteAddress(address);
                                        ListenerRegistry.getInstance().dispatch("AUTH_ACCEPT", null);
                                        continuation.setAttribute("results", "true");
                                        // Resumes only a continuation that is still suspended and
                                        // not yet resumed; an IllegalStateException is logged.
                                        if (!continuation.isResumed() && continuation.isSuspended()) {
                                            continuation.resume();
                                        }
                                    } catch (IllegalStateException e) {
                                        Logger.error(e, "PhoneRequestAuthorization Exception");
                                        e.printStackTrace();
                                        break;
                                    }
                                // Case 1 falls through to this break, while 2 and unknown codes
                                // leave the request suspended until the timeout answers false.
                                case 2:
                                default:
                                    break;
                                // Codes 3 and 5 resume the request with "false".
                                case 3:
                                case 5:
                                    try {
                                        continuation.setAttribute("results", "false");
                                        if (!continuation.isResumed() && continuation.isSuspended()) {
                                            continuation.resume();
                                        }
                                    } catch (IllegalStateException e) {
                                        Logger.error(e, "PhoneRequestAuthorization Exception");
                                        e.printStackTrace();
                                    }
                            }

                            ListenerRegistry.getInstance().setSilent(false);
                        }
                    };
                    CallbackHub.getInstance().setResultCallback(resultCallback);
                    CallbackHub.ConnectCallback listener = CallbackHub.getInstance().getConnectCallback();
                    // With no dialog listener registered, the request is refused at once with code
                    // 3.
                    if (listener == null) {
                        Logger.debug("PhoneRequestAuthorization AuthDialog not register.");
                        resultCallback.onResult(3, request.getRemoteAddr());
                    } else {
                        listener.onAuthRequest(request.getRemoteAddr());
                    }
                }
            });
        }

        // A result exists only on a call that did not suspend; it is written and the silence
        // lifted.
        if (result != null) {
            FileResponder.writeText(response, result);
            ListenerRegistry.getInstance().setSilent(false);
        }
    }

    public static void queryOnlineDevices(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // A connected session makes this query get a not-found reply, otherwise the device
            // info JSON is sent; on JSONException nothing is written.
            if (ListenerRegistry.getInstance().isConnected()) {
                FileResponder.sendNotFound(response, null);
            } else {
                FileResponder.writeText(response, MediaJsonBuilder.getDeviceInfo().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("WebQueryOnlineDevice ex : " + e.getMessage());
        }
    }
}
