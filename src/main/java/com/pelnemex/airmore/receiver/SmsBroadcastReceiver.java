/*
 * Turns the system's sent and delivered broadcasts for outgoing SMS into a MessageSent JSON reply
 * on the channel messenger. onReceive copies the intent with the broadcast result code and hands
 * it to a background executor, where handleSmsResult builds an SmsRecord from the extras. A
 * successful send parks the record in the shared pendingSms map and arms a 25-second timeout on
 * the main looper, while a failed send reports at once. A later delivery report, or the timeout,
 * reports only while the record is still pending, and sendSentResult removes it, so later events
 * for the same ID find nothing to report.
 */
package com.pelnemex.airmore.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;

import app.core.AppCore;
import app.channel.ChannelMessenger;
import app.contact.json.HistoryJson;

import app.file.util.Md5Util;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.melvovan.odbc.dao.impl.SmsDao;
import com.melvovan.odbc.model.SmsMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS接收器
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Records whose send succeeded, keyed by the unique ID from the intent, waiting for a delivery
     * report or the timeout; sendSentResult removes the entry.
     */
    private static Map<String, SmsRecord> pendingSms = new HashMap<>();
    private static int timeoutMillis = 25 * 1000; // 超时时间（毫秒）
    /**
     * Runs on the main looper, and message code 1 carries the SmsRecord. The delayed message is
     * never removed, so when a delivery report has already reported and removed the ID, the
     * containsKey check makes the timeout do nothing.
     */
    private static final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                final SmsRecord record = (SmsRecord) msg.obj;
                if (pendingSms.containsKey(record.uniqueId)) {
                    sendSentResult(record.uniqueId, record, false);
                }
            }
        }
    };

    public static class SmsRecord {
        public String uniqueId;
        public String number;
        public String content;
        /**
         * MD5 of content, compared with the MD5 of stored message bodies in findMatchingRecord.
         */
        public String contentHash;
        public long sendTime;
    }

    private static void scheduleTimeout(SmsRecord record) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = record;
        timeoutHandler.sendMessageDelayed(msg, timeoutMillis);
    }

    /**
     * Scans the five most recent stored messages for one sent to the same number no earlier than
     * sendTime, whose body MD5 equals contentHash and whose type is sent or failed; returns the
     * first hit, or null if none matches.
     */
    private static SmsMessage findMatchingRecord(SmsRecord record) {
        List<SmsMessage> recentMsgs = new SmsDao(AppCore.getContext()).getRecent(5);
        if (recentMsgs != null) {
            for (SmsMessage smsMessage : recentMsgs) {
                if (smsMessage.phone != null && smsMessage.phone.equals(record.number) && smsMessage.date >= record.sendTime) {
                    if (record.contentHash.equals(Md5Util.md5String(smsMessage.body))) {
                        if (smsMessage.type == Telephony.Sms.MESSAGE_TYPE_SENT
                                || smsMessage.type == Telephony.Sms.MESSAGE_TYPE_FAILED) {
                            return smsMessage;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void handleSmsResult(Context context, Intent intent) {
        String action = intent.getAction();
        String uniqueId = intent.getStringExtra("UniqueID");
        String number = intent.getStringExtra("Number");
        String content = intent.getStringExtra("Content");
        long sendTime = intent.getLongExtra("SendTime", 0);
        // The extra set in onReceive carries the code captured during the broadcast;
        // getResultCode() is only a fallback when that extra is absent.
        int resultCode = intent.getIntExtra("SmsResultCode", getResultCode());

        Logger.d("SmsBroadcastReceiver", "action : " + action + ", uniqueId : " + uniqueId + ", number : " + number);

        // Intents lacking any of these three extras are ignored, so nothing becomes pending or is
        // reported for them.
        if (uniqueId == null || number == null || content == null) {
            return;
        }

        SmsRecord record = new SmsRecord();
        record.uniqueId = uniqueId;
        record.number = number;
        record.content = content;
        record.sendTime = sendTime;
        record.contentHash = Md5Util.md5String(content);

        if ("com.pelnemex.airmore.SENT_MESSAGE_ACTION".equals(action)) {
            // 判断短信是否发送成功
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Logger.i("sendSMS 短信成功发送");
                    // Success here only means the message went out; the final report waits for
                    // delivery or for timeoutMillis, 25 * 1000 = 25000 ms, to pass.
                    pendingSms.put(record.uniqueId, record);
                    scheduleTimeout(record);
                    break;
                default:
                    Logger.i("sendSMS 短信发送失败:" + resultCode);
                    sendSentResult(uniqueId, record, false);
                    break;
            }
        } else if ("com.pelnemex.airmore.DELIVERED_MESSAGE_ACTION".equals(action)) {
            // 判断对方是否接收
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Logger.i("sendSMS 对方接收成功");
                    // Only a pending ID is reported, so a delivery report that arrives after the
                    // timeout, or without an earlier successful send, is dropped.
                    if (pendingSms.containsKey(record.uniqueId)) {
                        sendSentResult(uniqueId, record, true);
                    }
                    break;
                default:
                    Logger.i("sendSMS 对方接收失败:" + resultCode);
                    if (pendingSms.containsKey(record.uniqueId)) {
                        sendSentResult(uniqueId, record, false);
                    }
                    break;
            }
        }
    }

    private static void sendSentResult(String uniqueId, SmsRecord record, boolean isSuccess) {
        try {
            SmsMessage smsMessage = findMatchingRecord(record);
            JSONObject obj = new JSONObject();
            obj.put("ID", uniqueId);
            obj.put("Name", "MessageSent");
            // A matched history record takes the place of the boolean, so the receiver gets the
            // stored message, whose type shows sent or failed, even when isSuccess is false.
            if (smsMessage != null) {
                obj.put("Msg", HistoryJson.toJsonObject(smsMessage));
            } else {
                obj.put("Msg", isSuccess);
            }
            Logger.i("sendSentSmsResultToWeb addMessage");
            ChannelMessenger.getInstance().sendMessage(obj.toString());
        } catch (JSONException e) {
            Logger.e(e, "sendSentSmsResultToWeb ex");
        }
        // Placed after the try block so the pending entry is cleared even when building the JSON
        // fails.
        pendingSms.remove(uniqueId);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("SmsBroadcastReceiver", "onReceive");
        // The copy carries the result code as an extra, because it is read here while the
        // broadcast is being handled and the background task runs later.
        final Intent data = new Intent(intent);
        data.putExtra("SmsResultCode", getResultCode());
        TaskExecutor.getExecutor("SmsBroadcastReceiver").execute(new Runnable() {
            @Override
            public void run() {
                handleSmsResult(context, data);
            }
        });
    }
}
