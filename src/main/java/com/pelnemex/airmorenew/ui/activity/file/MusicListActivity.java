/*
 * Shows the songs of one category through the MusicListFragment presenter. start stores the songs,
 * type and title in static fields, and onPresenterReady passes them to the presenter. From then
 * until onDestroy, the screen listens on EventBus for deleted songs and song-list changes.
 */
package com.pelnemex.airmorenew.ui.activity.file;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.filelist.MusicListFragment;
import com.pelnemex.airmorenew.model.FileGroup;
import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.melvovan.odbc.model.AudioModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一个分类（歌手、专辑、歌单）的歌曲列表
 */
public class MusicListActivity extends PresenterActivity<MusicListFragment> {
    /**
     * The data is handed over through static fields rather than the intent.
     */
    private static List<AudioModel> pendingList;
    private static int pendingType;
    private static String pendingTitle;

    public static void start(Activity activity, List<AudioModel> list, int type, String title) {
        // Copied, so later changes the caller makes to its list do not reach the screen.
        pendingList = new ArrayList<>(list);
        pendingType = type;
        pendingTitle = title;
        activity.startActivity(new Intent(activity, MusicListActivity.class));
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
    }

    @Override
    protected Class<MusicListFragment> getPresenterClass() {
        return MusicListFragment.class;
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        presenter.toolbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Reads the values left by the most recent start call.
        presenter.setMusicData(pendingList, pendingType, pendingTitle);
        // Registered only after the data is set, so no event reaches the presenter before it has a
        // list.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // With every item selected, the back key calls onPrevious on the presenter instead of
        // closing.
        if (hasPresenter() && presenter.adapter.isAllSelected()) {
            presenter.onPrevious();
            return;
        }
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 歌曲文件被删除
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioRemoved(TaggedValue event) {
        // Only events with fileType 3 are handled here.
        if (event.fileType != 3 || !hasPresenter()) {
            return;
        }
        // The value is either a list or a single AudioModel; a single one is wrapped in a new list
        // so removeAudios always receives a list.
        if (event.value instanceof List) {
            presenter.removeAudios((List<AudioModel>) event.value);
        } else {
            presenter.removeAudios(new ArrayList<>(Arrays.asList((AudioModel) event.value)));
        }
    }

    // 歌曲移出或加入了歌单
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectionChanged(FileGroup event) {
        // Applies only when the presenter shows a song list whose name equals
        // MusicListFragment.sourceName.
        if (!hasPresenter() || !presenter.isPlaylistSource()
                || event.getName() == null || !event.getName().equals(MusicListFragment.sourceName)) {
            return;
        }
        // A checked event reloads the whole list; otherwise the given item ids are removed in
        // place.
        if (event.isChecked()) {
            presenter.reloadMusicList();
        } else {
            presenter.removeByIds(event.getItems());
        }
    }
}
