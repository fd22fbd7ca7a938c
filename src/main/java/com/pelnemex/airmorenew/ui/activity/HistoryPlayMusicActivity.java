/*
 * Plays one history track through the shared music service client and mirrors its state on a
 * player screen. Once the presenter is ready, the activity reads the track from its launch intent
 * and sets its id to -99. It then registers a local broadcast receiver for play-state changes,
 * starts a progress timer and submits playback on a worker pool. The timer is built on a
 * main-looper handler whose message 256 refreshes the seek bar percent and elapsed-time text.
 * Every exit path stops the timer and rotation, finishes, and hands the service an empty music
 * list in the background.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.PlayMusicDelegate;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import base.core.player.util.ProgressTimer;
import com.pelnemex.common.date.DateFormatter;
import common.base.event.callback.CategoryListener;
import lib.common.app.stack.ActivityStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryPlayMusicActivity extends PresenterActivity<PlayMusicDelegate> {
    private ProgressTimer progressTimer;
    private MusicReceiver musicReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private MusicInfo musicInfo;

    /**
     * The isNotTracking flag makes onProgressChanged ignore the handler's own setProgress calls,
     * so the time text follows the thumb only while the user drags.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        private int seekProgress;
        private boolean isNotTracking = true;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d("HistoryMusicActivity", "fromUser:" + fromUser + "progress:" + progress);
            if (isNotTracking)
                return;
            seekProgress = progress;
            int duration = MusicServiceClient.getInstance().getDuration();
            // The handler writes progress as a percent of duration, so the text shows that share
            // of the track; e.g. progress 25 of a 200000 ms track shows 50000 ms.
            presenter.startTimeView.setText(DateFormatter.formatDuration(seekProgress * duration / 100));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d("HistoryMusicActivity", "onStartTrackingTouch");
            isNotTracking = false;
            // Stopping the timer keeps its periodic refresh from moving the thumb away from where
            // the user is dragging.
            progressTimer.stop();

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d("HistoryMusicActivity", "onStopTrackingTouch max:" + seekBar.getMax());
            isNotTracking = true;
            // State 2 is treated as playing, as in the receiver, so playback is paused around the
            // seek and resumed after it; in any other state only the position is set.
            if (MusicServiceClient.getInstance().getPlayState() == 2) {
                MusicServiceClient.getInstance().pause();
                MusicServiceClient.getInstance().seekTo(seekProgress);
                MusicServiceClient.getInstance().replay();
            } else {
                MusicServiceClient.getInstance().seekTo(seekProgress);
            }

            // The timer restarts even when paused, so the bar catches up with the new position.
            progressTimer.start();
        }
    };

    @Override
    protected Class<PlayMusicDelegate> getPresenterClass() {
        return PlayMusicDelegate.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added to the activity stack before super.onCreate and removed again in onDestroy.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        // The receiver and manager are assigned in onPresenterReady, so unregistering relies on
        // that having run.
        localBroadcastManager.unregisterReceiver(musicReceiver);
        super.onDestroy();
    }

    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // These early returns drop ticks that arrive before the view exists or after it is
            // gone.
            if (!hasPresenter()) return;
            if (presenter.seekBar == null) {
                return;
            }
            switch (msg.what) {
                case 256:
                    if (!hasPresenter()) return;
                    if (presenter.seekBar == null || presenter.startTimeView == null) {
                        return;
                    }
                    int duration = MusicServiceClient.getInstance().getDuration();

                    // A non-positive duration means nothing is loaded; resetting here also keeps
                    // the division below from using zero.
                    if (duration <= 0) {
                        presenter.seekBar.setProgress(0);
                        presenter.startTimeView.setText(DateFormatter.formatDuration(0));
                    } else {
                        int currentPosition = MusicServiceClient.getInstance().getCurrentPosition();
                        // round a partial second up
                        if (currentPosition % 1000 != 0) {
                            currentPosition += 1000;
                        }
                        // Progress is a whole-number percent; e.g. 12345 ms becomes 13345 ms after
                        // the step above, and 13345 * 100 / 200000 = 6.
                        presenter.seekBar.setProgress(currentPosition * 100 / duration);
                        presenter.startTimeView.setText(DateFormatter.formatDuration(currentPosition));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        // The track comes from the "MusicInfo" extra written by createIntent; its id is replaced
        // with -99, and startPlayback later plays by that id.
        musicInfo = getIntent().getParcelableExtra("MusicInfo");
        musicInfo.id = -99;
        presenter.hideSecondaryControls();
        presenter.setClickListener(clickListener);
        presenter.menuButton.setVisibility(View.GONE);
        presenter.initView(musicInfo, true);

        musicReceiver = new MusicReceiver();
        // The filter carries the single action the receiver checks; addAction repeats that same
        // action.
        IntentFilter intentFilter = new IntentFilter("com.pelnemex.music.broadcast");
        intentFilter.addAction("com.pelnemex.music.broadcast");

        localBroadcastManager = LocalBroadcastManager.getInstance(HistoryPlayMusicActivity.this);
        localBroadcastManager.registerReceiver(musicReceiver, intentFilter);

        // The timer must exist before the seek listener is attached, since onStartTrackingTouch
        // stops it.
        progressTimer = new ProgressTimer(progressHandler);
        progressTimer.start();
        presenter.seekBar.setOnSeekBarChangeListener(seekBarListener);

        startPlayback();
    }

    private CategoryListener<View> clickListener = new CategoryListener<View>() {
        @Override
        public void onChanged(View v) {
            // The play button's selected state stands for playing: pressing it when selected
            // pauses and stops the timer, otherwise it replays and restarts the timer.
            switch (v.getId()) {
                case R.id.iv_back:
                    exitPlayer();
                    break;
                case R.id.iv_play:
                    if (v.isSelected()) {
                        v.setSelected(false);
                        MusicServiceClient.getInstance().pause();
                        progressTimer.stop();
                    } else {
                        v.setSelected(true);
                        MusicServiceClient.getInstance().replay();
                        progressTimer.start();
                    }
                    break;
            }
        }
    };

    private void exitPlayer() {
        // finish() comes before overridePendingTransition so the exit animation applies to this
        // closing activity; the service list is emptied on the task executor rather than on the
        // main thread.
        progressTimer.stop();
        presenter.stopRotation();
        finish();
        overridePendingTransition(0, R.anim.popup_exit);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MusicServiceClient.getInstance().setMusicList(new ArrayList<>());
            }
        });
    }

    /**
     * Maps the broadcast play state onto the view: 1 re-initialises with the broadcast track, 2
     * shows playing, 3 shows paused, 4 resets and exits, 0 shows a cannot-play toast and exits.
     * -1, also the default when the extra is absent, finishes without clearing the service list.
     * Other values are ignored.
     */
    private class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!hasPresenter()) return;
            if (intent.getAction().equals("com.pelnemex.music.broadcast")) {
                // This empty track is what initView or resetView receive when the intent has no
                // "music" bundle.
                MusicInfo musicInfo = new MusicInfo();
                int playState = intent.getIntExtra("PLAY_STATE_NAME", -1);
                Bundle bundle = intent.getBundleExtra("music");
                if (bundle != null) {
                    musicInfo = bundle.getParcelable("music");
                }
                // Checked again after reading the extras so a finishing activity does not touch
                // its views.
                if (isFinishing() || !hasPresenter()) return;
                Log.d("HistoryMusicActivity", "onReceive playState:" + playState);
                switch (playState) {
                    case 1:
                        presenter.initView(musicInfo, true);
                        break;
                    case 2:
                        presenter.playButton.setSelected(true);
                        presenter.startRotation();
                        progressTimer.start();
                        break;
                    case 3:
                        presenter.playButton.setSelected(false);
                        presenter.stopRotation();
                        progressTimer.stop();
                        break;
                    case -1:
                        progressTimer.stop();
                        presenter.stopRotation();
                        finish();
                        break;
                    case 4:
                        presenter.resetView(musicInfo);
                        exitPlayer();
                        break;
                    case 0:
                        ToastUtil.showToastAsyncWithFlag(getApplicationContext(), R.string.history_music_error_cannot_play, false);
                        exitPlayer();
                        break;
                }
            }
        }
    }

    public static Intent createIntent(Context context, MusicInfo musicInfo) {
        Intent intent = new Intent(context, HistoryPlayMusicActivity.class);
        intent.putExtra("MusicInfo", musicInfo);
        return intent;
    }

    private void startPlayback() {
        // Runs on the named pool with play mode 4 set first. When the service's current track
        // already has fromType 6, nothing is restarted; instead the play button is synced to state
        // 2 after 50 ms on the main handler. Otherwise a one-item list is set and played by the id
        // -99.
        TaskExecutor.getExecutor("PlayMusicThreadPool").execute(new Runnable() {
            @Override
            public void run() {
                MusicServiceClient.getInstance().setPlayMode(4);
                MusicInfo currentMusicInfo = MusicServiceClient.getInstance().getCurrentMusic();
                if (currentMusicInfo != null && currentMusicInfo.fromType == 6) {
                    progressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed sync is skipped once the activity is finishing.
                            if (isFinishing()) {
                                return;
                            }
                            boolean isPlaying = (MusicServiceClient.getInstance().getPlayState() == 2);
                            presenter.playButton.setSelected(isPlaying);
                        }
                    }, 50);
                } else {
                    Log.d("HistoryMusicActivity", "musicInfo:" + musicInfo.toString());
                    // Arrays.asList gives a fixed-size list holding only this track.
                    List<MusicInfo> musicList = Arrays.asList(musicInfo);
                    MusicServiceClient.getInstance().setMusicList(musicList);
                    MusicServiceClient.getInstance().playById(musicInfo.id);
                }
            }
        });
    }

    public static void start(Activity activity, MusicInfo musicInfo) {
        startActivitySafely(activity, createIntent(activity, musicInfo));
    }

    /**
     * Any exception from startActivity is printed and swallowed, so the enter animation runs only
     * after a successful start.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.popup_enter, R.anim.no_change);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitPlayer so the timer, rotation and service list are handled exactly
        // as for the back icon.
        exitPlayer();
    }
}
