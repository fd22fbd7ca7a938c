/*
 * Orders AppInfo entries by the last-modified time of the file at appPath, newest first, with
 * nulls last.
 */
package com.pelnemex.airmorenew.sort;

import app.packages.AppInfo;

import java.io.File;
import java.util.Comparator;

// 根据文件修改时间排序比较器（降序：最近修改的在前）
public class PathTimeComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo object1, AppInfo object2) {
        if (object1 == null && object2 == null) {
            return 0;
        } else if (object1 == null) {
            return 1;
        } else if (object2 == null) {
            return -1;
        }

        // lastModified reads the file system on every comparison and returns 0 for a missing file,
        // so such an entry counts as oldest.
        File d1 = new File(object1.appPath);
        long modifyTime1 = d1.lastModified();
        File d2 = new File(object2.appPath);
        long modifyTime2 = d2.lastModified();
        long time = modifyTime2 - modifyTime1;
        if (time > 0) {
            return 1;
        } else if (time == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
