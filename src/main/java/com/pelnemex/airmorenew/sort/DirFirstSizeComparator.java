/*
 * Sorts FileModel entries with folders first, then by mSize from largest to smallest; null entries
 * go last.
 */
package com.pelnemex.airmorenew.sort;

import com.melvovan.odbc.model.FileModel;

import java.util.Comparator;

// 文件夹置顶，按照文件大小排序，降序
public class DirFirstSizeComparator implements Comparator<FileModel> {

    /**
     * Returns the sign of siz2 minus siz1. Sizes 10 and 30 give 1, so the 30-byte entry comes
     * first. Equal sizes give 0 and keep their order in a stable sort.
     */
    private int compareSize(FileModel f1, FileModel f2) {
        long siz1 = f1.mSize;
        long siz2 = f2.mSize;

        // 降序，最大的在最前面
        if (siz2 - siz1 > 0) {
            return 1;
        } else if (siz2 - siz1 == 0) {
            return 0;
        } else {
            return -1;
        }
    }


    @Override
    public int compare(FileModel f1, FileModel f2) {
        if (f1 == null && f2 == null) {
            return 0;
        } else if (f1 == null) {
            return 1;
        } else if (f2 == null) {
            return -1;
        }

        // A folder paired with a file sorts first whatever the sizes.
        if (!f1.bDirectory || !f2.bDirectory) {
            if (!f1.bDirectory && !f2.bDirectory) {
                return compareSize(f1, f2);
            } else {
                if (f1.bDirectory && !f2.bDirectory) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } else {
            return compareSize(f1, f2);
        }
    }
}
