/*
 * Describes one image file as a FileBase with width and height, printed as a single
 * comma-separated line.
 */
package com.melvovan.odbc.model;

public class ImageModel extends FileBase {

    public long mWidth;
    public long mHeight;

    /**
     * Prints id, name, the delete and existence flags, path, size, modified and added dates, then
     * width and height; fields such as mType, mContentUri and mPreviewPath are left out.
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
        sb.append("mPath:");
        sb.append(mPath);
        sb.append(contact);
        sb.append("mSize:");
        sb.append(mSize);
        sb.append(contact);
        sb.append("mModifiedDate:");
        sb.append(mModifiedDate);
        sb.append(contact);
        sb.append("mAddedDate:");
        sb.append(mAddedDate);
        sb.append(contact);
        sb.append("mWidth:");
        sb.append(mWidth);
        sb.append(contact);
        sb.append("mHeight:");
        sb.append(mHeight);
        return sb.toString();
    }
}
