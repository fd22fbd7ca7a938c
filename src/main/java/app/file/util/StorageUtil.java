/*
 * Resolves and caches the app's storage locations and reports free space for a directory. Loading
 * the class runs initPaths, which fills the static root, cache and portrait paths from StoragePath
 * and the AppCore context, so that context must be available before the class is first touched.
 * initAppSavePath later sets appSavePath under a writable root. getAvailableSpace matches a
 * directory to a listed storage volume by path prefix and queries that volume with StatFs.
 */
package app.file.util;

import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import app.core.AppCore;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.StoragePath;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class StorageUtil {
    /**
     * Primary storage, else the first secondary volume, else the app's files directory; assigned
     * at class load and again whenever initPaths runs.
     */
    public static String rootPath;
    public static String cachePath;
    /**
     * Set only by initAppSavePath, so it stays null until that call passes its root check.
     */
    public static String appSavePath;
    public static String portraitPath;

    static {
        initPaths();
    }

    /**
     * Creates the directory with any missing parents, then answers from the final exists and
     * canWrite checks, so a failed mkdirs shows up as false.
     */
    public static boolean ensureWritableDir(String dir) {
        File _dir = new File(dir);
        if (!_dir.exists()) {
            _dir.mkdirs();
        }

        return _dir.exists() && _dir.canWrite();

    }


    /**
     * Only the first two volume entries are used: index 1 is tried before index 0, and the first
     * whose canonical path is a prefix of the canonical savePathDir decides the result. It returns
     * 0 when the list is null or nothing matches. For example, with volumes "/storage/emulated/0"
     * and "/storage/sdcard1" and the directory "/storage/emulated/0/x", the second volume fails
     * the prefix test and the free bytes of the first are returned.
     */
    public static long getAvailableSpace(String savePathDir, boolean isLog) {
        long availableSecondPathSize = 0, availableExternalPathSize = 0;
        List<String> storageVolumes = StoragePath.getAllStorageList();
        if (storageVolumes != null) {
            String strSecondPath = "", strExternalPath = "";
            if (storageVolumes.size() > 1) {
                strSecondPath = storageVolumes.get(1);
            }
            if (storageVolumes.size() > 0) {
                strExternalPath = storageVolumes.get(0);
            }
            File mSavePathDir = new File(savePathDir);
            // If canonicalisation throws, the raw path is kept and compared as given.
            try {
                savePathDir = mSavePathDir.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!strSecondPath.equals("")) {
                File mSecondPath = new File(strSecondPath);
                try {
                    strSecondPath = mSecondPath.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (isLog) {
                    Logger.log("StorageUtil" + "strSavePathDir:" + savePathDir + "strSecondPathString:" + strSecondPath);
                }

                // A plain string prefix test, so it also matches any directory whose name merely
                // begins with the volume path.
                if (savePathDir.startsWith(strSecondPath)) {
                    // StatFs is built from the path as listed, not from its canonical form.
                    StatFs fSecond = new StatFs(mSecondPath.getPath());
                    long blockSize = fSecond.getBlockSize();
                    long blocks = fSecond.getAvailableBlocks();
                    // Free bytes available to the app are the available block count multiplied by
                    // the block size.
                    availableSecondPathSize = blockSize * blocks;
                    if (isLog) {
                        Logger.log("availableSecondPathSize" + availableSecondPathSize);
                    }
                    return availableSecondPathSize;
                }
            }

            if (!strExternalPath.equals("")) {
                File mExternalPath = new File(strExternalPath);
                try {
                    strExternalPath = mExternalPath.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Rewrites the legacy emulated-storage alias to /storage/emulated/0 so that save
                // paths written with the latter pass the prefix check below.
                strExternalPath = strExternalPath.replace("/storage/emulated/legacy", "/storage/emulated/0");
                if (isLog) {
                    Logger.log("StorageUtil" + "strSavePathDir:" + savePathDir + "strExternalPath:" + strExternalPath);
                }
                if (savePathDir.startsWith(strExternalPath)) {
                    StatFs f1 = new StatFs(mExternalPath.getPath());
                    long blockSize = f1.getBlockSize();
                    long blocks = f1.getAvailableBlocks();
                    availableExternalPathSize = blockSize * blocks;
                    if (isLog) {
                        Logger.log("availableExternalPathSize" + availableExternalPathSize);
                    }
                    return availableExternalPathSize;
                }
            }
        }

        return 0;
    }

    public static void initPaths() {
        Log.d("StorageUtil", "init");

        rootPath = StoragePath.getPrimaryStorage();

        // The secondary list is consulted only when the primary storage path is null or empty.
        if (TextUtils.isEmpty(rootPath) && StoragePath.getSecondaryStorageList().size() > 0) {
            rootPath = (String) StoragePath.getSecondaryStorageList().get(0);
        }

        // Last resort: the app-private files directory, which is used when no storage volume is
        // reported.
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = StoragePath.getFilesDir(AppCore.getContext()).getAbsolutePath();
        }

        //初始化缓存路径
        cachePath = StoragePath.getCacheDir(AppCore.getContext()).getAbsolutePath();

        //初始化日志路径
        StoragePath.getFilesSubDir(AppCore.getContext(), "Logs").getAbsolutePath();

        //初始化配置路径
        StoragePath.getFilesSubDir(AppCore.getContext(), "Config").getAbsolutePath();

        //初始化头像路径
        portraitPath = StoragePath.getFilesSubDir(AppCore.getContext(), "Portrait").getAbsolutePath();
    }

    /**
     * 初始化带"phonetransfer"的应用根目录
     */
    public static boolean initAppSavePath(String path) {
        // The root must already exist and be writable; it is never created here, only the
        // "phonetransfer" subdirectory beneath it.
        File root = new File(path);
        if (root.exists() && root.canWrite()) {
            appSavePath = path + File.separator + "phonetransfer";
            try {
                ensureWritableDir(appSavePath);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            Log.d("StorageUtil", "initAppSavePath fail : " + path + ", exists: " + root.exists() + ", canWrite: " + root.canWrite());
        // Reached when the root check fails or when creating the subdirectory throws.
        return false;
    }

}
