package com.pelnemex.airmorenew.util;

import android.content.Context;

import com.melvovan.odbc.dao.impl.AudioDao;
import com.melvovan.odbc.model.AudioModel;
import com.pelnemex.airmorenew.music.MusicBarHelper;
import com.pelnemex.audioplayer.model.MusicInfo;

/**
 * Looks up a song file in the media store; null when the store does not know the file.
 */
public class MusicInfoLoader {

    public static MusicInfo getMusicInfo(Context context, String path) {
        AudioModel audio = new AudioDao(context, false).queryAudioByPath(path);
        if (audio == null) {
            return null;
        }
        // 6: a single file opened on its own
        return MusicBarHelper.toMusicInfo(audio, 6, path);
    }
}
