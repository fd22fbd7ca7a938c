package app.host;

// Stands in for Android's media scanner, which Robolectric only records: a scanned file that exists gets its
// MediaStore row (images, audio, video or plain files by its extension) in the stand-in provider, a scanned
// file that is gone loses it, and the caller's callback is answered from another thread, as the system does.

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class HostMediaScanner {

    @Implementation
    protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                                   final OnScanCompletedListener callback) {
        // One thread answers all the paths in their order, never on the caller's thread.
        new Thread(() -> {
            for (String path : paths) {
                Uri uri = scan(context.getContentResolver(), path);
                // The callback is optional, but every path is scanned either way.
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }).start();
    }

    static Uri scan(ContentResolver resolver, String path) {
        Uri table = tableOf(path);
        if (!new File(path).exists()) {
            // A file that is gone is deleted by its path from the files table, and is answered
            // with a null uri.
            resolver.delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
            return null;
        }
        // An existing row is reused, so scanning the same path twice leaves one row with the same
        // uri.
        try (Cursor cursor = resolver.query(table, new String[]{"_id"}, "_data=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The uri is the table's uri with the row id appended, e.g. the images table plus
                // "/7".
                return Uri.withAppendedPath(table, cursor.getString(0));
            }
        }
        ContentValues values = new ContentValues();
        // Only the path is stored; name, size and date are left unset.
        values.put(MediaStore.MediaColumns.DATA, path);
        return resolver.insert(table, values);
    }

    private static Uri tableOf(String path) {
        String name = path.toLowerCase(Locale.ROOT);
        // With no dot, lastIndexOf gives -1 and the whole name is the extension. "Photo.JPG" gives
        // "jpg", and "/a.b/c" gives "b/c", which matches nothing.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        // matches compares the whole extension, so "jpgx" is not an image.
        if (ext.matches("jpe?g|png|gif|bmp|webp")) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (ext.matches("mp3|wav|ogg|m4a|aac|flac|amr|mid")) {
            return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (ext.matches("mp4|3gp|mkv|avi|webm|mov")) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Files.getContentUri("external");
    }
}
