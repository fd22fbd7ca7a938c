/*
 * Plays a list of MusicInfo entries by index through one Android MediaPlayer: playIndex resets the
 * player, sets the entry's path and prepares asynchronously, and the prepared callback starts
 * playback. Each state change goes into playState and out through sendBroadCast as a local
 * broadcast with the state, index, list size and current entry; that broadcast also sets
 * currentMusic and currentMusicId. Two timers watch for stalls, one on buffering after a source is
 * set and one on the playback position after start, and either reports an error when its count
 * runs out. Focus is requested on start and given up on pause, and focus changes pause, duck or
 * resume playback. On completion, playMode picks what plays next.
 */
package com.pelnemex.audioplayer.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import audio.player.core.util.MusicListUtils;

import com.pelnemex.audioplayer.model.MusicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the player's completion listener and as the focus listener in every focus
 * request, so onCompletion and onAudioFocusChange are called back on this object.
 */
public class MusicPlayer implements MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    private String TAG = "MusicControl";

    private List<MusicInfo> musicList = new ArrayList<>();
    //当前播放的索引
    private int currentIndex;
    /**
     * Set only in sendBroadCast from the entry at currentIndex, with -1 meaning none; playById
     * compares it to decide between toggling the loaded track and loading a new one.
     */
    private int currentMusicId;
    //当前播放的音频信息
    private MusicInfo currentMusic;

    // Playback State
    private static final int PLAY_STATE_ON_ERROR = 0;
    /**
     * INIT marks a source being prepared or a released player, and NONE marks an empty list; next
     * and prev refuse both, and getDuration and setSeekToPercent also refuse ERROR and COMPLETION.
     */
    private static final int PLAY_STATE_NONE = -1;
    private static final int PLAY_STATE_LIST_LOAD_OK = 1;
    private static final int PLAY_STATE_STARTED = 2;
    private static final int PLAY_STATE_PAUSED = 3;
    private static final int PLAY_STATE_ON_COMPLETION = 4;
    private static final int PLAY_STATE_INIT = -2;

    /**
     * Local focus levels, separate from the AudioManager constants; onAudioFocusChange maps the
     * system values onto these three.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    private int audioFocus = AUDIO_NO_FOCUS_NO_DUCK;

    private final AudioManager audioManager;
    LocalBroadcastManager broadcastSender;

    private int playState;//播放状态-
    /**
     * Read in onPrepared: when false, the player is still started and then paused at once, so it
     * ends prepared and paused.
     */
    private boolean startRightNow = true;
    private MediaPlayer mediaPlayer;
    private Timer bufferTimer, positionTimer;
    /**
     * Each tick adds to these counters, and an error is reported once they pass maxWaitCount. The
     * timers first run after 500 ms and then every 1000 ms, so the buffer check fails on its 14th
     * zero reading (about 13.5 s) and the position check on its 13th (about 12.5 s).
     */
    private int positionStuckCount, bufferWaitCount;
    private int maxWaitCount = 13;
    /**
     * Written by the buffering listener and set back to 0 by playIndex, so the buffer timer only
     * sees progress for the current source.
     */
    private int bufferPercent;
    // 最近一次读取到的总时长
    private int duration = 0;

    //音频播放模式
    private int playMode;

    private Random random;

    /**
     * @param context    初始化音频生产者
     */
    public MusicPlayer(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        broadcastSender = LocalBroadcastManager.getInstance(context);
        // The player and its listeners are created before the fields below are set; nothing plays
        // until playIndex is called.
        initMediaPlayer();
        playMode = 0;
        playState = PLAY_STATE_NONE;

        // -1 means nothing selected yet; sendBroadCast turns an out-of-range index such as this
        // into 0 before it is sent.
        currentIndex = -1;
        currentMusicId = -1;
        random = new Random();
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * The remainder has magnitude below count, so abs keeps the result in 0..count-1; for example
     * nextInt -7 with count 5 gives -2, then 2. The current index can be chosen again. An empty
     * list gives -1.
     */
    private int randomIndex() {
        int count = musicList.size();
        if (count == 0) {
            return -1;
        }
        return Math.abs(random.nextInt() % count);
    }

    /**
     * Abandons only while focused, and keeps the focused state if the abandon is not granted.
     */
    private void giveUpAudioFocus() {
        Log.d(TAG, "giveUpAudioFocus");
        if (audioFocus == AUDIO_FOCUSED && audioManager.abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            audioFocus = AUDIO_NO_FOCUS_NO_DUCK;
    }

    /**
     * Builds a new idle player and attaches all listeners. It is called from the constructor and
     * again from releaseMediaPlayer, so every replacement player gets the same callbacks.
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setAuxEffectSendLevel(1.0f);
//此时，播放器将会首先进入到Idle（空闲）状态
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.d(TAG, "percent" + percent);
                bufferPercent = percent;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onInfo what:" + what + "extra:" + extra);
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                Log.d(TAG, "onPrepared! StartRightNow:" + startRightNow);
                // Two broadcasts go out: LIST_LOAD_OK and then STARTED. Preparation is finished,
                // so the buffer timer stops here and the position timer starts after start().
                playState = PLAY_STATE_LIST_LOAD_OK;
                sendBroadCast();
                cancelBufferTimer();
                mediaPlayer.start();
                requestAudioFocus();
                playState = PLAY_STATE_STARTED;
                sendBroadCast();
                startPositionTimer();

                // pause() accepts only STARTED, which was set just above, so the pause takes
                // effect.
                if (!startRightNow) {
                    pause();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer also call onCompletion; notifyError has set
                // ON_ERROR by then, and onCompletion returns early.
                Log.e(TAG, "onError! what: " + what + ", extra: " + extra);
                cancelBufferTimer();
                notifyError();
                return false;
            }
        });
    }

    /**
     * Returns false instead of throwing when the player is in a state where isPlaying is not
     * allowed.
     */
    private boolean isMediaPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ends with a new player in every case, including when mediaPlayer was null.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (isMediaPlaying()) {
                stopPlayback();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        initMediaPlayer();
    }

    private void cancelBufferTimer() {
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
    }

    private void cancelPositionTimer() {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer = null;
        }
    }

    private void startBufferTimer() {
        // The count is reset even when a timer is already running. The task runs on the Timer's
        // own thread, so notifyError can be called from there.
        bufferWaitCount = 0;
        if (bufferTimer == null) {
            bufferTimer = new Timer();
            bufferTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    if (bufferPercent == 0) {
                        bufferWaitCount++;

                        if (bufferWaitCount > maxWaitCount) {
                            cancelBufferTimer();
                            notifyError();
                        }
                    } else {
                        cancelBufferTimer();
                    }
                }
            }, 500, 1000);
        }
    }

    private void startPositionTimer() {
        positionStuckCount = 0;
        if (positionTimer == null) {
            positionTimer = new Timer();
            positionTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // -1 means not playing. It neither counts toward the limit nor cancels the
                    // timer, so a paused player keeps the timer running without getting closer to
                    // an error.
                    int position = -1;
                    if (isMediaPlaying()) {
                        position = mediaPlayer.getCurrentPosition();
                    }
                    Log.d(TAG, "position:" + position);

                    if (position == 0) {
                        positionStuckCount++;
                    } else if (position > 0) {
                        cancelPositionTimer();
                    }

                    if (positionStuckCount >= maxWaitCount) {
                        cancelPositionTimer();
                        notifyError();
                    }
                }
            }, 500, 1000);
        }
    }

    /**
     * For example 150 becomes 100 and -5 becomes 0.
     */
    private int clampPercent(int percent) {
        return percent < 0 ? 0 : (percent > 100 ? 100 : percent);
    }

    /**
     * Wraps only one step past either end: -1 becomes the last index and size becomes 0. On an
     * empty list -1 stays -1.
     */
    private int wrapIndex(int index) {
        if (index < 0) {
            index = musicList.size() - 1;
        }
        if (index >= musicList.size()) {
            index = 0;
        }

        return index;
    }

    private void stopPlayback() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for full focus on the music stream and skips the request if focus is already held. A
     * denied request leaves audioFocus unchanged, and the callers start playback anyway.
     */
    private void requestAudioFocus() {
        Log.d(TAG, "tryToGetAudioFocus");
        if (audioFocus != AUDIO_FOCUSED) {
            int result = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocus = AUDIO_FOCUSED;
            }
        }
    }

    public void playIndex(int index) {
        // Timers from the previous source are stopped first, so they cannot report an error
        // against the new one.
        cancelBufferTimer();
        cancelPositionTimer();
        bufferPercent = 0;
        currentIndex = index;
        try {
            // An index outside the list throws here. The catch below then sets ON_ERROR, and
            // sendBroadCast resets the out-of-range currentIndex to 0.
            String filePath = musicList.get(index).path;

            mediaPlayer.reset();//重置为初始状态
            // INIT during preparation makes next, prev and playById treat the player as loading
            // until onPrepared runs.
            playState = PLAY_STATE_INIT;
            Log.d(TAG, "prepare reset play?:" + isMediaPlaying());

            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();//准备开始（异步的）
            startBufferTimer();
        } catch (Exception e) {
            Log.e(TAG, "prepare exception:" + e.getLocalizedMessage());
            playState = PLAY_STATE_ON_ERROR;
            sendBroadCast();
        }
    }

    /**
     * Maps the focus level to an action: no focus pauses a started track, can-duck lowers the
     * volume to 0.2, and focus restores full volume and calls replay, which resumes from PAUSED
     * whether that pause came from focus loss or from pause().
     */
    private void configMediaPlayerState() {

        Log.d(TAG, "configMediaPlayerState. mAudioFocus=" + audioFocus);
        if (audioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            if (playState == PLAY_STATE_STARTED) {
                pause();
            }
        } else {
            if (audioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (mediaPlayer != null)
                    mediaPlayer.setVolume(0.2f, 0.2f);
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1f, 1f);
                }

                replay();
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the list object the player uses itself, so changes made through it change what
     * playIndex reads.
     */
    public List<MusicInfo> getMusicList() {
        return musicList;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getPlayState() {
        return playState;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    /**
     * 播放下一曲
     */
    public boolean next() {
        // Refused while NONE or INIT. Otherwise it advances and wraps; with 3 entries, index 2
        // goes to 3 and then to 0.
        Log.d(TAG, "next");
        if ((playState == PLAY_STATE_NONE)
                || (playState == PLAY_STATE_INIT)) {
            return false;
        }
        currentIndex++;
        currentIndex = wrapIndex(currentIndex);
        int nextIndex = currentIndex;
        playIndex(nextIndex);
        return true;
    }

    /**
     * 暂停播放
     */
    public boolean pause() {
        // Acts only from STARTED. It also gives up focus, so a later focus gain goes through
        // configMediaPlayerState and replay.
        Log.d(TAG, "pause");
        if (playState != PLAY_STATE_STARTED) {
            return false;
        }
        if (isMediaPlaying()) {
            mediaPlayer.pause();
        }
        giveUpAudioFocus();
        playState = PLAY_STATE_PAUSED;
        sendBroadCast();
        return true;
    }

    public boolean playById(int id) {
        // If the id matches the last broadcast entry and the player is neither in error nor
        // preparing, the call toggles between start and pause. Otherwise it prepares the found
        // index from scratch. The method returns true in every case.
        int index = MusicListUtils.findPositionById(musicList, id);
        Log.e(TAG, "playById: " + id
                + ", position: " + index);
        currentIndex = index;
        if (currentMusicId == id && playState != PLAY_STATE_ON_ERROR
                && playState != PLAY_STATE_INIT) {
            if (!isMediaPlaying()) {
                requestAudioFocus();
                mediaPlayer.start();
                playState = PLAY_STATE_STARTED;
                sendBroadCast();
            } else {
                pause();
            }
        } else {
            playIndex(index);
        }
        return true;
    }

    public void playModeNext() {
        Log.d(TAG, "playModelNext");
        // 按播放模式决定播放完后的动作
        switch (playMode) {
            case 0:
                next();
                break;
            case 2:
                int nextIndex = randomIndex();
                if (nextIndex != -1) {
                    currentIndex = nextIndex;
                } else {
                    // An empty list gives randomIndex -1, so 0 is tried. playIndex then fails on
                    // get() and the state becomes ON_ERROR.
                    currentIndex = 0;
                }
                Log.d(TAG, "mCurPlayIndex:" + currentIndex);
                playIndex(currentIndex);
                break;
            case 1:
                if (currentIndex != musicList.size() - 1) {
                    next();
                } else {
                    playIndex(currentIndex);
                }
                break;
            case 4:
                pause();
                setSeekToPercent(0);
                break;
            case 3:
                pause();
                setSeekToPercent(0);
                replay();
                break;
        }
    }

    public void playPrev() {
        // In mode 2 the previous track is a random pick, like the next track in playModeNext.
        // Every other mode steps back in list order.
        Log.d(TAG, "playPerv");
        if (playMode == 2) {
            int nextIndex = randomIndex();
            if (nextIndex != -1) {
                currentIndex = nextIndex;
            } else {
                currentIndex = 0;
            }
            playIndex(currentIndex);
        } else {
            prev();
        }
    }

    public int getCurrentPosition() {
        try {
            // Returns 0 outside STARTED and PAUSED, for example while a source is still preparing.
            if ((playState == PLAY_STATE_STARTED) || (playState == PLAY_STATE_PAUSED)) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 播放上一曲
     */
    public boolean prev() {
        // Same guards as next. Index 0 steps to -1 and wraps to the last entry.
        Log.d(TAG, "prev");
        if ((playState == PLAY_STATE_NONE)
                || (playState == PLAY_STATE_INIT)) {
            return false;
        }
        currentIndex--;
        currentIndex = wrapIndex(currentIndex);
        int prevIndex = currentIndex;
        playIndex(prevIndex);
        return true;
    }

    public void setMusicList(List<MusicInfo> ls) {
        // The entries are copied into the existing list. A non-empty list leaves currentIndex and
        // the state untouched, so the index may now point at a different entry.
        musicList.clear();

        musicList.addAll(ls);
        if (musicList.size() == 0) {
            // An empty list stops the player, replaces it with a new one, gives up focus and
            // broadcasts NONE. That broadcast sends index 0 and music_num 0 with no entry bundle.
            playState = PLAY_STATE_NONE;
            currentIndex = -1;
            currentMusic = null;
            currentMusicId = -1;
            if (isMediaPlaying()) {
                mediaPlayer.pause();
            }
            stopPlayback();
            releaseMediaPlayer();
            giveUpAudioFocus();
            sendBroadCast();
        }
    }

    public void release() {
        cancelBufferTimer();
        cancelPositionTimer();
        Log.e(TAG, "release()");
        // Unlike releaseMediaPlayer, no replacement player is created. The state becomes INIT, so
        // next, prev and seeking are refused afterwards.
        if (mediaPlayer != null) {
            if (playState != PLAY_STATE_NONE) {
                if (isMediaPlaying()) {
                    stopPlayback();
                    Log.e(TAG, "release() 2");
                }
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playState = PLAY_STATE_INIT;
    }

    public boolean replay() {
        Log.e(TAG, "replay");
        // Resumes only from LIST_LOAD_OK or PAUSED. It starts playback before requesting focus, in
        // the same order as onPrepared.
        if (playState == PLAY_STATE_LIST_LOAD_OK
                || playState == PLAY_STATE_PAUSED) {
            mediaPlayer.start();
            requestAudioFocus();
            playState = PLAY_STATE_STARTED;
            sendBroadCast();
            return true;
        }

        return false;
    }

    public boolean setSeekToPercent(int percent) {
        if (playState == PLAY_STATE_ON_COMPLETION
                || playState == PLAY_STATE_ON_ERROR
                || playState == PLAY_STATE_NONE
                || playState == PLAY_STATE_INIT) {
            return false;
        }

        // For example 25 percent of a 200000 ms duration seeks to 50000 ms.
        percent = clampPercent(percent);
        int position = percent * getDuration() / 100;
        mediaPlayer.seekTo(position);
        return true;
    }

    public void sendBroadCast() {
        Log.d(TAG, "sendBroadCast");
        // Any index outside the list is sent as 0.
        if (currentIndex >= musicList.size() || currentIndex < 0) {
            currentIndex = 0;
        }

        Intent intent = new Intent("com.pelnemex.music.broadcast");
        intent.putExtra("PLAY_STATE_NAME", playState);
        intent.putExtra("PLAY_MUSIC_INDEX", currentIndex);
        intent.putExtra("music_num", musicList.size());

        // The entry bundle goes out only when the state is not NONE and the list has entries.
        // Building it also updates currentMusic and currentMusicId, which playById depends on.
        if ((playState != PLAY_STATE_NONE) && (musicList.size() > 0)) {
            Bundle bundle = new Bundle();
            currentMusic = musicList.get(currentIndex);
            currentMusicId = currentMusic.id;

            bundle.putParcelable("music", currentMusic);
            intent.putExtra("music", bundle);
        }
        broadcastSender.sendBroadcast(intent);
    }

    public void setCurrentIndex(int currentIndex) {
        // No range check is done here; sendBroadCast clamps the index when it next runs.
        this.currentIndex = currentIndex;
    }

    public void setPlayMode(int playmode) {
        // Values outside 0..4 are ignored and the current mode is kept.
        switch (playmode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                this.playMode = playmode;
                break;
        }
    }

    public void setStartRightNow(boolean startRightNow) {
        // Read when the next preparation completes in onPrepared.
        this.startRightNow = startRightNow;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange. focusChange=" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                audioFocus = AUDIO_FOCUSED;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost audio focus; only a transient can-duck loss allows lowering the volume
                audioFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ?
                        AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;
                break;
            default:
                Log.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: " + focusChange);
                break;
        }
        // Also runs for unsupported values, applying the unchanged focus level again.
        configMediaPlayerState();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion");
        // Skipped after an error, because onError returning false leads to this callback as well.
        if (playState == PLAY_STATE_ON_ERROR) {
            return;
        }
        playModeNext();
        // playModeNext may already have moved the state, for example to INIT for a new source or
        // to PAUSED. COMPLETION is broadcast only briefly, carrying the new index, and then the
        // moved state is restored.
        int nextState = playState;
        playState = PLAY_STATE_ON_COMPLETION;
        sendBroadCast();
        playState = nextState;
    }

    private void notifyError() {
        Log.d(TAG, "doErrorNotify");

        if (isMediaPlaying()) {
            stopPlayback();
        }
        try {
            // Reset returns the player to idle so a later playIndex can set a new source. ON_ERROR
            // makes playById reload even when the id is the same.
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playState = PLAY_STATE_ON_ERROR;
        sendBroadCast();
    }

    public void onItemRemoved(int position) {
        // Only the index is adjusted here; the list is not changed. With current 3, removing 1
        // gives 2. Removing 3 leaves 3, which then points at the following entry.
        if (position + 1 <= currentIndex) {
            currentIndex--;
        }
        if (currentIndex < 0) {
            currentIndex = 0;
        }
    }

    /**
     * pause——
     * getCurrentPosition播放的当前位置，单位
     * 为毫秒。getDuration，得到播放音频的总
     * 长度，单位为毫秒。由于底层解码需要一
     * 定的时间，所以，应该等 prepare函数真
     * 正成功后，才调用getDuration()方法。
     * 当前的播放状态必须是已经 start()或者
     * 已经 pause（）的状态。若当前的播放
     * 状态为reset（），调用该函数，会出现
     * -38,0 Error 。
     */
    public int getDuration() {
        // Returns 0 in these states. Otherwise it queries the player, and on IllegalStateException
        // returns the last value read.
        if ((playState == PLAY_STATE_ON_ERROR)
                || (playState == PLAY_STATE_NONE)
                || (playState == PLAY_STATE_INIT)
                || (playState == PLAY_STATE_ON_COMPLETION)) {
            return 0;
        }
        try {
            duration = mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public void exit2() {
        Log.e(TAG, "exit()");
        // If there is a player, stop and free it
        playState = PLAY_STATE_INIT;
        if (mediaPlayer != null) {
            stopPlayback();
            mediaPlayer.release();
        }

        currentIndex = -1;
        giveUpAudioFocus();
        musicList.clear();
    }

    public MusicInfo getCurrentMusic() {
        // The entry from the last broadcast that included one; null before the first such
        // broadcast and after an empty list is set.
        return currentMusic;
    }

    public int getCurrentMusicId() {
        return currentMusicId;
    }
}
