/*
 * Finds a free file name by putting "(1)", "(2)" and so on before the extension until neither the
 * candidate nor its ".temp" sibling exists.
 */
package app.file.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FileNameUtil {
    /**
     * 判断文件名是否存在，如果存在返回一个不重复的文件
     */
    public static File getUniqueFile(File _file) {
        String path = _file.getAbsolutePath();
        File tempFile = new File(path + ".temp");
        String path1 = path.substring(0, path.lastIndexOf("/") + 1);
        String path2;
        int lastDot = path.lastIndexOf(".");
        if (lastDot != -1 && lastDot >= path.lastIndexOf("/") + 1) {
            path2 = path.substring(path.lastIndexOf("/") + 1, lastDot);
        } else {
            path2 = path.substring(path.lastIndexOf("/") + 1, path.length());
        }
        // Dots in the base name are removed only for numbered candidates, so "a.b.txt" tries
        // "ab(1).txt"; ".profile" has an empty base and tries "unknown(1).profile".
        if (path2.contains("."))
            path2 = path2.replace(".", "");
        if(TextUtils.isEmpty(path2))
            path2 = "unknown";

        String suffix = "";
        if (lastDot != -1 && lastDot >= path.lastIndexOf("/") + 1) {
            suffix = path.substring(lastDot);
        }
        int count = 1;
        while (_file.exists() || tempFile.exists()) {
            _file = new File(path1 + path2 + "(" + count + ")" + suffix);
            tempFile = new File(_file.getPath() + ".temp");
            count++;
        }
        Log.d("FileUtil", "checkFileName file-->" + _file.getAbsolutePath());
        return _file;
    }
}
