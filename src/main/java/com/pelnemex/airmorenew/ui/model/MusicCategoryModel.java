/*
 * Groups the songs of one category. add keeps mCount equal to the list size and takes album and
 * artist from the first song.
 */
package com.pelnemex.airmorenew.ui.model;

import com.melvovan.odbc.model.AudioAlbumModel;
import com.melvovan.odbc.model.AudioModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐分类（歌手、专辑、歌单）：其中的歌曲；歌手和专辑信息取自第一首歌；mCoverPath 是封面图片（网络或本地路径）
 */
public class MusicCategoryModel extends AudioAlbumModel {
    public List<AudioModel> mAudioList = new ArrayList<>();
    public String mCoverPath;

    /**
     * Only the first song sets album and artist: adding a song from album X and then one from
     * album Y leaves album X.
     */
    public void add(AudioModel audio) {
        if (mAudioList.isEmpty()) {
            mAlbumId = audio.mAlbumId;
            mAlbumName = audio.mAlbumName;
            mArtistId = audio.mArtistId;
            mArtistName = audio.mArtistName;
        }
        mAudioList.add(audio);
        mCount = mAudioList.size();
    }

    /**
     * Adds in list order, so on an empty model the first element decides album and artist.
     */
    public void addAll(List<AudioModel> list) {
        for (AudioModel audio : list) {
            add(audio);
        }
    }
}
