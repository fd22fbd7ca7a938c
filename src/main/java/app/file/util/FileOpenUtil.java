/*
 * Opens a file with another app by finding a MIME type from its suffix and passing both to a
 * shared launcher helper. An empty path, a null file or a missing file is ignored, and launch
 * exceptions are logged rather than thrown.
 */
package app.file.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnemex.common.PackageUtils;

import java.io.File;

public class FileOpenUtil {

    /**
     * 所有支持的文件的格式后缀名
     */
    private static final String[][] MIME_TYPES = {
            {".3gp", "video/*"},
            {".apk", "application/vnd.android.package-archive"},
            {".asf", "video/*"},
            {".avi", "video/*"},
            {".bin", "application/*"},
            {".bmp", "image/*"},
            {".c", "text/*"},
            {".class", "application/*"},
            {".conf", "text/*"},
            {".cpp", "text/*"},
            {".doc", "application/*"},
            {".docx", "application/*"},
            {".xls", "application/*"},
            {".xlsx", "application/*"},
            {".exe", "application/*"},
            {".gif", "image/*"},
            {".gtar", "application/*"},
            {".gz", "application/*"},
            {".h", "text/*"},
            {".htm", "text/*"},
            {".html", "text/*"},
            {".jar", "application/*"},
            {".java", "text/*"},
            {".jpeg", "image/*"},
            {".jpg", "image/*"},
            {".js", "application/*"},
            {".log", "text/*"},
            {".m3u", "audio/*"},
            {".m4a", "audio/*"},
            {".m4b", "audio/*"},
            {".m4p", "audio/*"},
            {".m4u", "video/*"},
            {".m4v", "video/*"},
            {".mov", "video/*"},
            {".mp2", "audio/*"},
            {".mp3", "audio/*"},
            {".mp4", "video/*"},
            {".mpc", "application/*"},
            {".mpe", "video/*"},
            {".mpeg", "video/*"},
            {".mpg", "video/*"},
            {".mpg4", "video/*"},
            {".mpga", "audio/*"},
            {".msg", "application/*"},
            {".ogg", "audio/*"},
            {".pdf", "application/*"},
            {".png", "image/*"},
            {".pps", "application/*"},
            {".ppt", "application/*"},
            {".pptx", "application/*"},
            {".prop", "text/*"},
            {".rc", "text/*"},
            {".rmvb", "audio/*"},
            {".rtf", "application/*"},
            {".sh", "text/*"},
            {".tar", "application/*"},
            {".tgz", "application/*"},
            {".txt", "text/*"},
            {".wav", "audio/*"},
            {".wma", "audio/*"},
            {".wmv", "audio/*"},
            {".wps", "application/*"},
            {".xml", "text/*"},
            {".z", "application/*"},
            {".zip", "application/*"},
            {"", "*/*"},
    };

    private static String getMimeType(File file) {
        String type = "*/*";
        String fName = file.getName();
        //获取后缀名前的分隔符"."在fName中的位置。
        int dotIndex = fName.lastIndexOf(".");
        if (dotIndex < 0) {
            return type;
        }
        /* 获取文件的后缀名*/
        String end = fName.substring(dotIndex, fName.length()).toLowerCase();
        if (TextUtils.isEmpty(end)) return type;
        //在MIME和文件类型的匹配表中找到对应的MIME类型。
        for (int i = 0; i < MIME_TYPES.length; i++) {
            if (end.equals(MIME_TYPES[i][0]))
                type = MIME_TYPES[i][1];
        }
        return type;
    }

    /**
     * A file that is null or does not exist returns at once without any log.
     */
    public static void openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }

        try {
            String type = getMimeType(file);
            Log.e("Media type", type);

            PackageUtils.openFile(context, file, type);
        } catch (Exception e) {
            Log.e("LaunchUtil", "openFile->startActivity ex: " + e.getMessage());
        }
    }

    /**
     * Turns a non-empty path into a File and uses the File overload, which does the existence
     * check.
     */
    public static void openFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        openFile(context, file);
    }
}
