/*
 * Runs a full-screen music player that drives the shared MusicServiceClient and mirrors its state
 * in the PlayMusicDelegate presenter. Callers hand over the song list through the static musicList
 * (via launch, createIntent or setMusicList) before the activity starts. onPresenterReady then
 * pushes that list and the saved play mode to the service on a background executor and starts the
 * song whose id came in the intent. Button clicks, horizontal flings and seek-bar drags call the
 * service, and a local broadcast receiver redraws the presenter when the service reports
 * play-state changes. A ProgressTimer built with the activity's handler is started and stopped
 * around playback, handleMessage redraws position on message 256, and favourite changes and
 * removals are posted to EventBus subscribers.
 */
package com.pelnemex.airmorenew.ui.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.PlayMusicDelegate;
import com.pelnemex.airmorenew.dialog.ActionSheetHelper;
import com.pelnemex.airmorenew.dialog2.ConfirmDialog;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.model.FileGroup;
import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.airmorenew.music.MusicBarHelper;
import com.pelnemex.airmorenew.ui.activity.file.SelectMenuActivity;
import com.pelnemex.airmorenew.update.MusicCollectionManager;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.storage.MediaUtil;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.melvovan.odbc.model.AudioModel;

import lib.common.app.stack.ActivityStack;
import base.core.player.util.ProgressTimer;
import com.pelnemex.common.date.DateFormatter;
import common.base.event.callback.CategoryListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlayMusicActivity extends PresenterActivity<PlayMusicDelegate> {
    private static final String TAG = "PlayMusicActivity";
    /**
     * Built in onPresenterReady; onTouchEvent feeds it every touch, and its fling check measures
     * distance against screenSize.
     */
    private GestureDetector gestureDetector;
    private Activity activity;
    /**
     * Created near the end of onPresenterReady with this activity's handler; started whenever
     * playback moves or resumes, and stopped on pause, during seek-bar drags and on exit.
     */
    private ProgressTimer progressTicker;
    /**
     * Filled with the display size in onPresenterReady; only its x is read, as the fling distance
     * threshold.
     */
    private Point screenSize = new Point();

    /**
     * Static so a caller can set the list before the activity exists; createIntent and
     * setMusicList fill it and onPresenterReady reads it.
     */
    private static List<MusicInfo> musicList;
    /**
     * True after setMusicList and false once finishPlayer runs; onDestroy clears musicList only
     * when it is false, so an instance destroyed without finishPlayer leaves the list for a
     * re-created one.
     */
    private static boolean keepMusicList;
    private PlayStateReceiver playStateReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Removes the song from its collection, announces a successful removal, drops it from the
     * service's play list and then moves playback on.
     */
    private void removeMusic(MusicInfo musicInfo) {
        String id = String.valueOf(musicInfo.id);
        boolean success = MusicCollectionManager.getInstance().removeSongs(musicInfo.sourcePath, Arrays.asList(id));
        if (success) {
            //通知歌曲移除完成
            FileGroup fileGroup = new FileGroup(musicInfo.sourcePath, false);
            fileGroup.addItems(new ArrayList<>(Arrays.asList(id)));
            // Posted with the flag false, the same FileGroup shape toggleFavorite posts when a
            // song is unfavourited.
            EventBus.getDefault().post(fileGroup);
        }
        // In play state 3, which onPresenterReady and the receiver show as an unselected play
        // button, auto-play is turned off before the advance below; in other states it keeps its
        // current value.
        if (MusicServiceClient.getInstance().getPlayState() == 3) {
            MusicServiceClient.getInstance().setAutoPlay(false);
        }
        // The list is read, edited and written back with setMusicList, so the removal reaches the
        // service even if getMusicList returns a copy.
        List<MusicInfo> mPlayList;
        mPlayList = MusicServiceClient.getInstance().getMusicList();
        mPlayList.remove(musicInfo);
        MusicServiceClient.getInstance().setMusicList(mPlayList);
        int playMode = MusicServiceClient.getInstance().getPlayMode();
        // Mode 3 is swapped to 0 only for the playNext call and restored right after, so the
        // advance runs under mode 0 while the chosen mode survives; the next button and left fling
        // call next() in mode 3 instead.
        if (playMode == 3) {
            MusicServiceClient.getInstance().setPlayMode(0);
        }
        MusicServiceClient.getInstance().playNext();
        MusicServiceClient.getInstance().setPlayMode(playMode);
    }

    /**
     * Removes whatever song the service has as current; its file is deleted only when showDelete
     * is true. isAsync decides whether a missing song or a failed delete shows a toast.
     */
    private void removeCurrentMusic(boolean showDelete, boolean isAsync) {
        final MusicInfo musicInfo = getCurrentMusic(isAsync);
        if (musicInfo == null) {
            return;
        }
        removeMusic(musicInfo);
        if (showDelete) {
            deleteMusicFile(musicInfo, isAsync);
        }
    }

    /**
     * Runs on the shared TaskExecutor so file I/O stays off the UI thread. A media rescan follows
     * only a successful delete, but the TaggedValue event with tag 3 and the song's AudioModel is
     * posted whether or not delete returned true; only an exception skips it, and then a failure
     * toast appears when isAsync is true.
     */
    private void deleteMusicFile(final MusicInfo musicInfo, final boolean isAsync) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "delete smbPath:" + musicInfo.path);
                    File file = new File(musicInfo.path);
                    if (file.delete()) {
                        MediaUtil.scanFiles(getApplicationContext(), new String[]{musicInfo.path}, true);
                    }
                    List<AudioModel> list = new ArrayList<>();
                    AudioModel audioModel = MusicBarHelper.toAudioModel(musicInfo);
                    list.add(audioModel);
                    TaggedValue taggedValue = new TaggedValue(3, list);
                    EventBus.getDefault().post(taggedValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAsync) {
                        ToastUtil.showDeleteFailed(activity);
                    }
                }
            }
        });
    }

    /**
     * Stops the ticker and the presenter's rotation before finishing. It dereferences
     * progressTicker, which exists only once onPresenterReady reaches its end, so the early exit
     * there calls finishPlayer directly.
     */
    private void exitPlayer() {
        progressTicker.stop();
        presenter.stopRotation();
        finishPlayer();
    }

    /**
     * Clearing keepMusicList lets onDestroy drop the static list; popup_exit pairs with the
     * popup_enter transition used by startActivitySafely.
     */
    private void finishPlayer() {
        keepMusicList = false;
        finish();
        overridePendingTransition(0, R.anim.popup_exit);
    }

    /**
     * Returns the service's current song or null; with isAsync true a missing song also shows a
     * file_not_exist toast, while onResume and the start-up task pass false to stay silent.
     */
    private MusicInfo getCurrentMusic(boolean isAsync) {
        MusicInfo musicInfo = MusicServiceClient.getInstance().getCurrentMusic();
        if (musicInfo == null) {
            if (isAsync) {
                ToastUtil.showToastAsync(activity, R.string.file_not_exist);
            }
        }
        return musicInfo;
    }

    /**
     * Stores a copy of list in the static field, so later changes by the caller don't reach the
     * player, and puts only the song id in the intent under MusicId.
     */
    public static Intent createIntent(Context context, List<MusicInfo> list, int musicId) {
        Intent intent = new Intent(context, PlayMusicActivity.class);
        setMusicList(new ArrayList<>(list));
        intent.putExtra("MusicId", musicId);
        return intent;
    }

    /**
     * Any exception from starting the activity is printed and dropped, leaving the caller's screen
     * as it was.
     */
    private static void startActivitySafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.popup_enter, R.anim.no_change);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when from is null or already finishing; the static list is only replaced after
     * that check passes.
     */
    public static void launch(Activity from, List<MusicInfo> musicList, int musicId) {
        if (from != null && !from.isFinishing()) {
            Intent intent = createIntent(from, musicList, musicId);
            startActivitySafely(from, intent);
        }
    }

    /**
     * list must not be null, since its size is logged before it is stored.
     */
    public static void setMusicList(List<MusicInfo> list) {
        Log.d(TAG, "setMusicList size:" + list.size());
        musicList = list;
        keepMusicList = true;
    }

    /**
     * Routes each presenter view click by view id; ids not listed are ignored.
     */
    private CategoryListener<View> clickListener = new CategoryListener<View>() {
        @Override
        public void onChanged(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    exitPlayer();
                    break;
                case R.id.iv_love:
                    toggleFavorite(v);
                    break;
                case R.id.iv_menu:
                    showMenu(v);
                    break;
                case R.id.iv_model:
                    switchPlayMode(v);
                    break;
                case R.id.iv_next:
                    playNext(v);
                    break;
                case R.id.iv_play:
                    togglePlayPause(v);
                    break;
                case R.id.iv_pre:
                    playPrevious(v);
                    break;
            }
        }
    };

    /**
     * Flips the current song's favourite flag in MusicCollectionManager, mirrors it on loveButton
     * and posts a FileGroup carrying the new state; a null current song returns before any change.
     */
    private void toggleFavorite(View v) {
        String message;
        String id;
        boolean isLove;
        MusicInfo musicInfo = getCurrentMusic(true);
        if (musicInfo == null) {
            return;
        }
        id = String.valueOf(musicInfo.id);
        if (MusicCollectionManager.getInstance().isFavorite(id)) {
            isLove = false;
            MusicCollectionManager.getInstance().removeFavorite(id);
            presenter.loveButton.setSelected(false);
            message = getString(R.string.favorite_music_remove);
        } else {
            isLove = true;
            MusicCollectionManager.getInstance().addFavorite(id);
            presenter.loveButton.setSelected(true);
            message = getString(R.string.favorite_music_add);
        }
        FileGroup fileGroup = new FileGroup(musicInfo.sourcePath, isLove);
        fileGroup.addItems(new ArrayList<>(Arrays.asList(id)));
        EventBus.getDefault().post(fileGroup);
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Item 0 opens SelectMenuActivity with a one-element list holding the current song as an
     * AudioModel; item 1 opens the delete confirmation; other positions do nothing.
     */
    private void showMenu(View v) {
        ActionSheetHelper.showActionSheet(activity, new ActionSheetHelper.ActionItemListener() {
            @Override
            public void onItemSelected(int position) {
                if (position == 0) {
                    MusicInfo musicInfo = getCurrentMusic(true);
                    if (musicInfo != null) {
                        AudioModel audioModel = MusicBarHelper.toAudioModel(musicInfo);
                        ArrayList<AudioModel> list = new ArrayList<>(Arrays.asList(audioModel));
                        SelectMenuActivity.launch(activity, list);
                    }
                } else if (position == 1) {
                    //delete
                    showDeleteDialog();
                }
            }
        });
    }

    /**
     * Cycles the service's play mode 0 → 3 → 2 → 0 and toasts the matching message. Any other mode
     * matches no case, so it stays and the toast text is empty; the presenter is refreshed from
     * the mode the service then reports, not from the value set.
     */
    private void switchPlayMode(View v) {
        int nextMode;
        String message = "";
        nextMode = MusicServiceClient.getInstance().getPlayMode();
        switch (nextMode) {
            case 0:
                MusicServiceClient.getInstance().setPlayMode(3);
                message = getString(R.string.single_loop_play);
                break;
            case 2:
                MusicServiceClient.getInstance().setPlayMode(0);
                message = getString(R.string.list_loop_play);
                break;
            case 3:
                MusicServiceClient.getInstance().setPlayMode(2);
                message = getString(R.string.random_play);
                break;
        }
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        presenter.setPlayMode(MusicServiceClient.getInstance().getPlayMode());
    }

    /**
     * The service call runs on the PlayMusicThreadPool executor, but the ticker starts at once on
     * the calling thread without waiting for it. Mode 3 uses next() rather than playNext().
     */
    private void playNext(View v) {
        TaskExecutor.getExecutor("PlayMusicThreadPool").execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "getPlayMode(): " + MusicServiceClient.getInstance().getPlayMode());
                MusicServiceClient.getInstance().setAutoPlay(true);
                if (MusicServiceClient.getInstance().getPlayMode() == 3)
                    MusicServiceClient.getInstance().next();
                else
                    MusicServiceClient.getInstance().playNext();
            }
        });
        progressTicker.start();
    }

    /**
     * The button's selected state doubles as the play flag: unselected means replay and start the
     * ticker, selected means pause and stop it. The receiver also sets this flag when the service
     * reports state 2 or 3.
     */
    private void togglePlayPause(View v) {
        if (!v.isSelected()) {
            v.setSelected(true);
            MusicServiceClient.getInstance().replay();
            progressTicker.start();
        } else {
            v.setSelected(false);
            MusicServiceClient.getInstance().pause();
            progressTicker.stop();
        }
    }

    /**
     * Same threading as playNext: prev() runs on the pool while the ticker starts at once.
     */
    private void playPrevious(View v) {
        TaskExecutor.getExecutor("PlayMusicThreadPool").execute(new Runnable() {
            @Override
            public void run() {
                MusicServiceClient.getInstance().setAutoPlay(true);
                MusicServiceClient.getInstance().prev();
            }
        });
        progressTicker.start();
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        activity = this;
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        MusicInfo musicInfo;
        final int musicId;
        // Exits before the receiver, gesture detector and ticker are created, which is why
        // onDestroy checks localBroadcastManager for null.
        if (musicList == null || musicList.size() == 0) {
            Logger.warn(TAG, "music data transfer error, mMusicList == null");
            finishPlayer();
            return;
        }
        musicId = getIntent().getIntExtra("MusicId", 0);
        MusicServiceClient.getInstance().setAutoPlay(true);
        presenter.setClickListener(clickListener);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        playStateReceiver = new PlayStateReceiver();
        IntentFilter intentFilter = new IntentFilter("com.pelnemex.music.broadcast");
        intentFilter.addAction("com.pelnemex.music.broadcast");
        localBroadcastManager.registerReceiver(playStateReceiver, intentFilter);
        // Position falls back to 0 when no song has musicId, so the first song is shown; ids 7, 9,
        // 12 with musicId 9 give position 1.
        int position = 0;
        for (MusicInfo info : musicList) {
            if (info.id == musicId) {
                position = musicList.indexOf(info);
                break;
            }
        }
        Log.i(TAG, "Position: " + position);
        musicInfo = musicList.get(position);
        presenter.setPlayMode(SettingsManager.getInstance().getMusicPlayMode());
        presenter.initView(musicInfo, false);

        gestureDetector = new GestureDetector(this, gestureListener);
        final List<MusicInfo> playList = musicList;
        TaskExecutor.getExecutor("PlayMusicThreadPool").execute(new Runnable() {
            @Override
            public void run() {
                MusicServiceClient.getInstance().setPlayMode(SettingsManager.getInstance().getMusicPlayMode());
                MusicServiceClient.getInstance().setMusicList(playList);
                Log.d(TAG, "music_id:" + musicId);
                //正在播放的歌曲不同或者没有在播放
                MusicInfo music = getCurrentMusic(false);
                // playById runs only when nothing is current or the current song differs, so
                // reopening the player on the song already playing does not restart it.
                if ((music == null || musicId != music.id)) {
                    MusicServiceClient.getInstance().playById(musicId);
                }
            }
        });

        presenter.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // progress keeps the last value seen during a drag; idle is false only between the
            // start and stop of a touch, so setProgress calls from handleMessage change neither it
            // nor the time label.
            private int progress;
            private boolean idle = true;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!idle) {
                    this.progress = progress;
                    //更新显示
                    int duration = MusicServiceClient.getInstance().getDuration();
                    // The bar runs 0 to 100 as handleMessage sets it, so the label is scaled from
                    // duration: progress 50 with duration 240000 formats 120000.
                    presenter.startTimeView.setText(DateFormatter.formatDuration(progress * duration / 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                idle = false;
                progressTicker.stop();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                idle = true;
                // In play state 2 the seek is done as pause, seekTo, replay; otherwise seekTo
                // alone, with the stored bar value. The ticker restarts after either.
                if (MusicServiceClient.getInstance().getPlayState() == 2) {
                    MusicServiceClient.getInstance().pause();
                    MusicServiceClient.getInstance().seekTo(progress);
                    MusicServiceClient.getInstance().replay();
                } else {
                    MusicServiceClient.getInstance().seekTo(progress);
                }
                progressTicker.start();
            }
        });

        progressTicker = new ProgressTimer(handler);

        // State 3 shows the play button unselected with the ticker idle; any other state,
        // including a song the background task has not started yet, shows it selected and starts
        // the ticker.
        int state = MusicServiceClient.getInstance().getPlayState();
        if (state == 3) {
            presenter.playButton.setSelected(false);
        } else {
            presenter.playButton.setSelected(true);
            progressTicker.start();
        }
    }

    @Override
    protected Class<PlayMusicDelegate> getPresenterClass() {
        return PlayMusicDelegate.class;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 256) {
            if (presenter != null && presenter.seekBar != null && presenter.startTimeView != null) {
                int duration = MusicServiceClient.getInstance().getDuration();
                if (duration <= 0) {
                    presenter.seekBar.setProgress(0);
                    presenter.progressView.setProgress(0);
                    presenter.startTimeView.setText(DateFormatter.formatDuration(0L));
                } else {
                    int currentPosition = MusicServiceClient.getInstance().getCurrentPosition();
                    int value = currentPosition * 100 / duration;
                    presenter.seekBar.setProgress(value);
                    presenter.progressView.setProgress(value);
                    presenter.startTimeView.setText(DateFormatter.formatDuration(currentPosition));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and removed first in onDestroy, so ActivityStack lists the
        // screen for its whole life.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(playStateReceiver);
        if (!keepMusicList) {
            musicList = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //保存当前播放模式
        int mode = MusicServiceClient.getInstance().getPlayMode();
        SettingsManager.getInstance().setMusicPlayMode(mode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the favourite button each time the screen returns; no current song leaves the
        // button as it was.
        MusicInfo musicInfo = getCurrentMusic(false);
        if (musicInfo == null) {
            return;
        }
        String id = String.valueOf(musicInfo.id);
        boolean select = MusicCollectionManager.getInstance().isFavorite(id);
        presenter.loveButton.setSelected(select);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Only horizontal distance counts, against a fifth of the screen width: on a 1080 px wide
        // screen a swipe right over 216 px picks switchTrack(0), a swipe left over 216 px picks
        // switchTrack(1), and shorter swipes do nothing. The fling is always reported as consumed.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float offx = e2.getX() - e1.getX();
            float offy = e2.getY() - e1.getY();
            if (offx > screenSize.x / 5) {
                switchTrack(0);
            } else if (offx < -screenSize.x / 5) {
                switchTrack(1);
            }
            return true;
        }

        // 0 plays the previous song and 1 the next, with mode 3 using next() as playNext does;
        // unlike the buttons, these service calls run on the calling thread, not the pool.
        public void switchTrack(int state) {
            switch (state) {
                case 0:
                    Log.d(TAG, "go right");
                    MusicServiceClient.getInstance().setAutoPlay(true);
                    MusicServiceClient.getInstance().prev();
                    progressTicker.start();
                    break;
                case 1:
                    Log.d(TAG, "go left");
                    Log.d(TAG, "playMode: " + MusicServiceClient.getInstance().getPlayMode());
                    MusicServiceClient.getInstance().setAutoPlay(true);
                    if (MusicServiceClient.getInstance().getPlayMode() == 3) {
                        MusicServiceClient.getInstance().next();
                    } else {
                        MusicServiceClient.getInstance().playNext();
                    }
                    progressTicker.start();
                    break;
            }
        }
    };

    private class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelnemex.music.broadcast")) {
                // Starts as an empty MusicInfo so initView gets an object when no bundle is
                // attached.
                MusicInfo musicInfo = new MusicInfo();
                int playState = intent.getIntExtra("PLAY_STATE_NAME", -1);
                Bundle bundle = intent.getBundleExtra("music");
                if (bundle != null) {
                    musicInfo = bundle.getParcelable("music");
                }
                // Ignored once finishing or before a presenter exists. State 1 redraws the song
                // and restarts the ticker if built; 2 and 3 set the play button and start or stop
                // title scroll and rotation; a missing state extra reads as -1 and closes the
                // player.
                if (!isFinishing() && hasPresenter()) {
                    Log.d(TAG, "onReceive playState:" + playState);
                    switch (playState) {
                        case 1:
                            presenter.initView(musicInfo, false);
                            if (progressTicker != null) {
                                progressTicker.start();
                            }
                            break;
                        case 2:
                            presenter.playButton.setSelected(true);
                            presenter.titleView.startScroll();
                            presenter.startRotation();
                            break;
                        case 3:
                            presenter.playButton.setSelected(false);
                            presenter.titleView.stopScroll();
                            presenter.stopRotation();
                            break;
                        case -1:
                            finishPlayer();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Songs of type 5 get the songMenu_song_delete title and are only removed from their list;
     * other types get dialog_delete_hint and also lose their file. On confirm, removeCurrentMusic
     * fetches the current song again, so it acts on whatever is current then.
     */
    public void showDeleteDialog() {
        int res;
        boolean isPhoneMusic;
        final MusicInfo musicInfo = getCurrentMusic(true);
        if (musicInfo == null) {
            return;
        }
        isPhoneMusic = musicInfo.type == 5;
        res = isPhoneMusic ? R.string.songMenu_song_delete : R.string.dialog_delete_hint;
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(res);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                boolean deleteFile = !isPhoneMusic;
                removeCurrentMusic(deleteFile, true);
            }
        });
        dialog.show();
    }
}
