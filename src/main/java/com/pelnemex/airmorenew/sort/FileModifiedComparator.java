/*
 * Orders FileBase entries with the newest mModifiedDate first and null entries after all others.
 */
package com.pelnemex.airmorenew.sort;

import com.melvovan.odbc.model.FileBase;

import java.util.Comparator;

// 按修改时间排序比较器：降序
public class FileModifiedComparator implements Comparator<FileBase> {

    @Override
    public int compare(FileBase object1, FileBase object2) {
        if (object1 == null && object2 == null) {
            return 0;
        } else if (object1 == null) {
            return 1;
        } else if (object2 == null) {
            return -1;
        }
        // A positive difference means object2 is newer, so returning 1 moves object2 ahead.
        long sub = object2.mModifiedDate - object1.mModifiedDate;
        if (sub > 0) {
            return 1;
        } else if (sub == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
