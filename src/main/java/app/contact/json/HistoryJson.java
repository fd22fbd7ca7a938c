/*
 * Turns SMS threads and messages read through SmsDao into JSON array strings. Message queries
 * filter by type before conversion, and thread queries emit each thread's last message plus its
 * Count. Every message object carries a composite ID made of thread id and message id, which
 * splitMessageId takes apart again.
 */
package app.contact.json;

import android.text.TextUtils;

import app.core.AppCore;

import com.pelnemex.common.date.DateFormatter;
import com.melvovan.odbc.dao.impl.SmsDao;
import com.melvovan.odbc.model.SmsMessage;
import com.melvovan.odbc.model.SmsThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryJson {

    public static String searchMessages(String threadId) throws JSONException {
        SmsDao smsDao = new SmsDao(AppCore.getContext());
        // An empty or null query result becomes null after filtering, which toJsonArray turns into
        // an empty array "[]".
        List<SmsMessage> messages = filterSupportedTypes(smsDao.getByThreadId(threadId));
        JSONArray j = toJsonArray(messages);
        return j.toString();
    }

    public static String searchMessagesPaged(String threadId, int offset, int limit) throws JSONException {
        SmsDao smsDao = new SmsDao(AppCore.getContext());
        // The type filter runs after paging, so a page can hold fewer than limit messages even
        // when more exist.
        List<SmsMessage> messages = filterSupportedTypes(smsDao.getByThreadIdPage(threadId, offset, limit));
        return toJsonArray(messages).toString();
    }

    // keeps only messages whose type is 1, 2, 5 or 4
    private static List<SmsMessage> filterSupportedTypes(List<SmsMessage> messages) {
        // Returns null rather than an empty list for empty input, so callers must accept null.
        if (messages == null || messages.size() == 0) return null;
        List<SmsMessage> filtered = new ArrayList<>();
        for (SmsMessage m : messages) {
            int t = m.type;
            if (t == 1 ||
                    t == 2 ||
                    t == 5 ||
                    t == 4) {
                filtered.add(m);
            }
        }
        return filtered;
    }

    public static String getContactSummariesJson() throws JSONException {
        SmsDao smsDao = new SmsDao(AppCore.getContext());
        List<SmsThread> list = smsDao.getSessions();
        JSONArray contacts = new JSONArray();
        if (list != null) {
            for (SmsThread thread : list) {
                // Threads whose last message is null produce no object and are left out of the
                // array.
                JSONObject object = toJsonObject(thread.lastMessage);
                if (object != null) {
                    object.put("Count", thread.count);
                    contacts.put(object);
                }
            }
        }
        return contacts.toString();
    }

    public static String getContactSummariesPaged(int offset, int limit) throws JSONException {
        SmsDao smsDao = new SmsDao(AppCore.getContext());
        List<SmsThread> list = smsDao.getSessionsAllTypes(offset, limit);
        JSONArray contacts = new JSONArray();
        if (list != null) {
            for (SmsThread thread : list) {
                JSONObject object = toJsonObject(thread.lastMessage);
                if (object != null) {
                    object.put("Count", thread.count);
                    contacts.put(object);
                }
            }
        }
        return contacts.toString();
    }

    /**
     * For thread 12 and message 345 this gives "12_345".
     */
    public static String buildMessageId(String threadId, String messageId) {
        return threadId + "_" + messageId;
    }

    public static JSONArray toJsonArray(List<SmsMessage> messages) throws JSONException {
        JSONArray array = new JSONArray();
        if (messages != null) {
            for (SmsMessage message : messages) {
                JSONObject object = toJsonObject(message);
                if (object != null) {
                    array.put(object);
                }
            }
        }
        return array;
    }

    /**
     * Maps message fields to the client's keys, with the date formatted by DateFormatter; a null
     * message gives null, which the callers skip.
     */
    public static JSONObject toJsonObject(SmsMessage message) throws JSONException {
        if (message == null) {
            return null;
        }
        String id = buildMessageId(message.threadId, "" + message.id);
        JSONObject object = new JSONObject();
        object.put("ID", id);
        object.put("ShowName", message.contactName);
        object.put("Phone", message.phone);
        object.put("Content", message.body);
        object.put("Date", DateFormatter.format(message.date));
        object.put("MsgType", message.type);
        object.put("Read", message.readFlag);
        return object;
    }

    /**
     * Splits on every underscore: "12_345" gives ["12", "345"], and a thread id that contains an
     * underscore gives more than two parts; empty or null input returns null.
     */
    public static String[] splitMessageId(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return null;
        }
        return messageId.split("_");
    }
}
