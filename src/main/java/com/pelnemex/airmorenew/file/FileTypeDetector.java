/*
 * Classifies a file by its last extension into an integer code: 1 for a directory, 0 for unknown,
 * and 2–11 for the extension groups in the arrays. The static block loads every array into
 * extensionToType when the class loads. getTypeByName lowercases the suffix before the lookup, so
 * letter case does not change the result.
 */
package com.pelnemex.airmorenew.file;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileTypeDetector {
    private static final String[] imageExtensions = {
            ".jpg", ".jpeg", ".gif", ".png", ".bmp", ".wbmp",
    };
    private static final String[] audioExtensions = {
            ".mp3", ".wav", ".ape", ".ogg", ".midi", ".wma", ".aac", ".m4p", ".m4a", ".amr", ".flac",
    };
    private static final String[] videoExtensions = {
            ".mp4", ".avi", ".rmvb", ".rm", ".asf", ".mkv", ".3gp",
            ".mov", ".flv", ".divx", ".navi", ".mpg", ".mpeg", ".mpe", ".wmv", ".m4v", ".3gpp", ".3g2", ".3gpp2",
    };

    private static final String[] docExtensions = {
            ".doc", ".docx",
    };
    private static final String[] pptExtensions = {
            ".ppt", ".pptx",
    };
    private static final String[] excelExtensions = {
            ".xls", ".xlsx",
    };
    private static final String[] pdfExtensions = {
            ".pdf",
    };
    private static final String[] textExtensions = {
            ".txt"
    };
    private static final String[] archiveExtensions = {
            ".zip", ".rar", ".7z", ".gz"
    };
    private static final String[] apkExtensions = {
            ".apk"
    };

    /**
     * Keys are lowercase extensions that include the dot. If an extension appeared in two arrays,
     * the later registerExtensions call would set its code.
     */
    private static Map<String, Integer> extensionToType = new HashMap<>();

    private static void registerExtensions(String[] extensions, int type) {
        if (extensions != null) {
            for (String extension : extensions) {
                extensionToType.put(extension.toLowerCase(), type);
            }
        }
    }

    static {
        registerExtensions(docExtensions, 5);
        registerExtensions(pptExtensions, 6);
        registerExtensions(excelExtensions, 7);
        registerExtensions(textExtensions, 9);
        registerExtensions(pdfExtensions, 8);
        registerExtensions(archiveExtensions, 11);
        registerExtensions(apkExtensions, 10);
        registerExtensions(imageExtensions, 2);
        registerExtensions(audioExtensions, 3);
        registerExtensions(videoExtensions, 4);
    }

    /**
     * A directory returns 1 even when its name has a known extension, so a folder named backup.zip
     * is 1, not 11.
     */
    public static int getFileType(File file) {
        if (file.isDirectory()) {
            return 1; // 文件夹
        } else {
            return getTypeByName(file.getName());
        }
    }

    // 根据扩展名返回文件类型，未知类型返回 0
    public static int getTypeByName(String name) {
        // Only the text after the last dot counts: archive.tar.gz gives .gz and 11, a name ending
        // in a dot gives "." and 0, and a name that is just .mp3 still maps to 3.
        int lastDot = name.lastIndexOf(".");
        if (lastDot > -1) {
            String extension = name.substring(lastDot).toLowerCase();
            Integer type = extensionToType.get(extension);
            if (type == null) {
                return 0;
            } else {
                return type;
            }
        } else {
            return 0;
        }
    }
}
