package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.host.Browser;
import app.host.Host;

import com.pelnemex.airmore.activity.MPHostActivity;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The browser's view of the screen (W4): the top screen as an image, and mirroring with its screenshots, which
 * need the user's consent to capture the screen (MediaProjection): the host has no screen to capture.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotHandlerTest {
    private Host host;
    private Browser browser;

    @Before
    public void pairBrowser() throws Exception {
        browser = Browser.paired();
        host = browser.host;
    }

    @Test
    public void theBrowserGetsAnImageOfTheTopScreen() throws Exception {
        String image = browser.post("PhoneRefreshScreen", "{}");
        assertTrue(image, image.startsWith("data:image/"));
        byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(bitmap);
        // half the size of the screen below the status bar
        assertEquals(host.top().getWindow().getDecorView().getWidth() / 2, bitmap.getWidth());
    }

    @Test
    public void mirroringAsksTheUserToCaptureTheScreenAndScreenshotsWaitForIt() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClientFactory factory = new WebSocketClientFactory();
        factory.start();
        WebSocket.Connection mirror = factory.newWebSocketClient().open(new URI(browser.url("/mirror.do").replace("http", "ws")),
                new WebSocket.OnBinaryMessage() {
                    public void onMessage(byte[] data, int offset, int length) {
                        received.add(new String(data, offset, length));
                    }

                    public void onOpen(WebSocket.Connection connection) {
                    }

                    public void onClose(int closeCode, String message) {
                    }
                }).get(5, TimeUnit.SECONDS);
        try {
            // the phone asks the user for the screen (the system's consent screen is outside the app)
            host.await(() -> host.top() instanceof MPHostActivity, 10000);
            Intent consent = host.outside.get(host.outside.size() - 1);
            assertEquals("com.android.systemui", consent.getComponent().getPackageName());
            // the user refuses: the browser hears that mirroring is off
            shadowOf(host.top()).receiveResult(consent, Activity.RESULT_CANCELED, null);
            host.pump();
            assertEquals("cmd-GetMP-Resp:0", host.call(() -> received.poll(5, TimeUnit.SECONDS)));

            // without a capture a new size changes nothing, and no screenshot is taken: not on the socket, not
            // saved, not downloaded
            mirror.sendMessage("cmd-Resolution-Req:360");
            mirror.sendMessage("cmd-PickAndSave-Req:");
            assertEquals("cmd-PickAndSave-Resp:0", host.call(() -> received.poll(5, TimeUnit.SECONDS)));
            assertEquals("0", browser.post("MirrorScreenShot&NextStep=Save", "{}"));
            // a second shot within 2 s is ignored
            assertEquals("", host.call(() -> browser.get("/MirrorScreenShot?NextStep=Download")));
            Thread.sleep(2100);
            assertEquals("0", host.call(() -> browser.get("/MirrorScreenShot?NextStep=Download")));
        } finally {
            mirror.close();
            factory.stop();
        }
    }
}
