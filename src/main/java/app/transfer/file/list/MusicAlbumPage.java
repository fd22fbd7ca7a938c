/*
 * Shows a pull-to-refresh list of music albums, with an all-songs entry placed first, and lets the
 * user select albums to send or tap one to play it. Loading runs fetchLoadResult on a worker
 * thread to rebuild the shared albums list, then a main-thread step copies that list into the
 * adapter and reports selection counts to the back bar host. createErrorView builds the view and
 * attaches a hidden player fragment, so setFragmentManager must be called before it for the player
 * to exist; a tap shows the player and its callback hides it again. onFirst, onSecond and onFinish
 * act as select all, clear selection and send.
 */
package app.transfer.file.list;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.adapter2.AudioAlbumAdapter;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.update.MediaQueryManager;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;
import common.base.event.callback.CategoryListener;
import app.transfer.SendFileManager;
import app.callback2.ActionCallback;
import app.core.transfer.ui.file.bar.BackBarHost;
import app.ui.media.presenter.MusicCategoryPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicAlbumPage extends PageLoadDelegate implements ActionCallback {
    private RelativeLayout albumLayout;
    private FrameLayout upperLayout;
    private PullLayout pullLayout;
    private ListView albumList;
    /**
     * Prefix used by every debug and error log line this page writes.
     */
    private String logTag = "MusicAlbumDlg";
    public AudioAlbumAdapter<MusicCategoryModel> albumAdapter;
    private FragmentManager fragmentManager;
    public MusicCategoryPresenter playerFragment;
    public boolean playing;
    private Activity activity;
    /**
     * Rebuilt by each fetchLoadResult on a worker thread; the adapter is refilled from it
     * afterwards on the main thread rather than reading it directly.
     */
    private List<MusicCategoryModel> albums = new ArrayList();
    public BackBarHost backBarHost;

    @Override
    public void onFirst() {
        // Does nothing until the page reports loaded, so the adapter and back bar are only touched
        // once the list exists.
        if (this.isPageLoaded()) {
            this.albumAdapter.selectAll();
            this.refreshBackBar();
        }
    }

    @Override
    public void onSecond() {
        if (this.isPageLoaded()) {
            this.albumAdapter.clearSelection();
            this.refreshBackBar();
        }
    }

    @Override
    public void onFinish() {
        if (this.isPageLoaded()) {
            // The shared send list is cleared first so only this page's current selection is sent;
            // each selected album adds all its tracks, for example two albums of 3 and 4 tracks
            // queue 7 files, and albums with a null track list add nothing.
            SendFileManager.getInstance().getFileList().clear();
            Iterator<MusicCategoryModel> iterator = this.albumAdapter.getSelectedItems().iterator();

            while (iterator.hasNext()) {
                MusicCategoryModel album = iterator.next();
                if (album.mAudioList != null) {
                    SendFileManager.getInstance().getFileList().addAll(album.mAudioList);
                }
            }

            // Selection is cleared and the bar refreshed before sending starts; sendAllFiles runs
            // on a new thread, not on the caller's thread.
            this.onSecond();
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    SendFileManager.getInstance().sendAllFiles();
                }
            })).start();
        }

    }

    @Override
    public void onInit() {
        this.activity = this.getHostActivity();
        // Assumes the host is a TransferHomeActivity; any other host makes this cast throw. Both
        // fields are set before super.onInit() runs, and fetchLoadResult later reads activity.
        this.backBarHost = ((TransferHomeActivity) this.getHostActivity()).getBackBarHost();
        super.onInit();
    }

    {
        // Instance initializer that assigns the three listeners; the field declarations below have
        // no initializers, so these values are not overwritten.
        playerCallback = new CategoryListener<Integer>() {
            @Override
            public void onChanged(Integer state) {
                // Any state change reported by the player hides it, clears playing and redraws the
                // list.
                MusicAlbumPage.this.hidePlayer();
                MusicAlbumPage.this.playing = false;
                MusicAlbumPage.this.notifyHostChanged(false);
                MusicAlbumPage.this.albumAdapter.notifyDataSetChanged();
            }
        };
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While at least one album is selected, a tap toggles selection instead of
                // playing, so with one album selected, tapping it empties the selection and the
                // next tap plays.
                if (MusicAlbumPage.this.albumAdapter.getSelectedItems().size() > 0) {
                    MusicAlbumPage.this.albumAdapter.toggleItem(position);
                    MusicAlbumPage.this.refreshBackBar();
                } else {
                    MusicCategoryModel item = (MusicCategoryModel) MusicAlbumPage.this.albumAdapter.getItem(position);
                    if (item != null) {
                        // An album with no tracks only shows a toast and never opens the player.
                        if (item.mAudioList.size() == 0) {
                            ToastUtil.showToastAsync(MusicAlbumPage.this.activity, R.string.songMenu_song_null);
                            return;
                        }

                        // the first entry holds all songs, the others are collections
                        if (position == 0) {
                            MusicAlbumPage.this.playerFragment.playTrack(item, 3);
                        } else {
                            MusicAlbumPage.this.playerFragment.playTrack(item, 5);
                        }

                        MusicAlbumPage.this.showPlayer();
                        MusicAlbumPage.this.playing = true;
                    }
                }

            }
        };
        selectionCallback = new CategoryListener<Integer>() {
            @Override
            public void onChanged(Integer position) {
                MusicAlbumPage.this.refreshBackBar();
            }
        };
    }

    private CategoryListener<Integer> playerCallback;
    private AdapterView.OnItemClickListener itemClickListener;
    private CategoryListener<Integer> selectionCallback;

    @Override
    protected View createErrorView() {
        // Builds the page's whole content view: list, pull layout and the frame that hosts the
        // player.
        View rootView = layoutInflater.inflate(R.layout.fragment_album, null);
        this.albumLayout = (RelativeLayout) ButterKnife.findById(rootView, R.id.rl_album_layout);
        this.upperLayout = (FrameLayout) ButterKnife.findById(rootView, R.id.fl_upper_layout);
        this.pullLayout = (PullLayout) ButterKnife.findById(this.albumLayout, R.id.pull_layout);
        this.albumList = (ListView) ButterKnife.findById(this.pullLayout, R.id.lv_list);
        this.playing = false;
        this.playerFragment = MusicCategoryPresenter.newInstance();
        this.playerFragment.setListener(this.playerCallback);
        // The player is added and hidden in one transaction, so showPlayer and hidePlayer later
        // only switch its visibility; with no usable manager this is only logged and the player is
        // never attached.
        if (this.fragmentManager != null && !this.fragmentManager.isDestroyed()) {
            this.upperLayout.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_upper_layout, this.playerFragment);
            fragmentTransaction.hide(this.playerFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Logger.debug(this.logTag + " FragmentManager : " + (this.fragmentManager == null ? "null" : this.fragmentManager.isDestroyed()));
        }


        this.albumAdapter = new AudioAlbumAdapter<MusicCategoryModel>(this.getHostActivity(), 5);
        this.albumAdapter.setEditable(true);
        // The adapter starts with whatever albums holds now, which is empty before the first load.
        this.albumAdapter.addItems(this.albums);
        this.albumAdapter.setOnItemSelectListener(this.selectionCallback);
        this.albumList.setAdapter(this.albumAdapter);
        this.albumList.setOnItemClickListener(this.itemClickListener);
        this.pullLayout.setPullDownType(1);
        // Pulling down reruns the whole load through loadAsync.
        this.pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MusicAlbumPage.this.loadAsync();
            }
        });
        return rootView;
    }

    @Override
    public LoadingPage.LoadResult fetchLoadResult() {
        if (this.albums != null) {
            this.albums.clear();
        }
        try {
            // The all-songs entry is added first so it sits at position 0, which the click handler
            // treats as all songs; if this query throws, the error is logged and position 0
            // becomes the first category instead.
            MusicCategoryModel musicLoadAll = MediaQueryManager.getInstance().getAllMusic(this.activity, true);
            this.albums.add(musicLoadAll);
        } catch (Exception e) {
            Logger.error(e, this.logTag + " load");
        }

        // Unlike the all-songs query, a failure here is not caught in this method.
        List<MusicCategoryModel> albumListItem = MediaQueryManager.getInstance().getMusicCategories(this.getHostActivity(), true);
        this.albums.addAll(albumListItem);
        // Every path that returns gives SUCCEED.
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void onLoadFinished(LoadingPage.LoadResult result) {
        if (this.albumAdapter != null) {
            // Items and selection are cleared before re-adding, so a reload never keeps stale rows
            // or a selection pointing at old positions.
            this.albumAdapter.getItems().clear();
            this.albumAdapter.getSelectedItems().clear();
            this.albumAdapter.addItems(this.albums);
            this.albumAdapter.notifyDataSetChanged();
        }

        // Host registration and count refresh run even when the adapter does not exist yet.
        this.notifyHostChanged(false);
        this.refreshBackBar();
    }

    /**
     * Makes this page the back bar host's current page; the animate flag is not read.
     */
    public void notifyHostChanged(boolean animate) {
        if (this.backBarHost != null) {
            this.backBarHost.setCurrentPage(this);
        }
    }

    public void refreshBackBar() {
        if (this.albumAdapter != null) {
            // Counts go to the host as selected and total, for example 2 of 10 albums gives
            // updateSelection(2, 10); nothing happens without an adapter or host.
            int selectedCount = this.albumAdapter.getSelectedItems().size();
            int totalCount = this.albumAdapter.getCount();
            if (this.backBarHost != null) {
                this.backBarHost.updateSelection(selectedCount, totalCount);
            }
        }

    }

    private void hidePlayer() {
        if (this.fragmentManager != null && !this.fragmentManager.isDestroyed()) {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            // Same slide animations as showPlayer so hiding mirrors showing.
            fragmentTransaction.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_right_out);
            fragmentTransaction.hide(this.playerFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Logger.debug(this.logTag + " FragmentManager : " + (this.fragmentManager == null ? "null" : this.fragmentManager.isDestroyed()));
        }

    }

    public void loadAsync() {
        TaskExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                // The fetch runs on the executor thread; its albums are only applied if the page
                // is still alive and loaded, otherwise the refreshed list is not shown.
                final LoadingPage.LoadResult result = MusicAlbumPage.this.fetchLoadResult();
                if (!MusicAlbumPage.this.isPageDestroyed() && MusicAlbumPage.this.isPageLoaded()) {
                    MusicAlbumPage.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Main-thread refill, same steps as onLoadFinished plus ending the
                            // pull refresh.
                            MusicAlbumPage.this.albumAdapter.getItems().clear();
                            MusicAlbumPage.this.albumAdapter.getSelectedItems().clear();
                            MusicAlbumPage.this.albumAdapter.addItems(MusicAlbumPage.this.albums);
                            MusicAlbumPage.this.albumAdapter.notifyDataSetChanged();
                            MusicAlbumPage.this.pullLayout.finishRefresh(0);
                            // Given fetchLoadResult's return paths, this branch only runs if that
                            // method changes.
                            if (result != LoadingPage.LoadResult.SUCCEED) {
                                MusicAlbumPage.this.showLoadState();
                            }

                            MusicAlbumPage.this.notifyHostChanged(false);
                            MusicAlbumPage.this.refreshBackBar();
                        }
                    });
                }
            }
        });
    }

    public void showLoadState() {
        // Loading state is shown before the retry page, in that order.
        this.showLoadingPage();
        this.showRetryPage();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        // Must be called before createErrorView, since that is where the player fragment is
        // attached.
        this.fragmentManager = fragmentManager;
    }

    private void showPlayer() {
        // Shows the fragment added hidden during view creation; no new fragment is created.
        if (this.fragmentManager != null && !this.fragmentManager.isDestroyed()) {
            FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_right_out);
            fragmentTransaction.show(this.playerFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Logger.debug(this.logTag + " FragmentManager : " + (this.fragmentManager == null ? "null" : this.fragmentManager.isDestroyed()));
        }

    }
}
