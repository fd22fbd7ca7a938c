package com.pelnemex.airmorenew.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.connect.QrCodeParser;
import app.host.Browser;
import app.host.Host;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;

import example.linkhub.RelayServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ConnectionPresenterTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedQrCodeSendsThePhoneToTheRelayAndTheBrowserWithItsIdIsAccepted() throws Exception {
        Host host = new Host();
        RelayServer relay = new RelayServer();
        // The "linkhub:" prefix resolves to this URL, which sends the scan to the local relay.
        QrCodeParser.relayUrl = relay.start();
        host.launch(HomeActivity.class);
        Browser browser = new Browser(host);
        browser.awaitServer();

        CaptureActivity.imagePath = qrImage(host, "linkhub:c2Vzc2lvbi0x");
        host.click("btn_scan");

        // The relay waits up to ten seconds. Null would mean nothing arrived.
        JSONObject sent = new JSONObject(host.call(() -> relay.takeMessage(10000)));
        assertEquals("DevScanQRImage", sent.getString("Key"));
        // The ID keeps the whole scanned text, prefix included, while the browser authorizes with
        // the part after it.
        assertEquals("linkhub:c2Vzc2lvbi0x", sent.getJSONObject("Value").getString("ID"));
        assertEquals(WebService.port, sent.getJSONObject("Value").getJSONObject("Data").getInt("Port"));

        assertEquals("true", host.call(() -> browser.request("POST", "/?Key=PhoneRequestAuthorization",
                "{\"id\":\"c2Vzc2lvbi0x\"}")));
        // Once authorized, the server records the browser's loopback address.
        assertEquals("127.0.0.1", WebService.remoteAddress);
        relay.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void codeThatIsNoConnectCodeIsOnlyShown() throws Exception {
        Host host = new Host();
        RelayServer relay = new RelayServer();
        QrCodeParser.relayUrl = relay.start();
        host.launch(HomeActivity.class);
        CaptureActivity.imagePath = qrImage(host, "hello:c2Vzc2lvbi0x");
        host.click("btn_scan");

        assertTrue(((TextView) host.find("android:id/message")).getText().toString().contains("hello"));
        // For a code that is not a connect code, nothing may reach the relay within a second.
        assertNull(host.call(() -> relay.takeMessage(1000)));
        relay.stop();
    }

    @Test
    public void relayOfEachKindOfQrCode() {
        QrCodeParser.relayUrl = "ws://127.0.0.1:1/wss";
        assertEquals("ws://127.0.0.1:1/wss", QrCodeParser.parseServerUrl("linkhub:abc"));
        assertEquals("wss://linkhub.eu/wss", QrCodeParser.parseServerUrl("linkhub.eu:abc"));
        assertEquals("wss://relay.example:8443", QrCodeParser.parseServerUrl("Acmecorp:relay.example:8443:abc"));
        assertNull(QrCodeParser.parseServerUrl("Acmecorp:relay.example:abc"));
        assertEquals("abc", QrCodeParser.extractPayload("Acmecorp:relay.example:8443:abc"));
    }

    @Test
    public void ipAndCodeDialogsShowThisPhonesServer() throws Exception {
        Host host = new Host();
        host.launch(HomeActivity.class);
        Browser browser = new Browser(host);
        browser.awaitServer();

        host.click("iv_more");
        host.click("tv_conn_ip");
        String address = ((TextView) host.find("tv_content")).getText().toString();
        assertEquals("127.0.0.1:" + WebService.port, address);
        host.click("tv_ok");
        host.pump(500);

        host.click("iv_more");
        host.click("tv_conn_code");
        String code = ((TextView) host.find("tv_content")).getText().toString();
        long ip = Long.parseLong(code.split("-")[0], 36);
        assertEquals("127.0.0.1", (ip >> 24 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip & 0xff));
        // An optional port follows "-" in base 36, so "1st" is 2333. Without it, the port is taken
        // as 2333.
        int port = code.contains("-") ? Integer.parseInt(code.split("-")[1], 36) : 2333;
        assertEquals(WebService.port, port);
        assertTrue(host.call(() -> browser.get("/")).contains("<html"));
    }

    @Test
    public void disconnectTellsThePairedBrowserAndForgetsIt() throws Exception {
        Host host = new Host();
        host.launch(HomeActivity.class);
        Browser browser = new Browser(host);
        browser.awaitServer();
        browser.pair();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClientFactory factory = new WebSocketClientFactory();
        factory.start();
        // The channel is opened as a websocket on the same server as the page.
        factory.newWebSocketClient().open(new URI(browser.url("/channel.do").replace("http", "ws")),
                new WebSocket.OnTextMessage() {
                    public void onMessage(String data) {
                        received.add(data);
                    }

                    public void onOpen(Connection connection) {
                    }

                    public void onClose(int closeCode, String message) {
                    }
                }).get(5, TimeUnit.SECONDS);
        // The connected panel only has to show once the channel has had time to register.
        host.pump(1500);
        assertEquals(View.VISIBLE, host.find("ll_connected").getVisibility());

        host.click("btn_disconnect");
        assertEquals("Disconnect", new JSONObject(host.call(() -> received.poll(5, TimeUnit.SECONDS))).getString("Name"));
        // Disconnecting clears the stored browser address.
        assertEquals("", WebService.remoteAddress);
        assertEquals(View.VISIBLE, host.find("ll_disconnect").getVisibility());
        factory.stop();
    }

    private static String qrImage(Host host, String content) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(host.app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the scanned image keeps every module exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
