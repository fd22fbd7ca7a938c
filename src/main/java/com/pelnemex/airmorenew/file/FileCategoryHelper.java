/*
 * Measures storage space with Android's StatFs and returns the byte counts in a new StorageInfo.
 * getInternalStorage reads the single path from StoragePath.getPrimaryStorage, and
 * getExternalStorage adds up every path from StoragePath.getSecondaryStorageList. A null path, an
 * empty list or a path that does not exist adds nothing, so both fields can come back as 0.
 */
package com.pelnemex.airmorenew.file;

import android.os.Build;
import android.os.StatFs;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.StoragePath;

import java.io.File;
import java.util.HashSet;
import java.util.List;

public class FileCategoryHelper {

    public enum FileCategory {
        All, Music, Video, Picture, Theme, Doc, Zip, Apk, Custom, Other, Favorite,
    }

    static {
        HashSet<String> textMimeTypes = new HashSet<>();
        textMimeTypes.add("text/plain");
        textMimeTypes.add("text/plain");
        textMimeTypes.add("application/pdf");
        textMimeTypes.add("application/msword");
        textMimeTypes.add("application/vnd.ms-excel");
        textMimeTypes.add("application/vnd.ms-excel");
    }

    public static StorageInfo getInternalStorage() {
        long total = 0, available = 0;

        if (StoragePath.getPrimaryStorage() != null) {
            String rootPath = StoragePath.getPrimaryStorage();
            // A missing directory leaves total and available at 0 and is never passed to StatFs.
            if (new File(rootPath).exists()) {
                StatFs stat = new StatFs(rootPath);
                // The long getters exist from API 18 on. On older releases the int block count is
                // cast to long before the multiply, so 2,000,000 blocks × 4096 bytes gives
                // 8,192,000,000 rather than overflowing int.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    total = stat.getBlockCountLong() * stat.getBlockSizeLong();
                    available += stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
                } else {
                    total = ((long) stat.getBlockCount()) * stat.getBlockSize();
                    available += ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
                }
            }
        }

        StorageInfo info = new StorageInfo();
        info.total = total;
        info.available = available;
        return info;
    }

    /**
     * Capacity is summed across all secondary paths, so two 16 GB cards report a 32 GB total.
     */
    public static StorageInfo getExternalStorage() {
        List<String> storagePathList = null;
        long total = 0, available = 0;

        if (StoragePath.getSecondaryStorageList().size() > 0) {
            storagePathList = StoragePath.getSecondaryStorageList();
            for (String secondPath : storagePathList) {
                // Each path has its own try block. A StatFs failure on one path is logged, the
                // sums from earlier paths are kept, and the loop moves on to the next path.
                try {
                    File secondaryStorageDirectory = new File(secondPath);
                    if (secondaryStorageDirectory.exists()) {
                        StatFs stat = new StatFs(secondPath);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            total += stat.getBlockCountLong() * stat.getBlockSizeLong();
                            available += stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
                        } else {
                            total += ((long) stat.getBlockCount()) * stat.getBlockSize();
                            available += ((long) stat.getAvailableBlocks()) * stat.getBlockSize();
                        }
                    }
                } catch (Exception e) {
                    Logger.e("FileCategoryHelper", "getSecondaryStorageInfo");
                }
            }
        }

        StorageInfo info = new StorageInfo();
        info.total = total;
        info.available = available;
        return info;
    }


    /**
     * Holds the byte counts handed back to callers. Both fields stay 0 when no path could be
     * measured.
     */
    public static class StorageInfo {
        public long total; // Unit: Byte
        public long available; // Unit: Byte
    }
}
