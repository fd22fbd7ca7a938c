/*
 * Static path helpers for the storage code: they build cache file paths from an MD5 of a key and a
 * size, test whether a path lies under the primary storage root, split and rejoin folder names,
 * take a file name or extension out of a path, and check whether a path's last element resolves to
 * somewhere else. No state is kept; getNameWithoutExtension and getExtension both work on the
 * result of getFileName.
 */
package com.pelnemex.common.storage;

import android.text.TextUtils;

import app.file.util.Md5Util;

import java.io.File;
import java.io.IOException;

public class FileExtensions {

    /**
     * 缓存文件路径：由 key（文件路径或包名）与宽高生成文件名，createDir 为 true 时确保缓存目录存在
     */
    public static String getCachePath(String key, String width, String height, String cacheDir, boolean createDir) {
        if (createDir) {
            // An existing directory makes mkdirs return false, which is ignored here; the path is
            // built the same way either way.
            new File(cacheDir).mkdirs();
        }
        // Width and height are joined to the key before hashing, so one key at 100x100 and at
        // 200x200 gives two different cache files.
        return cacheDir + File.separator + Md5Util.md5String(key + "_" + width + "_" + height);
    }

    public static String getCachePath(String key, int width, int height, String cacheDir, boolean createDir) {
        return getCachePath(key, String.valueOf(width), String.valueOf(height), cacheDir, createDir);
    }

    /**
     * 是否位于内置存储（主存储）上
     */
    public static boolean isInternalStorage(String path) {
        String primary = StoragePath.getPrimaryStorage();
        // A plain prefix test on the two strings; an empty path or an empty primary storage root
        // gives false.
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(primary) && path.startsWith(primary);
    }

    /**
     * 相对路径中文件所在的各级文件夹名（不含文件名）
     */
    public static String[] splitPath(String relativePath) {
        String parent = new File(relativePath).getParent();
        // Only the parent is split, so "a/b/c.txt" gives ["a","b"], while "c.txt" has no parent
        // and gives an empty array.
        return parent == null ? new String[0] : parent.split("/");
    }

    public static String joinPath(String dir, String[] names) {
        StringBuilder sb = new StringBuilder(dir);
        for (String name : names) {
            // Empty names are skipped; "/a/b" splits into ["", "a", "b"], and the empty first
            // element would otherwise add a doubled separator.
            if (!TextUtils.isEmpty(name)) {
                sb.append(File.separator).append(name);
            }
        }
        return sb.toString();
    }

    public static String getFileName(String path) {
        // With no separator lastIndexOf gives -1, so the substring starts at 0 and the whole
        // string comes back.
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        // Only the last dot counts: "a.tar.gz" gives "a.tar", and ".hidden" has its dot at 0 and
        // gives an empty name.
        int dot = name.lastIndexOf(".");
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * 后缀名（不含"."），无后缀时返回空字符串
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf(".");
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * 递归删除时跳过符号链接，避免删除链接指向的其他目录中的文件
     */
    public static boolean isDeletable(String path) {
        File file = new File(path);
        try {
            // Only the parent is made canonical; if the last element is a symbolic link,
            // canonicalizing the whole path resolves it, the two strings differ and the result is
            // false. IO errors also give false.
            File unresolved = new File(file.getParentFile().getCanonicalFile(), file.getName());
            return unresolved.getCanonicalPath().equals(unresolved.getPath());
        } catch (IOException e) {
            return false;
        }
    }
}
