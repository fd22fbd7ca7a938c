/*
 * Copies a bundled Android asset to the HTTP response, taking the asset name from the request path
 * and a content type from its extension.
 */
package app.channel;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import app.core.AppCore;

/**
 * Serves the embedded frontend assets for the Jetty-based browser client.
 */
public class AssetHandler {

    public static void serveAsset(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String realRes = request.getPathInfo();
        // Drops the leading slash of the path info, so "/js/app.js" becomes the asset name
        // "js/app.js".
        String res = realRes.substring(1);
        // The root path maps to index.html, and a trailing slash is cut off, so "/docs/" becomes
        // "docs".
        if ("/".equals(realRes)) {
            res = "index.html";
        } else if (res.endsWith("/")) {
            res = res.substring(0, res.lastIndexOf("/"));
        }

        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Connection", "Keep-Alive");
        // The header value is 24*60*60*1000 = 86400000.
        response.setHeader("Cache-Control", "max-age=" + 24 * 60 * 60 * 1000);
        // Types are chosen from the raw path, so a path ending in '/' or with any other extension
        // gets no explicit content type.
        if (realRes.endsWith(".css")) {
            response.setContentType("text/css");
        } else if (realRes.endsWith(".js")) {
            response.setContentType("application/x-javascript");
        } else if (realRes.endsWith(".woff")) {
            response.setContentType("application/font-woff");
        } else if (realRes.endsWith(".svg")) {
            response.setContentType("image/svg+xml");
        }
        AssetManager assetManager = AppCore.getContext().getAssets();
        InputStream inputStream = assetManager.open(res);
        try {
            // The length sent is whatever available() reports for the freshly opened asset stream.
            response.setContentLength(inputStream.available());
            OutputStream outStream = response.getOutputStream();
            try {
                byte[] buf = new byte[10240];
                int len = inputStream.read(buf);

                // Copies in 10240-byte chunks until read returns 0 or -1; the finally blocks close
                // the output before the input.
                while (len > 0) {
                    outStream.write(buf, 0, len);
                    len = inputStream.read(buf);
                }
            } finally {
                outStream.close();
            }
        } finally {
            inputStream.close();
        }
    }
}
