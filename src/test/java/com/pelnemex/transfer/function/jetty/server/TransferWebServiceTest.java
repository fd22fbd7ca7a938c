package com.pelnemex.transfer.function.jetty.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import app.connect.manager.ConnectedDeviceManager;
import app.host.Host;
import app.transfer.data.ContactBiz;
import app.transfer.data.DownloadBiz;
import app.transfer.dialog.AuthorizationDialog;
import app.transfer.manager.PersistDataManager;

import com.airmore.R;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.eclipse.jetty.websocket.WebSocketServlet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Phone-to-phone transfer against the TransferWebService the app starts: another phone (a peer on loopback with
 * its own /channel.do and file downloads, as TransferWebService serves them) asks for this phone on /find.do,
 * links over /channel.do and exchanges tasks, progress and contacts in the order protocol (ActionType ...).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferWebServiceTest {

    private Host host;
    private final Peer peer = new Peer();

    @After
    public void tearDown() throws Exception {
        peer.stop();
    }

    @Test
    public void aPeerTheUserAcceptsLinksAndItsPhotoIsSaved() throws Exception {
        openPhoneTransfer(true);
        WebSocket.Connection find = peer.open("/find.do");
        String ask = "{\"ActionType\":40,\"DeviceType\":2,\"ShowName\":\"Kim's phone\",\"ConnectType\":1}";
        find.sendMessage(ask);
        assertTrue(answer("dialog_cancel").contains("Kim's phone"));
        assertEquals(2, peer.hear(42).getInt("Result"));
        find.sendMessage(ask);
        answer("dialog_sure");
        assertEquals(1, peer.hear(42).getInt("Result"));
        // the answered dialogs' 8 s countdowns are stopped: no "refused" follows
        host.call(() -> {
            Thread.sleep(9000);
            return null;
        });
        for (JSONObject message : peer.heard) {
            assertNotEquals(42, message.getInt("ActionType"));
        }

        link();
        host.await(() -> host.top() instanceof TransferHomeActivity, 10000);
        File photo = receive(peer.offer("task-photo", 1, "beach.png")).get(0);
        assertArrayEquals(peer.files.get("/sdcard/peer/beach.png"), Files.readAllBytes(photo.toPath()));
        // the media scanner lists it among the phone's photos
        host.await(() -> {
            try (Cursor row = host.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, "_data=?", new String[]{photo.getPath()}, null)) {
                return row.getCount() == 1;
            }
        }, 10000);
    }

    @Test
    public void aPhotoPickedOnThePhoneIsFetchedByThePeer() throws Exception {
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "tree.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("a tree".getBytes());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, photo.getPath());
        openPhoneTransfer(false);
        host.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        link();
        host.await(() -> host.top() instanceof TransferHomeActivity && host.find("DCIM") != null, 10000);
        host.click("DCIM");
        host.click("tv_bar_select_all");
        host.click("btn_bar_send");

        JSONObject task = peer.hear(2);
        JSONObject file = task.getJSONArray("FileList").getJSONObject(0);
        assertEquals("tree.png", file.getString("FileName"));
        // the peer downloads it from this phone's server, as its DownManager does, and reports the task done
        String taskId = task.getString("TaskId");
        String server = "http://127.0.0.1:" + TransferWebService.port;
        String download = server + "/?Key=download&module=transferFunction&pkg=com.airmore&uniqueID=" + peer.id
                + "&taskID=" + taskId + "&filePath=";
        try (InputStream in = new URL(download + URLEncoder.encode(file.getString("FilePath"), "UTF-8")).openStream()) {
            assertEquals("a tree", new String(in.readAllBytes()));
        }
        // a file that no sent task holds is not sent, nor is it by the portrait's key; the user's own portrait is
        File notes = new File(host.app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "notes".getBytes());
        String notesPath = URLEncoder.encode(notes.getPath(), "UTF-8");
        assertEquals(404, ((HttpURLConnection) new URL(download + notesPath).openConnection()).getResponseCode());
        try (InputStream in = new URL(server + "/?Key=GetUserPortrait&headPath=" + notesPath).openStream()) {
            assertEquals("", new String(in.readAllBytes()));
        }
        SettingsManager.getInstance().setUserPortraitKey(notes.getPath());
        PersistDataManager.getInstance().initSelfInfo();
        try (InputStream in = new URL(server + "/?Key=GetUserPortrait&headPath=" + notesPath).openStream()) {
            assertEquals("notes", new String(in.readAllBytes()));
        }
        peer.channel.sendMessage(new JSONObject().put("ActionType", 3).put("TaskId", taskId).put("UniqueID", peer.id)
                .put("DownLoadedSize", 6).put("DownLoadedCount", 1).put("DownStatue", 16).toString());
        host.await(() -> sent(taskId).getDownStatue() == 16, 10000);
    }

    @Test
    public void aContactFromThePeerIsAddedToTheContacts() throws Exception {
        openPhoneTransfer(false);
        link();
        JSONObject phone = new JSONObject().put("PhoneNumber", "+44 20 7946 0000")
                .put("MimeType", Phone.CONTENT_ITEM_TYPE).put("Type", Phone.TYPE_MOBILE);
        JSONObject contact = new JSONObject().put("FirstName", "Ada").put("MiddleName", "King")
                .put("LastName", "Lovelace").put("PhoneList", new JSONArray().put(phone));
        peer.channel.sendMessage(new JSONObject().put("ActionType", 8).put("TaskId", "task-contact")
                .put("UniqueID", peer.id).put("fileCount", 1).put("DataOver", 1)
                .put("FileList", new JSONArray().put(contact)).toString());
        assertEquals(16, peer.hearProgress("task-contact").getInt("DownStatue"));

        try (Cursor name = host.app.getContentResolver().query(Data.CONTENT_URI, null, "mimetype=? AND data2=?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, "Ada"}, null)) {
            assertTrue(name.moveToFirst());
            assertEquals("King", name.getString(name.getColumnIndex(StructuredName.MIDDLE_NAME)));
            assertEquals("Lovelace", name.getString(name.getColumnIndex(StructuredName.FAMILY_NAME)));
            try (Cursor number = host.app.getContentResolver().query(Data.CONTENT_URI, null,
                    "mimetype=? AND raw_contact_id=?", new String[]{Phone.CONTENT_ITEM_TYPE,
                            name.getString(name.getColumnIndex(Data.RAW_CONTACT_ID))}, null)) {
                assertTrue(number.moveToFirst());
                assertEquals("+44 20 7946 0000", number.getString(number.getColumnIndex(Phone.NUMBER)));
            }
        }
        // the task's record points at the stored contact
        TaskInfo task = TransferInfoManager.getInstance().getDownListTask("task-contact");
        assertEquals(String.valueOf(task.getFirst_contact_id()), task.getContactIds());
        assertEquals("Lovelace", ContactBiz.getInstance().findContact(task.getFirst_contact_id()).getLastName());
    }

    @Test
    public void receivedNamesStayInTheSaveFolderAndRepeatsAreNumbered() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Received");
        folder.mkdirs();
        openPhoneTransfer(false);
        // the user leaves the radar to choose the save folder in Settings, and comes back (the tools page takes
        // one tap a second)
        host.back();
        host.click("iv_setting");
        ((EditText) host.find("et_save_path")).setText(folder.getPath());
        host.click("iv_back");
        host.pump(1000);
        host.click("Phone Transfer");
        link();
        List<File> saved = receive(peer.offer("task-docs", 3, "../../notes-r.doc", "minutes-r.doc", "minutes-r.doc"));
        File word = new File(folder, "phonetransfer/word").getCanonicalFile();
        assertEquals(new File(word, "notes-r.doc"), saved.get(0).getCanonicalFile());
        assertEquals(new File(word, "minutes-r.doc"), saved.get(1).getCanonicalFile());
        assertEquals(new File(word, "minutes-r(1).doc"), saved.get(2).getCanonicalFile());
        for (File file : saved) {
            assertTrue(file.getPath(), file.exists());
        }
    }

    @Test
    public void aTaskBiggerThanTheFreeSpaceIsRefused() throws Exception {
        openPhoneTransfer(false);
        link();
        JSONObject task = peer.offer("task-huge", 0, "film-x.mp4");
        task.getJSONArray("FileList").getJSONObject(0).put("FileSize", 1L << 50);
        peer.channel.sendMessage(task.toString());
        assertEquals(1L << 50, peer.hear(4).getLong("TotalSize"));
        assertEquals(32, peer.hearProgress("task-huge").getInt("DownStatue"));
        assertNull(TransferInfoManager.getInstance().getDownListTask("task-huge"));
        assertFalse(peer.downloads.contains("/sdcard/peer/film-x.mp4"));
    }

    // the user opens Phone Transfer from the tools page (the radar; it starts ObserverService), with the setting
    // "confirm links" given and the default save folder (not one an earlier test chose on its storage); the app's
    // start has started TransferWebService
    private void openPhoneTransfer(boolean confirmLinks) throws Exception {
        host = new Host();
        SettingsManager.getInstance().setTransferNeedCheck(confirmLinks);
        SettingsManager.getInstance().setSaveRootPath("");
        host.launch(HomeActivity.class);
        host.click("tv_tab_tools");
        host.click("Phone Transfer");
        // the radar unlinks the phones linked before
        host.await(() -> listening(TransferWebService.port)
                && ConnectedDeviceManager.getInstance().getDeviceCount() == 0, 10000);
        peer.start();
    }

    // the user answers the link request's dialog; returns its text
    private String answer(String button) {
        host.await(() -> ShadowDialog.getLatestDialog() instanceof AuthorizationDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        host.click(button);
        return text;
    }

    // the peer links as a phone does after its request was accepted: it opens this phone's /channel.do and
    // sends its own details (ActionType 1); the phone links back to the peer's server with its details
    private void link() throws Exception {
        peer.channel = peer.open("/channel.do");
        peer.channel.sendMessage(new JSONObject().put("ActionType", 1).put("IP", "127.0.0.1")
                .put("Port", String.valueOf(peer.port)).put("UniqueID", peer.id).put("ShowName", "Kim's phone")
                .put("Portrait", "12").put("DeviceType", 2).put("ConnectType", 1).put("VersionNumber", 34)
                .put("PackageName", "com.airmore").toString());
        assertEquals(PersistDataManager.getInstance().getUniqueId(), peer.hear(1).getString("UniqueID"));
    }

    // sends the peer's task (ActionType 2) and waits for the phone's report that it is done; the saved files
    private List<File> receive(JSONObject task) throws Exception {
        peer.channel.sendMessage(task.toString());
        assertEquals(16, peer.hearProgress(task.getString("TaskId")).getInt("DownStatue"));
        List<File> saved = new ArrayList<>();
        TaskInfo done = TransferInfoManager.getInstance().getDownListTask(task.getString("TaskId"));
        for (DownloadInfo download : DownloadBiz.getInstance().findDownloadsByTaskId(done.getId())) {
            saved.add(new File(download.getSavePath()));
        }
        return saved;
    }

    private static TaskInfo sent(String taskId) {
        for (TaskInfo task : TransferInfoManager.getInstance().getList()) {
            if (task.getTaskId().equals(taskId)) {
                return task;
            }
        }
        throw new AssertionError("no task " + taskId);
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The other phone: its server (/channel.do and downloads of the files it offers) and its sockets to this one. */
    private class Peer {
        final String id = "peer-" + System.nanoTime();
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        final List<String> downloads = new CopyOnWriteArrayList<>();
        private final BlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
        private Server server;
        private WebSocketClientFactory factory;
        int port;
        WebSocket.Connection channel;

        void start() throws Exception {
            server = new Server(0);
            ServletContextHandler handler = new ServletContextHandler();
            handler.addServlet(new ServletHolder(new WebSocketServlet() {
                @Override
                public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
                    return new Ear();
                }
            }), "/channel.do");
            handler.addServlet(new ServletHolder(new HttpServlet() {
                @Override
                protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                    downloads.add(request.getParameter("filePath"));
                    byte[] content = files.get(request.getParameter("filePath"));
                    response.setContentLength(content.length);
                    response.getOutputStream().write(content);
                }
            }), "/");
            server.setHandler(handler);
            server.start();
            port = server.getConnectors()[0].getLocalPort();
            factory = new WebSocketClientFactory();
            factory.start();
        }

        void stop() throws Exception {
            if (server != null) {
                factory.stop();
                server.stop();
            }
        }

        WebSocket.Connection open(String path) throws Exception {
            return factory.newWebSocketClient().open(new URI("ws://127.0.0.1:" + TransferWebService.port + path),
                    new Ear()).get(5, TimeUnit.SECONDS);
        }

        // a task (ActionType 2) offering files of one type, which this peer serves
        JSONObject offer(String taskId, int fileType, String... names) throws Exception {
            JSONArray list = new JSONArray();
            for (String name : names) {
                String path = "/sdcard/peer/" + name;
                files.put(path, ("the peer's " + name).getBytes());
                list.put(new JSONObject().put("FilePath", path).put("FileName", name)
                        .put("FileSize", files.get(path).length).put("FileType", fileType));
            }
            return new JSONObject().put("ActionType", 2).put("TaskId", taskId).put("UniqueID", id)
                    .put("TaskName", names[0]).put("FileType", fileType).put("FileCount", names.length)
                    .put("TotalSize", 100).put("DataOver", 1).put("FileList", list);
        }

        // the next message of the given ActionType the phone sent this peer (on any socket)
        JSONObject hear(int actionType) throws Exception {
            return host.call(() -> {
                for (JSONObject message; (message = heard.poll(20, TimeUnit.SECONDS)) != null; ) {
                    if (message.getInt("ActionType") == actionType) {
                        return message;
                    }
                }
                throw new AssertionError("the phone sent no ActionType " + actionType);
            });
        }

        // the phone's last progress report (ActionType 3) of a task: finished (16) or refused / stopped (32)
        JSONObject hearProgress(String taskId) throws Exception {
            while (true) {
                JSONObject progress = hear(3);
                if (progress.getString("TaskId").equals(taskId) && progress.getInt("DownStatue") >= 16) {
                    return progress;
                }
            }
        }

        private class Ear implements WebSocket.OnTextMessage, WebSocket.OnBinaryMessage {
            @Override
            public void onMessage(String data) {
                try {
                    heard.add(new JSONObject(data));
                } catch (Exception e) {
                    throw new IllegalStateException(data, e);
                }
            }

            @Override
            public void onMessage(byte[] data, int offset, int length) {
                onMessage(new String(data, offset, length));
            }

            @Override
            public void onOpen(Connection connection) {
            }

            @Override
            public void onClose(int closeCode, String message) {
            }
        }
    }
}
