/*
 * Builds a FileBase snapshot of a java.io.File, adding its extension and a directory flag, and
 * prints it as one comma-separated line.
 */
package com.melvovan.odbc.model;

import java.io.File;

public class FileModel extends FileBase {

    public String mExt;
    public boolean bDirectory;

    /**
     * Returns null for null input; each attribute is read from the File once, so later changes on
     * disk are not reflected in the model.
     */
    public static FileModel fileToModel(File f) {
        if (null == f) {
            return null;
        }
        FileModel model = new FileModel();
        // An empty mID makes BaseItem equality and hashing fall back to object identity for these
        // models.
        model.mID = "";
        model.mShowName = f.getName();
        model.bCanDelete = f.canWrite();
        model.bExist = f.exists();
        model.mPath = f.getAbsolutePath();
        model.mSize = f.length();
        // File.lastModified is in milliseconds; dividing by 1000 stores seconds, so 1700000000123
        // becomes 1700000000.
        model.mModifiedDate = f.lastModified() / 1000;
        model.mAddedDate = 0;
        model.bDirectory = f.isDirectory();
        // Takes the text after the last dot: "a.tar.gz" gives "gz", "notes." gives an empty
        // string, and a name without a dot leaves mExt null.
        if (model.mShowName.contains(".")) {
            model.mExt = model.mShowName.substring(model.mShowName.lastIndexOf(".") + 1);
        }
        return model;
    }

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
        sb.append("mExt:");
        sb.append(mExt);
        return sb.toString();
    }
}
