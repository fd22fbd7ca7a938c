/*
 * Watches the SMS content provider and reports new messages to a web client through
 * ChannelMessenger. Each onChange hands its work to the TaskExecutor named "SmsContentObserver",
 * so provider queries run off the observer's handler thread. The URI-less callback scans the five
 * most recent messages, while the URI callback sends sent and inbox URIs to their own handlers.
 * Received messages share a static lastHandledTime that sets a 3-second cooldown across all
 * instances, so a burst of notifications yields one report. Sent messages are matched by phone
 * number and body against records queued through addPending, and each match is reported once and
 * then removed.
 */
package app.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.channel.ChannelMessenger;
import app.contact.json.HistoryJson;

import com.pelnemex.airmore.receiver.SmsBroadcastReceiver;
import app.file.util.NumberUtil;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.melvovan.odbc.dao.impl.SmsDao;
import com.melvovan.odbc.model.SmsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsContentObserver extends ContentObserver {
    /**
     * Used to build each SmsDao and for contact and portrait lookups.
     */
    private Context context;
    /**
     * Set when the class loads, so inbox changes in the first 3 seconds after loading are skipped
     * by isInCooldown; static, so all observers share one cooldown.
     */
    private static long lastHandledTime = System.currentTimeMillis();
    
    /**
     * Send records keyed by phone number, waiting for a sent-folder row with the same number and
     * body; addPending writes to it while holding the class lock.
     */
    private static final Map<String, List<SmsBroadcastReceiver.SmsRecord>> pendingSends = new HashMap<>();

    /**
     * Creates the list for phoneNumber if needed, then drops records older than 30 seconds under
     * every number, then appends the new one. Example: at 100000 ms a record sent at 65000 is
     * 35000 ms old and is removed, while one sent at 75000 stays; emptied lists stay in the map.
     */
    public static synchronized void addPending(String phoneNumber, SmsBroadcastReceiver.SmsRecord smsRecord) {
        List<SmsBroadcastReceiver.SmsRecord> list = pendingSends.get(phoneNumber);
        if(list == null){
            list = new ArrayList<>();
            pendingSends.put(phoneNumber, list);
        }
        // 清除超过30秒的记录
        List<SmsBroadcastReceiver.SmsRecord> deleteList = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        for (List<SmsBroadcastReceiver.SmsRecord> smsRecords : pendingSends.values()) {
            // Reset for each number so one list only removes its own expired records.
            deleteList.clear();
            for (SmsBroadcastReceiver.SmsRecord record : smsRecords) {
                // The test is strictly greater than, so a record exactly 30000 ms old is kept.
                if((currentTime - record.sendTime) > 1000 * 30){
                    deleteList.add(record);
                }
            }
            smsRecords.removeAll(deleteList);
            deleteList.clear();
        }
        
        list.add(smsRecord);
    }
    
    /**
     * The handler goes to ContentObserver and decides which thread the onChange callbacks arrive
     * on.
     */
    public SmsContentObserver(Context c, Handler handler) {
        super(handler);
        context = c;
        Logger.debug("SmsContentObserver", "register time: " + DateFormatter.format(System.currentTimeMillis()));
    }

    @Override
    public void onChange(final boolean selfChange) {
        // Unlike the URI overload, this call is not wrapped in a try/catch.
        TaskExecutor.getExecutor("SmsContentObserver").execute(new Runnable() {
            @Override
            public void run() {
                handleChange(selfChange);
            }
        });
    }

    /**
     * Reports the first message, in list order, that is an inbox message dated within the last 3
     * seconds, unless the cooldown is active. Example: at currentTime 50000 a message dated 48000
     * qualifies because 48000 > 47000, while one dated 46500 does not.
     */
    private void handleChange(boolean selfChange) {
        Logger.debug("SmsContentObserver", "onChange(boolean selfChange): " + DateFormatter.format(System.currentTimeMillis()));
        List<SmsMessage> list = new SmsDao(context).getRecent(5);
        SmsMessage smsWrapper = null;
        long currentTime = System.currentTimeMillis();
        if (list != null && !isInCooldown(currentTime)) {
            for (SmsMessage sms : list) {
                Logger.debug("SmsContentObserver", "DATE: " + sms.date);
                if (sms.date > (currentTime - 3000) && sms.type == SMS_INBOX) {
                    smsWrapper = sms;
                    break;
                }
            }
        }
        if (smsWrapper != null) {
            // The cooldown restarts only when a message is reported; a change that finds nothing
            // leaves it alone.
            lastHandledTime = currentTime;
            sendReceivedToWeb(smsWrapper);
        }
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
        TaskExecutor.getExecutor("SmsContentObserver").execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleChangeUri(selfChange, uri);
                } catch (Exception ex) {
                    Logger.error("SmsContentObserver", "onChange handleChange ex:");
                }
            }
        });
    }

    private void handleChangeUri(boolean selfChange, Uri uri) {
        Logger.debug("SmsContentObserver", "onChange(selfChange,uri): " + DateFormatter.format(System.currentTimeMillis()));
        if (uri == null) {
            return;
        }

        String url = uri.toString();
        Logger.debug("SmsContentObserver", "Current uri : " + url);
        if (!url.startsWith("content://sms/") || url.equals("content://sms/")) {
            return;
        }

        // Removes the prefix and leaves the remainder as path, for example "sent/17", "inbox/5" or
        // "42".
        String path = url.replace("content://sms/", "");
        Logger.debug("SmsContentObserver", "Current path : " + path);
        if (url.startsWith("content://sms/sent")) {
            handleSentMsg(uri, path);

        } else if (url.startsWith("content://sms/inbox") || NumberUtil.isNumeric(path)) {
            handleInboxMsg(uri, path);
        }
    }

    /**
     * Matches the provider's inbox message type, which Telephony defines as 1.
     */
    private static final int SMS_INBOX = 1;

    /**
     * Skips the change while the cooldown is active. Otherwise it loads the row behind the URI,
     * and if that lookup throws it retries with path as a row id. The message is reported only
     * when it is an inbox message.
     */
    private void handleInboxMsg(Uri uri, String path){
        SmsMessage smsModel = null;
        long currentTime = System.currentTimeMillis();
        if (isInCooldown(currentTime)) {
            return;
        }
        SmsDao dao = new SmsDao(context);
        try {
            smsModel = dao.getByUri(uri);
        } catch (Exception ex) {
            Logger.error("SmsContentObserver", "handleInboxMsg getSmsByUrl Exception -> " + ex.getLocalizedMessage());
            try {
                List<SmsMessage> list = dao.getByIds(new String[]{path});
                if (list != null && list.size() > 0) {
                    smsModel = list.get(0);
                }
            } catch (Exception ex2) {
                Logger.error("SmsContentObserver", "handleInboxMsg getSmsById Exception -> " + ex2.getLocalizedMessage());
            }
        }

        if (smsModel != null) {
            Logger.debug("SmsContentObserver", "handleInboxMsg Current smsModel : " + smsModel.toString());
            if (smsModel.type == SMS_INBOX) {
                // A row that is not an inbox message leaves the cooldown untouched.
                lastHandledTime = currentTime;
                sendReceivedToWeb(smsModel);
            }
        }
    }

    /**
     * No cooldown applies here. If the URI lookup throws, "sent/" is stripped from path and the
     * row is fetched by id, but only when the rest is numeric, so "sent/17" becomes "17". The
     * loaded message is then matched against the pending records for its number.
     */
    private void handleSentMsg(final Uri uri, String path){
            SmsMessage smsModel = null;
            SmsDao dao = new SmsDao(context);
            try {
                smsModel = dao.getByUri(uri);
            } catch (Exception ex) {
                Logger.error("SmsContentObserver", "handleSentMsg getSmsByUrl Exception -> " + ex.getLocalizedMessage());
                try {
                    path = path.replace("sent/", "");
                    if(NumberUtil.isNumeric(path)) {
                        List<SmsMessage> list = dao.getByIds(new String[]{path});
                        if (list != null && list.size() > 0) {
                            smsModel = list.get(0);
                        }
                    }
                } catch (Exception ex2) {
                    Logger.error("SmsContentObserver", "handleSentMsg getSmsById Exception -> " + ex2.getLocalizedMessage());
                }
            }

            if (smsModel != null) {
                Logger.debug("SmsContentObserver", "handleSentMsg Current smsModel : " + smsModel.toString());
                String toNumber = smsModel.phone;

                SmsBroadcastReceiver.SmsRecord toCall = null;
                List<SmsBroadcastReceiver.SmsRecord> smsInfoList = pendingSends.get(toNumber);
                // Nothing is queued for this number, so the sent row is not reported.
                if (smsInfoList == null) return;
                for (SmsBroadcastReceiver.SmsRecord smsRecord : smsInfoList) {
                    // Bodies must be exactly equal. Records are appended, so two pending sends
                    // with the same text to one number are matched oldest first.
                    if(smsRecord.content.equals(smsModel.body)){
                        toCall = smsRecord;
                        break;
                    }
                }
                if (toCall != null) {
                    // 从列表中移除
                    smsInfoList.remove(toCall);
                    // The matched record is removed first so a later change for the same row
                    // cannot report it again.
                    sendSentResultToWeb(toCall.uniqueId, smsModel, true);
                }
            }
    }

    /**
     * True when fewer than 3000 ms have passed since the last report; with the last report at
     * 10000, a time of 12999 is cooling down and 13000 is not.
     */
    private boolean isInCooldown(long currentTime) {
        if ((currentTime - lastHandledTime) < 3000) {
            return true;
        }
        Logger.debug("SmsContentObserver", "currentTime: " + currentTime);
        return false;
    }

    /**
     * Builds a "MessageRecived" event with a fresh random ID around the message JSON. When the
     * number matches a contact, it adds ShowName and a Portrait data URI, which is null if the
     * contact has no portrait path. An exception before msg is created means nothing is sent.
     */
    private void sendReceivedToWeb(SmsMessage smsModel) {
        if (smsModel != null) {
            JSONObject msg = null;
            try {
                JSONObject smsJson = HistoryJson.toJsonObject(smsModel);
                app.contact.data.helper.ContactHelper.ContactInfo contactInfo = app.contact.data.helper.ContactHelper.lookupContact(context, smsModel.phone);
                if (contactInfo != null) {
                    String path2 = app.contact.data.helper.ContactHelper.loadPortrait(context, contactInfo.id);
                    String portraitUrl = TextUtils.isEmpty(path2) ? null : com.pelnemex.common.image.BitmapUtil.toDataUri(path2);
                    smsJson.put("ShowName", contactInfo.name);
                    smsJson.put("Portrait", portraitUrl);
                }
                msg = new JSONObject();
                msg.put("ID", UUID.randomUUID());
                msg.put("Name", "MessageRecived");
                msg.put("Msg", smsJson);
            } catch (Exception ex) {
                Logger.exception(ex, "sendReceivedSmsToWeb ex:");
            }
            Logger.debug("SmsContentObserver", "sendReceivedSmsToWeb addMessage");
            if (msg != null) {
                ChannelMessenger.getInstance().sendMessage(msg.toString());
            }
        }
    }
    
    /**
     * Reuses the caller's uniqueId as the ID so the client can pair the event with its request.
     * Msg is the message JSON, or the success flag when smsModel is null. The event is sent even
     * after a JSONException, carrying whatever fields were already set.
     */
    private static void sendSentResultToWeb(String uniqueId, SmsMessage smsModel, boolean success) {
        JSONObject tmpJson = new JSONObject();
        try {
            tmpJson.put("ID", uniqueId);
            tmpJson.put("Name", "MessageSent");
            if (smsModel != null) {
                tmpJson.put("Msg", HistoryJson.toJsonObject(smsModel));
            }else{
                tmpJson.put("Msg", success);
            }
        } catch (JSONException ex) {
            Logger.exception(ex, "sendSentSmsResultToWeb ex:");
        }
        Logger.log("sendSentSmsResultToWeb addMessage");
        ChannelMessenger.getInstance().sendMessage(tmpJson.toString());
    }
}
