/*
 * Parses JSON channel messages and routes them by their "Name" field: clipboard notifications go
 * to ClipboardHistory, and call notifications can end a call through PhoneReceiver. dispatch runs
 * handleMessage on the "ChannelMsgProcess" TaskExecutor pool, while a direct call to handleMessage
 * runs on the current thread. Each handler parses the nested "Msg" string field again as its own
 * JSON object.
 */
package app.channel;

import android.content.Context;
import android.text.TextUtils;

import app.cache.ClipboardHistory;

import com.pelnemex.airmore.function.clipboard.ClipBoard;
import com.pelnemex.airmore.receiver.PhoneReceiver;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMsgProcessor {

    public static void dispatch(final Context context, final String message) {
        TaskExecutor.getInstance("ChannelMsgProcess").execute(new Runnable() {
            @Override
            public void run() {
                handleMessage(context,message);
            }
        });

    }

    /**
     * Messages that fail to parse or have no Name are ignored, and any name other than the two
     * cases falls through the switch with no effect.
     */
    public static void handleMessage(Context context, String message) {
        JSONObject data = parseJson(message);
        if (data == null) {
            return;
        }
        data.optString("ID");
        final String name = data.optString("Name");
        if (TextUtils.isEmpty(name)) {
            return;
        }

        switch (name) {
            //剪贴板通知
            case "ClipboardNotify":
                handleClipboard(context, data);
                break;
            case "CallNotify":
                handleCallNotify(context, data);
                break;
        }
    }

    private static void handleCallNotify(Context context, JSONObject data) {
        JSONObject msg = parseJson(data.optString("Msg"));
        data.optString("ID");
        if (msg == null) {
            return;
        }

        // optInt returns 0 when "Action" is missing, so a Msg with no Action key also ends the
        // call.
        int action = msg.optInt("Action");
        if (action == 0) {
            boolean ret = PhoneReceiver.endCall2(context);

            Logger.logWithTag("ChannelMsgProcess", "handleEndCall:" + ret);
        }
    }

    private static void handleClipboard(final Context context, JSONObject data) {
        JSONObject msg = parseJson(data.optString("Msg"));
        // msg is passed on even when it is null; only a null model stops the handler.
        ClipBoard iClip = ClipBoard.jsonToModel(msg);
        if (iClip == null) {
            return;
        }

        ClipboardHistory.getInstance().receiveRemoteClip(iClip);
    }

    /**
     * Returns null both for empty text and for text that is not a JSON object, so callers handle
     * the two cases the same way.
     */
    private static JSONObject parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject object = null;
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }
}
