/*
 * Removes songs from a named playlist, either at once or after a confirm dialog, and then reports
 * them to a listener on the UI thread.
 */
package com.pelnemex.airmorenew.dialog;

import android.app.Activity;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog2.ConfirmDialog;
import com.pelnemex.airmorenew.update.MusicCollectionManager;
import com.melvovan.odbc.model.AudioModel;

import java.util.List;

public class SongDeleteDialog {
    private Activity activity;
    private ConfirmDialog deleteDialog;
    private SongDeleteListener listener;
    private List<AudioModel> songs;
    private String playlistName;

    public SongDeleteDialog(Activity activity) {
        this.activity = activity;
        initDialog();
    }

    private void notifyListener(final List<AudioModel> songs) {
        if (isActivityGone()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSongsDeleted(songs);
                }
            }
        });
    }

    private void initDialog() {
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setTitle(R.string.songMenu_song_delete);

        deleteDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityGone()) {
                    return;
                }

                deleteDialog.dismiss();
                removeSongsFromPlaylist(playlistName, songs);
                notifyListener(songs);
            }
        });
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    /**
     * 从播放列表中删除歌曲
     */
    public static void removeSongsFromPlaylist(String playlistName, List<AudioModel> songs) {
        if (null == songs || songs.size() <= 0) return;

        List<String> ids = MusicCollectionManager.getAudioIds(songs);
        MusicCollectionManager.getInstance().removeSongs(playlistName, ids);
    }

    /**
     * 删除歌曲
     */
    public static void removeSongs(List<String> ids) {
        if (null == ids || ids.size() <= 0) return;

        MusicCollectionManager.getInstance().removeSongsFromAll(ids);
    }

    /**
     * The playlist and songs are stored for the confirm click; a second call before confirming
     * replaces both. The listener is still called with null or empty input, since only removal is
     * guarded.
     */
    public void deleteSongsWithConfirm(String playlist, List<AudioModel> models, boolean needConfirm) {
        this.playlistName = playlist;
        this.songs = models;

        if (needConfirm) {
            deleteDialog.show();
        } else {
            removeSongsFromPlaylist(playlist, models);
            notifyListener(models);
        }
    }

    public void setListener(SongDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * 歌曲删除监听器接口
     */
    public interface SongDeleteListener {
        void onSongsDeleted(List<AudioModel> audios);
    }
}
