/*
 * Finds the folder of a camera photo by asking MediaStore for an image whose path contains
 * "/DCIM/", and returns that image's parent directory or null.
 */
package app.file.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelnemex.common.storage.StoragePath;

import java.io.File;

public class DcimUtil {
    public static String getDcimFolder(Context context) {
        String photoPath = null;

        String selection;
        // When secondary storage exists, paths that start with its first entry are excluded, so
        // only images stored elsewhere can match.
        if (StoragePath.getSecondaryStorageList().size() > 0) {
            selection = MediaStore.Images.Media.DATA + " like '%/DCIM/%' and " +
                    MediaStore.Images.Media.DATA + " not like '" +
                    StoragePath.getSecondaryStorageList().get(0) + "%'";
        } else {
            selection = MediaStore.Images.Media.DATA + " like '%/DCIM/%'";
        }

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, selection, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first row is used. With a null sort order, the provider decides which
                // matching image comes first.
                if (cursor.moveToFirst()) {
                    String photo = cursor.getString(0);
                    File photoFile = new File(photo);
                    photoPath = photoFile.getParent();
                }
            }
            cursor.close();
        }

        return photoPath;
    }
}
