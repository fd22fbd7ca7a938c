package com.pelnemex.airmorenew.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.config.ServerFacade;
import app.host.Host;

import com.airmore.R;

import example.vendor.support.RemoteServiceStub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private RemoteServiceStub server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new RemoteServiceStub().start();
        // Static server URL, set before launch, so feedback posts reach this test's stub.
        ServerFacade.serverUrl = server.getApiUrl();
        host = new Host();
        host.launch(HomeActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(String text, String email) {
        ((EditText) host.find("et_content")).setText(text);
        ((EditText) host.find("et_email")).setText(email);
        host.click("tv_send");
    }

    private void awaitToast(int text) {
        // Sending uploads in the background; the success or failure toast comes later, so poll for
        // it for up to 10 s.
        host.await(() -> host.app.getString(text).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void sendsTextAndZippedLogFromToolsPage() throws Exception {
        host.click("tv_tab_tools");
        host.click("rl_feedback");
        assertTrue(host.top() instanceof FeedbackActivity);
        send("The music page works", "me@example.com");
        awaitToast(R.string.feedback_toast_success_hint);

        RemoteServiceStub.Post post = server.getPosts("feedback").get(0);
        assertEquals("The music page works", post.params.get("content"));
        assertEquals("me@example.com", post.params.get("email"));
        assertTrue(post.fileNames.get("file").endsWith(".zip"));
        String log = null;
        // The "file" part is a zip; scan every entry and keep the text of the one whose name ends
        // in running_log.txt, whatever folder precedes it.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(post.files.get("file")));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.getName().endsWith("running_log.txt")) {
                log = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // The failure message is the log text itself.
        assertTrue(log, log.contains("logPath:"));
        // A successful send clears the text box.
        assertEquals("", ((EditText) host.find("et_content")).getText().toString());
    }

    @Test
    public void refusesMissingTextOrBadEmailAndTellsWhenSendingFails() {
        host.swipe("right");
        host.click("rl_menu_feedback");
        assertTrue(host.top() instanceof FeedbackActivity);
        send("", "me@example.com");
        // Validation toasts come at once, before any upload, so no waiting is needed here.
        assertEquals(host.app.getString(R.string.feedback_toast_no_null), ShadowToast.getTextOfLatestToast());
        send("Hello", "not-an-address");
        assertEquals(host.app.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        // Neither refused send reached the server.
        assertTrue(server.getPosts("feedback").isEmpty());

        // With the stub stopped, a valid send fails and shows the upload-failure toast.
        server.stop();
        send("Hello", "me@example.com");
        awaitToast(R.string.feedback_toast_upload_fail);
    }
}
