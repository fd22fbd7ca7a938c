/*
 * Describes an album as a BaseItem, adding album and artist ids and names plus a count; toString
 * lists the inherited fields and its own fields in one comma-separated line.
 */
package com.melvovan.odbc.model;

public class AudioAlbumModel extends BaseItem {
    public long mAlbumId; // 专辑id
    public String mAlbumName; // 专辑名称
    public long mArtistId; // 艺人id
    public String mArtistName; // 艺人名称
    public int mCount; // 数量

    /**
     * Leaves out mTag; a null name field prints as the text null rather than failing, because
     * StringBuilder appends null that way.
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
        sb.append("mCount:");
        sb.append(mCount);
        return sb.toString();
    }
}
