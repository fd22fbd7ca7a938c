/*
 * Mini music player bar that binds the album art, circular progress, title, singer and three
 * buttons inside rl_all_music_control, and keeps them in step with the shared MusicServiceClient.
 * Updates come from three sources: local broadcasts on the music action carry a play state and a
 * parcelled MusicInfo, a ProgressTimer feeding progressHandler drives progress refreshes, and
 * EventBus FlagHolder events reset the bar. Taps either change the play mode on the spot or hand
 * playback work to the PlayMusicThreadPool executor. The constructor registers the receiver and
 * the EventBus subscription, so destroy must be called to undo them.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.model.FlagHolder;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.airmorenew.file.ThumbnailManager;
import com.pelnemex.airmorenew.listener.PlaylistCallback;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader;
import com.pelnemex.airmorenew.ui.widget.CircleProgressView;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.pelnemex.common.thread.TaskExecutor;
import base.core.player.util.ProgressTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicControlBarHolder {

    /**
     * Notified with the raw play state from broadcasts for states -1, 1, 2 and 3; states 0 and 4
     * are not forwarded.
     */
    public interface MusicStateListener {
        void onStateChanged(int state);
    }

    public RelativeLayout musicBar;
    public ImageView albumArt;
    public CircleProgressView progressView;
    public TextView musicNameText;
    public TextView singerText;
    public ImageView playModeButton;
    public ImageView playButton;
    public ImageView nextButton;

    private Context context;
    /**
     * Last MusicInfo shown, or null after a reset; only showMusicInfo writes it.
     */
    public MusicInfo currentMusic;
    private ProgressTimer progressTimer;
    private LocalBroadcastManager broadcastManager;
    private MusicStateListener stateListener;
    private PlaylistCallback controlCallback;

    /**
     * initViews must come first because it sets context, which registerReceivers needs for
     * LocalBroadcastManager. The click listener fields are already assigned here, since field
     * initializers run before the constructor body.
     */
    public MusicControlBarHolder(View parentView) {
        initViews(parentView);
        init();
        registerReceivers();
    }

    private void initViews(View root) {
        context = root.getContext();
        musicBar = (RelativeLayout) ButterKnife.findById(root, R.id.rl_all_music_control);
        albumArt = (ImageView) ButterKnife.findById(musicBar, R.id.iv_icon);
        progressView = (CircleProgressView) ButterKnife.findById(musicBar, R.id.cpv_music);
        musicNameText = (TextView) ButterKnife.findById(musicBar, R.id.tv_music_name);
        singerText = (TextView) ButterKnife.findById(musicBar, R.id.tv_singer);
        playModeButton = (ImageView) ButterKnife.findById(musicBar, R.id.ic_change_model);
        playButton = (ImageView) ButterKnife.findById(musicBar, R.id.ic_play);
        nextButton = (ImageView) ButterKnife.findById(musicBar, R.id.ic_next);

        musicBar.setOnClickListener(barClickListener);
        playButton.setOnClickListener(playClickListener);
        nextButton.setOnClickListener(nextClickListener);
        playModeButton.setOnClickListener(modeClickListener);

        progressView.setProgress(0);
        progressView.setMaxProgress(100);
        progressView.setBgColor(Color.rgb(229, 229, 229));
        progressView.setProgressColor(Color.rgb(255, 131, 0));

        // The icon starts from the service's current mode, so the bar matches a mode set
        // elsewhere.
        updatePlayModeIcon(MusicServiceClient.getInstance().getPlayMode());
    }

    /**
     * 显示音乐信息
     * @param music 音乐信息，null表示恢复初始状态
     */
    private void showMusicInfo(MusicInfo music) {
        currentMusic = music;
        // Made visible on every call because showIdleState hides it; the null branch hides it
        // again at its end.
        singerText.setVisibility(View.VISIBLE);
        if (music == null) {
            albumArt.setImageResource(R.mipmap.music_df);
            musicNameText.setText("");
            singerText.setText("");
            setPlaying(false);
            progressView.setProgress(0);
            showIdleState();
        } else {
            // The default art is set first and then replaced by the loader once the thumbnail for
            // music.path is ready, so an earlier track's art does not linger.
            albumArt.setImageResource(R.mipmap.music_df);
            musicNameText.setText(music.title);
            if (TextUtils.isEmpty(music.artist)) {
                singerText.setText(R.string.music_singer);
            } else {
                singerText.setText(music.artist);
            }
            // Button state comes from the service, not from the broadcast. With no current track
            // it shows not-playing; otherwise any play state other than 3 shows playing.
            if (MusicServiceClient.getInstance().getCurrentMusic() == null) {
                setPlaying(false);
            } else {
                setPlaying(MusicServiceClient.getInstance().getPlayState() != 3);
            }
            updatePlayModeIcon(MusicServiceClient.getInstance().getPlayMode());
            String thumbPath = music.path;
            SimpleImageLoader.getInstance().displayImage(thumbPath, albumArt, ThumbnailManager.getInstance().getThumbnailOptions());
        }
    }

    private void registerReceivers() {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // The timer is created before the receiver is registered, so the receiver's cases can call
        // it without a null check. If the service already reports state 2, progress starts ticking
        // without waiting for a broadcast.
        progressTimer = new ProgressTimer(progressHandler);
        if (MusicServiceClient.getInstance().getPlayState() == 2) {
            progressTimer.start();
        }
        IntentFilter intentFilter = new IntentFilter("com.pelnemex.music.broadcast");
        intentFilter.addAction("com.pelnemex.music.broadcast");
        broadcastManager.registerReceiver(playStateReceiver, intentFilter);
        // EventBus finds onPlayListChange through its @Subscribe annotation; registering an object
        // with no such method would throw.
        EventBus.getDefault().register(this);
    }

    private void showIdleState() {
        musicNameText.setText(R.string.click_song_play);
        singerText.setVisibility(View.GONE);
    }

    /**
     * Each step is guarded where its object may be missing; only destroy calls this.
     */
    private void unregisterReceivers() {
        if (progressTimer != null) {
            progressTimer.stop();
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(playStateReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    public void updatePlayModeIcon(int playMode) {
        // Modes other than 0, 2 and 3 leave the icon unchanged.
        switch (playMode) {
            case 0:
                playModeButton.setImageResource(R.mipmap.mm_repeat_all);
                break;
            case 2:
                playModeButton.setImageResource(R.mipmap.mm_shuffle);
                break;
            case 3:
                playModeButton.setImageResource(R.mipmap.mm_repeat_song);
                break;
        }
    }

    public void destroy() {
        unregisterReceivers();
    }

    /**
     * Shows the service's current track when there is one. Otherwise both remaining branches clear
     * the bar to the idle prompt, so playlistSize does not change the result.
     */
    public void refreshMusicInfo(int playlistSize) {
        MusicInfo current = MusicServiceClient.getInstance().getCurrentMusic();
        if (current != null) {
            showMusicInfo(current);
        } else if (playlistSize > 0) {
            showMusicInfo(null);
            showIdleState();
        } else {
            showMusicInfo(null);
            showIdleState();
        }
    }

    /**
     * Progress is a whole percentage on the 0-100 scale set in initViews, computed with integer
     * division. For example, position 45000 of duration 180000 gives 4500000 / 180000 = 25. A
     * duration of 0 or less shows 0 instead of dividing.
     */
    public void updateProgress() {
        if (progressView == null) return;
        int duration = MusicServiceClient.getInstance().getDuration();
        if (duration <= 0) {
            progressView.setProgress(0);
        } else {
            int position = MusicServiceClient.getInstance().getCurrentPosition();
            progressView.setProgress(position * 100 / duration);
        }
    }

    public void setPlaybackController(PlaylistCallback callback) {
        controlCallback = callback;
    }

    public void setPlaying(boolean playing) {
        playButton.setSelected(playing);
    }

    /**
     * Runs on the main thread because it touches views; only events with enabled set reset the
     * bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayListChange(FlagHolder holder) {
        if (holder.enabled) {
            showMusicInfo(null);
        }
    }

    /**
     * Tapping the bar body does nothing until a controller is set and the service has a current
     * track. The callback then runs on the PlayMusicThreadPool executor, off the main thread.
     */
    private View.OnClickListener barClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (controlCallback != null && MusicServiceClient.getInstance().getCurrentMusic() != null) {
                TaskExecutor.getExecutor("PlayMusicThreadPool").execute(new Runnable() {
                    public void run() {
                        controlCallback.onPlaylistChanged();
                    }
                });
            }
        }
    };

    /**
     * Cycles the mode 0 → 3 → 2 → 0, saves the new mode to settings and shows a centred toast. For
     * any other mode nothing changes and msg stays empty, but the toast still appears with no
     * text.
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String msg = "";
            switch (MusicServiceClient.getInstance().getPlayMode()) {
                case 0:
                    MusicServiceClient.getInstance().setPlayMode(3);
                    msg = context.getString(R.string.single_loop_play);
                    break;
                case 2:
                    MusicServiceClient.getInstance().setPlayMode(0);
                    msg = context.getString(R.string.list_loop_play);
                    break;
                case 3:
                    MusicServiceClient.getInstance().setPlayMode(2);
                    msg = context.getString(R.string.random_play);
                    break;
            }
            SettingsManager.getInstance().setMusicPlayMode(MusicServiceClient.getInstance().getPlayMode());
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            updatePlayModeIcon(MusicServiceClient.getInstance().getPlayMode());
        }
    };

    /**
     * Turns on auto play before calling onPlaylistCleared, on the same executor and under the same
     * guards as the bar tap.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (controlCallback != null && MusicServiceClient.getInstance().getCurrentMusic() != null) {
                TaskExecutor.getExecutor("PlayMusicThreadPool").execute(new Runnable() {
                    public void run() {
                        MusicServiceClient.getInstance().setAutoPlay(true);
                        controlCallback.onPlaylistCleared();
                    }
                });
            }
        }
    };

    /**
     * The current-track check happens inside the task, on the executor thread. In mode 3 the
     * service's next() is used; in every other mode, playNext().
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            TaskExecutor.getExecutor("PlayMusicThreadPool").execute(new Runnable() {
                public void run() {
                    if (MusicServiceClient.getInstance().getCurrentMusic() == null) {
                        return;
                    }
                    MusicServiceClient.getInstance().setAutoPlay(true);
                    if (MusicServiceClient.getInstance().getPlayMode() == 3) {
                        MusicServiceClient.getInstance().next();
                    } else {
                        MusicServiceClient.getInstance().playNext();
                    }
                }
            });
        }
    };

    private void init() {
    }

    /**
     * Bound to the main looper so updateProgress can touch views whichever thread posts the
     * message; only messages with what 256 refresh progress.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 256) {
                updateProgress();
            }
        }
    };

    private BroadcastReceiver playStateReceiver = new PlayStateReceiver();

    /**
     * The filter admits only the music action, so the equals check passes for every delivered
     * intent. Without a music bundle, music is an empty new MusicInfo rather than null, so
     * showMusicInfo takes its non-null branch. A missing PLAY_STATE_NAME extra reads as -1 and
     * takes that case.
     */
    private class PlayStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.pelnemex.music.broadcast")) {
                MusicInfo music = new MusicInfo();
                Bundle data = intent.getBundleExtra("music");
                if (data != null) {
                    music = (MusicInfo) data.getParcelable("music");
                }
                int playState = intent.getIntExtra("PLAY_STATE_NAME", -1);
                Log.d("MusicControlBarHolder", "onReceive playState:" + playState);
                // States 0 and 1 redraw the track info, 1 and 2 start the timer, and -1 and 3 stop
                // it and clear the playing state. State 4 stops the timer only when the play mode
                // is not 3, and other values are ignored.
                switch (playState) {
                    case -1:
                        setPlaying(false);
                        progressTimer.stop();
                        if (stateListener != null) {
                            stateListener.onStateChanged(-1);
                        }
                        break;
                    case 0:
                        showMusicInfo(music);
                        break;
                    case 1:
                        showMusicInfo(music);
                        if (progressTimer != null) {
                            progressTimer.start();
                        }
                        if (stateListener != null) {
                            stateListener.onStateChanged(1);
                        }
                        break;
                    case 2:
                        setPlaying(true);
                        progressTimer.start();
                        if (stateListener != null) {
                            stateListener.onStateChanged(2);
                        }
                        break;
                    case 3:
                        setPlaying(false);
                        progressTimer.stop();
                        if (stateListener != null) {
                            stateListener.onStateChanged(3);
                        }
                        break;
                    case 4:
                        if (MusicServiceClient.getInstance().getPlayMode() != 3) {
                            progressTimer.stop();
                        }
                        break;
                }
            }
        }
    }

    public void setStateListener(MusicStateListener listener) {
        stateListener = listener;
    }
}
