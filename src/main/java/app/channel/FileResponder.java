/*
 * Writes HTTP responses for a servlet container: whole local files as downloads or PNG images,
 * byte ranges of local files, short status texts and plain text bodies. Each streaming method sets
 * the status and headers first, then copies the file through a 10,240-byte buffer into the
 * response output stream, and closes both streams in a finally block through the quiet close
 * helpers. setContentTypeByPath chooses the content type for the download and ranged paths here
 * and is also used by SmbFileServer.
 */
package app.channel;

import android.text.TextUtils;

import com.pelnemex.common.encode.EncodeUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.MimeTypeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Low-level HTTP response writing helpers.
 */
public class FileResponder {

    /**
     * Sends the whole file as an attachment. The download name is name when it is non-empty,
     * otherwise the file's own name, and it is placed in the filename*=UTF-8'' header form after
     * passing through EncodeUtil.urlEncode.
     */
    public static void sendFile(HttpServletResponse response, File file, String name) throws IOException {
        Logger.log("downloadFile : " + file.getAbsolutePath() + " fileSize:" + file.length());

        String fileName = TextUtils.isEmpty(name) ? file.getName() : name;
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + EncodeUtil.urlEncode(fileName));
        response.setHeader("Content-Transfer-Encoding", "binary");
        response.setHeader("Connection", "Keep-Alive");

        setContentTypeByPath(response, file.getAbsolutePath());
        // Content-Length comes from file.length() before any byte is read, so it matches the body
        // only while the file stays unchanged during the copy.
        response.setHeader("Content-Length", String.valueOf(file.length()));

        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = response.getOutputStream();
            byte[] buffer = new byte[10240];
            // The loop ends when read returns -1 at end of file; with a non-empty buffer
            // FileInputStream does not return 0 before that.
            int read = inputStream.read(buffer);
            while (read > 0) {
                outputStream.write(buffer, 0, read);
                read = inputStream.read(buffer);
            }
        } finally {
            // Output is closed before input, and each close swallows its own error, so a failure
            // in one still lets the other close.
            closeOutputStream(outputStream);
            closeInputStream(inputStream);
        }
    }

    /**
     * Streams a PNG with the fixed type image/png rather than the path lookup; the Cache-Control
     * max-age is 24*60*60*1000, which is 86,400,000.
     */
    public static void sendPng(HttpServletResponse response, File file) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("image/png");
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=" + 24 * 60 * 60 * 1000);
        response.setHeader("Content-Length", String.valueOf(file.length()));

        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            outputStream = response.getOutputStream();
            byte[] buffer = new byte[10240];
            int read = inputStream.read(buffer);
            while (read > 0) {
                outputStream.write(buffer, 0, read);
                read = inputStream.read(buffer);
            }
        } finally {
            closeOutputStream(outputStream);
            closeInputStream(inputStream);
        }
    }

    /**
     * Writes a 404 with msg as the body, or the text 404 when msg is null; closing the writer ends
     * the body. sendUnauthorized does the same with 401.
     */
    public static void sendNotFound(HttpServletResponse response, String msg) throws IOException {
        PrintWriter writer = null;
        try {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            writer = response.getWriter();
            writer.write(msg == null ? "404" : msg);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    public static void sendUnauthorized(HttpServletResponse response, String msg) throws IOException {
        PrintWriter writer = null;
        try {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            writer = response.getWriter();
            writer.write(msg == null ? "401" : msg);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Serves a file for a single Range of the form bytes=start-end or bytes=start-. A suffix range
     * such as bytes=-500 has its dash at index 0, fails the indexOf check and gets the whole file
     * with status 200, the same as a request with no Range header.
     */
    public static void serveFileWithRange(HttpServletRequest request, HttpServletResponse response, File file) throws IOException {
        String rangeHeader = request.getHeader("Range");
        long start = -1;
        long end = -1;
        boolean hasRange = false;

        if (!TextUtils.isEmpty(rangeHeader) && rangeHeader.startsWith("bytes=")) {
            String rangeSpec = rangeHeader.replace("bytes=", "");
            if (rangeSpec.indexOf("-") > 0) {
                hasRange = true;
                // For bytes=100- the split drops the trailing empty string and leaves one element,
                // so end stays -1 and the range runs to the end of the file.
                String[] range = rangeSpec.split("-");
                start = Long.valueOf(range[0]);
                if (range.length > 1) {
                    end = Long.valueOf(range[1]);
                }
            }
        }

        setContentTypeByPath(response, file.getAbsolutePath());
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=" + 24 * 60 * 60 * 1000);
        if (!hasRange || start <= -1) {
            response.setStatus(HttpServletResponse.SC_OK);
            response.setHeader("Content-Length", String.valueOf(file.length()));
            OutputStream outputStream = null;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                outputStream = response.getOutputStream();

                byte[] buffer = new byte[10240];
                int read = inputStream.read(buffer);
                while (read > 0) {
                    outputStream.write(buffer, 0, read);
                    read = inputStream.read(buffer);
                }
            } finally {
                closeOutputStream(outputStream);
                closeInputStream(inputStream);
            }
        } else {
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            long fileSize = file.length();
            // For a 1000-byte file, bytes=100-199 gives Content-Length 100 and Content-Range bytes
            // 100-199/1000, while bytes=900- takes the else branch with Content-Length 100 and
            // Content-Range bytes 900-999/1000.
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

            RandomAccessFile randomAccessFile = null;
            OutputStream outputStream = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                randomAccessFile.seek(start);
                outputStream = response.getOutputStream();

                // left counts the bytes still owed: end+1-start for a closed range, fileSize-start
                // for an open one. Each read is capped at left, so no byte past end is sent, and
                // once left reaches 0 the read asks for 0 bytes, returns 0 and ends the loop.
                long left = (end > 0 ? end + 1 : fileSize) - start;
                byte[] buffer = new byte[10240];
                int read = randomAccessFile.read(buffer, 0, (int) Math.min(buffer.length, left));
                while (read > 0) {
                    outputStream.write(buffer, 0, read);
                    left -= read;
                    read = randomAccessFile.read(buffer, 0, (int) Math.min(buffer.length, left));
                }
            } finally {
                closeOutputStream(outputStream);
                closeRandomAccessFile(randomAccessFile);
            }
        }
    }

    /**
     * Takes the MIME type for the path from MimeTypeUtil and uses audio/mpeg when no entry is
     * found.
     */
    public static void setContentTypeByPath(HttpServletResponse response, String path) {
        MimeTypeUtil.MimeInfo fileType = MimeTypeUtil.getMimeInfo(path);
        response.setContentType(fileType != null ? fileType.mimeType : "audio/mpeg");
    }

    /**
     * Writes text as a 200 body. Null or empty text returns at once and leaves the status, headers
     * and body untouched. The content length is the byte count of text.getBytes(), which uses the
     * platform default charset.
     */
    public static void writeText(HttpServletResponse response, String text) throws IOException {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        byte[] bytes = text.getBytes();
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentLength(bytes.length);
        response.setHeader("Cache-Control", "max-age=" + 24 * 60 * 60 * 1000);
        PrintWriter writer = null;
        try {
            writer = response.getWriter();
            writer.write(text);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Quiet close helpers: null is ignored and any exception from close is swallowed. This lets
     * them run in finally blocks without replacing an exception that is already propagating.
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

    private static void closeRandomAccessFile(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (Exception ignored) {}
        }
    }
}
