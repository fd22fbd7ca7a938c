/*
 * Lists the nine file categories in display order, each with its icon at the same index.
 */
package com.pelnemex.airmorenew.filelist;

import com.airmore.R;
import com.melvovan.odbc.dao.impl.FileDaoImpl;

/**
 * 文件分类及其图标，两个数组一一对应
 */
public class FileCategoryConstants {

    /**
     * The order here must match categoryIcons, because index i of one goes with index i of the
     * other; for example, Epub at index 4 takes ic_txt.
     */
    public static final FileDaoImpl.FileCategory[] categories = {
            FileDaoImpl.FileCategory.Doc,
            FileDaoImpl.FileCategory.Ppt,
            FileDaoImpl.FileCategory.Xls,
            FileDaoImpl.FileCategory.Txt,
            FileDaoImpl.FileCategory.Epub,
            FileDaoImpl.FileCategory.Pdf,
            FileDaoImpl.FileCategory.Zip,
            FileDaoImpl.FileCategory.Apk,
            FileDaoImpl.FileCategory.BigFile,
    };

    /**
     * Txt and Epub share ic_txt.
     */
    public static final int[] categoryIcons = {
            R.mipmap.ic_word,
            R.mipmap.ic_ppt,
            R.mipmap.ic_excel,
            R.mipmap.ic_txt,
            R.mipmap.ic_txt,
            R.mipmap.ic_pdf,
            R.mipmap.ic_zip,
            R.mipmap.ic_apk,
            R.mipmap.ic_big_file,
    };
}
