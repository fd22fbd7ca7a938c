/*
 * Static helpers that write a servlet response: a whole file, a byte range of a file, plain or
 * cacheable text, a 404 body, or the local ConnectInfo as JSON. writeResponseFile also looks up a
 * download task by taskID and adds each chunk's size to its downloaded count while streaming. It
 * saves the task through TaskBiz and posts a NotifyManager callback at most once per second. Every
 * helper closes the stream or writer it writes to.
 */
package app.http.handler;

import android.text.TextUtils;
import android.util.Log;

import app.connect.model.ConnectInfo;
import com.pelnemex.common.storage.MimeTypeUtil;
import app.transfer.data.TaskBiz;
import app.transfer.manager.NotifyManager;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;

public class HttpResponseProcess {

    /**
     * 向客户端发送文件
     */
    public static void writeFile(HttpServletResponse response, File file) throws IOException {
        // All headers are set before getOutputStream or getWriter is first written to, because the
        // servlet container ignores header changes once the response is committed.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''");
        response.setHeader("Content-Transfer-Encoding", "binary");
        response.setHeader("Connection", "Keep-Alive");

        setContentTypeByFile(response, file);
        InputStream in = new FileInputStream(file);
        response.setHeader("Content-Length", String.valueOf(file.length()));
        OutputStream out = response.getOutputStream();
        byte[] buf = new byte[10240];
        int len = in.read(buf);
        // A read of -1 at end of file ends the loop.
        while (len > 0) {
            out.write(buf, 0, len);
            len = in.read(buf);
        }
        out.close();
        in.close();
    }

    /**
     * 根据文件的后缀名，设置不同的返回包类型
     */
    public static void setContentTypeByFile(HttpServletResponse response, File file) {
        MimeTypeUtil.MimeInfo mime = MimeTypeUtil.getMimeInfo(file.getAbsolutePath());
        // audio/mpeg is the fallback type when MimeTypeUtil returns no info for the path.
        String mimeType = "audio/mpeg";
        if (mime != null) {
            mimeType = mime.mimeType;
        }
        response.setContentType(mimeType);
    }

    public static void writeCachedText(HttpServletResponse response, String text) throws IOException {

        // Null or empty text returns at once, leaving status and body unset.
        if (TextUtils.isEmpty(text))
            return;

        // The length counts bytes in the default charset, which is UTF-8 on Android, not
        // characters.
        byte[] data = text.getBytes();

        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentLength(data.length);
        response.setHeader("Cache-Control", "max-age=86400000");

        PrintWriter pw = response.getWriter();
        pw.write(text);
        pw.close();
    }

