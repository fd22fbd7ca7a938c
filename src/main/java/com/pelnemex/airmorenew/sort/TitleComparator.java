/*
 * Orders AppInfo entries by label from A to Z ignoring case; entries with empty labels go after
 * labelled ones, and null entries go last.
 */
package com.pelnemex.airmorenew.sort;

import android.text.TextUtils;

import app.packages.AppInfo;

import java.util.Comparator;

// 应用程序名称排序比较器
public class TitleComparator implements Comparator<AppInfo> {

    @Override
    public int compare(AppInfo object1, AppInfo object2) {
        if (object1 == null && object2 == null) {
            return 0;
        } else if (object1 == null) {
            return 1;
        } else if (object2 == null) {
            return -1;
        }

        // When only one label is empty, that side gets 1 or -1 so that it sorts after the labelled
        // app.
        if (!TextUtils.isEmpty(object1.label) && !TextUtils.isEmpty(object2.label)) {
            return object1.label.toLowerCase().compareTo(object2.label.toLowerCase());
        } else if (TextUtils.isEmpty(object1.label)) {
            return 1;
        } else if (TextUtils.isEmpty(object2.label)) {
            return -1;
        } else {
            return 0;
        }
    }
}
