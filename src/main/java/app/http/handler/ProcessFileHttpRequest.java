/*
 * Serves files and icons over HTTP for the transfer feature. handleFileRequest streams the file
 * named by the filePath parameter only if it exists and isSentFile finds that exact path among the
 * downloads of the task named by taskID; otherwise it answers 404. writeCompressedImage renders a
 * bundled file-type icon into a new PNG in the cache directory and sends it. writeImageFile sends
 * an image as it is, or as a scaled PNG copy when either side exceeds 100 pixels. All output goes
 * through HttpResponseProcess.
 */
package app.http.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.core.AppCore;
import app.ResourceIds;

import app.file.util.StorageUtil;
import app.transfer.data.DownloadBiz;

import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.transfer.function.db.bean.DownloadInfo;
import com.pelnemex.transfer.function.db.bean.TaskInfo;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessFileHttpRequest {

    public static void handleFileRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String path = request.getParameter("filePath");
        File f = new File(path);
        // Checking the task's recorded paths, not just existence, keeps requests from reading
        // arbitrary files on the device.
        if (!f.exists() || !isSentFile(request.getParameter("taskID"), path)) {
            Log.d("ProcessFileHttpRequest", "文件不存在！！404!");
            HttpResponseProcess.writeNotFound(response, "file is not exist!");
            return;
        }

        String taskID = request.getParameter("taskID");// 获取taskID
        String userUniqueID = request.getParameter("uniqueID");// 获取UniqueID
        // 发送文件操作
        Log.i("ProcessFileHttpRequest", "发送文件 path:" + path + "taskID:" + taskID + "UniqueID:" + userUniqueID);
        HttpResponseProcess.writeResponseFile(request, response, path, taskID, userUniqueID);
    }

    /**
     * Only a file that a task sent from this phone offers may be fetched
     */
    private static boolean isSentFile(String taskID, String path) {
        // A null taskID skips the lookup and is refused, as is a task whose transfer type is not
        // 0.
        TaskInfo taskInfo = taskID == null ? null : TransferInfoManager.getInstance().getDownListTask(taskID);
        if (taskInfo == null || taskInfo.getTransferType() != 0) {
            return false;
        }
        List<DownloadInfo> downloads = DownloadBiz.getInstance().findDownloadsByTaskId(taskInfo.getId());
        if (downloads != null) {
            for (DownloadInfo info : downloads) {
                // Requires an exact string match, so an equivalent path written differently, such
                // as with a trailing separator, is refused.
                if (path.equals(info.getDownLoadPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps types 2 to 17 to icon resources and returns -1 for anything else; writeCompressedImage
     * filters out other types before calling.
     */
    private static int getResourceIdForType(int type) {
        switch (type) {
            case 2:
                return ResourceIds.fileTypeIcon2;
            case 3:
                return ResourceIds.fileTypeIcon3;
            case 4:
                return ResourceIds.fileTypeIcon4;
            case 5:
                return ResourceIds.fileTypeIcon5;
            case 6:
                return ResourceIds.fileTypeIcon6;
            case 7:
                return ResourceIds.fileTypeIcon7;
            case 8:
                return ResourceIds.fileTypeIcon8;
            case 9:
                return ResourceIds.fileTypeIcon9;
            case 10:
                return ResourceIds.fileTypeIcon10;
            case 11:
                return ResourceIds.fileTypeIcon11;
            case 12:
                return ResourceIds.fileTypeIcon12;
            case 13:
                return ResourceIds.fileTypeIcon13;
            case 14:
                return ResourceIds.fileTypeIcon14;
            case 15:
                return ResourceIds.fileTypeIcon15;
            case 16:
                return ResourceIds.fileTypeIcon16;
            case 17:
                return ResourceIds.fileTypeIcon17;
        }
        return -1;
    }

    /**
     * 返回文件类型对应的图标
     * @param type
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public static void writeCompressedImage(int type,HttpServletResponse response) throws ServletException, IOException {
        // Accepts only types 2 to 17, the range getResourceIdForType covers, so decodeResource
        // never receives -1.
        if (type <= 1 || type >= 18) {
            HttpResponseProcess.writeNotFound(response, "file not exist!");
            return;
        }
        Log.d("ProcessFileHttpRequest", "压缩后传输");
        Bitmap bitmap = BitmapFactory.decodeResource(AppCore.getContext().getResources(), getResourceIdForType(type));

        // Named by the current time in milliseconds, so two calls in the same millisecond would
        // write the same file.
        String filePath = StorageUtil.cachePath + File.separator + System.currentTimeMillis() + ".png";
        BitmapUtil.saveBitmap(bitmap, filePath);
        // The pixels are already saved to disk, so the bitmap is recycled before the file is sent.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        HttpResponseProcess.writeFile(response, new File(filePath));
    }

    public static void writeImageFile(File file, HttpServletResponse response) throws ServletException, IOException {
        // 首先判断文件是否存在:
        if (!file.exists()) {
            // 文件不存在,返回404错误响应:
            HttpResponseProcess.writeNotFound(response, "file not exist!");
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outHeight时，已经包含了图片的高了
         */
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Both values come from the header only; the loop-free check below decides between
        // compressing and sending the original.
        int h = options.outHeight;
        int w = options.outWidth;
        // For example, a 640 by 480 photo is scaled and sent from a cache copy, while an 80 by 100
        // image goes out unchanged because neither side exceeds 100.
        if (h > 100 || w > 100) {
            Log.d("ProcessFileHttpRequest", "压缩后传输");
            Bitmap bitmap = BitmapUtil.decodeScaledFile(file.getAbsolutePath(), 100, 100, false);
            String filePath = StorageUtil.cachePath + File.separator + System.currentTimeMillis() + ".png";
            BitmapUtil.saveBitmap(bitmap, filePath);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            HttpResponseProcess.writeFile(response, new File(filePath));
        } else {
            Log.d("ProcessFileHttpRequest", "不压缩后传输");
            HttpResponseProcess.writeFile(response, file);
        }
    }
}