    public static void writeResponseFile(HttpServletRequest request, HttpServletResponse response, String filePath,
            String taskID, String userUniqueID) throws IOException {

        String range = request.getHeader("Range");
        int startR = -1, endR = -1;
        boolean isRangeReq = false;
        Log.i("HttpResponseProcess", "发送文件 writeResponseFile");
        if (!TextUtils.isEmpty(range)) {
            // Only the form "bytes=N-" or "bytes=N-M" counts as a range; for "bytes=-500" the dash
            // sits at index 0, so the whole file is sent with status 200.
            if (range.startsWith("bytes=") && range.replace("bytes=", "").indexOf("-") > 0) {
                isRangeReq = true;
                // For "bytes=100-" split drops the trailing empty string, leaving one element, so
                // endR stays -1 and the range runs to end of file.
                String[] rStr = range.replace("bytes=", "").split("-");
                startR = Integer.valueOf(rStr[0]);
                if (rStr.length > 1) {
                    endR = Integer.valueOf(rStr[1]);
                }
            }
        }

        Log.i("HttpResponseProcess", "发送文件 writeResponseFile isRangeReq：" + isRangeReq + "startR:" + startR);
        File file = new File(filePath);
        setContentTypeByFile(response, file);
        response.setHeader("Connection", "Keep-Alive");
        response.setHeader("Cache-Control", "max-age=86400000");

        //获取下载任务
        TaskInfo taskInfo = TransferInfoManager.getInstance().getDownListTask(taskID);
        Log.d("HttpResponseProcess", "taskID:" + taskID + "userUniqueID:" + userUniqueID);
        if (taskInfo != null) {
            Log.d("HttpResponseProcess", "taskInfo:" + taskInfo.toString());
            // The loop below saves progress only while the task status is 4.
            taskInfo.setDownStatue(4);
        } else {
            Log.d("HttpResponseProcess", "taskInfo null");
        }
        // Starting time for the one-second throttle on saving and notifying.
        long currentTime = System.currentTimeMillis();
        if (isRangeReq && startR > -1) {
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            raf.seek(startR);
            long length = raf.length();
            // For "bytes=100-199" remaining is 199 - 100 + 1 = 100 bytes; for "bytes=100-" on a
            // 1000-byte file it is 1000 - 100 = 900.
            long remaining = endR > 0 ? endR - startR + 1 : length - startR;
            if (endR > 0) {
                response.setHeader("Content-Length", String.valueOf(remaining));
                response.setHeader("Content-Range", "bytes " + startR + "-" + endR + "/" + length);
            } else {
                response.setHeader("Content-Length", String.valueOf(remaining));
                // An open range reports its last byte as length - 1, e.g. "bytes 100-999/1000".
                response.setHeader("Content-Range", "bytes " + startR + "-" + (length - 1) + "/" + length);
            }

            OutputStream out = response.getOutputStream();
            Log.d("HttpResponseProcess", "发送文件 分段startR:" + startR + "endR:" + endR + "length:" + file.length());
            byte[] buf = new byte[10240];
            // Capping each read at remaining stops output at the range end; once remaining hits 0
            // a zero-length read returns 0 and the loop exits.
            int len = raf.read(buf, 0, (int) Math.min(buf.length, remaining));
            while (len > 0) {
                out.write(buf, 0, len);
                remaining -= len;
                if (taskInfo != null) {
                    // The downloaded size grows on every chunk, but it is saved only when the
                    // throttle below fires.
                    taskInfo.setDownLoadedSize(taskInfo.getDownLoadedSize() + len);
                    // The check runs only after a chunk is written, so the first save happens at
                    // least one second into the transfer.
                    if(taskInfo.getDownStatue() == 4 && System.currentTimeMillis() - currentTime >= 1000){
                        TaskBiz.getInstance().updateTask(taskInfo);
                        // The notification goes to TaskExecutor so the streaming loop does not
                        // wait on it.
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                NotifyManager.getInstance().notifyConnected();
                            }
                        });
                        // The timer is reset only after a save, so saves stay at least one second
                        // apart.
                        currentTime = System.currentTimeMillis();
                    }
                }
                len = raf.read(buf, 0, (int) Math.min(buf.length, remaining));
            }
            out.close();
            raf.close();
        } else {
            // Without a valid range the whole file is sent with status 200 and its full length.
            response.setStatus(HttpServletResponse.SC_OK);
            InputStream in = new FileInputStream(file);
            response.setHeader("Content-Length", String.valueOf(file.length()));
            Log.i("HttpResponseProcess", "发送文件 writeResponseFile 不分段 file.length():" + file.length());
            OutputStream out = response.getOutputStream();
            byte[] buf = new byte[10240];
            int len = in.read(buf);
            Log.i("HttpResponseProcess", "发送文件 writeResponseFile 不分段 read length:" + len);
            while (len > 0) {
                out.write(buf, 0, len);
                // Progress is counted and throttled the same way as in the range branch.
                if (taskInfo != null) {
                    taskInfo.setDownLoadedSize(taskInfo.getDownLoadedSize() + len);
                    if(taskInfo.getDownStatue() == 4 && System.currentTimeMillis() - currentTime >= 1000){
                        TaskBiz.getInstance().updateTask(taskInfo);
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                NotifyManager.getInstance().notifyConnected();
                            }
                        });
                        currentTime = System.currentTimeMillis();
                    }
                }
                len = in.read(buf);
            }
            out.close();
            in.close();
        }
    }

    /**
     * 向对端返回提示文本
     */
    public static void writeText(HttpServletResponse response, String text) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        // No content length is set here, unlike writeCachedText.
        PrintWriter pw = response.getWriter();
        pw.write(text);
        pw.close();
    }

    /**
     * 返回文件不存在
     */
    public static void writeNotFound(HttpServletResponse response, String message) throws IOException {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        PrintWriter pw = response.getWriter();
        // A null message becomes the body "404".
        if (message == null)
            message = "404";
        pw.write(message);
        pw.close();
    }

    /**
     * 返回服务端信息
     */
    public static void writeUserInfo(HttpServletResponse response) throws IOException {
        // The JSON describes the local device, not the peer making the request.
        ConnectInfo info = ConnectInfo.createFromCurrent();
        String jsonString = "";
        try {
            jsonString = info.toJson().toString();
        } catch (JSONException e) {
            Logger.d("writeResponseUserInfo toJson error :" + e.getLocalizedMessage());
        }
        // If toJson fails, the empty string is still sent with status 200.
        writeText(response, jsonString);
    }
}
