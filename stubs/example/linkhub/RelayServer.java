package example.linkhub;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketServlet;

/**
 * Stands in for the QR-connect relay (wss://linkhub.example/wss, a remote server): a Jetty 8 websocket server on
 * 127.0.0.1 that keeps every text message a phone sends it, in arrival order, for a test or the launcher to read.
 * Point the app at it with app.connect.QrCodeParser.relayUrl = start().
 */
public class RelayServer {
    private final Server server = new Server();
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();

    // starts on a free port and returns the relay's URL
    public String start() throws Exception {
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(new WebSocketServlet() {
            @Override
            public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol) {
                return new WebSocket.OnTextMessage() {
                    public void onOpen(Connection connection) {
                    }

                    public void onClose(int closeCode, String message) {
                    }

                    public void onMessage(String data) {
                        messages.add(data);
                    }
                };
            }
        }), "/*");
        server.setHandler(handler);
        server.start();
        return "ws://127.0.0.1:" + connector.getLocalPort() + "/wss";
    }

    // the next message received, waiting up to timeoutMillis for it; null if none came
    public String takeMessage(long timeoutMillis) throws InterruptedException {
        return messages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() throws Exception {
        server.stop();
    }
}
