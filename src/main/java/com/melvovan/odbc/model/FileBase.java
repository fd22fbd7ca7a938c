/*
 * Adds file metadata to BaseItem: dates, size, path, preview path, type, selection flag, position,
 * group id and content Uri.
 */
package com.melvovan.odbc.model;

import android.net.Uri;

public class FileBase extends BaseItem {

    public long mAddedDate;

    public boolean select;

    public long mModifiedDate;

    public long mSize;

    public String mPath;

    public String mPreviewPath;

    public String mType;

    public int mPosition;

    public long mGroupID;

    public Uri mContentUri;

}
