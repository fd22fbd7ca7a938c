/*
 * Orders FileBase entries by mSize, largest first, with nulls last.
 */
package com.pelnemex.airmorenew.sort;

import com.melvovan.odbc.model.FileBase;

import java.util.Comparator;

// 按大小排序比较器：降序
public class FileSizeComparator implements Comparator<FileBase> {

    @Override
    public int compare(FileBase object1, FileBase object2) {
        if (object1 == null && object2 == null) {
            return 0;
        } else if (object1 == null) {
            return 1;
        } else if (object2 == null) {
            return -1;
        }

        long siz1 = object1.mSize;
        long siz2 = object2.mSize;

        // For sizes 5 and 9 the difference of 4 is positive, so the call returns 1 and the 9-byte
        // entry sorts first.
        if (siz2 - siz1 > 0) {
            return 1;
        } else if (siz2 - siz1 == 0) {
            return 0;
        } else {
            return -1;
        }
    }
}
