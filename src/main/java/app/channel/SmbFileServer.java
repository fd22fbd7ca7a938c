/*
 * Streams a file reached by an SMB URL to an HTTP response through jcifs. It uses the same Range
 * parsing and header rules as FileResponder.serveFileWithRange. The full and ranged paths share
 * one try/finally that closes the response stream and then the SMB input stream, ignoring close
 * errors.
 */
package app.channel;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * Serves Samba files over HTTP, honouring single byte ranges.
 */
public class SmbFileServer {

    /**
     * Requests without a usable bytes= range, including suffix forms such as bytes=-500, get the
     * whole file with status 200. A range of the form bytes=start- runs to the end of the file.
     */
    public static void serveSmbFile(HttpServletRequest request, HttpServletResponse response, String smbUrl) throws IOException {
        String rangeHeader = request.getHeader("Range");
        long start = -1;
        long end = -1;
        boolean hasRange = false;

        if (!TextUtils.isEmpty(rangeHeader) && rangeHeader.startsWith("bytes=")) {
            String rangeSpec = rangeHeader.replace("bytes=", "");
            if (rangeSpec.indexOf("-") > 0) {
                hasRange = true;
                String[] range = rangeSpec.split("-");
                start = Long.valueOf(range[0]);
                if (range.length > 1) {
                    end = Long.valueOf(range[1]);
                }
            }
        }

        // The content type is chosen from the URL text, so the URL's extension decides it.
        FileResponder.setContentTypeByPath(response, smbUrl);
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=" + 24 * 60 * 60 * 1000);

        SmbFile smbFile = new SmbFile(smbUrl);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if (!hasRange || start <= -1) {
                response.setStatus(HttpServletResponse.SC_OK);
                response.setHeader("Content-Length", String.valueOf(smbFile.length()));
                inputStream = new BufferedInputStream(new SmbFileInputStream(smbFile));
                outputStream = response.getOutputStream();

                byte[] buffer = new byte[10240];
                int read = inputStream.read(buffer);
                while (read > 0) {
                    outputStream.write(buffer, 0, read);
                    read = inputStream.read(buffer);
                }
            } else {
                response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
                long fileSize = smbFile.length();
                if (end > 0) {
                    long contentLength = end - start + 1;
                    response.setHeader("Content-Length", String.valueOf(contentLength));
                    String contentRange = "bytes " + start + "-" + end + "/" + fileSize;
                    response.setHeader("Content-Range", contentRange);
                } else {
                    response.setHeader("Content-Length", String.valueOf(fileSize - start));
                    String contentRange = "bytes " + start + "-" + (fileSize - 1) + "/" + fileSize;
                    response.setHeader("Content-Range", contentRange);
                }
                // The stream is opened at offset 0, and skip moves past the first start bytes
                // before the copy begins.
                inputStream = new BufferedInputStream(new SmbFileInputStream(smbFile));
                inputStream.skip(start);
                outputStream = response.getOutputStream();

                // For a 5000-byte file and bytes=1000-1999, left is 2000-1000 = 1000. Each read is
                // capped at left, and when left reaches 0 a zero-length read returns 0 and stops
                // the loop.
                long left = (end > 0 ? end + 1 : fileSize) - start;
                byte[] buffer = new byte[10240];
                int read = inputStream.read(buffer, 0, (int) Math.min(buffer.length, left));
                while (read > 0) {
                    outputStream.write(buffer, 0, read);
                    left -= read;
                    read = inputStream.read(buffer, 0, (int) Math.min(buffer.length, left));
                }
            }
        } finally {
            closeOutputStream(outputStream);
            closeInputStream(inputStream);
        }
    }

    /**
     * Close failures are ignored so that the finally block can close both streams and still keep
     * any exception raised during the copy.
     */
    private static void closeInputStream(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (Exception ignored) {}
        }
    }

    private static void closeOutputStream(OutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (Exception ignored) {}
        }
    }
}
