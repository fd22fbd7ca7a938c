/*
 * Sends a scanned QR code to the server the code names, over a WebSocket and off the caller's
 * thread. connectAsync queues the work on TaskExecutor. sendQrToServer gets the URL from
 * QrCodeParser and opens a Jetty client. When the socket opens, it records the code's payload with
 * ReceivedTextGuard and sends JSON built from the full code. Replies and closes are only logged.
 */
package app.connect;

import java.net.URI;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;

import app.cache.ReceivedTextGuard;
import app.contact.json.MediaJsonBuilder;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;

public class QrCodeConnector {

    public static void connectAsync(final String qrCode) {
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                sendQrToServer(qrCode);
            }
        });
    }

    private static void sendQrToServer(final String qrCode) {
        String url = QrCodeParser.parseServerUrl(qrCode);

        Logger.logWithTag("QrCodeConnLogic","sendQrToServer url:"+url);

        // An invalid or unparseable code stops here, leaving only the log line above.
        if (url == null) {
            return;
        }
        try {
            WebSocketClientFactory factory = new WebSocketClientFactory();
            WebSocketClient client = new WebSocketClient(factory);
            factory.start();
            // open does not wait for the handshake; the sending happens later in the listener's
            // onOpen.
            client.open(new URI(url), new WebSocket.OnTextMessage() {
                public void onClose(int code, String message) {
                    Logger.logWithTag("QrCodeConnLogic","WebSocketClient onClose, closeCode=" + code + message);
                }

                public void onMessage(String message) {
                    Logger.logWithTag("QrCodeConnLogic","response QrCode msg: " + message);
                }

                public void onOpen(WebSocket.Connection connection) {
                    Logger.logWithTag("QrCodeConnLogic","WebSocketClient onOpen");
                    try {
                        String base64QrCode = QrCodeParser.extractPayload(qrCode);
                        // The text after the last colon is stored before anything is sent; for
                        // example, a:b:XYZ stores XYZ. A code that ends in a colon passes null.
                        ReceivedTextGuard.getInstance().remember(base64QrCode);

                        String sendMsg = MediaJsonBuilder.getQrCodeJson(qrCode);
                        Logger.logWithTag("QrCodeConnLogic","send QrCode msg: " + sendMsg);
                        connection.sendMessage(sendMsg);
                    } catch (Exception ex) {
                        Logger.logException(ex, "onOpen Exception");
                    }

                }
            });
        } catch (Exception ex) {
            // Failures starting the factory, building the URI or opening the socket are only
            // logged, and nothing is retried.
            Logger.logException(ex, "sendQrToServer ex:");
        }
    }

}
