/*
 * Describes a folder as a BaseItem with its id, path, item count and total size.
 */
package com.melvovan.odbc.model;

public class FolderModel extends BaseItem {
    public String mFolderId; // 目录ID
    public String mPath; // 目录路径
    public int mCount; // 个数

    public long mSize;

    /**
     * Prints the inherited fields, then folder id, path and count in one comma-separated line;
     * mSize and mTag are not included.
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
        sb.append("mFolderId:");
        sb.append(mFolderId);
        sb.append(contact);
        sb.append("mPath:");
        sb.append(mPath);
        sb.append(contact);
        sb.append("mCount:");
        sb.append(mCount);
        return sb.toString();
    }
}
