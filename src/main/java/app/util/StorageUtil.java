/*
 * Picks a storage root when the class loads: primary storage first, then the first secondary
 * volume, then the app's private files directory. It then creates DCIM/Camera and builds the app's
 * subfolder paths through initAppSavePath. The public static path fields are shared mutable state,
 * and setSavePath and reInitReceiveDir can later point them at another root. It also creates
 * directories and lists folder contents with directories first.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.core.AppCore;

import com.pelnemex.common.storage.MicrosdUtil;
import com.pelnemex.common.storage.StoragePath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StorageUtil {

    public static String rootPath = null;
    public static String dcimDir = null;
    public static String cameraDir = null;
    public static String cacheDir = null;
    public static String musicDir = null;
    public static String photoDir = null;
    public static String videoDir = null;
    public static String fileDir = null;
    public static String docDir = null;
    public static String appRoot = null;
    public static String ringDir = null;
    public static String configDir = null;
    public static String screenShotDir = null;

    static {

        rootPath = StoragePath.getPrimaryStorage();
        if (TextUtils.isEmpty(rootPath)) {
            if (StoragePath.getSecondaryStorageList().size() > 0) {
                rootPath = (String) StoragePath.getSecondaryStorageList().get(0);
            }
        }
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = StoragePath.getFilesDir(AppCore.getContext()).getAbsolutePath();
        }

        dcimDir = rootPath + File.separator + "DCIM";
        cameraDir = dcimDir + File.separator + "Camera";

        // Return values are ignored, so a directory that cannot be created does not stop class
        // initialisation.
        ensureDir(dcimDir);
        ensureDir(cameraDir);
        // If the root is missing or not writable, appRoot and its subfolder fields stay null.
        initAppSavePath(rootPath);

        cacheDir = StoragePath.getCacheDir(AppCore.getContext()).getAbsolutePath();
        StoragePath.getFilesSubDir(AppCore.getContext(), "Logs").getAbsolutePath();
    }

    /**
     * Creates the directory and any missing parents, then returns true only if it exists and is
     * writable afterwards.
     */
    public static boolean ensureDir(String dirPath) {
        File f = new File(dirPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.exists() && f.canWrite();
    }

    /**
     * Unlike ensureDir, an existing directory counts as success without a writability check; a
     * missing one is created through MicrosdUtil with the given context.
     */
    public static boolean ensureStorageDir(android.content.Context context, String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            return true;
        }
        return com.pelnemex.common.storage.MicrosdUtil.mkdirsRecursive(context, dir);
    }

    /**
     * Returns null for a missing path, a non-directory, or a directory that is empty or cannot be
     * listed. Otherwise the same array is reordered with directories first and each group sorted
     * by lowercase name; for example, b.txt, Zed/ and alpha/ become alpha, Zed, b.txt.
     */
    public static File[] listFilesDirsFirst(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return null;
        }

        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }

        List<File> listDirs = new ArrayList<>();
        List<File> listFiles = new ArrayList<>();

        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory())
                listDirs.add(files[i]);
            else
                listFiles.add(files[i]);
        }
        sortByName(listDirs);
        sortByName(listFiles);
        listDirs.addAll(listFiles);
        // Writes back into the original array, which fits because the combined list holds exactly
        // files.length entries.
        listDirs.toArray(files);

        return files;
    }

    /**
     * Returns false without changing any field when the root is missing or not writable. The
     * ensureDir results are ignored, so true means only that the paths were assigned.
     */
    public static boolean initAppSavePath(String rootPath) {
        File rootFile = new File(rootPath);
        if (!rootFile.exists() || !rootFile.canWrite()) {
            Log.d("StorageUtil", "initAppSavePath fail : " + rootPath
                    + ", exists: " + rootFile.exists()
                    + ", canWrite: " + rootFile.canWrite());
            return false;
        }

        // configDir and screenShotDir are set only here; reInitReceiveDir leaves them as they are.
        appRoot = rootPath + File.separator + "airmore";
        ringDir = appRoot + File.separator + "Ring";
        musicDir = appRoot + File.separator + "Music";
        photoDir = appRoot + File.separator + "Photo";
        videoDir = appRoot + File.separator + "Video";
        docDir = appRoot + File.separator + "Doc";
        fileDir = appRoot + File.separator + "File";
        configDir = appRoot + File.separator + "config";
        screenShotDir = appRoot + File.separator + "ScreenShot";
        try {
            ensureDir(ringDir);
            ensureDir(musicDir);
            ensureDir(photoDir);
            ensureDir(videoDir);
            ensureDir(docDir);
            ensureDir(fileDir);
            ensureDir(configDir);
            ensureDir(screenShotDir);

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return false;
    }

    /**
     * Always rebuilds the paths under rootPath first. On Lollipop and later, when singleFilePath
     * is on external storage, reInitReceiveDir's result is returned instead, and if it fails the
     * rootPath paths stay in place.
     */
    public static boolean setSavePath(String rootPath, String singleFilePath) {
        boolean result = initAppSavePath(rootPath);
        if (MicrosdUtil.isSdkAtLeastLollipop()) {
            if (MicrosdUtil.isOnExternalStorage(singleFilePath)) {
                return reInitReceiveDir(AppCore.getContext(), singleFilePath);
            }
        }
        return result;
    }

    public static boolean isLollipopOrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns false at once unless the SDK is Lollipop or later, the path is on external storage
     * and hasExternalUri is true. It then creates six subfolders through MicrosdUtil and reassigns
     * the fields only after all six succeed, so a failure partway keeps the previous paths while
     * already-created folders remain.
     */
    private static boolean reInitReceiveDir(android.content.Context context, String existingPath) {
        if (!MicrosdUtil.isSdkAtLeastLollipop()
                || !MicrosdUtil.isOnExternalStorage(existingPath)
                || !MicrosdUtil.hasExternalUri()) {
            return false;
        }

        String newRoot = existingPath + File.separator + "airmore";
        String newRingDir = newRoot + File.separator + "Ring";
        String newMusicDir = newRoot + File.separator + "Music";
        String newPhotoDir = newRoot + File.separator + "Photo";
        String newVideoDir = newRoot + File.separator + "Video";
        String newDocDir = newRoot + File.separator + "Doc";
        String newFileDir = newRoot + File.separator + "File";

        try {
            if (!ensureStorageDir(context, newRingDir)) return false;
            if (!ensureStorageDir(context, newMusicDir)) return false;
            if (!ensureStorageDir(context, newPhotoDir)) return false;
            if (!ensureStorageDir(context, newVideoDir)) return false;
            if (!ensureStorageDir(context, newDocDir)) return false;
            if (!ensureStorageDir(context, newFileDir)) return false;

            Log.d("StorageUtil", "reInitReceiveDir newRoot=" + newRoot);

            ringDir = newRingDir;
            musicDir = newMusicDir;
            photoDir = newPhotoDir;
            videoDir = newVideoDir;
            docDir = newDocDir;
            fileDir = newFileDir;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Compares names in lowercase for the default locale; Collections.sort is stable, so names
     * that differ only in case keep their listing order.
     */
    private static void sortByName(List<File> files) {
        if (files == null) {
            return;
        }

        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file1.getName().toLowerCase(java.util.Locale.getDefault())
                        .compareTo(file2.getName().toLowerCase(java.util.Locale.getDefault()));
            }
        });
    }

}
