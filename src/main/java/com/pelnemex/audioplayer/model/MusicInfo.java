/*
 * Holds one track's fields and lets it cross process boundaries as a Parcelable, for example
 * through the music service's binder. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so adding or reordering a field means changing both together.
 */
package com.pelnemex.audioplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 播放列表中的一首歌
 */
public class MusicInfo implements Parcelable {
    public int id;
    public String title;
    public String artist;
    public long albumId;
    public long duration;
    // 文件路径或网络地址
    public String path;
    // 歌曲所在的列表：歌单名、专辑、文件夹
    public String sourcePath;
    public String thumbPath;
    // 列表的种类（5 = 歌单）
    public int type;
    // 6 = 单独打开的一个文件
    public int fromType;

    public MusicInfo() {
    }

    protected MusicInfo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        albumId = in.readLong();
        duration = in.readLong();
        path = in.readString();
        sourcePath = in.readString();
        thumbPath = in.readString();
        type = in.readInt();
        fromType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeLong(albumId);
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeString(sourcePath);
        dest.writeString(thumbPath);
        dest.writeInt(type);
        dest.writeInt(fromType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild a MusicInfo from a Parcel and to make
     * typed arrays of it.
     */
    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    @Override
    public String toString() {
        // albumId, duration, sourcePath and thumbPath are left out of this text.
        return "id:" + id + ", title:" + title + ", artist:" + artist + ", path:" + path
                + ", type:" + type + ", fromType:" + fromType;
    }
}
