package example.vendor.support;

// Stands in for the vendor's remote services (support.vendor.example, the client API that
// app.config.ServerFacade.getServerUrl() names): feedback with its zipped log, usage statistics, crash logs,
// the update check and its download, the ad service. One small HTTP server on 127.0.0.1: it stores every form
// the app posts (fields and files) and serves only what a run or a test put into it: the update check ("update")
// is answered with the update description published to it (a file, read at each check, as
// app.update.XmlUpdateParser reads it), files are served for GET. Every other post, and the update check while
// no description is published, is acknowledged with {"state":"1"}, the vendor API's "received" (no update);
// a GET of a path nothing was put at is a 404.
// Use: start(), then ServerFacade.serverUrl = getApiUrl().

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteServiceStub {
    public static final String API_PATH = "/api/client";

    /** One form the app posted: query and form fields, and the files with their names. */
    public static class Post {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Post(String path) {
            this.path = path;
        }

        public String getAction() {
            return params.get("action");
        }

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(path);
            for (Map.Entry<String, String> param : params.entrySet()) {
                text.append(' ').append(param.getKey()).append('=').append(param.getValue());
            }
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                text.append(' ').append(file.getKey()).append("=file ").append(fileNames.get(file.getKey()))
                        .append(" (").append(file.getValue().length).append(" bytes)");
            }
            return text.toString();
        }
    }

    private final List<Post> posts = new CopyOnWriteArrayList<>();
    private volatile File update;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public synchronized RemoteServiceStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                System.err.println("RemoteServiceStub: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The URL to put into ServerFacade.serverUrl. */
    public String getApiUrl() {
        return getBaseUrl() + API_PATH;
    }

    /** The update check is answered with this file's update description, while the file exists. */
    public void publishUpdate(File description) {
        update = description;
    }

    /** Serves content on GET path; returns the full URL. */
    public String putFile(String path, byte[] content) {
        files.put(path, content);
        return getBaseUrl() + path;
    }

    public List<Post> getPosts() {
        return new ArrayList<>(posts);
    }

    public List<Post> getPosts(String action) {
        List<Post> result = new ArrayList<>();
        for (Post post : posts) {
            if (action.equals(post.getAction())) {
                result.add(post);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            byte[] content = files.get(path);
            if (content == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/octet-stream", content);
            }
            return;
        }

        Post post = new Post(path);
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), post.params);
        final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        final InputStream body = exchange.getRequestBody();
        if (contentType != null && contentType.startsWith("multipart/")) {
            FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
                @Override
                public String getCharacterEncoding() {
                    return "UTF-8";
                }

                @Override
                public String getContentType() {
                    return contentType;
                }

                @Override
                @Deprecated
                public int getContentLength() {
                    return -1;
                }

                @Override
                public InputStream getInputStream() {
                    return body;
                }
            });
            while (items.hasNext()) {
                FileItemStream item = items.next();
                byte[] data = readAll(item.openStream());
                if (item.isFormField()) {
                    post.params.put(item.getFieldName(), new String(data, StandardCharsets.UTF_8));
                } else {
                    post.fileNames.put(item.getFieldName(), item.getName());
                    post.files.put(item.getFieldName(), data);
                }
            }
        } else {
            parseUrlEncoded(new String(readAll(body), StandardCharsets.UTF_8), post.params);
        }
        posts.add(post);

        File description = update;
        if ("update".equals(post.getAction()) && description != null && description.exists()) {
            send(exchange, 200, "text/xml; charset=UTF-8", Files.readAllBytes(description.toPath()));
        } else {
            send(exchange, 200, "application/json", "{\"state\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        OutputStream out = exchange.getResponseBody();
        out.write(content);
        out.close();
    }
}
