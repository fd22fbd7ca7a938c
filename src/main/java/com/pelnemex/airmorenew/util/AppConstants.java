/*
 * Holds the app's log, data, zip, temp and thumbnail folder paths as static strings, set when the
 * class loads and again on each reset call. It also offers helpers that work on plain paths:
 * creating folders, deleting files older than an age, copying a file into a folder, and listing a
 * folder as sorted FileModel entries.
 */
package com.pelnemex.airmorenew.util;

import android.content.Context;

import com.melvovan.odbc.model.FileModel;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.common.storage.StoragePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The app's own directories (logs, temp, cache, thumbnails) and small file helpers.
 */
public class AppConstants {

    public static String logDir;
    public static String logFilePath;
    public static String zipDirPath;
    public static String TEMP_PATH;
    public static String CACHE_PATH;
    public static String CACHE_DIR;
    public static String THUMB_DIR;

    static {
        // Runs at the first use of the class, so the application context must already be available
        // then.
        reset();
    }

    // (re)computes the paths, e.g. after the storage changed
    public static void reset() {
        Context context = GlobalApplication.getAppContext();
        // Logs and data sit under the files area; zip, temp and thumbnails sit under the cache
        // area. logFilePath equals logDir, and THUMB_DIR equals CACHE_DIR.
        logDir = StoragePath.getFilesSubDir(context, "Logs").getAbsolutePath();
        logFilePath = logDir;
        CACHE_PATH = StoragePath.getFilesSubDir(context, "data").getAbsolutePath();
        zipDirPath = StoragePath.getCacheSubDir(context, "zip").getAbsolutePath();
        TEMP_PATH = StoragePath.getCacheSubDir(context, "temp").getAbsolutePath();
        CACHE_DIR = StoragePath.getCacheSubDir(context, "thumb").getAbsolutePath();
        THUMB_DIR = CACHE_DIR;
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.exists() || dir.mkdirs();
    }

    public static void deleteIfOlderThan(String path, long maxAge) {
        File file = new File(path);
        // Age is measured in milliseconds from the last modification. With maxAge 3600000, a file
        // changed two hours ago is removed. The delete result is ignored.
        if (file.exists() && System.currentTimeMillis() - file.lastModified() > maxAge) {
            file.delete();
        }
    }

    public static void deleteExpiredFiles(String dirPath, long maxAge) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Walks subfolders recursively but deletes only files, so folders stay even when
            // emptied.
            if (file.isDirectory()) {
                deleteExpiredFiles(file.getAbsolutePath(), maxAge);
            } else {
                deleteIfOlderThan(file.getAbsolutePath(), maxAge);
            }
        }
    }

    public static boolean copyFile(String srcPath, String destDir) {
        File src = new File(srcPath);
        createDir(destDir);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // The copy keeps the source file name and replaces any file of that name in destDir.
            out = new FileOutputStream(new File(destDir, src.getName()));
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop. Any IOException, such as a
            // missing source, makes the method return false.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // the entries of a folder, folders first, each group by name
    public static List<FileModel> listFiles(File dir, boolean dirsOnly, boolean skipHidden) {
        List<FileModel> models = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return models;
        }
        // Folders come before files, then names sort case-insensitively. For example, b.txt,
        // Music/ and a.mp3 sort to Music/, a.mp3, b.txt.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() != f2.isDirectory()) {
                    return f1.isDirectory() ? -1 : 1;
                }
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        });
        for (File file : files) {
            // Filtering happens after sorting, and entries that FileModel.fileToModel cannot
            // convert are dropped.
            if ((dirsOnly && !file.isDirectory()) || (skipHidden && file.isHidden())) {
                continue;
            }
            FileModel model = FileModel.fileToModel(file);
            if (model != null) {
                models.add(model);
            }
        }
        return models;
    }
}
