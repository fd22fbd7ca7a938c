/*
 * Extends a folder record with a cover path and the folder's images, and copy fills the inherited
 * fields from another folder record.
 */
package com.pelnemex.airmorenew.ui.model;

import com.melvovan.odbc.model.FolderModel;
import com.melvovan.odbc.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：目录信息、封面图片路径和其中的图片
 */
public class ImageFolderModel extends FolderModel {
    public String mCoverPath;
    public List<ImageModel> mImageList = new ArrayList<>();

    /**
     * Copies only the inherited folder fields; mCoverPath and mImageList keep their current
     * values.
     */
    public void copy(FolderModel folder) {
        mID = folder.mID;
        mShowName = folder.mShowName;
        mTag = folder.mTag;
        bCanDelete = folder.bCanDelete;
        bExist = folder.bExist;
        mFolderId = folder.mFolderId;
        mPath = folder.mPath;
        mCount = folder.mCount;
        mSize = folder.mSize;
    }
}
