/*
 * Loads the music category list off the main thread and shows it in a list with an add-category
 * header row, a music control bar and pull-to-refresh. fetchLoadResult stores its query in the
 * volatile loadedCategories; applyLoadedCategories, run on the main thread, moves that into
 * categories, and every refill of the adapter starts from categories. The ViewCallback methods
 * switch edit mode: onRefresh enters it with every category except the first, onDismiss restores
 * the full list, onShow selects all and onHide clears the selection. Most methods rely on
 * activity, callback and topBarHolder, which onAttach sets.
 */
package com.pelnemex.airmorenew.filelist;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnemex.airmorenew.update.MediaQueryManager;
import com.pelnemex.airmorenew.dialog.MusicCategoryDeleteDialog;
import com.pelnemex.airmorenew.adapter2.AudioAlbumAdapter;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.listener.PlaylistCallback;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.airmorenew.listener.ViewCallback;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.g.i.titlebar.MusicControlBarHolder;
import com.pelnemex.airmorenew.g.i.titlebar.TopBarHolder;
import com.pelnemex.airmorenew.music.MusicBarHelper;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.ui.activity.file.CreateSongMenuActivity;
import com.pelnemex.airmorenew.ui.activity.file.MusicListActivity;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.airmorenew.ui.widget.GuideView;
import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import app.util2.UnitFormat;
import com.pelnemex.audioplayer.service.MusicServiceClient;
import com.pelnemex.common.LanguageUtil;
import com.pelnemex.common.thread.TaskExecutor;

import common.base.event.callback.CategoryListener;

import java.util.ArrayList;
import java.util.List;

public class MusicCollectFragment extends PageLoadDelegate implements ViewCallback {

    public TopBarHolder topBarHolder;
    private String TAG = "MusicCollectDlg";

    private Activity activity;

    public AudioAlbumAdapter adapter;

    public PullLayout pullLayout;

    public LinearLayout addCategoryLayout;

    public MusicControlBarHolder musicControl;

    public ListView listView;

    /**
     * List the adapter shows outside edit mode; edit mode and deletion both work from it, and it
     * becomes null after a load that returned null.
     */
    private List<MusicCategoryModel> categories;

    /**
     * Written by fetchLoadResult on a worker thread and read on the main thread; volatile so the
     * main thread sees the newest reference.
     */
    private volatile List<MusicCategoryModel> loadedCategories;

    private ScrollCallback callback;

    private RelativeLayout controlLayout;

    /**
     * Maps the query to a page state: null gives ERROR, an empty list gives EMPTY, anything else
     * SUCCEED. loadDataAsync runs it on a TaskExecutor thread.
     */
    @Override
    public LoadingPage.LoadResult fetchLoadResult() {
        cancelLoad();
        List<MusicCategoryModel> loaded = MediaQueryManager.getInstance().getMusicCategories(getActivity(), true);
        loadedCategories = loaded;

        Log.d(TAG, "mLoadData:" + (loaded == null ? "null" : loaded.size()));
        if (loaded == null) {
            return LoadingPage.LoadResult.ERROR;
        } else if (loaded.size() <= 0) {
            return LoadingPage.LoadResult.EMPTY;
        }
        return LoadingPage.LoadResult.SUCCEED;
    }

    /**
     * Clears the previous list before adopting the new one, but not when both are the same object,
     * since clearing it would also empty the new data.
     */
    private void applyLoadedCategories() {
        List<MusicCategoryModel> loaded = loadedCategories;
        if (categories != null && categories != loaded)
            categories.clear();
        categories = loaded;
    }

    /**
     * Shows a one-time hint only for zh_CN and zh_TW locales and returns early otherwise. The
     * target is list child 1, the first row after the header when the list is at the top; if that
     * row or its guide_target view is absent, nothing is shown.
     */
    private void showRenameGuide() {
        String hint;
        String countryPre = LanguageUtil.getLanguageCountry();
        if ("zh_CN".equals(countryPre)) {
            hint = "“我的收藏”改名为“我喜欢”啦";
        } else if ("zh_TW".equals(countryPre)) {
            hint = "“我的收藏”改名為“我喜歡”啦";
        } else {
            return;
        }

        View item = listView.getChildAt(1);
        if (item == null) {
            return;
        }
        View view = item.findViewById(com.airmore.R.id.guide_target);
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);

