/*
 * Sorts FileModel entries with folders first, then by name from A to Z ignoring case; null entries
 * go last.
 */
package com.pelnemex.airmorenew.sort;

import android.text.TextUtils;

import com.melvovan.odbc.model.FileModel;

import java.io.File;
import java.util.Comparator;

// 文件夹置顶，按照文件名排序，升序
public class DirFirstNameComparator implements Comparator<FileModel> {
    /**
     * mShowName is used only when both entries have one; otherwise both sides fall back to the
     * last path segment, so a pair never mixes a show name with a file name. Lowercasing makes
     * Apple and apple compare as 0.
     */
    private int compareName(FileModel f1, FileModel f2) {
        if (!TextUtils.isEmpty(f1.mShowName) && !TextUtils.isEmpty(f2.mShowName)) {
            return f1.mShowName.toLowerCase().compareTo(f2.mShowName.toLowerCase());
        } else {
            File d1 = new File(f1.mPath);
            File d2 = new File(f2.mPath);
            return d1.getName().toLowerCase().compareTo(d2.getName().toLowerCase());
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

        // When exactly one entry in the pair is a folder, that folder sorts first whatever its
        // name.
        if (!f1.bDirectory || !f2.bDirectory) {
            if (!f1.bDirectory && !f2.bDirectory) {
                return compareName(f1, f2);
            } else {
                if (f1.bDirectory && !f2.bDirectory) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } else {
            return compareName(f1, f2);
        }

    }
}
