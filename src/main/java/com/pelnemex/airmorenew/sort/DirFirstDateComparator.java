/*
 * Sorts FileModel entries with folders before files and, within each group, the newest
 * mModifiedDate first; null entries go last.
 */
package com.pelnemex.airmorenew.sort;

import com.melvovan.odbc.model.FileModel;

import java.util.Comparator;

// 文件夹置顶，按照修改日期排序，降序
public class DirFirstDateComparator implements Comparator<FileModel> {
    /**
     * Returns the sign of f2 minus f1. With f1 = 100 and f2 = 200 it returns 1, which places the
     * later f2 first.
     */
    private int compareDate(FileModel f1, FileModel f2) {
        // 降序，最近修改的在前面
        long time = f2.mModifiedDate - f1.mModifiedDate;
        if (time > 0) {
            return 1;
        } else if (time == 0) {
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

        // When exactly one entry in the pair is a folder, type alone decides: the folder side gets
        // -1 and sorts first.
        if (!f1.bDirectory || !f2.bDirectory) {
            if (!f1.bDirectory && !f2.bDirectory) {
                return compareDate(f1, f2);
            } else {
                if (f1.bDirectory && !f2.bDirectory) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } else {
            return compareDate(f1, f2);
        }
    }
}
