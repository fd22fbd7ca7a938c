/*
 * Reads the kernel mount table by running "cat /proc/mounts" and caches the text in a static
 * field, so every instance shares the last successful read. The query methods parse that cache
 * line by line and return null until readMounts has filled it. Each line is split on whitespace,
 * with index 1 as the mount point, 2 as the filesystem type and 3 as the option list.
 * getWritableMounts filters the lines down to directories that the parsing rules treat as writable
 * storage, while the other two methods apply only the keyword check, for listing and diagnostics.
 */
package com.pelnemex.common.storage;

import android.text.TextUtils;

import com.pelnemex.common.StringUtils;
import com.pelnemex.common.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MountsParser {
    private static String mountsOutput;

    /**
     * Each line is stored followed by "\n". On any exception or error it logs and returns the
     * previously cached text, or null if no read has ever succeeded; both readers are closed in
     * the finally block.
     */
    public String readMounts() {
        BufferedInputStream bufferedInputStream = null;
        BufferedReader bufferedReader = null;
        try {
            Process exec = Runtime.getRuntime().exec("cat /proc/mounts");
            bufferedInputStream = new BufferedInputStream(exec.getInputStream());
            bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine).append("\n");
            }
            mountsOutput = stringBuilder.toString();
        } catch (Exception e) {
            Logger.error(e, "MountsParser catProcMounts exception:" + e.getMessage());
        } catch (Error e) {
            Logger.error(e, "MountsParser catProcMounts error:" + e.getMessage());
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mountsOutput;
    }

    /**
     * A line is kept only when it has at least 4 fields, its type is in fileSystemTypes, its mount
     * point matches mountKeywords, is not under secureMountPoints and not in emulatedMountPoints,
     * exists as a directory, and its options begin with "rw,".
     */
    public List<String> getWritableMounts() {
        if(TextUtils.isEmpty(mountsOutput)){
            return null;
        }
        String[] mounts = mountsOutput.split("\n");
        if (mounts == null) {
            return null;
        }
        List<String> writableMounts = new ArrayList<>();
        for (String split : mounts) {
            // "\\s" splits on single whitespace characters; /proc/mounts separates its fields with
            // one space, which keeps the indexes fixed.
            String[] dirSet = split.split("\\s");
            if(dirSet != null && dirSet.length > 3){
                if (StringUtils.equalsAny(dirSet[2], fileSystemTypes) && StringUtils.containsAny(dirSet[1], mountKeywords) && !StringUtils.startsWithAny(dirSet[1], secureMountPoints) && !StringUtils.equalsAny(dirSet[1], emulatedMountPoints)) {
                    File mountPoint = new File(dirSet[1]);
                    // The parent check drops top-level paths: "/sdcard" has parent "/" and is
                    // skipped, while "/storage/ext1" has parent "/storage" and can be kept.
                    if (mountPoint.exists() && mountPoint.isDirectory() && dirSet[3].startsWith("rw,") && !File.separator.equals(mountPoint.getParent())) {
                        writableMounts.add(dirSet[1]);
                    }
                }
            }
        }
        return writableMounts;
    }

    /**
     * For each line whose mount point matches mountKeywords, appends the raw line and then its
     * exists, isDirectory and rw flags on the next line.
     */
    public String getMountsDebugInfo() {
        File mountPoint;
        if(TextUtils.isEmpty(mountsOutput)){
            return null;
        }
        String[] mounts = mountsOutput.split("\n");
        if (mounts == null) {
            return null;
        }
        StringBuilder debugInfo = new StringBuilder();
        for (String split : mounts) {
            String[] dirSet = split.split("\\s");
            if(dirSet != null && dirSet.length >= 3){
                if (StringUtils.containsAny(dirSet[1], mountKeywords)) {
                    debugInfo.append(split).append("\n");
                    mountPoint = new File(dirSet[1]);
                    debugInfo.append("exists:").append(mountPoint.exists());
                    debugInfo.append(", isDirectory:").append(mountPoint.isDirectory());
                    debugInfo.append(", rw:").append(dirSet[3].startsWith("rw,"));
                    debugInfo.append("\n");
                }
            }
        }
        return debugInfo.toString();
    }

    /**
     * Lists keyword-matching mount points that exist as directories, with no type, rw or exclusion
     * checks, so emulated and read-only mounts are included.
     */
    public  List<String> getExistingMountDirs() {
        File mountPoint;
        if (TextUtils.isEmpty(mountsOutput)) {
            return null;
        }
        String[] mounts = mountsOutput.split("\n");
        if (mounts == null) {
            return null;
        }
        List<String> mountDirs = new ArrayList<>();
        for (String split : mounts) {
            String[] dirSet = split.split("\\s");
            if (dirSet != null && dirSet.length >= 3 && StringUtils.containsAny(dirSet[1], mountKeywords)) {
                mountPoint = new File(dirSet[1]);
                if (mountPoint.exists() && mountPoint.isDirectory()) {
                    mountDirs.add(dirSet[1]);
                }
            }
        }
        return mountDirs;
    }

    public static final String[] fileSystemTypes = new String[]{"vfat", "fuse", "sdcardfs", "esdfs"};
    public static final String[] secureMountPoints = new String[]{"/mnt/secure", "/mnt/asec", "/mnt/asec"};
    public static final String[] emulatedMountPoints = new String[]{"/mnt/sdcard", "/mnt/sdcard/", "/sdcard", "/sdcard/", "/storage/sdcard0", "/storage/sdcard0/", "/mnt/shell/emulated", "/storage/emulated"};
    public static final String[] mountKeywords = new String[]{"sd", "card", "ext", "storage"};
}
