package com.pelnemex.airmore.iJetty.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.channel.ChannelMessenger;
import app.host.Browser;
import app.host.Host;

import com.pelnemex.airmorenew.ui.activity.HomeActivity;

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

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Test
    public void browserPairsReadsDeviceInfoAndTalksOnTheChannel() throws Exception {
        Host host = new Host();
        host.launch(HomeActivity.class);
        Browser browser = new Browser(host);
        // The web server starts in the background after launch.
        browser.awaitServer();
        assertTrue(browser.get("/").contains("<html"));

        browser.post("PhoneGetDeviceInfo", "{}");
        // Before pairing, the device info is refused.
        assertEquals(401, browser.status);

        browser.pair();
        // Pairing records the browser's address, loopback here.
        assertEquals("127.0.0.1", WebService.remoteAddress);
        JSONObject info = new JSONObject(browser.post("PhoneGetDeviceInfo", "{}"));
        assertEquals(200, browser.status);
        // The failure message shows the whole answer. Either the Model key or more than three keys
        // is accepted.
        assertTrue(info.toString(), info.has("Model") || info.length() > 3);

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClientFactory factory = new WebSocketClientFactory();
        factory.start();
        // "http" in the page url becomes "ws", giving the socket url on the same port.
        WebSocket.Connection channel = factory.newWebSocketClient().open(new URI(browser.url("/channel.do").replace("http", "ws")),
                new WebSocket.OnTextMessage() {
                    public void onMessage(String data) {
                        received.add(data);
                    }

                    public void onOpen(WebSocket.Connection connection) {
                    }

                    public void onClose(int closeCode, String message) {
                    }
                }).get(5, TimeUnit.SECONDS);
        channel.sendMessage("{\"Key\":\"HeartBeat\"}");
        // The channel answers a heartbeat; waits up to 5 s.
        assertEquals("{\"Key\":\"ResponseHeartBeat\"}", host.call(() -> received.poll(5, TimeUnit.SECONDS)));
        // A message pushed from the phone side arrives on the same socket.
        ChannelMessenger.getInstance().sendMessage("{\"Key\":\"Pushed\"}");
        assertEquals("{\"Key\":\"Pushed\"}", host.call(() -> received.poll(5, TimeUnit.SECONDS)));
        channel.close();
        // Stopping the factory ends its client threads.
        factory.stop();
    }
}
