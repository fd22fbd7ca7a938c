/*
 * Turns a file or content uri from a picture picker into a readable local path, and falls back to
 * copying the content into the portrait folder.
 */
package app.lib.transfer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.core.AppCore;
import com.pelnemex.common.storage.StoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    // where the user's own avatar pictures (camera shots, crops) are saved
    public static String FILE_SAVE_DIR = StoragePath.getFilesSubDir(AppCore.getContext(), "Portrait").getAbsolutePath();

    /**
     * The file behind a picked or cropped picture: the uri's own path, the media store's path, or else a copy
     * of the picture's content in FILE_SAVE_DIR.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // A file uri already carries its path, so no lookup is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The media store's path is used only if that file can actually be read; otherwise
                // the code goes on to the copy below.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The millisecond timestamp in the name keeps new copies from overwriting earlier ones.
        File copy = new File(FILE_SAVE_DIR, "picked_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }
}
