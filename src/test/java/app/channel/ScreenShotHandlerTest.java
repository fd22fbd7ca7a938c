package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;

import app.host.Browser;
import app.host.Host;
import app.screen.ScreenReaderManager;
import app.util.StorageUtil;

import com.pelnemex.airmore.activity.MPHostActivity;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The browser's view of the screen (W4): the top screen as an image, and mirroring with its screenshots, which
 * need the user's consent to capture the screen (MediaProjection; HostScreenCapture stands in for the capture).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotHandlerTest {
    private Host host;
    private Browser browser;
    private final WebSocketClientFactory factory = new WebSocketClientFactory();
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

    @Before
    public void pairBrowser() throws Exception {
        browser = Browser.paired();
        host = browser.host;
    }

    @After
    public void stopClient() throws Exception {
        factory.stop();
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
        WebSocket.Connection mirror = openMirror();
        try {
            // the phone asks the user for the screen (the system's consent screen is outside the app)
            host.await(() -> host.top() instanceof MPHostActivity, 10000);
            Intent consent = host.outside.get(host.outside.size() - 1);
            assertEquals("com.android.systemui", consent.getComponent().getPackageName());
            // the user refuses: the browser hears that mirroring is off
            host.answer(Activity.RESULT_CANCELED, null);
            assertEquals("cmd-GetMP-Resp:0", new String(host.call(() -> received.poll(5, TimeUnit.SECONDS))));

            // without a capture a new size changes nothing, and no screenshot is taken: not on the socket, not
            // saved, not downloaded
            mirror.sendMessage("cmd-Resolution-Req:360");
            mirror.sendMessage("cmd-PickAndSave-Req:");
            assertEquals("cmd-PickAndSave-Resp:0", new String(host.call(() -> received.poll(5, TimeUnit.SECONDS))));
            assertEquals("0", browser.post("MirrorScreenShot&NextStep=Save", "{}"));
            // a second shot within 2 s is ignored
            assertEquals("", host.call(() -> browser.get("/MirrorScreenShot?NextStep=Download")));
            Thread.sleep(2100);
            assertEquals("0", host.call(() -> browser.get("/MirrorScreenShot?NextStep=Download")));
        } finally {
            mirror.close();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onceTheUserAllowsTheCaptureTheBrowserGetsFramesOfTheScreenAndSavesAScreenshot() throws Exception {
        // the home screen has settled (its starting page is hidden after 2 s)
        host.pump(3000);
        WebSocket.Connection mirror = openMirror();
        try {
            host.await(() -> host.top() instanceof MPHostActivity, 10000);
            // the user presses "Start now" on the system's consent screen
            host.answer(Activity.RESULT_OK, new Intent());
            View screen = host.top().getWindow().getDecorView();
            // frames of the screen, 360 wide, as JPEG
            Bitmap frame = nextFrame();
            assertEquals(360, frame.getWidth());
            assertEquals(360 * screen.getHeight() / screen.getWidth(), frame.getHeight());
            // the browser asks for a smaller picture
            mirror.sendMessage("cmd-Resolution-Req:160");
            long end = System.currentTimeMillis() + 10000;
            while (frame.getWidth() != 160 && System.currentTimeMillis() < end) {
                frame = nextFrame();
            }
            assertEquals(160, frame.getWidth());

            String path = browser.post("MirrorScreenShot&NextStep=Save", "{}");
            assertEquals(StorageUtil.screenShotDir, new File(path).getParent());
            Bitmap shot = BitmapFactory.decodeFile(path);
            // the picture of the screen
            Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawn);
            canvas.drawColor(Color.BLACK);
            screen.draw(canvas);
            assertTrue(shot.sameAs(drawn));
        } finally {
            mirror.close();
        }
        // the browser has left: the capture stops
        host.await(() -> ScreenReaderManager.getInstance().isPaused(), 10000);
    }

    // the browser's mirror socket, its messages (binary: texts and JPEG frames) going to received
    private WebSocket.Connection openMirror() throws Exception {
        factory.start();
        WebSocketClient client = factory.newWebSocketClient();
        // a browser takes a frame of any size, in as many websocket fragments as the server sends it
        client.setMaxBinaryMessageSize(1 << 20);
        return client.open(new URI(browser.url("/mirror.do").replace("http", "ws")),
                new WebSocket.OnBinaryMessage() {
                    public void onMessage(byte[] data, int offset, int length) {
                        received.add(Arrays.copyOfRange(data, offset, offset + length));
                    }

                    public void onOpen(WebSocket.Connection connection) {
                    }

                    public void onClose(int closeCode, String message) {
                    }
                }).get(5, TimeUnit.SECONDS);
    }

    private Bitmap nextFrame() throws Exception {
        while (true) {
            byte[] data = host.call(() -> received.poll(10, TimeUnit.SECONDS));
            assertNotNull("no frame", data);
            if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
    }
}
