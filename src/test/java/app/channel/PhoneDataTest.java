package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import app.host.Browser;
import app.host.Host;
import app.host.HostSmsManager;

import com.pelnemex.airmore.service.NotifyListenerService;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;

/** The browser's jobs on the phone's contacts, calls, messages and clipboard, over HTTP and /channel.do. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {
    private final long started = System.currentTimeMillis();
    private Host host;
    private Browser browser;
    private WebSocketClientFactory factory;
    private WebSocket.Connection channel;
    /**
     * Filled on the socket's thread and drained by awaitPush.
     */
    private final BlockingQueue<String> pushed = new LinkedBlockingQueue<>();
    private long smsDate;

    private void connect() throws Exception {
        browser = Browser.paired();
        host = browser.host;
    }

    private JSONArray postArray(String key, Object body) throws Exception {
        // A null body is posted as an empty string; any other body is sent as its toString.
        String answer = browser.post(key, body == null ? "" : body.toString());
        assertEquals(answer, 200, browser.status);
        return new JSONArray(answer);
    }

    private void openChannel() throws Exception {
        factory = new WebSocketClientFactory();
        factory.start();
        channel = factory.newWebSocketClient().open(new URI(browser.url("/channel.do").replace("http", "ws")),
                new WebSocket.OnTextMessage() {
                    public void onMessage(String data) {
                        pushed.add(data);
                    }

                    public void onOpen(WebSocket.Connection connection) {
                    }

                    public void onClose(int closeCode, String message) {
                    }
                }).get(5, TimeUnit.SECONDS);
    }

    /** The next message pushed on the channel with the given Name. */
    private JSONObject awaitPush(String name) throws Exception {
        return host.call(() -> {
            String data;
            // Each poll waits up to 10 s. Messages with other names are dropped, so a later
            // awaitPush for them will not find them.
            while ((data = pushed.poll(10, TimeUnit.SECONDS)) != null) {
                JSONObject message = new JSONObject(data);
                if (name.equals(message.optString("Name"))) {
                    return message;
                }
            }
            // Reached only when 10 s pass with nothing pushed.
            throw new AssertionError("no " + name + " pushed");
        });
    }

    @After
    public void closeChannel() throws Exception {
        // channel stays null in tests that never open one, and only then is the factory left
        // unstarted.
        if (channel != null) {
            channel.close();
            factory.stop();
        }
    }

    @Test
    public void contactsAndGroupsAreAddedListedUpdatedAndDeleted() throws Exception {
        connect();
        JSONObject group = postArray("ContactAddGroup", "[{\"GroupName\":\"Friends\"}]").getJSONObject(0);
        assertEquals("Friends", group.getString("GroupName"));
        String groupId = group.getString("ID");
        postArray("ContactUpdateGroup", new JSONArray().put(new JSONObject().put("ID", groupId).put("GroupName", "Family")));
        JSONArray groups = postArray("ContactGroupGetList", null);
        assertEquals(1, groups.length());
        assertEquals("Family", groups.getJSONObject(0).getString("GroupName"));

        JSONObject added = postArray("ContactAdd", "[{\"Name\":{\"FirstName\":\"Ada\",\"LastName\":\"Lovelace\"},"
                + "\"Phone\":[{\"Name\":\"5550100\",\"Type\":2}],\"Groups\":[{\"GroupRowId\":" + groupId + "}]}]")
                .getJSONObject(0);
        String rawId = added.getString("RawContactId");
        assertEquals("Ada", added.getJSONObject("Name").getString("FirstName"));
        assertEquals("5550100", added.getJSONArray("Phone").getJSONObject(0).getString("Name"));

        JSONObject phone = added.getJSONArray("Phone").getJSONObject(0);
        // The phone row is named by its ID, so that number is changed; the email carries no ID.
        JSONObject update = new JSONObject().put("RawContactId", rawId)
                .put("Phone", new JSONArray().put(new JSONObject().put("ID", phone.getString("ID"))
                        .put("Name", "5550199").put("Type", 2).put("Operator", "2")))
                .put("Email", new JSONArray().put(new JSONObject().put("Name", "ada@example.org").put("Type", 1)));
        JSONObject updated = postArray("ContactUpdate", new JSONArray().put(update)).getJSONObject(0);
        assertEquals("5550199", updated.getJSONArray("Phone").getJSONObject(0).getString("Name"));
        assertEquals("ada@example.org", updated.getJSONArray("Email").getJSONObject(0).getString("Name"));

        JSONArray contacts = postArray("ContactGetList", null);
        assertEquals(1, contacts.length());
        // Group membership survives the update.
        assertEquals(groupId, contacts.getJSONObject(0).getJSONArray("Groups").getJSONObject(0).getString("GroupRowId"));
        // DisplayName joins the first and last names with a space.
        assertEquals("Ada Lovelace", contacts.getJSONObject(0).getJSONObject("Name").getString("DisplayName"));

        // Deletes answer one entry for each row removed.
        assertEquals(1, postArray("ContactDeleteMul", "[{\"RawContactId\":\"" + rawId + "\"}]").length());
        assertEquals(0, postArray("ContactGetList", null).length());
        assertEquals(1, postArray("ContactDeleteGroup", "[{\"ID\":" + groupId + "}]").length());
        assertEquals(0, postArray("ContactGroupGetList", null).length());
    }

    @Test
    public void callLogIsListedAndDeletedAndACallIsPlaced() throws Exception {
        connect();
        Context context = host.app;
        for (String number : new String[]{"5550100", "5550111"}) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, number);
            call.put(CallLog.Calls.DATE, System.currentTimeMillis());
            call.put(CallLog.Calls.DURATION, 42);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }
        JSONArray calls = postArray("CallHistoryGetList", null);
        assertEquals(2, calls.length());
        // Both rows last 42 s, so their order does not matter here.
        assertEquals(42, calls.getJSONObject(0).getInt("Duration"));

        String id = calls.getJSONObject(0).getString("ID");
        assertEquals(1, postArray("CallHistoryDeleteMul", "[{\"ID\":\"" + id + "\"}]").length());
        calls = postArray("CallHistoryGetList", null);
        assertEquals(1, calls.length());
        // The remaining row is the other call.
        assertNotEquals(id, calls.getJSONObject(0).getString("ID"));

        assertEquals("true", browser.post("CallMake", "{\"Phone\":\"5550100\"}"));
        host.pump();
        Intent dial = host.outside.get(host.outside.size() - 1);
        // A call is placed directly with a tel: URI.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());
        // without the right to call, the dialer opens with the number for the user to call
        shadowOf(host.app).denyPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("true", browser.post("CallMake", "{\"Phone\":\"5550100\"}"));
        host.pump();
        assertEquals(Intent.ACTION_DIAL, host.outside.get(host.outside.size() - 1).getAction());
    }

    @Test
    public void messagesAreListedSentAddedAndDeleted() throws Exception {
        connect();
        insertSms("sms/inbox", "5550100", "hello");
        insertSms("sms/sent", "5550100", "hi back");
        insertSms("sms/inbox", "5550111", "other");

        JSONArray threads = postArray("MessageGetLatest", null);
        assertEquals(2, threads.length());
        // The order of threads is not fixed, so the thread is picked by its number.
        JSONObject thread = threads.getJSONObject(0).getString("Phone").equals("5550100")
                ? threads.getJSONObject(0) : threads.getJSONObject(1);
        // The inbox and sent messages for one number form a single thread.
        assertEquals(2, thread.getInt("Count"));
        JSONArray messages = postArray("MessageGetList", new JSONObject().put("ID", thread.getString("ID")));
        assertEquals(2, messages.length());
        // Newest first: "hi back" was inserted after "hello".
        assertEquals("hi back", messages.getJSONObject(0).getString("Content"));

        assertEquals(1, postArray("MessageDeleteMul", new JSONArray().put(messages.getJSONObject(0))).length());
        assertEquals(1, postArray("MessageGetList", new JSONObject().put("ID", thread.getString("ID"))).length());
        // The thread's remaining message goes, leaving only the thread of the other number.
        assertEquals(1, postArray("MessageDeleteMulByThread",
                new JSONArray().put(new JSONObject().put("ThreadID", thread.getString("ID")))).length());
        assertEquals(1, postArray("MessageGetLatest", null).length());

        JSONObject added = new JSONObject(browser.post("MessageAdd", "{\"Phone\":\"5550122\",\"Content\":\"saved\"}"));
        assertEquals("saved", added.getString("Content"));
        // Adding a message for a new number starts a second thread.
        assertEquals(2, postArray("MessageGetLatest", null).length());

        shadowOf(host.app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // While the SIM is absent the answer is "0" and no SMS goes out.
        assertEquals("0", browser.post("MessageSend", "[{\"Phone\":\"5550133\",\"Content\":\"x\",\"UniqueID\":\"u0\"}]"));
        assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // The channel is opened before sending so the MessageSent pushes are caught in pushed.
        openChannel();
        assertEquals("2", browser.post("MessageSend", "[{\"Phone\":\"5550133\",\"Content\":\"on its way\",\"UniqueID\":\"u1\"}]"));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550133", sms.getDestinationAddress());
        assertEquals("on its way", sms.getText());
        // the phone's SMS stack writes the sent message to the provider, then reports it sent and delivered
        insertSms("sms/sent", "5550133", "on its way");
        // The push comes once the sent row is in the provider, and its ID is the UniqueID from the
        // request.
        JSONObject sent = awaitPush("MessageSent");
        assertEquals("u1", sent.getString("ID"));
        assertEquals("on its way", sent.getJSONObject("Msg").getString("Content"));
        // Firing the sent and delivered intents with RESULT_OK pushes a second MessageSent for the
        // same provider message.
        sms.getSentIntent().send(host.app, Activity.RESULT_OK, null);
        sms.getDeliveryIntent().send(host.app, Activity.RESULT_OK, null);
        JSONObject delivered = awaitPush("MessageSent");
        assertEquals("u1", delivered.getString("ID"));
        assertEquals(sent.getJSONObject("Msg").getString("ID"), delivered.getJSONObject("Msg").getString("ID"));

        // two messages to one number both go out
        assertEquals("2", browser.post("MessageSend", "[{\"Phone\":\"5550144\",\"Content\":\"first\",\"UniqueID\":\"u2\"},"
                + "{\"Phone\":\"5550144\",\"Content\":\"second\",\"UniqueID\":\"u3\"}]"));
        // The last sent params hold only the second text, so both are checked in the list of every
        // text sent.
        List<String> texts = ((HostSmsManager) Shadow.extract(SmsManager.getDefault())).sentTexts;
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("first", "second")));
    }

    @Test
    public void clipboardItemsAreAddedListedDeletedAndSyncedBothWays() throws Exception {
        connect();
        JSONArray ids = postArray("ClipboardAdd", "[{\"ID\":\"c1\",\"Time\":1,\"Content\":\"from the browser\","
                + "\"OriginName\":\"PC\"},{\"ID\":\"c2\",\"Time\":2,\"Content\":\"second\",\"OriginName\":\"PC\"}]");
        // IDs come back in the order they were sent.
        assertEquals("[\"c1\",\"c2\"]", ids.toString());
        JSONArray list = postArray("ClipboardGetList", null);
        // The newest Time comes first: c2 (2) before c1 (1).
        assertEquals("c2", list.getJSONObject(0).getString("ID"));
        assertEquals("from the browser", list.getJSONObject(1).getString("Content"));
        assertEquals(1, postArray("ClipboardDeleteMul", "[{\"ID\":\"c1\"}]").length());
        String left = postArray("ClipboardGetList", null).toString();
        // The IDs are matched with their quotes so that c1 does not match inside a longer ID.
        assertTrue(left, left.contains("\"c2\"") && !left.contains("\"c1\""));

        openChannel();
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("user", "copied on the phone"));
        JSONObject notify = awaitPush("ClipboardNotify");
        assertEquals("copied on the phone", notify.getJSONObject("Msg").getString("Content"));

        channel.sendMessage(new JSONObject().put("Name", "ClipboardNotify").put("Msg",
                new JSONObject().put("ID", "c3").put("Content", "copied on the PC").put("OriginName", "PC")).toString());
        // The phone's clipboard is set from the channel asynchronously, so this polls for up to
        // 10000 ms.
        host.await(() -> clipboard.getPrimaryClip() != null
                && "copied on the PC".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()), 10000);
        // The item from the channel is also stored, and it is listed first.
        assertEquals("c3", postArray("ClipboardGetList", null).getJSONObject(0).getString("ID"));
    }

    @Test
    public void newSmsCallsAndNotificationsArePushedOnTheChannel() throws Exception {
        connect();
        insertContact("Ada", "5550100");
        openChannel();
        // the observer leaves alone the changes of its first 3 s
        Thread.sleep(Math.max(0, started + 3100 - System.currentTimeMillis()));
        insertSms("sms/inbox", "5550100", "are you there?");
        JSONObject received = awaitPush("MessageRecived").getJSONObject("Msg");
        assertEquals("are you there?", received.getString("Content"));
        // ShowName comes from the contact inserted above, matched by the sender's number.
        assertEquals("Ada", received.getString("ShowName"));

        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550100");
        JSONObject ringing = awaitPush("CallNotify");
        assertEquals("5550100", ringing.getJSONObject("Msg").getString("Phone"));
        assertEquals("Ada", ringing.getJSONObject("Msg").getString("ShowName"));
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, "5550100");
        JSONObject answered = awaitPush("CallNotify");
        // OFFHOOK after RINGING keeps the call's ID and reports Action 1, and IDLE reports 0.
        assertEquals(ringing.getString("ID"), answered.getString("ID"));
        assertEquals(1, answered.getJSONObject("Msg").getInt("Action"));
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5550100");
        assertEquals(0, awaitPush("CallNotify").getJSONObject("Msg").getInt("Action"));
        // a caller who is not a contact is shown by number, not by the name of the call before
        phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, "5550177");
        assertEquals("5550177", awaitPush("CallNotify").getJSONObject("Msg").getString("ShowName"));
        phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "5550177");

        Bundle extras = new Bundle();
        extras.putString(Notification.EXTRA_TITLE, "Bob");
        extras.putCharSequence(Notification.EXTRA_TEXT, "lunch?");
        Notification notification = new Notification.Builder(host.app, "chat").addExtras(extras).build();
        // The listener service is built and called directly with a posted notification whose id is
        // 7.
        Robolectric.buildService(NotifyListenerService.class).create().get().onNotificationPosted(
                new StatusBarNotification("org.example.chat", "org.example.chat", 7, null, 10001, 0, notification,
                        Process.myUserHandle(), null, System.currentTimeMillis()));
        JSONObject app = awaitPush("AppNotify");
        // The push ID is the notification id as a string.
        assertEquals("7", app.getString("ID"));
        // Title and text are joined with a newline.
        assertEquals("Bob\nlunch?", app.getJSONObject("Msg").getString("Content"));
    }

    // the system's broadcast for a call on the phone
    private void phoneState(int state, String extraState, String number) {
        // The manager's call state and the broadcast extras are set to the same number, so they
        // agree.
        shadowOf(host.app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extraState)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        host.pump();
    }

    private void insertContact(String name, String phone) {
        ContentResolver resolver = host.app.getContentResolver();
        // The raw contact is inserted first, and its id ties the name and phone rows to it.
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues data = new ContentValues();
        data.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        data.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        data.put(StructuredName.GIVEN_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        data = new ContentValues();
        data.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        data.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        data.put(Phone.NUMBER, phone);
        resolver.insert(ContactsContract.Data.CONTENT_URI, data);
    }

    private void insertSms(String path, String address, String body) {
        ContentValues sms = new ContentValues();
        sms.put("address", address);
        sms.put("body", body);
        // one after another, as the phone stamps them
        smsDate = Math.max(System.currentTimeMillis(), smsDate + 1);
        sms.put("date", smsDate);
        // A rejected insert returns null, so the test fails here and not at a later count.
        assertNotNull(host.app.getContentResolver().insert(Uri.parse("content://" + path), sms));
    }
}