        View guideView = View.inflate(activity, com.airmore.R.layout.guide_music_love, null);
        TextView tvHintView = (TextView) guideView.findViewById(com.airmore.R.id.tv_hint);
        tvHintView.setText(hint);
        int xOffsetDp = -5;
        int yOffsetDp = 2;
        int xTipOffsetDp = -50;
        int yTipOffsetDp = 0;
        int targetPadding = 3;
        // The offsets and padding are kept in dp and converted to pixels here so the guide lines
        // up at any screen density.
        int xOffset = UnitFormat.dpToPx(activity, xOffsetDp);
        int yOffset = UnitFormat.dpToPx(activity, yOffsetDp);
        int xTipOffset = UnitFormat.dpToPx(activity, xTipOffsetDp);
        int yTipOffset = UnitFormat.dpToPx(activity, yTipOffsetDp);
        int padding = UnitFormat.dpToPx(activity, targetPadding);
        final GuideView guideViewHelper = GuideView.GuideViewBuilder.newInstance(activity)
                .setTargetView(view)
                .setCustomGuideView(guideView)
                .setDirection(GuideView.Direction.BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setTargetPadding(padding)
                .setOffset(xOffset, yOffset)
                .setTipOffset(xTipOffset, yTipOffset)
                .setBgColor(activity.getResources().getColor(com.airmore.R.color.black_transparent_85))
                .setOnGuideClickListener(new GuideView.OnGuideClickListener() {
                    @Override
                    public void onGuideClick() {

                    }
                }).build();
        // prepare is called before show on the built guide.
        guideViewHelper.prepare();
        guideViewHelper.show();

        // The guide's own click listener does nothing, so this OK button is the way the hint gets
        // closed.
        TextView tvOkView = (TextView) guideView.findViewById(com.airmore.R.id.tv_ok);
        tvOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideViewHelper.hide();
            }
        });
    }

    /**
     * Ignores result and refills the adapter from categories whatever the outcome;
     * setBottomBarState(false) only acts if the top bar already reports one selected.
     */
    @Override
    public void onLoadFinished(LoadingPage.LoadResult result) {
        Log.d(TAG, "onLoadFresh");
        applyLoadedCategories();
        if (adapter != null) {
            adapter.clearItems();
            adapter.addItems(categories);
            adapter.notifyDataSetChanged();
            musicControl.refreshMusicInfo(adapter.getCount());
        }
        setBottomBarState(false);
        updateCountInfo();
    }

    /**
     * Position 0 is the add-category header and opens the create screen. Other positions are
     * shifted by the header count to get an adapter index, e.g. list position 3 with one header
     * becomes index 2.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                CreateSongMenuActivity.start(activity);
            } else {
                position -= listView.getHeaderViewsCount();

                if (adapter.isEditable()) {
                    adapter.toggleItem(position);
                    updateCountInfo();
                } else {
                    List<MusicCategoryModel> categories = adapter.getItems();
                    // Guards against a click landing past the end of the adapter's items.
                    if (position >= categories.size()) {
                        return;
                    }
                    MusicCategoryModel category = categories.get(position);
                    if (category.mAudioList.size() == 0) {
                        ToastUtil.showToast(activity, com.airmore.R.string.songMenu_song_null);
                        return;
                    }
                    MusicListActivity.start(activity, category.mAudioList, 5, category.mShowName);
                }
            }
        }
    };

    /**
     * Selection changes only affect the counts while in edit mode.
     */
    private CategoryListener<Integer> selectionListener = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer integer) {
            if (adapter.isEditable()) {
                updateCountInfo();
            }
        }
    };

    /**
     * Both playlist callbacks do nothing until createErrorView has built the adapter.
     */
    private PlaylistCallback musicControlListener = new PlaylistCallback() {
        @Override
        public void onPlaylistChanged() {
            if (adapter != null && MusicServiceClient.getInstance().getCurrentMusic() != null) {
                MusicBarHelper.startCurrentPlayer(activity);
            }
        }

        @Override
        public void onPlaylistCleared() {
            if (adapter != null) {
                MusicBarHelper.togglePlayMusic(null, musicControl.currentMusic);
            }
        }
    };
    /**
     * Only states -1, 2 and 3 redraw the rows; every other state is ignored.
     */
    private MusicControlBarHolder.MusicStateListener countListener = new MusicControlBarHolder.MusicStateListener() {
        @Override
        public void onStateChanged(int musicState) {
            switch (musicState) {
                case -1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Outside edit mode nothing is pushed; in edit mode the selected and total counts go to both
     * the top bar and the scroll callback.
     */
    private void updateCountInfo() {
        if (adapter != null) {
            int selectedCount = adapter.getSelectedItems().size();
            int totalCount = adapter.getCount();
            if (adapter.isEditable()) {
                topBarHolder.updateSelectState(selectedCount, totalCount);
                callback.onScrollTo(selectedCount, totalCount);
            }
            activity.getString(com.airmore.R.string.music_count, String.valueOf(adapter.getCount()));
        }
    }

    /**
     * Leaves edit mode only when the page is loaded and the adapter is editable.
     */
    public void cancelEditing() {
        if (isPageLoaded()) {
            if (adapter.isEditable()) {
                onDismiss();
            }
        }
    }

    /**
     * The selection is captured before the dialog opens and is reused in the callback. After
     * removal, onHide clears the selection and onDismiss rebuilds the adapter from categories,
     * which no longer holds the deleted ones. Example: three categories, two deleted, count is 1,
     * so the empty state is shown.
     */
    public void deleteSelected() {
        List<MusicCategoryModel> selected = adapter.getSelectedItems();

        MusicCategoryDeleteDialog deleteDialog = new MusicCategoryDeleteDialog(activity);
        deleteDialog.setListener(new MusicCategoryDeleteDialog.MusicCategoryDeleteListener() {
            @Override
            public void onCategoriesDeleted(List<MusicCategoryModel> delSongCategory) {
                adapter.removeItems(selected);
                categories.removeAll(selected);
                onHide();
                onDismiss();
                if (adapter.getCount() <= 1) {
                    updateEmptyState();
                }
            }
        });
        deleteDialog.deleteCategoriesWithConfirm(selected, true);
    }

    /**
     * Acts only on tab 2. With onlyUpdateEdit false it also requires the top bar's selected count
     * to be 1. The select control is shown only when there is more than one item, since edit mode
     * leaves the first category out.
     */
    public void setBottomBarState(boolean onlyUpdateEdit) {
        if (topBarHolder == null) {
            return;
        }
        int showMode = topBarHolder.getTab();
        if (showMode != 2) {
            return;
        }
        if (!onlyUpdateEdit && topBarHolder.getSelectedCount() != 1) {
            return;
        }
        topBarHolder.setSelectedCount(1);
        topBarHolder.setListener(this);
        if (adapter == null) {
            topBarHolder.setSelectVisible(false);
        } else {
            topBarHolder.setSelectVisible(adapter.getCount() > 1);

        }
    }

    /**
     * With nothing to show, waits 50 ms on the main handler, then leaves edit mode and shows the
     * empty state; otherwise reloads.
     */
    public void refreshList() {
        if (adapter == null || adapter.getCount() == 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onDismiss();
                    updateEmptyState();
                }
            }, 50);
        } else {
            loadDataAsync();
        }
    }

    /**
     * Fetches on a worker thread and drops the result if the page was destroyed or is not loaded.
     * It then applies the data on the main handler, since the adapter and views may only be
     * touched there. Any result other than SUCCEED also leaves edit mode and shows the empty
     * state.
     */
    public void loadDataAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoadingPage.LoadResult result = fetchLoadResult();
                if (isDestroyed() || !isPageLoaded()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLoadedCategories();
                        adapter.clearItems();
                        adapter.addItems(categories);
                        adapter.notifyDataSetChanged();
                        pullLayout.finishRefresh(0);

                        if (result != LoadingPage.LoadResult.SUCCEED) {
                            onDismiss();
                            updateEmptyState();
                        }
                        setBottomBarState(false);
                        updateCountInfo();
                    }
                });
            }
        });
    }

    /**
     * Calls showLoadingPage and then showRetryPage, in that order.
     */
    public void updateEmptyState() {
        showLoadingPage();
        showRetryPage();
    }


    @Override
    public void onShow() {
        if (isPageLoaded()) {
            adapter.selectAll();
            updateCountInfo();
            topBarHolder.showAllSelected();
        }
    }

    @Override
    public void onHide() {
        if (isPageLoaded()) {
            adapter.clearSelection();
            updateCountInfo();
            topBarHolder.showSelecting();
        }
    }

    /**
     * Enters edit mode: pull-to-refresh, the control bar and the add-category header are turned
     * off. The copy keeps categories whole for onDismiss, e.g. [A, B, C] shows [B, C].
     */
    @Override
    public void onRefresh() {
        if (isPageLoaded()) {
            pullLayout.setScroll(false);
            controlLayout.setVisibility(View.GONE);
            addCategoryLayout.setVisibility(View.GONE);
            // the first category is left out while editing
            List<MusicCategoryModel> data = new ArrayList<>(categories);
            if (data.size() > 0) {
                data.remove(0);
            }
            adapter.clearItems();
            adapter.addItems(data);
            adapter.setEditable(true);
            updateCountInfo();
            topBarHolder.showSelecting();
            callback.onScrollEnd();
        }
    }

    /**
     * Leaves edit mode by restoring every category, turning off editing, clearing the selection
     * and re-enabling pull and the hidden bars.
     */
    @Override
    public void onDismiss() {
        if (isPageLoaded()) {
            pullLayout.setScroll(true);
            controlLayout.setVisibility(View.VISIBLE);
            addCategoryLayout.setVisibility(View.VISIBLE);
            adapter.clearItems();
            adapter.addItems(categories);
            adapter.setEditable(false);
            adapter.clearSelection();
            topBarHolder.showTabWithSelect();
            callback.onScrollStart();
        }
    }

    /**
     * The fields are set before super.onAttach. The casts need the host to be a HomeActivity that
     * implements ScrollCallback, or a ClassCastException follows.
     */
    @Override
    public void onAttach() {
        activity = getActivity();
        callback = (ScrollCallback) getActivity();
        topBarHolder = ((HomeActivity) getActivity()).getTransferPage();
        super.onAttach();
    }

    /**
     * Builds the page's content view. Adding the header first makes it list position 0, which
     * itemClickListener relies on.
     */
    @Override
    protected View createErrorView() {
        View view = layoutInflater.inflate(com.airmore.R.layout.fragment_music_collect, null);
        pullLayout = (PullLayout) ButterKnife.findById(view, com.airmore.R.id.pull_layout);
        listView = (ListView) ButterKnife.findById(pullLayout, com.airmore.R.id.lv_list);
        RelativeLayout headerView = (RelativeLayout) layoutInflater.inflate(com.airmore.R.layout.layout_add_category, null);
        addCategoryLayout = (LinearLayout) ButterKnife.findById(headerView, com.airmore.R.id.ll_add_category);
        listView.addHeaderView(headerView);
        adapter = new AudioAlbumAdapter<>(getActivity(), 5);
        // Fills the new adapter with whatever the latest load produced.
        applyLoadedCategories();
        adapter.addItems(categories);
        adapter.setOnItemSelectListener(selectionListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        RelativeLayout controlView = (RelativeLayout) ButterKnife.findById(view, com.airmore.R.id.rl_music_control);
        this.controlLayout = controlView;
        musicControl = new MusicControlBarHolder(controlView);
        musicControl.setPlaybackController(musicControlListener);
        musicControl.setStateListener(countListener);

        pullLayout.setPullDownType(1);
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataAsync();
            }
        });
        pullLayout.resetState();

        // Delays the guide 300 ms because showRenameGuide reads laid-out list children, and skips
        // it if the page was destroyed meanwhile.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                showRenameGuide();
            }
        }, 300);

        return view;
    }
}
