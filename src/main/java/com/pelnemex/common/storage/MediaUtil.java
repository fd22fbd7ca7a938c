/*
 * Deletes MediaStore rows whose file path column matches given paths, and runs the media scanner
 * over paths, optionally removing the rows it reports for files that are missing or empty. The
 * per-type delete methods query the external volume first and fall back to the internal one, with
 * batchDelete splitting long path lists into IN(...) queries that deleteRows sends to the
 * ContentResolver. Scan callbacks reach deleteMediaRow, which picks the matching per-type delete
 * from the reported URI. scanFiles blocks its caller until every path has reported back, while
 * scanFilesSync returns as soon as the scan is started.
 */
package com.pelnemex.common.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelnemex.common.logger.Logger;

import java.io.File;

public class MediaUtil {
    /**
     * Emits one "?" placeholder per id, comma separated, so 3 ids give " IN(?,?,?)" and null or
     * empty ids give " IN()"; callers prepend the column name and pass the same ids as selection
     * arguments.
     */
    public static String buildInClause(String[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(" IN(");
        if (ids != null) {
            int length = ids.length;
            for (int i = 0; i < length; i++) {
                whereClause.append("?");
                if (i != length - 1) {
                    whereClause.append(",");
                }
            }
        }
        whereClause.append(")");
        return whereClause.toString();
    }

    /**
     * Returns -1 without touching the provider when the URI or path is empty, or when a non-empty
     * file still exists at the path, so rows are removed only for missing or zero-length files;
     * otherwise it returns the deleted row count.
     */
    private static int deleteMediaRow(Context context, String path, Uri uri) {
        int i;
        if (uri == null || TextUtils.isEmpty(uri.toString()) || TextUtils.isEmpty(path)) {
            return -1;
        }
        File scannedFile = new File(path);
        if (scannedFile.exists() && scannedFile.length() > 0) {
            return -1;
        }
        String uriStr = uri.toString();
        // The type is chosen by substring of the scanner's URI, so a ".../audio/media/42" URI goes
        // to deleteAudio and anything unmatched goes to deleteFiles.
        if (uriStr.contains("/images/media")) {
            i = deleteImages(context, new String[]{path});
        } else if (uriStr.contains("/audio/media")) {
            i = deleteAudio(context, new String[]{path});
        } else if (uriStr.contains("/video/media")) {
            i = deleteVideos(context, new String[]{path});
        } else {
            i = deleteFiles(context, new String[]{path});
        }
        Logger.log("MediaUtil checkScan deleted Row:" + i);
        // When the path-based delete removed nothing, the row is deleted directly by the URI the
        // scanner returned, with no selection.
        if (i < 1) {
            i = deleteRows(context, uri, null, null);
            Logger.log("MediaUtil checkScan 2 deleted Row:" + i);
        }
        return i;
    }

    /**
     * Returns -1 when no context or resolver is available; otherwise the row count from
     * ContentResolver.delete, with ids bound to the placeholders in the where clause.
     */
    private static int deleteRows(Context context, Uri uri, String whereClauses, String[] ids) {
        if (context == null || context.getContentResolver() == null) {
            return -1;
        }
        return context.getContentResolver().delete(uri, whereClauses, ids);
    }

    /**
     * Queries the external audio table first and adds the internal table's count only when fewer
     * rows than paths were removed; null or empty input returns 0. deleteFiles, deleteImages and
     * deleteVideos follow the same pattern.
     */
    public static int deleteAudio(Context context, String[] ids) {
        if (ids == null || ids.length < 1) {
            return 0;
        }
        int deletedExternalCount = batchDelete(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA, ids);
        if (deletedExternalCount >= ids.length) {
            return deletedExternalCount;
        }
        return deletedExternalCount + batchDelete(context, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA, ids);
    }

    /**
     * Fewer than 100 paths go out as a single query; larger lists are split so each query binds at
     * most 100 arguments.
     */
    private static int batchDelete(Context context, Uri uri, String keyName, String[] ids) {
        if (ids.length < 100) {
            return deleteRows(context, uri, keyName + buildInClause(ids), ids);
        }
        // Delete in chunks of at most 100 paths per query
        int deleteCount = 0;
        // Ceiling division: 250 paths give 3 batches, and exactly 200 give 2.
        int batchCount = ids.length % 100 == 0 ? ids.length / 100 : (ids.length / 100) + 1;
        String[] strings = new String[100];
        int index = 0;
        for (int i = 0; i < batchCount; i++) {
            int j;
            if (i == batchCount - 1) {
                j = ids.length - index;
                // The last chunk gets an array sized to the remainder, so no slots from the
                // previous chunk are bound; for 250 paths, index is 200 and j is 50.
                strings = new String[j];
            } else {
                j = 100;
            }
            System.arraycopy(ids, index, strings, 0, j);
            index += j;
            // Each chunk's result, including a -1 from deleteRows, is added to the total.
            deleteCount += deleteRows(context, uri, keyName + buildInClause(strings), strings);
        }
        return deleteCount;
    }

    public static int deleteFiles(Context context, String[] ids) {
        if (ids == null || ids.length < 1) {
            return 0;
        }
        int deletedExternalCount = batchDelete(context, MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA, ids);
        if (deletedExternalCount >= ids.length) {
            return deletedExternalCount;
        }
        return deletedExternalCount + batchDelete(context, MediaStore.Files.getContentUri("internal"), MediaStore.Files.FileColumns.DATA, ids);
    }

    public static int deleteImages(Context context, String[] ids) {
        if (ids == null || ids.length < 1) {
            return 0;
        }
        int deletedExternalCount = batchDelete(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, ids);
        if (deletedExternalCount >= ids.length) {
            return deletedExternalCount;
        }
        return deletedExternalCount + batchDelete(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, ids);
    }

    /**
     * Type codes are -1 files, 1 audio, 2 video and 3 images; a null context or any other code
     * returns -1.
     */
    public static int deleteByType(Context context, String[] ids, int type) {
        int rows = -1;
        if (context == null) {
            return -1;
        }
        switch (type) {
            case -1:
                return deleteFiles(context, ids);
            case 1:
                return deleteAudio(context, ids);
            case 2:
                return deleteVideos(context, ids);
            case 3:
                return deleteImages(context, ids);
            default:
                return rows;
        }
    }

    public static int deleteVideos(Context context, String[] ids) {
        if (ids == null || ids.length < 1) {
            return 0;
        }
        int deletedExternalCount = batchDelete(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA, ids);
        if (deletedExternalCount >= ids.length) {
            return deletedExternalCount;
        }
        return deletedExternalCount + batchDelete(context, MediaStore.Video.Media.INTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA, ids);
    }

    /**
     * Starts a scan of all paths and blocks the calling thread until onScanCompleted has run once
     * per path, so it should not be called on the thread that delivers those callbacks.
     */
    public static void scanFiles(final Context context, final String[] paths, final boolean autoClear) {
        if (paths != null && paths.length != 0) {
            int length = paths.length;
            final ScanCounter counter = new ScanCounter();
            MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log("MediaUtil scanFile path:" + path);
                    Logger.log("MediaUtil scanFile uri:" + uri);
                    if (autoClear) {
                        MediaUtil.deleteMediaRow(context, path, uri);
                    }
                    counter.count++;
                }
            });
            // Wait until the scanner has reported every path
            int sleepTime = length == 1 ? 50 : 100;
            while (length > counter.count) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logger.log("MediaUtil scanFile finish");
        }
    }

    /**
     * Starts the scan and returns at once; row cleanup happens later in the callbacks.
     */
    public static void scanFilesSync(Context context, String[] paths, final boolean autoClear) {
        if (paths != null && paths.length != 0) {
            final Context context2 = context;
            MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logger.log("MediaUtil scanFileSync path:" + path);
                    Logger.log("MediaUtil scanFileSync uri:" + uri);
                    if (autoClear) {
                        MediaUtil.deleteMediaRow(context2, path, uri);
                    }
                }
            });
        }
    }

    /**
     * A mutable holder that the anonymous listener can increment, since a captured local int would
     * have to be effectively final.
     */
    public static class ScanCounter {
        int count = 0;
    }
}
