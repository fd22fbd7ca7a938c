/*
 * Lets the user add a list of songs to one music category chosen from a list. launch stores the
 * songs in the static pendingSongs and starts the activity. Tapping a category runs
 * addSongsToCategory on a TaskExecutor thread, which writes the song IDs through
 * MusicCollectionManager, posts a FileGroup and closes the screen. Placeholder events reload the
 * categories while the screen is open.
 */
package com.pelnemex.airmorenew.ui.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.airmore.R;

import lib.common.app.stack.ActivityStack;

import com.pelnemex.airmorenew.model.FileGroup;
import com.pelnemex.airmorenew.model.Placeholder;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.airmorenew.update.MusicCollectionManager;
import com.pelnemex.airmorenew.filelist.MusicMenuFragment;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.melvovan.odbc.model.AudioModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectMenuActivity extends PresenterActivity<MusicMenuFragment> {
    /**
     * Time of the last accepted start, shared by all calls to launch; it drives the one-second
     * guard against double taps.
     */
    private static long lastStartTime;
    private static List<AudioModel> pendingSongs;
    /**
     * Set by launch and cleared by finishWithTransition. onDestroy drops pendingSongs only when
     * this is false, so a destroy that finishWithTransition did not cause keeps the songs.
     */
    private static boolean keepSelection;

    private static void setPendingSongs(List<AudioModel> songs) {
        pendingSongs = songs;
        keepSelection = true;
    }

    public static void launch(Activity openCtx, List<AudioModel> songs) {
        if (openCtx == null || openCtx.isFinishing()) {
            return;
        }

        final Intent startIntent = new Intent(openCtx, SelectMenuActivity.class);
        // The songs are stored before the time check, so a suppressed second launch within one
        // second still replaces pendingSongs.
        setPendingSongs(songs);

        try {
            long now = System.currentTimeMillis();
            //防止快速点击启动多个界面
            if (now - lastStartTime > 1000) {
                lastStartTime = now;
                openCtx.startActivity(startIntent);
                openCtx.overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();

        presenter.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithTransition();
            }
        });
        presenter.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int pos, long id) {
                // List position 0 maps to no category, so positions are shifted by one: position 1
                // reads items[0].
                int index = (pos - 1);
                List items = presenter.adapter.getItems();
                if (index >= 0 && index < items.size()) {
                    MusicCategoryModel category = (MusicCategoryModel) items.get(index);
                    addSongsToCategory(category, pendingSongs);
                }
            }
        });
    }

    @Override
    protected Class<MusicMenuFragment> getPresenterClass() {
        return MusicMenuFragment.class;
    }

    private void addSongsToCategory(final MusicCategoryModel category, final List<AudioModel> songs) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. A category without a name, or a null or empty song list,
                // is ignored.
                if (category == null || category.mShowName == null) {
                    return;
                }
                if (songs == null || songs.size() == 0) {
                    return;
                }
                List<String> songIds = MusicCollectionManager.getAudioIds(songs);
                // If every song is already in the category, nothing is written. Otherwise
                // insertSongs stores the IDs, and on success a FileGroup with flag true is posted
                // and the activity closes on the UI thread.
                if (MusicCollectionManager.getInstance().containsAllSongs(category.mShowName, songIds)) {
                    ToastUtil.showToastAsync(getApplicationContext(), R.string.songMenu_song_existed);
                } else {
                    boolean writeSuc = MusicCollectionManager.getInstance().insertSongs(category.mShowName, songIds, true);
                    if (writeSuc) {
                        FileGroup fileGroup = new FileGroup(category.mShowName, true);
                        fileGroup.addItems(songIds);
                        EventBus.getDefault().post(fileGroup);
                        ToastUtil.showToastAsync(getApplicationContext(), R.string.songMenu_add_suc);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finishWithTransition();
                            }
                        });
                    } else {
                        ToastUtil.showToastAsync(getApplicationContext(), R.string.songMenu_add_fail);
                    }
                }
            }
        });
    }

    public void finishWithTransition() {
        keepSelection = false;
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    @Override
    public void onBackPressed() {
        finishWithTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance().add(this);

        super.onCreate(savedInstanceState);
        // Registered after super.onCreate and unregistered in onDestroy, so onSongMenuChange runs
        // only while the activity is alive.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);

        EventBus.getDefault().unregister(this);
        if (!keepSelection) {
            pendingSongs = null;
        }
        super.onDestroy();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongMenuChange(Placeholder message) {
        if (hasPresenter()) {
            presenter.loadCategories();
        }
    }
}
