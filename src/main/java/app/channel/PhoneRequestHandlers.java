/*
 * Serves HTTP requests that read and change the phone's call log, contacts, contact groups, SMS
 * messages and clipboard history, and that place calls and send SMS. Each handler is a static
 * method taking the servlet request and response. Most read a JSON body through
 * UploadHelper.readBody and pass the parsed values to a data-access object built on the AppCore
 * context, or to the ClipboardHistory singleton. Each then writes a JSON or plain-text result
 * through FileResponder.writeText. The handlers share no state beyond the log tag and those
 * singletons, and need no call order. When a JSON step throws, the exception is logged and the
 * handler writes nothing.
 */
package app.channel;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import app.cache.ClipboardHistory;
import app.contact.json.CallLogJson;
import app.contact.json.ContactJson;
import app.contact.json.HistoryJson;
import app.core.AppCore;
import app.device.info.DeviceUtils;
import app.sms.SmsContentObserver;

import com.pelnemex.airmore.function.clipboard.ClipBoard;
import com.pelnemex.airmore.receiver.SmsBroadcastReceiver;
import com.pelnemex.common.PermissionChecker;
import app.file.util.NumberUtil;
import app.file.util.Md5Util;
import com.pelnemex.common.logger.Logger;
import com.melvovan.odbc.dao.impl.BaseDao;
import com.melvovan.odbc.dao.impl.CallLogDao;
import com.melvovan.odbc.dao.impl.ContactDao;
import com.melvovan.odbc.dao.impl.GroupDao;
import com.melvovan.odbc.dao.impl.SmsDao;
import com.melvovan.odbc.model.AccountInfo;
import com.melvovan.odbc.model.ContactModel;
import com.melvovan.odbc.model.SmsMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRequestHandlers {
    /**
     * Tag used by the Logger.debug and Logger.error calls in contactAdd and messageSend. The
     * Logger.exception calls pass their own message instead.
     */
    private static String logTag = "ProcessMsgHttpRequest";

    /**
     * Deletes call-log entries named by the ID field of each object in a JSON array body. On
     * success it echoes the request body back unchanged. When the DAO reports zero or fewer
     * deletions it answers an empty array.
     */
    public static void callHistoryDeleteMul(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONArray requestJsonArr = new JSONArray(data);
            String[] ids = new String[requestJsonArr.length()];
            for (int i = 0; i < ids.length; i++) {
                // optString yields an empty string for an object without ID, so a missing field
                // still fills its slot in the array rather than throwing.
                ids[i] = requestJsonArr.getJSONObject(i).optString("ID");
            }
            // One deleteById call covers all IDs, and the count is only compared against zero.
            // Deleting two of five still counts as success and echoes all five.
            if (new CallLogDao(AppCore.getContext()).deleteById(ids) <= 0) {
                data = "[]";
            }
            FileResponder.writeText(response, data);
        } catch (JSONException ex) {
            Logger.exception(ex, "CallHistoryDeleteMul ex");
        }
    }

    /**
     * Returns the whole call log as built by CallLogJson.getCallLogs; the request body is not
     * read.
     */
    public static void callHistoryGetList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String responseJson = CallLogJson.getCallLogs();
            FileResponder.writeText(response, responseJson);
        } catch (JSONException ex) {
            Logger.exception(ex, "CallHistoryGetList ex");
        }
    }

    /**
     * Starts a call to the Phone field of a JSON object body and answers the text true or false.
     */
    public static void callMake(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONObject requestJson = new JSONObject(data);
            String responseJson = "false";
            if (requestJson.has("Phone")) {
                String phone = requestJson.getString("Phone");
                // The response is true as soon as the number is non-empty, whether the call is
                // placed directly or only the dialer opens. A missing or empty Phone gives false
                // and starts nothing.
                if (!TextUtils.isEmpty(phone)) {
                    responseJson = "true";
                    Context context = AppCore.getContext();
                    // With CALL_PHONE granted, ACTION_CALL dials immediately. Without it,
                    // ACTION_DIAL only opens the dialer with the number filled in, which needs no
                    // permission.
                    if (PermissionChecker.checkPermission(context, "android.permission.CALL_PHONE")) {
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                        // NEW_TASK is required because the application context is not an Activity,
                        // and Android rejects startActivity from a non-Activity context without
                        // it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }

            FileResponder.writeText(response, responseJson);
        } catch (JSONException ex) {
            Logger.exception(ex, "CallMake ex");
        }
    }

    /**
     * Adds each parseable clipboard entry in a JSON array body to ClipboardHistory and answers a
     * JSON array of the IDs that were accepted.
     */
    public static void clipboardAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONArray requestJsonArr = new JSONArray(data);
            JSONArray responseJsonArr = new JSONArray();
            int length = requestJsonArr.length();

            for(int i = 0; i < length; ++i) {
                JSONObject obj = requestJsonArr.getJSONObject(i);
                ClipBoard board;
                // Entries that jsonToModel rejects with null are skipped and leave no ID in the
                // reply. For example, three objects with one unparsable give a two-ID array.
                if ((board = ClipBoard.jsonToModel(obj)) != null) {
                    ClipboardHistory.getInstance().addToHistory(board);
                    responseJsonArr.put(board.getId());
                }
            }
            // Listeners are notified once after the whole batch rather than per entry, and even
            // when nothing was added.
            ClipboardHistory.getInstance().notifyListener(null);

            data = responseJsonArr.toString();
            FileResponder.writeText(response, data);
        } catch (JSONException ex) {
            Logger.exception(ex, "ClipboardAdd ex");
        }
    }

    /**
     * Removes the clipboard entries described by a JSON array body. On success it echoes the body
     * and notifies listeners; otherwise it answers an empty array and notifies no one.
     */
    public static void clipboardDeleteMul(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONArray requestJsonArr = new JSONArray(data);
            List<ClipBoard> clipboardList = new ArrayList<>();
            for (int i = 0; i < requestJsonArr.length(); i++) {
                JSONObject obj = requestJsonArr.getJSONObject(i);
                ClipBoard board = ClipBoard.jsonToModel(obj);
                clipboardList.add(board);
            }
            if (ClipboardHistory.getInstance().removeAllFromHistory(clipboardList)) {
                ClipboardHistory.getInstance().notifyListener(null);
            } else {
                data = "[]";
            }

            FileResponder.writeText(response, data);
        } catch (JSONException ex) {
            Logger.exception(ex, "ClipboardDeleteMul ex");
        }
    }

    /**
     * Serialises the entries from ClipboardHistory.getHistory in list order. Unlike the other
     * handlers it catches any Exception, so a failure inside toJson is logged rather than
     * propagated.
     */
    public static void clipboardGetList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            List<ClipBoard> boards = ClipboardHistory.getInstance().getHistory();
            JSONArray responseJsonArr = new JSONArray();
            Iterator iterator = boards.iterator();

            while(iterator.hasNext()) {
                ClipBoard board = (ClipBoard)iterator.next();
                responseJsonArr.put(board.toJson());
            }

            FileResponder.writeText(response, responseJsonArr.toString());
        } catch (Exception ex) {
            Logger.exception(ex, "ClipboardGetList ex");
        }
    }

    /**
     * Inserts the contacts from a JSON array body and answers them as re-read from the contacts
     * store. The client therefore receives the stored form with its assigned IDs, not its own
     * input.
     */
    public static void contactAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            JSONArray responseJsonArr = new JSONArray();
            String data = UploadHelper.readBody(request);
            Logger.debug(logTag, "ContactAdd reqData length:" + (data == null ? "null" : data.length()));
            JSONArray requestJsonArr = new JSONArray(data);
            List<ContactModel> contactList = ContactJson.jsonToContacts(requestJsonArr);
            // When jsonToContacts returns null, nothing is inserted and the initial empty array is
            // written.
            if (contactList != null) {
                Logger.debug(logTag, "ContactAdd contacts size:" + contactList.size());
                ContactDao contactDao = new ContactDao(AppCore.getContext());
                List<String> addedRawContactIds = contactDao.insertContacts(contactList);
                Logger.debug(logTag, "ContactAdd addedRawContactIds size:" + addedRawContactIds.size());
                String[] queryKeys = addedRawContactIds.toArray(new String[addedRawContactIds.size()]);
                // The re-query uses only the raw contact IDs returned by insertContacts, so
                // contacts the DAO did not insert are absent from the reply.
                contactList = contactDao.queryContactsByRawIds(queryKeys);
                responseJsonArr = ContactJson.contactsToJsonArray(contactList);
                Logger.debug(logTag, "ContactAdd addedContactList size:" + (contactList != null ? contactList.size() : "null"));
            }

            FileResponder.writeText(response, responseJsonArr.toString());
        } catch (JSONException ex) {
            Logger.exception(ex, "ContactAdd ex");
        }
    }

    /**
     * Creates one contact group for each array element that has a GroupName, and answers the
     * created groups as read back through their insert URI.
     */
    public static void contactAddGroup(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            JSONArray responseJsonArr = new JSONArray();
            String data = UploadHelper.readBody(request);
            JSONArray requestJsonArr = new JSONArray(data);
            GroupDao groupDao = new GroupDao(AppCore.getContext());
            int length = requestJsonArr.length();

            for(int i = 0; i < length; ++i) {
                JSONObject obj = requestJsonArr.getJSONObject(i);
                if (obj.has("GroupName")) {
                    AccountInfo groupInfo = new AccountInfo();
                    groupInfo.title = obj.getString("GroupName");
                    Uri addedUri = groupDao.insert2(groupInfo);
                    // Reading the group back through the URI from insert2 returns the stored
                    // record, including its assigned ID, instead of the bare title sent in.
                    AccountInfo queryItem = groupDao.getByUri(addedUri);
                    JSONObject groupJson = ContactJson.groupToJson(queryItem);
                    // groupToJson may return null. That group is then left out of the reply even
                    // though it was inserted.
                    if (groupJson != null) {
                        responseJsonArr.put(groupJson);
                    }
                }
            }

            FileResponder.writeText(response, responseJsonArr.toString());
        } catch (JSONException ex) {
            Logger.exception(ex, "ContactAddGroup ex");
        }
    }

    /**
     * Deletes contact groups by the numeric ID of each array element, and answers the request
     * objects whose delete removed at least one row.
     */
    public static void contactDeleteGroup(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            JSONArray responseJsonArr = new JSONArray();
            String data = UploadHelper.readBody(request);
            JSONArray requestJsonArr = new JSONArray(data);
            GroupDao groupDao = new GroupDao(AppCore.getContext());
            int length = requestJsonArr.length();

            for(int i = 0; i < length; ++i) {
                JSONObject obj = requestJsonArr.getJSONObject(i);
                if (obj.has("ID")) {
                    AccountInfo groupInfo = new AccountInfo();
                    // getLong throws JSONException for a non-numeric ID, which aborts the loop.
                    // Groups deleted before that point stay deleted, but no response is written.
                    groupInfo.id = obj.getLong("ID");
                    int deleteCount = groupDao.delete2(groupInfo);
                    if (deleteCount > 0) {
                        responseJsonArr.put(obj);
                    }
                }
            }

            FileResponder.writeText(response, responseJsonArr.toString());
        } catch (JSONException ex) {
            Logger.exception(ex, "ContactDeleteGroup ex");
        }
    }

    /**
     * Deletes raw contacts named by RawContactId in a JSON array body, in batches. It echoes the
     * whole body if anything was deleted, or an empty array otherwise.
     */
    public static void contactDeleteMul(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONArray requestJsonArr = new JSONArray(data);
            ContactDao contactDao = new ContactDao(AppCore.getContext());
            List<String> rawContactIds = new ArrayList<>();
            String[] batchIds = null;
            int length = requestJsonArr.length();
            int deleteCount = 0;

            for(int i = 0; i < length; ++i) {
                JSONObject obj = requestJsonArr.getJSONObject(i);
                if (obj.has("RawContactId")) {
                    rawContactIds.add(obj.getString("RawContactId"));
                }

                // delete in batches of up to 100 ids
                if (i % 100 == 0 || i == length - 1) {
                    batchIds = rawContactIds.toArray(new String[rawContactIds.size()]);
                    int count = contactDao.deleteRawContacts(batchIds);
                    if (count > 0) {
                        deleteCount += count;
                    }

                    // Clearing after each flush keeps every batch to the IDs gathered since the
                    // previous flush.
                    rawContactIds.clear();
                }
            }

            // The echo is all or nothing. If any batch deleted rows, the full request body is
            // returned, including IDs that matched nothing.
            if (deleteCount <= 0) {
                data = "[]";
            }

            FileResponder.writeText(response, data);
        } catch (JSONException ex) {
            Logger.exception(ex, "ContactDeleteMul ex");
        }
    }

    /**
     * Answers every contact as built by ContactJson.getAllContactsJson; the body is not read.
     */
    public static void contactGetList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String responseJson = ContactJson.getAllContactsJson();
            FileResponder.writeText(response, responseJson);
        } catch (JSONException ex) {
            Logger.exception(ex, "ContactGetList ex");
        }
    }

    /**
     * Answers every contact group as built by ContactJson.getAllGroupsJson; the body is not read.
     */
    public static void contactGroupGetList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String responseJson = ContactJson.getAllGroupsJson();
            FileResponder.writeText(response, responseJson);
        } catch (JSONException ex) {
            Logger.exception(ex, "ContactGroupGetList ex");
        }

    }

    /**
     * Applies each contact in a JSON array body with updateContact, then answers the updated
     * contacts re-read by raw contact ID.
     */
    public static void contactUpdate(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            JSONArray responseJsonArr = new JSONArray();
            String data = UploadHelper.readBody(request);
            JSONArray requestJsonArr = new JSONArray(data);
            List<ContactModel> contactList = ContactJson.jsonToContacts(requestJsonArr);
            if (contactList != null) {
                ContactDao contactDao = new ContactDao(AppCore.getContext());
                List<String> updatedContactIds = new ArrayList<>();
                String[] queryKeys = null;
                Iterator iterator = contactList.iterator();

                while(iterator.hasNext()) {
                    ContactModel contact = (ContactModel)iterator.next();
                    int updateCount = contactDao.updateContact(contact);
                    // Only contacts whose update touched at least one row are re-queried, so
                    // unchanged or unknown contacts drop out of the reply.
                    if (updateCount > 0) {
                        updatedContactIds.add(contact.rawContactId);
                    }
                }

                queryKeys = updatedContactIds.toArray(new String[updatedContactIds.size()]);
                contactList = contactDao.queryContactsByRawIds(queryKeys);
                responseJsonArr = ContactJson.contactsToJsonArray(contactList);
            }

            FileResponder.writeText(response, responseJsonArr.toString());
        } catch (JSONException ex) {
            Logger.exception(ex, "ContactUpdate ex");
        }
    }

    /**
     * Renames contact groups. Each element needs both ID and GroupName, and the ID must pass
     * NumberUtil.isNumeric before Long.valueOf parses it; other elements are skipped.
     */
    public static void contactUpdateGroup(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            JSONArray responseJsonArr = new JSONArray();
            String data = UploadHelper.readBody(request);
            JSONArray requestJsonArr = new JSONArray(data);
            GroupDao groupDao = new GroupDao(AppCore.getContext());
            int len = requestJsonArr.length();

            for(int i = 0; i < len; ++i) {
                JSONObject obj = requestJsonArr.getJSONObject(i);
                if (obj.has("ID") && obj.has("GroupName")) {
                    AccountInfo groupInfo = new AccountInfo();
                    String groupId = obj.getString("ID");
                    if (NumberUtil.isNumeric(groupId)) {
                        groupInfo.id = Long.valueOf(groupId);
                        groupInfo.title = obj.getString("GroupName");
                        int updateCount = groupDao.update2(groupInfo);
                        if (updateCount > 0) {
                            // The reply is built from the values sent in, not re-read from the
                            // store as in contactAddGroup.
                            responseJsonArr.put(ContactJson.groupToJson(groupInfo));
                        }
                    }
                }
            }

            FileResponder.writeText(response, responseJsonArr.toString());
        } catch (JSONException ex) {
            Logger.exception(ex, "ContactUpdateGroup ex");
        }
    }

    /**
     * Stores one SMS record built from the Content and Phone fields of a JSON object body, stamped
     * with the current time. Nothing is sent over the network.
     */
    public static void messageAdd(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONObject requestJson = new JSONObject(data);
            BaseDao smsDao = new SmsDao(AppCore.getContext());
            SmsMessage message = new SmsMessage();
            // optString gives an empty string for a missing field, so a body without Content or
            // Phone still produces a record.
            message.body = requestJson.optString("Content");
            message.phone = requestJson.optString("Phone");
            message.date = System.currentTimeMillis();
            message.type = 1;
            Uri addedUri = smsDao.insert2(message);
            // A null URI from insert2 means no row was added, and in that case no response body is
            // written at all.
            if (addedUri != null) {
                FileResponder.writeText(response, HistoryJson.toJsonObject(message).toString());
            }
        } catch (JSONException ex) {
            Logger.exception(ex, "MessageAdd ex");
        }

    }

    /**
     * Deletes SMS messages by the ID field of each array element. splitMessageId must yield
     * exactly two parts, and the second part is the ID handed to deleteById.
     */
    public static void messageDeleteMul(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONArray messageIds = new JSONArray(data);
            SmsDao smsDao = new SmsDao(AppCore.getContext());
            String[] idArray = new String[messageIds.length()];
            JSONArray deletedIds = new JSONArray();
            int length = messageIds.length();

            for(int i = 0; i < length; ++i) {
                JSONObject obj = messageIds.getJSONObject(i);
                if (obj.has("ID")) {
                    String[] split = HistoryJson.splitMessageId(obj.getString("ID"));
                    if (split != null && split.length == 2) {
                        // idArray keeps request positions, so an element without a usable ID
                        // leaves a null slot at its index instead of shifting later IDs.
                        idArray[i] = split[1];
                        deletedIds.put(obj);
                    }
                }
            }

            // Success is judged on the total count. When any delete succeeds, the reply lists
            // every element that had a two-part ID, whether or not it was found.
            int deleteCount = smsDao.deleteById(idArray);
            if (deleteCount > 0) {
                data = deletedIds.toString();
            } else {
                data = "[]";
            }

            FileResponder.writeText(response, data);
        } catch (JSONException ex) {
            Logger.exception(ex, "MessageDeleteMul ex");
        }

    }

    /**
     * Deletes whole SMS threads. From each two-part ThreadID it takes the first part, whereas
     * messageDeleteMul takes the second.
     */
    public static void messageDeleteMulByThread(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONArray threadInfos = new JSONArray(data);
            SmsDao smsDao = new SmsDao(AppCore.getContext());
            String[] threadId = new String[threadInfos.length()];
            JSONArray deletedIds = new JSONArray();
            int length = threadInfos.length();

            for(int i = 0; i < length; ++i) {
                JSONObject obj = threadInfos.getJSONObject(i);
                if (obj.has("ThreadID")) {
                    String[] split = HistoryJson.splitMessageId(obj.getString("ThreadID"));
                    if (split != null && split.length == 2) {
                        threadId[i] = split[0];
                        deletedIds.put(obj);
                    }
                }
            }

            int deleteCount = smsDao.deleteByThreadId(threadId);
            if (deleteCount > 0) {
                data = deletedIds.toString();
            } else {
                data = "[]";
            }

            FileResponder.writeText(response, data);
        } catch (JSONException ex) {
            Logger.exception(ex, "MessageDeleteMulByThread ex");
        }

    }

    /**
     * Answers per-contact message summaries: all of them for an empty body, or one page chosen by
     * Start and Limit.
     */
    public static void messageGetLatest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            String responseJson = null;
            if (TextUtils.isEmpty(data)) {
                responseJson = HistoryJson.getContactSummariesJson();
            } else {
                JSONObject requestJson = new JSONObject(data);
                // optInt gives 0 for a missing or non-numeric field, so a body of {} asks for
                // start 0 and limit 0.
                int start = requestJson.optInt("Start");
                int limit = requestJson.optInt("Limit");
                responseJson = HistoryJson.getContactSummariesPaged(start, limit);
            }

            FileResponder.writeText(response, responseJson);
        } catch (JSONException ex) {
            Logger.exception(ex, "MessageGetLatest ex");
        }

    }

    /**
     * Answers the messages for one ID. A two-part ID is reduced to its first part; any other ID is
     * used as sent.
     */
    public static void messageGetList(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            String data = UploadHelper.readBody(request);
            JSONObject requestJson = new JSONObject(data);
            String responseJson = null;
            if (requestJson.has("ID")) {
                String phoneId = requestJson.getString("ID");
                String[] split = HistoryJson.splitMessageId(phoneId);
                if (split != null && split.length == 2) {
                    phoneId = split[0];
                }

                // Paging applies only when both Start and Limit are present; with either missing,
                // the unpaged search is used.
                if (requestJson.has("Start") && requestJson.has("Limit")) {
                    int start = requestJson.optInt("Start");
                    int limit = requestJson.optInt("Limit");
                    responseJson = HistoryJson.searchMessagesPaged(phoneId, start, limit);
                } else {
                    responseJson = HistoryJson.searchMessages(phoneId);
                }
            }

            FileResponder.writeText(response, responseJson);
        } catch (JSONException ex) {
            Logger.exception(ex, "MessageGetList ex");
        }
    }

    /**
     * Queues an SMS for each array element with non-empty Phone, Content and UniqueID. It answers
     * 2 when at least one was queued, and 0 when the SIM is not ready or no element qualified.
     */
    public static void messageSend(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            // The SIM check comes before the body is read, so with no usable SIM the request is
            // answered 0 without parsing anything.
            if (!DeviceUtils.isSimReady()) {
                Logger.error(logTag, "MessageSend isCanUseSim is false");
                FileResponder.writeText(response, "0");
                return;
            }

            String data = UploadHelper.readBody(request);
            JSONArray smsInfos = new JSONArray(data);
            Map<String, SmsBroadcastReceiver.SmsRecord> smsMap = new HashMap<>();
            String phone = null;
            String content = null;
            String uid = null;
            int length = smsInfos.length();

            for(int i = 0; i < length; ++i) {
                JSONObject obj = smsInfos.getJSONObject(i);
                if (obj.has("Phone")) {
                    phone = obj.getString("Phone");
                } else {
                    phone = null;
                }

                if (obj.has("Content")) {
                    // Content is trimmed before the emptiness test, so whitespace-only content
                    // counts as empty and the element is skipped. The trimmed text is also what
                    // gets hashed and sent.
                    content = obj.getString("Content").trim();
                } else {
                    content = null;
                }

                if (obj.has("UniqueID")) {
                    uid = obj.getString("UniqueID");
                } else {
                    uid = null;
                }

                // The three fields are reset to null for each element, so a missing field never
                // inherits the previous element's value.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(uid)) {
                    SmsBroadcastReceiver.SmsRecord smsRecord = new SmsBroadcastReceiver.SmsRecord();
                    smsRecord.uniqueId = uid;
                    smsRecord.number = phone;
                    smsRecord.content = content;
                    smsRecord.contentHash = Md5Util.md5String(content);
                    // Records are keyed by UniqueID. A repeated UniqueID replaces the earlier
                    // record in the map, so only the last one is sent, although addPending has
                    // already been called for both.
                    smsMap.put(uid, smsRecord);
                    // Each accepted record is registered with SmsContentObserver under its number
                    // before any send starts.
                    SmsContentObserver.addPending(phone, smsRecord);
                }
            }

            SmsManager smsManager = SmsManager.getDefault();
            Logger.debug(logTag, "SmsManager: " + smsManager + ", number: " + phone);
            int requestCode = 0;
            // HashMap iteration order is unspecified, so messages may go out in a different order
            // from the request.
            Iterator iterator = smsMap.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                SmsBroadcastReceiver.SmsRecord record = (SmsBroadcastReceiver.SmsRecord)entry.getValue();
                String number = record.number;
                record.sendTime = System.currentTimeMillis();
                // A distinct request code per record keeps the PendingIntents apart. With the same
                // action and code, FLAG_UPDATE_CURRENT would let a later record overwrite the
                // extras of an earlier one.
                ++requestCode;
                Intent sentIntent = new Intent("com.pelnemex.airmore.SENT_MESSAGE_ACTION");
                sentIntent.putExtra("UniqueID", record.uniqueId);
                sentIntent.putExtra("Number", record.number);
                sentIntent.putExtra("Content", record.content);
                sentIntent.putExtra("SendTime", record.sendTime);
                PendingIntent sentPi = PendingIntent.getBroadcast(AppCore.getContext(), requestCode, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Intent deliveryIntent = new Intent("com.pelnemex.airmore.DELIVERED_MESSAGE_ACTION");
                deliveryIntent.putExtra("UniqueID", record.uniqueId);
                deliveryIntent.putExtra("Number", record.number);
                deliveryIntent.putExtra("Content", record.content);
                deliveryIntent.putExtra("SendTime", record.sendTime);
                // The sent and delivery intents share a request code but have different actions,
                // so they remain separate PendingIntents.
                PendingIntent deliveryPi = PendingIntent.getBroadcast(AppCore.getContext(), requestCode, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // divideMessage splits text that does not fit in one SMS. More than one part
                // switches to the multipart send.
                ArrayList<String> messageArray = smsManager.divideMessage(record.content);
                if (messageArray.size() > 1) {
                    Logger.error(logTag, "sendMultipartTextMessage: " + number);
                    ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                    ArrayList<PendingIntent> deliveryIntents = new ArrayList<>();
                    sentIntents.add(sentPi);
                    deliveryIntents.add(deliveryPi);
                    smsManager.sendMultipartTextMessage(number, null, messageArray, sentIntents, deliveryIntents);
                } else {
                    Logger.error(logTag, "sendTextMessage: " + number);
                    smsManager.sendTextMessage(number, null, record.content, sentPi, deliveryPi);
                }
            }

            // The reply reflects only whether sends were handed to SmsManager. Their outcomes
            // arrive later through the sent and delivered broadcasts built above.
            FileResponder.writeText(response, smsMap.size() > 0 ? "2" : "0");
        } catch (JSONException ex) {
            Logger.exception(ex, "MessageSend ex");
        }

    }
}
