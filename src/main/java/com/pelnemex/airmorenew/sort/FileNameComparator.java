/*
 * Orders FileBase entries by name from A to Z ignoring case, with nulls last.
 */
package com.pelnemex.airmorenew.sort;

import android.text.TextUtils;

import com.melvovan.odbc.model.FileBase;

import java.io.File;
import java.util.Comparator;

// 名称比较器：升序
public class FileNameComparator implements Comparator<FileBase> {

    @Override
    public int compare(FileBase object1, FileBase object2) {
        if (object1 == null && object2 == null) {
            return 0;
        } else if (object1 == null) {
            return 1;
        } else if (object2 == null) {
            return -1;
        }
        // Show names are compared only when both are non-empty. Otherwise both sides use the file
        // name from mPath, so /sd/B.txt and /sd/a.txt put a.txt first.
        if (!TextUtils.isEmpty(object1.mShowName) && !TextUtils.isEmpty(object2.mShowName)) {
            return object1.mShowName.toLowerCase().compareTo(object2.mShowName.toLowerCase());
        } else {
            File d1 = new File(object1.mPath);
            File d2 = new File(object2.mPath);
            return d1.getName().toLowerCase().compareTo(d2.getName().toLowerCase());
        }
    }
}
