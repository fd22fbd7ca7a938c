/*
 * Routes file operations (create, delete, make directory, open for writing) either to plain
 * java.io calls or, for paths on the first secondary storage on API 21 and up, to Storage Access
 * Framework calls through DocumentsContract. The SAF branch depends on the static rootUri, which
 * init restores from shared preferences and setExternalUri sets after the user grants access.
 * buildDocumentUriUsingTree maps an absolute path to a document URI under that root, and returns
 * null until a root is known. The syncing deletes pass removed paths to MediaUtil.scanFiles so the
 * media index drops them.
 */
package com.pelnemex.common.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.pelnemex.common.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class MicrosdUtil {
    /**
     * Set by init; while it is null, isAuthorized returns false when no root is known and
     * requestAuthorization only logs.
     */
    private static MicrosdAuthListener authListener;
    /**
     * Root document URI in the form built by buildDocumentUri; while it is null or empty every SAF
     * branch fails or falls back to java.io.
     */
    private static String rootUri;

    /**
     * Supplied by the app to start the user grant flow and to report whether access already
     * exists.
     */
    public interface MicrosdAuthListener {
        void onAuthRequested();

        boolean hasAuthorization();
    }

    /**
     * A known root URI counts as authorized without asking the listener; dirPath is not examined.
     */
    public static boolean isAuthorized(String dirPath) {
        if (hasExternalUri()) {
            return true;
        }
        if (authListener == null) {
            Logger.log("MicrosdAuthListener not register.");
            return false;
        }
        return authListener.hasAuthorization();
    }

    /**
     * The granted URI comes back into this class only through setExternalUri.
     */
    public static void requestAuthorization(String dirPath) {
        if (authListener == null) {
            Logger.log("MicrosdAuthListener not register.");
            return;
        }
        authListener.onAuthRequested();
    }

    /**
     * Turns FileNotFoundException into a null result so callers test for null instead of catching.
     */
    private static Uri createDocument(ContentResolver contentResolver, Uri parentUri, String mimeType, String displayName) {
        try {
            return DocumentsContract.createDocument(contentResolver, parentUri, mimeType, displayName);
        } catch (FileNotFoundException e) {
            Log.d("MicrosdUtil", "createDocument：" + e.getMessage());
            return null;
        }
    }

    /**
     * Mirrors File.createNewFile on the SAF branch: an existing file gives false, otherwise a
     * document is created in the parent's document URI with a MIME type from the name, and true
     * means the provider returned a URI.
     */
    @SuppressLint("NewApi")
    public static boolean createNewFile(Context context, File file) {
        if (!isSdkAtLeastLollipop() || !isOnExternalStorage(file.getAbsolutePath())) {
            try {
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else if (file.exists()) {
            return false;
        } else {
            Uri parentFile = buildDocumentUriUsingTree(file.getParent());
            boolean result = false;
            if (parentFile != null) {
                Uri document = createDocument(context.getContentResolver(), parentFile, getMimeType(file.getName()), file.getName());
                Log.d("MicrosdUtil", "createNewFile：" + document);
                if (document != null) {
                    result = true;
                }
            }
            return result;
        }

    }

    /**
     * Deletes depth first so a directory is empty by the time File.delete runs on it. Paths of
     * deleted or already absent entries collect in deletedPaths, and a call that starts with
     * exactly 100 entries flushes them to MediaUtil.scanFiles and clears the list. The return
     * value is this entry's own delete result; the children's results are not combined into it.
     */
    private static boolean deleteRecursive(Context context, File file, List<String> deletedPaths) {
        if (deletedPaths != null && deletedPaths.size() == 100 && context != null) {
            String[] paths = new String[deletedPaths.size()];
            deletedPaths.toArray(paths);
            MediaUtil.scanFiles(context, paths, true);
            deletedPaths.clear();
        }
        if (file == null) {
            return false;
        }
        // A missing entry counts as deleted and its path is still reported, so the scan can drop a
        // stale media record.
        if (!file.exists()) {
            if (deletedPaths != null) {
                deletedPaths.add(file.getAbsolutePath());
            }
            Log.e("MicrosdUtil", "deleteFileOrDirAndSyncDB() file not exists : " + file.getAbsolutePath());
            return true;
        } else if (!file.canWrite()) {
            Log.e("MicrosdUtil", "deleteFileOrDirAndSyncDB() file cann't write : " + file.getAbsolutePath());
            return false;
        } else {
            if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null) {
                    for (File file2 : listFiles) {
                        deleteRecursive(context, file2, deletedPaths);
                    }
                }
            }
            boolean deleteResult = file.delete();
            if (deleteResult && deletedPaths != null) {
                deletedPaths.add(file.getAbsolutePath());
            }
            return deleteResult;
        }
    }

    /**
     * After the recursion, scans whatever is left in the list; with a null context no scan happens
     * at any point.
     */
    private static boolean deleteFileOrDir(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        List<String> deletedPaths = new ArrayList<>();
        boolean result = deleteRecursive(context, new File(filePath), deletedPaths);
        if (context != null) {
            String[] strings = new String[deletedPaths.size()];
            deletedPaths.toArray(strings);
            MediaUtil.scanFiles(context, strings, true);
            deletedPaths.clear();
        }
        return result;
    }

    /**
     * FileNotFoundException from the provider becomes false.
     */
    public static boolean deleteDocument(ContentResolver contentResolver, Uri uri) {
        try {
            return DocumentsContract.deleteDocument(contentResolver, uri);
        } catch (FileNotFoundException e) {
            Log.d("MicrosdUtil", "deleteDocument：" + e.getMessage());
            return false;
        }
    }


    /**
     * The java.io branch uses File.delete, which fails on a non-empty directory; the SAF branch
     * deletes the document for the exact path, and any exception, such as one from a null context,
     * yields false.
     */
    @SuppressLint("NewApi")
    public static boolean delete(Context context, File file) {
        try {
            if (!isSdkAtLeastLollipop() || !isOnExternalStorage(file.getAbsolutePath())) {
                return file.delete();
            }
            Uri buildDocumentUriUsingTree = buildDocumentUriUsingTree(file.getAbsolutePath());
            if (buildDocumentUriUsingTree != null) {
                return deleteDocument(context.getContentResolver(), buildDocumentUriUsingTree);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On the SAF branch the file paths are collected before the delete, because they can no longer
     * be listed afterwards; only regular files are gathered, and the scan runs even when the
     * delete fails.
     */
    @SuppressLint("NewApi")
    public static boolean deleteFileAndSync(Context context, File file) {
        try {
            if (!isSdkAtLeastLollipop() || !isOnExternalStorage(file.getAbsolutePath())) {
                return deleteFileOrDir(context, file.getAbsolutePath());
            }
            Uri buildDocumentUriUsingTree = buildDocumentUriUsingTree(file.getAbsolutePath());
            boolean result = false;
            if (buildDocumentUriUsingTree != null) {
                List<String> absolutePaths = new ArrayList<>();
                collectFiles(file, absolutePaths);
                result = deleteDocument(context.getContentResolver(), buildDocumentUriUsingTree);
                String[] paths = new String[absolutePaths.size()];
                absolutePaths.toArray(paths);
                MediaUtil.scanFiles(context, paths, true);
                absolutePaths.clear();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getRootUri() {
        return rootUri;
    }

    /**
     * Appends the URI-encoded path, relative to the first secondary storage root, to rootUri.
     * Example: root /storage/ABCD, path /storage/ABCD/Music/a.mp3 and rootUri ending in
     * document/ABCD%3A give the relative part Music/a.mp3, encoded as Music%2Fa.mp3, for the
     * document id ABCD:Music/a.mp3.
     */
    public static Uri buildDocumentUriUsingTree(String fullPath) {
        String rootUri2 = getRootUri();
        if (TextUtils.isEmpty(rootUri2)) {
            return null;
        }
        String secondary_storage_path = StoragePath.getSecondaryStorageList().get(0);
        // A path shorter than the root cannot name anything under it.
        if (fullPath.length() < secondary_storage_path.length()) {
            return null;
        }
        // The storage root itself maps to the root document, with nothing appended.
        if (fullPath.equals(secondary_storage_path)) {
            return Uri.parse(rootUri2);
        }
        // With the separator added, the substring drops it, so the relative part never starts with
        // a slash.
        if (!secondary_storage_path.endsWith("/")) {
            secondary_storage_path = secondary_storage_path + File.separator;
        }
        return Uri.parse(rootUri2 + Uri.encode(fullPath.substring(secondary_storage_path.length())));
    }

    /**
     * Extensions with a fixed type are matched first, the rest go to the platform MimeTypeMap, and
     * unknown ones become application/octet-stream.
     */
    static String getMimeType(String path) {
        String extension = FileExtensions.getExtension(path);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        if ("rm".equals(extension)) {
            return "video/rm";
        } else if ("html".equals(extension)) {
            return "text/html";
        } else if ("epub".equals(extension)) {
            return "application/epub+zip";
        } else if ("jar".equals(extension)) {
            return "application/java-archive";
        } else if ("jad".equals(extension)) {
            return "text/vnd.sun.j2me.app-descriptor";
        } else if ("umd".equals(extension)) {
            return "application/umd";
        } else if ("chm".equals(extension)) {
            return "application/vnd.ms-htmlhelp";
        } else if ("pdb".equals(extension)) {
            return "application/vnd.palm";
        } else if ("rmvb".equals(extension)) {
            return "video/rmvb";
        } else if ("mkv".equals(extension)) {
            return "video/x-matroska";
        } else if ("flv".equals(extension)) {
            return "video/x-flv";
        } else if ("aac".equals(extension)) {
            return "audio/x-aac";
        } else if (extension.equals("js")) {
            return "application/x-javascript";
        } else if ("ogg".equals(extension)) {
            return "audio/x-ogg";
        } else {
            if (mimeTypeMap.hasExtension(extension)) {
                return mimeTypeMap.getMimeTypeFromExtension(extension);
            }
            return "application/octet-stream";
        }
    }

    public static boolean hasExternalUri() {
        return !TextUtils.isEmpty(getRootUri());
    }

    /**
     * Restores the saved tree URI only when the resolver still holds a persisted permission for
     * exactly that URI string; otherwise rootUri keeps its previous value, which is null on first
     * use. The listener is replaced on every call.
     */
    public static void init(Context context, MicrosdAuthListener listener) {
        authListener = listener;
        String savedUri = loadSavedUri(context);
        if (!TextUtils.isEmpty(savedUri)) {
            List<UriPermission> ups = context.getContentResolver().getPersistedUriPermissions();
            Logger.log("ups: " + (ups == null ? "none" : ups.toString()));
            if (ups != null && ups.size() > 0) {
                Iterator<UriPermission> it = ups.iterator();
                // Stops at the first permission whose URI matches the saved string.
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (savedUri.equals(it.next().getUri().toString())) {
                        rootUri = buildDocumentUri(savedUri);
                        break;
                    }
                }
            }
        }
        Logger.log(rootUri);
    }

    public static boolean isSdkAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * The path must be classified as secondary by StoragePath and then either start with the first
     * secondary root or use a /mnt form. Example: root /storage/ABCD and path /mnt/ABCD/x strip to
     * ABCD/x, which starts with the root's last name ABCD, so the result is true.
     */
    public static boolean isOnExternalStorage(String absolutePath) {
        if (TextUtils.isEmpty(absolutePath) || !StoragePath.isSecondaryStorage(absolutePath) || absolutePath.equals("/")) {
            return false;
        }
        String secondary_storage_path = StoragePath.getSecondaryStorageList().get(0);
        if (secondary_storage_path == null) {
            return false;
        }
        if (absolutePath.startsWith(secondary_storage_path)) {
            return true;
        }
        if (absolutePath.startsWith("/mnt")) {
            absolutePath = absolutePath.substring(4);
            if (absolutePath.startsWith("/")) {
                absolutePath = absolutePath.substring(1);
            }
            if (absolutePath.startsWith(new File(secondary_storage_path).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SAF branch creates only one level, inside a parent that must already exist as a
     * document; the java.io fallback creates every missing level.
     */
    @SuppressLint("NewApi")
    public static boolean mkdirs(Context context, File file) {
        try {
            if (!isSdkAtLeastLollipop() || !isOnExternalStorage(file.getAbsolutePath())) {
                return file.mkdirs();
            }
            Uri buildDocumentUriUsingTree = buildDocumentUriUsingTree(file.getParent());
            if (buildDocumentUriUsingTree == null || createDocument(context.getContentResolver(), buildDocumentUriUsingTree, "vnd.android.document/directory", file.getName()) == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recurses before creating, so ancestors are made top down and each SAF createDocument finds
     * its parent. Results for the ancestors are ignored; only the last level's result is returned.
     */
    public static boolean mkdirsRecursive(Context context, File file) {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            mkdirsRecursive(context, parent);
        }
        return mkdirs(context, file);
    }

    /**
     * Falls back to FileOutputStream when SAF does not apply or no root is known.
     */
    public static OutputStream getOutputStream(Context context, File file) throws FileNotFoundException {
        if (!isSdkAtLeastLollipop() || !isOnExternalStorage(file.getAbsolutePath()) || !hasExternalUri()) {
            return new FileOutputStream(file);
        }
        // Parents and the file are created first so that the document URI built below refers to an
        // existing document; the results of these steps are not checked.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            mkdirsRecursive(context, file.getParentFile());
        }
        if (!file.exists()) {
            createNewFile(context, file);
        }
        Uri documentUri = buildDocumentUriUsingTree(file.getPath());
        if (documentUri != null) {
            return context.getContentResolver().openOutputStream(documentUri);
        }
        // If the document URI cannot be built, writing goes through java.io instead.
        return new FileOutputStream(file);
    }

    /**
     * Returns an empty string when nothing has been saved, which init treats as no access.
     */
    private static String loadSavedUri(Context context) {
        return context.getSharedPreferences("Pelnemex_Microsd", Context.MODE_PRIVATE).getString("LollipopExternalUri", "");
    }

    // Turns a tree URI into the document URI of its root
    private static String buildDocumentUri(String uriString) {
        return uriString + "/document/" + uriString.substring(uriString.lastIndexOf("/") + 1);
    }

    /**
     * Stores the raw tree URI rather than the derived document URI, so init can compare it with
     * persisted permission URIs; commit writes synchronously.
     */
    private static void saveUri(Context context, String uriString) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Pelnemex_Microsd", Context.MODE_PRIVATE).edit();
        editor.putString("LollipopExternalUri", uriString);
        Logger.log(uriString);
        editor.commit();
    }

    /**
     * Adds only non-directory paths, never the directories themselves; a directory whose listing
     * is null contributes nothing.
     */
    public static void collectFiles(File file, List<String> paths) {
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File file2 : listFiles) {
                    collectFiles(file2, paths);
                }
            }
        } else if (paths != null) {
            paths.add(file.getAbsolutePath());
        }
    }

    /**
     * Takes effect at once; on later runs init restores it only if a persisted permission for this
     * exact URI exists.
     */
    public static void setExternalUri(Context context, Uri uri) {
        saveUri(context, uri.toString());
        rootUri = buildDocumentUri(uri.toString());
    }
}
