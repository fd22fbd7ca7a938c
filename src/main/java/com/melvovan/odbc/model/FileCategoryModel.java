/*
 * Groups files under one FileDaoImpl.FileCategory with an id, a count and a list of FileBase
 * subtypes.
 */
package com.melvovan.odbc.model;

import com.melvovan.odbc.dao.impl.FileDaoImpl;

import java.util.List;

public class FileCategoryModel extends BaseItem {
    public String mCategoryId; // 目录ID
    /**
     * mCount is stored apart from mFileList, so nothing here keeps it equal to the list's size.
     */
    public int mCount; // 个数
    public FileDaoImpl.FileCategory mFileCategory;
    public List<? extends FileBase> mFileList;

    /**
     * mFileCategory must be set before calling this, since name() is called on it; mFileList is
     * not printed.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String contact = ", ";
        sb.append("mID:");
        sb.append(mID);
        sb.append(contact);
        sb.append("mShowName:");
        sb.append(mShowName);
        sb.append(contact);
        sb.append("bCanDelete:");
        sb.append(bCanDelete);
        sb.append(contact);
        sb.append("bExist:");
        sb.append(bExist);
        sb.append(contact);
        sb.append("mCategoryId:");
        sb.append(mCategoryId);
        sb.append(contact);
        sb.append("mCount:");
        sb.append(mCount);
        sb.append(contact);
        sb.append("mFileCategory:");
        sb.append(mFileCategory.name());
        return sb.toString();
    }
}
