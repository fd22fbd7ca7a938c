/*
 * Runs the music player inside a service. Bound clients drive it through the IMusicService binder,
 * and four broadcast actions let notification buttons do prev, next, play/pause and clear the
 * list. onCreate builds the MusicPlayer and registers the receiver, and onDestroy undoes both.
 * Every binder call and receiver action goes to whichever MusicPlayer the player field holds at
 * that moment, and exit() swaps that field for a new one.
 */
package com.pelnemex.audioplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import audio.player.core.aidl.IMusicService;

import com.pelnemex.audioplayer.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放服务：MusicServiceClient 绑定它，由 MusicPlayer 播放；也接收通知栏按钮的广播
 */
public class MediaService extends Service {
    /**
     * The receiver reacts only to these four action strings, and any sender must use the same
     * values.
     */
    private static final String ACTION_PRE = "com.pelnemex.music.pre.broadcast";
    private static final String ACTION_NEXT = "com.pelnemex.music.next.broadcast";
    private static final String ACTION_PAUSE = "com.pelnemex.music.pause.broadcast";
    private static final String ACTION_EXIT = "com.pelnemex.music.exit.broadcast";

    private MusicPlayer player;

    /**
     * Actions other than the four are ignored. The player field is read when each broadcast
     * arrives, so after exit() the receiver works on the new player.
     */
    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_PRE.equals(action)) {
                player.playPrev();
            } else if (ACTION_NEXT.equals(action)) {
                player.next();
            } else if (ACTION_PAUSE.equals(action)) {
                // One button toggles play and pause: state 2 goes to pause(), and every other
                // state goes to replay().
                if (player.getPlayState() == 2) {
                    player.pause();
                } else {
                    player.replay();
                }
            } else if (ACTION_EXIT.equals(action)) {
                // 清空列表：播放器广播状态 -1，通知栏回到进入应用的通知
                player.setMusicList(new ArrayList<MusicInfo>());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The player is created before the receiver is registered, because onReceive dereferences
        // player as soon as a broadcast can arrive.
        player = new MusicPlayer(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PRE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_EXIT);
        // From API 33 a runtime receiver must say whether it is exported. RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // All bound clients share this single stub.
        return binder;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the player is released, so no broadcast reaches a
        // released player.
        unregisterReceiver(controlReceiver);
        player.release();
        super.onDestroy();
    }

    /**
     * Each method forwards to the current player. Calls from another process arrive on binder
     * threads, not on the main thread.
     */
    private final IMusicService.Stub binder = new IMusicService.Stub() {
        @Override
        public boolean playById(int id) {
            return player.playById(id);
        }

        @Override
        public boolean playIndex(int index) {
            // This reports true whatever the player does with the index, unlike playById, which
            // passes on the player's own result.
            player.playIndex(index);
            return true;
        }

        @Override
        public boolean replay() {
            return player.replay();
        }

        @Override
        public boolean pause() {
            return player.pause();
        }

        @Override
        public boolean prev() {
            return player.prev();
        }

        @Override
        public boolean next() {
            return player.next();
        }

        @Override
        public void playModeNext() {
            player.playModeNext();
        }

        @Override
        public boolean setSeekToPercent(int percent) {
            return player.setSeekToPercent(percent);
        }

        @Override
        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return player.getDuration();
        }

        @Override
        public int getPlayState() {
            return player.getPlayState();
        }

        @Override
        public int getBufferPercent() {
            return player.getBufferPercent();
        }

        @Override
        public int getPlayMode() {
            return player.getPlayMode();
        }

        @Override
        public void setPlayMode(int mode) {
            player.setPlayMode(mode);
        }

        @Override
        public void setStartRightNow(boolean startRightNow) {
            player.setStartRightNow(startRightNow);
        }

        @Override
        public void setMusicList(List<MusicInfo> list) {
            player.setMusicList(list);
        }

        @Override
        public void getMusicList(List<MusicInfo> list) {
            // The list is returned by appending to the one passed in, which is not cleared first.
            list.addAll(player.getMusicList());
        }

        @Override
        public int getMusicCount() {
            return player.getMusicList().size();
        }

        @Override
        public int getCurrentIndex() {
            return player.getCurrentIndex();
        }

        @Override
        public MusicInfo getCurrentMusic() {
            return player.getCurrentMusic();
        }

        @Override
        public void release() {
            player.release();
        }

        @Override
        public void exit() {
            // exit2() frees the MediaPlayer for good: the next list plays on a new player
            player.exit2();
            // Replacing the field means the receiver and every later binder call use this new
            // player.
            player = new MusicPlayer(MediaService.this);
        }
    };
}
