/*
 * Orders AppInfo entries by apkSize, largest first, with nulls last.
 */
package com.pelnemex.airmorenew.sort;

import app.packages.AppInfo;

import java.util.Comparator;

// 按大小排序比较器：降序
public class SizeComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo object1, AppInfo object2) {
        if (object1 == null && object2 == null) {
            return 0;
        } else if (object1 == null) {
            return 1;
        } else if (object2 == null) {
            return -1;
        }

        long siz1 = object1.apkSize;
        long siz2 = object2.apkSize;

        // Returns the sign of the apkSize difference: comparing a 2 MB app with a 5 MB app returns
        // 1, which puts the 5 MB app first.
        if (siz2 - siz1 > 0) {
            return 1;
        } else if (siz2 - siz1 == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
