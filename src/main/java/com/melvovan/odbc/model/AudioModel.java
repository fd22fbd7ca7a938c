/*
 * Describes one audio file, extending FileBase with album and artist data, an audio type and a
 * duration, and renders it as a single comma-separated line.
 */
package com.melvovan.odbc.model;

public class AudioModel extends FileBase {
    public long mAlbumId; // 专辑id
    public String mAlbumName; // 专辑名称
    public long mArtistId; // 艺人id
    public String mArtistName; // 艺人名称
    public int mAudioType;

    public long mDuration;

    /**
     * Prints the BaseItem and FileBase fields in this order: id, name, delete flag, existence,
     * path, size, modified date and added date, then duration and the album, artist and type
     * fields; select, mPreviewPath, mType, mPosition, mGroupID, mContentUri and mTag are not
     * printed.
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
        sb.append("mDuration:");
        sb.append(mDuration);
        sb.append(contact);
        sb.append("mAlbumId:");
        sb.append(mAlbumId);
        sb.append(contact);
        sb.append("mAlbumName:");
        sb.append(mAlbumName);
        sb.append(contact);
        sb.append("mArtistId:");
        sb.append(mArtistId);
        sb.append(contact);
        sb.append("mArtistName:");
        sb.append(mArtistName);
        sb.append(contact);
        sb.append("mAudioType:");
        sb.append(mAudioType);
        return sb.toString();
    }
}
