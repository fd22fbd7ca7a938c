/*
 * Searches one kind of item in AllDataManager's shared getSelectedAudio list and lets the user
 * open, delete or send a match. onPresenterReady reads the FileType, DataSourceFrom and
 * DataSourceName extras, builds a SearchAdapter for that fileType and attaches searchTextWatcher.
 * From then on every edit to the search box runs the filter chosen by fileType and refills the
 * adapter. Row callbacks go through adapterListener to openItem, deleteItem or shareItem, which
 * switch on the same fileType. A successful delete removes the item from the adapter's list and
 * the shared list, posts an EventBus event and collapses the row with collapseSwipeMenu.
 */
package com.pelnemex.airmorenew.ui.activity.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.airmore.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import app.packages.AppInfo;
import lib.common.app.stack.ActivityStack;
import app.device.info.DeviceUtils;

import com.pelnemex.airmorenew.dialog.FileDeleteDialog;
import com.pelnemex.airmorenew.dialog.SongDeleteDialog;
import com.pelnemex.airmorenew.model.FileGroup;
import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.airmorenew.file.FileTypeDetector;
import com.pelnemex.airmorenew.ui.activity.HistoryPlayMusicActivity;
import com.pelnemex.airmorenew.ui.activity.OnlyWatchGalleryActivity;
import com.pelnemex.airmorenew.ui.activity.PlayMusicActivity;
import com.pelnemex.airmorenew.ui.widget.SwipeMenuLayout;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.util.BitmapUtils;
import app.file.util.FileOpenUtil;
import com.pelnemex.airmorenew.util.PinyinUtils;
import com.pelnemex.airmorenew.adapter.SearchAdapter;
import com.pelnemex.airmorenew.activity.SearchDelegate;
import com.pelnemex.airmorenew.activity.SearchItemDelegate;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.music.MusicBarHelper;
import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.ContactModel;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends PresenterActivity<SearchDelegate> {
    private final static String TAG = "SearchActivity";
    private Activity activity;
    /**
     * Set once from the FileType extra, defaulting to 0, and passed to SearchAdapter. It picks the
     * filter, open, delete and share branch, and the casts in each branch expect the shared list
     * to hold the matching type, for example AudioModel for 3 and AppInfo for 18.
     */
    private int fileType;

    /**
     * Holds the last filter result. Each filter clears it, or swaps in a new empty list when the
     * query is empty, before handing it to the adapter.
     */
    private ArrayList<Object> filteredItems = new ArrayList<>();

    private SearchAdapter adapter;
    /**
     * The default 6 is replaced by the DataSourceFrom extra. isLocalDataSource tests it for 5, and
     * openItem copies it into every MusicInfo.
     */
    private int dataSourceFrom = 6;
    private String dataSourceName;
    private InputMethodManager inputMethodManager;

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every edit. The clear button shows only while the box has text, then the query
        // goes to the filter for fileType. fileType 0 and 20 share filterFiles, and any value not
        // listed here, such as 2, leaves the results unchanged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() > 0) {
                presenter.deleteView.setVisibility(View.VISIBLE);
            } else {
                presenter.deleteView.setVisibility(View.GONE);
            }

            switch (fileType) {
                case 0:
                case 20:
                    filterFiles(s.toString());
                    break;
                case 3:
                    filterAudio(s.toString());
                    break;
                case 4:
                    filterVideos(s.toString());
                    break;
                case 30:
                    filterContacts(s.toString());
                    break;
                case 18:
                    filterApps(s.toString());
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Routes row actions from SearchAdapter. The uninstall callback is sent to shareItem, which
     * acts only for fileType 18.
     */
    private SearchAdapter.SearchActionListener adapterListener = new SearchAdapter.SearchActionListener() {
        @Override
        public void onItemClick(int pos, SearchItemDelegate holder, Object item) {
            openItem(pos, holder, item);
        }

        @Override
        public void onUninstallClick(int pos, SearchItemDelegate holder, Object item) {
            Logger.debug(TAG, "onSendClick");
            shareItem(pos, holder, item);
        }

        @Override
        public void onDeleteClick(int pos, SearchItemDelegate holder, Object item) {
            Logger.debug(TAG, "onDeleteClick");
            deleteItem(pos, holder, item);
        }
    };

    /**
     * Every filter follows one pattern. It clears the adapter, and on an empty query leaves it
     * empty without touching emptyHint. Otherwise it lowercases the query and keeps each item
     * whose lowercased label contains it, either directly or in its PinyinUtils form. It then
     * shows emptyHint only if nothing matched and adds the matches. For example, "Ma" becomes "ma"
     * and matches the label "Maps" through "maps". Apps with a null label are skipped.
     */
    private void filterApps(String filter) {
        adapter.clearItems();
        if (TextUtils.isEmpty(filter)) {
            filteredItems = new ArrayList<>();
        } else {
            filteredItems.clear();
            String value = filter.toLowerCase();
            List<AppInfo> apps = (List<AppInfo>) (List) AllDataManager.getInstance().getSelectedAudio();
            for (AppInfo app : apps) {
                if (app.label == null) {
                    continue;
                }
                String name = app.label.toLowerCase();
                if (name.indexOf(value) != -1
                        || PinyinUtils.getInstance().toPinyin(name).indexOf(value) != -1) {
                    filteredItems.add(app);
                }
            }
            if (filteredItems.size() > 0) {
                presenter.emptyHint.setVisibility(View.GONE);
            } else {
                presenter.emptyHint.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "filterDateList size:" + filteredItems.size());
            adapter.addItems(filteredItems);
        }
        Log.d(TAG, "filterDateList size:" + filteredItems.size());
        // Runs on both branches, so clearing the box also redraws the list as empty.
        adapter.notifyDataSetChanged();
    }

    /**
     * A contact matches on its lowercased display name or on BitmapUtils.matchesName, and failing
     * both, on BitmapUtils.matchesFields. The continue stops a contact from being added twice. A
     * contact with a null name or a null display name is still tested with matchesFields.
     */
    private void filterContacts(String filter) {
        adapter.clearItems();
        if (TextUtils.isEmpty(filter)) {
            filteredItems = new ArrayList<>();
        } else {
            String value = filter.toLowerCase();
            filteredItems.clear();
            List<ContactModel> contacts = (List<ContactModel>) (List) AllDataManager.getInstance().getSelectedAudio();
            for (ContactModel contact : contacts) {
                if (contact.name != null) {
                    String name = contact.name.displayName;
                    if (name != null && (name.toLowerCase().indexOf(value) != -1
                            || BitmapUtils.matchesName(contact, value))) {
                        filteredItems.add(contact);
                        continue;
                    }
                }

                if (BitmapUtils.matchesFields(contact, value)) {
                    filteredItems.add(contact);
                }
            }

            if (filteredItems.size() > 0) {
                presenter.emptyHint.setVisibility(View.GONE);
            } else {
                presenter.emptyHint.setVisibility(View.VISIBLE);
            }
            adapter.addItems(filteredItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same matching as filterApps, but on the mShowName of FileBase items; it serves
     * fileType 0 and 20.
     */
    private void filterFiles(String filter) {
        adapter.clearItems();
        if (TextUtils.isEmpty(filter)) {
            filteredItems = new ArrayList<>();
        } else {
            String value = filter.toLowerCase();
            filteredItems.clear();
            for (FileBase item : (List<FileBase>) (List) AllDataManager.getInstance().getSelectedAudio()) {
                if (item.mShowName == null) {
                    continue;
                }
                String name = item.mShowName.toLowerCase();
                if (name.indexOf(value) != -1
                        || PinyinUtils.getInstance().toPinyin(name).indexOf(value) != -1) {
                    filteredItems.add(item);
                }
            }

            if (filteredItems.size() > 0) {
                presenter.emptyHint.setVisibility(View.GONE);
            } else {
                presenter.emptyHint.setVisibility(View.VISIBLE);
            }
            adapter.addItems(filteredItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A song matches on its show name or, failing that, its artist name, each tested directly and
     * in pinyin form. The continue stops a song that matches on both from being added twice. For
     * example, the query "lee" keeps a song titled "Home" by the artist "Lee".
     */
    private void filterAudio(String filter) {
        adapter.clearItems();
        if (TextUtils.isEmpty(filter)) {
            filteredItems = new ArrayList<>();
        } else {
            String value = filter.toLowerCase();
            filteredItems.clear();
            for (AudioModel item : (List<AudioModel>) (List) AllDataManager.getInstance().getSelectedAudio()) {
                if (item.mShowName != null) {
                    String name = item.mShowName.toLowerCase();
                    if (name.indexOf(value) != -1
                            || PinyinUtils.getInstance().toPinyin(name).indexOf(value) != -1) {
                        filteredItems.add(item);
                        continue;
                    }
                }
                if (item.mArtistName != null) {
                    String name = item.mArtistName.toLowerCase();
                    if (name.indexOf(value) != -1
                            || PinyinUtils.getInstance().toPinyin(name).indexOf(value) != -1) {
                        filteredItems.add(item);
                    }
                }
            }

            if (filteredItems.size() > 0) {
                presenter.emptyHint.setVisibility(View.GONE);
            } else {
                presenter.emptyHint.setVisibility(View.VISIBLE);
            }
            adapter.addItems(filteredItems);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same matching as filterFiles, over VideoModel items.
     */
    private void filterVideos(String filter) {
        adapter.clearItems();
        if (TextUtils.isEmpty(filter)) {
            filteredItems = new ArrayList<>();
        } else {
            filteredItems.clear();
            String value = filter.toLowerCase();
            for (VideoModel item : (List<VideoModel>) (List) AllDataManager.getInstance().getSelectedAudio()) {
                if (item.mShowName == null) {
                    continue;
                }
                String name = item.mShowName.toLowerCase();
                if (name.indexOf(value) != -1
                        || PinyinUtils.getInstance().toPinyin(name).indexOf(value) != -1) {
                    filteredItems.add(item);
                }
            }

            if (filteredItems.size() > 0) {
                presenter.emptyHint.setVisibility(View.GONE);
            } else {
                presenter.emptyHint.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "filterDateList size:" + filteredItems.size());
            adapter.addItems(filteredItems);
        }
        Log.d(TAG, "filterDateList size:" + filteredItems.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a confirming delete dialog for the row and updates state in its callback. fileType 2,
     * 20 and 4 use FileDeleteDialog. fileType 3 uses SongDeleteDialog only when isLocalDataSource
     * is true; otherwise it goes on to the FileDeleteDialog code below, treating the item as a
     * FileBase. Other values, including 0, 18 and 30, do nothing.
     */
    private void deleteItem(int pos, final SearchItemDelegate holder, final Object item) {
        switch (fileType) {
            case 2:
            case 20:
                FileBase fileItem = (FileBase) item;
                FileDeleteDialog deleteDialog = new FileDeleteDialog(activity);
                deleteDialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                    @Override
                    public void onDeleted(List<FileBase> succeeded) {
                        // The dialog answers only after the user confirms, so the activity may
                        // already be closing; in that case nothing is touched.
                        if (SearchActivity.this.isFinishing()) {
                            return;
                        }
                        // An empty succeeded list shows only a failure toast. On success the item
                        // leaves both the adapter list and the shared list, so a later search
                        // won't find it, and a TaggedValue of fileType and the item is posted on
                        // EventBus.
                        if (succeeded.size() > 0) {
                            adapter.getItems().remove(item);
                            AllDataManager.getInstance().getSelectedAudio().remove(item);

                            TaggedValue fileGroup = new TaggedValue(fileType, item);
                            EventBus.getDefault().post(fileGroup);
                            // The adapter is refreshed only when this row's animation ends.
                            collapseSwipeMenu(holder.swipeLayout);
                        } else {
                            ToastUtil.showDeleteFailed(activity);
                        }
                    }
                });
                deleteDialog.deleteWithConfirm(Arrays.asList(fileItem), true);

                break;
            case 3:

                // Local songs go through SongDeleteDialog keyed by dataSourceName. The break
                // inside this block keeps them from reaching the file dialog code after it.
                if (isLocalDataSource()) {
                    final AudioModel audioItem = (AudioModel) item;
                    SongDeleteDialog dialog = new SongDeleteDialog(activity);
                    dialog.setListener(new SongDeleteDialog.SongDeleteListener() {
                        @Override
                        public void onSongsDeleted(List<AudioModel> succeeded) {
                            // Removes the song from both lists whenever the dialog calls back. It
                            // then posts a FileGroup named dataSourceName, with flag false,
                            // holding only this song's mID.
                            adapter.getItems().remove(item);
                            AllDataManager.getInstance().getSelectedAudio().remove(item);

                            FileGroup fileGroup = new FileGroup(dataSourceName, false);
                            fileGroup.addItems(new ArrayList<>(Arrays.asList(audioItem.mID)));
                            EventBus.getDefault().post(fileGroup);
                            collapseSwipeMenu(holder.swipeLayout);
                        }
                    });
                    dialog.deleteSongsWithConfirm(dataSourceName, Arrays.asList(audioItem), true);
                    break;
                }

                // Non-local songs reuse the file delete flow. The variables declared in case 2
                // stay in scope for the whole switch, so they are reassigned here.
                fileItem = (FileBase) item;
                deleteDialog = new FileDeleteDialog(activity);
                deleteDialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                    @Override
                    public void onDeleted(List<FileBase> succeeded) {
                        if (SearchActivity.this.isFinishing()) {
                            return;
                        }
                        if (succeeded.size() > 0) {
                            adapter.getItems().remove(item);
                            AllDataManager.getInstance().getSelectedAudio().remove(item);

                            TaggedValue fileGroup = new TaggedValue(fileType, item);
                            EventBus.getDefault().post(fileGroup);
                            collapseSwipeMenu(holder.swipeLayout);
                        } else {
                            ToastUtil.showDeleteFailed(activity);
                        }
                    }
                });
                deleteDialog.deleteWithConfirm(Arrays.asList(fileItem), true);

                break;
            // Videos use the same file delete flow as the cases above.
            case 4:
                fileItem = (FileBase) item;
                deleteDialog = new FileDeleteDialog(activity);
                deleteDialog.setListener(new FileDeleteDialog.FileDeleteListener() {
                    @Override
                    public void onDeleted(List<FileBase> succeeded) {
                        if (SearchActivity.this.isFinishing()) {
                            return;
                        }
                        if (succeeded.size() > 0) {
                            adapter.getItems().remove(item);
                            AllDataManager.getInstance().getSelectedAudio().remove(item);

                            TaggedValue fileGroup = new TaggedValue(fileType, item);
                            EventBus.getDefault().post(fileGroup);
                            collapseSwipeMenu(holder.swipeLayout);
                        } else {
                            ToastUtil.showDeleteFailed(activity);
                        }
                    }
                });
                deleteDialog.deleteWithConfirm(Arrays.asList(fileItem), true);
                break;
            default:
        }
    }

    /**
     * Opens the tapped result by fileType. The default branch is written first but, as in any
     * switch, applies only when no case matches. It opens the mPath of a FileBase for 0, 4 and any
     * unlisted value. fileType 30 does nothing.
     */
    private void openItem(int pos, final SearchItemDelegate holder, final Object item) {
        switch (fileType) {
            default:
                FileBase fileBase = (FileBase) item;
                FileOpenUtil.openFile(activity, fileBase.mPath);
                break;
            case 3:
                // Builds a play queue from the whole shared list, not just the filtered matches,
                // tagging each MusicInfo with dataSourceFrom and dataSourceName. Playback then
                // starts at the tapped song, whose mID must parse as an int or Integer.valueOf
                // throws.
                final AudioModel audioModel = (AudioModel) item;
                List<MusicInfo> musicInfos = new ArrayList<MusicInfo>();

                List<AudioModel> filterList = (List<AudioModel>) (List) AllDataManager.getInstance().getSelectedAudio();
                for (int i = 0, count = filterList.size(); i < count; i++) {
                    AudioModel songItem = filterList.get(i);
                    MusicInfo info = MusicBarHelper.toMusicInfo(songItem, dataSourceFrom, dataSourceName);
                    musicInfos.add(info);
                }
                PlayMusicActivity.launch(activity, musicInfos, Integer.valueOf(audioModel.mID));

                break;
            case 30:
                break;
            case 18:
                AppInfo appInfo = (AppInfo) item;
                DeviceUtils.launchApp(activity, appInfo.packageName);
                break;
            case 20:
                // Chooses a viewer from the type FileTypeDetector derives from the path name. A
                // missing file shows a toast and stops. Type 3 plays as a single track, with the
                // unknown-singer artist and the file name as title. Type 2 opens the gallery on a
                // one-path list at position 0, and any other type goes to FileOpenUtil. Exceptions
                // are logged, not rethrown.
                String itemPath = ((FileBase) item).mPath;
                int virtualFileType = FileTypeDetector.getTypeByName(itemPath);
                try {
                    //判断是否存在
                    File file = new File(itemPath);
                    if (!file.exists()) {
                        ToastUtil.showToast(activity, R.string.file_not_exist);
                        return;
                    }

                    if (virtualFileType == 3) {
                        MusicInfo musicInfo = new MusicInfo();
                        musicInfo.path = itemPath;
                        musicInfo.type = 1;
                        musicInfo.artist = activity.getString(R.string.unknown_singer);
                        musicInfo.title = file.getName();
                        musicInfo.fromType = 6;

                        HistoryPlayMusicActivity.start(activity, musicInfo);
                    } else if (virtualFileType == 2) {
                        ArrayList<String> virtualFileList = new ArrayList<>();
                        virtualFileList.add(itemPath);

                        Intent imageIntent = new Intent(activity, OnlyWatchGalleryActivity.class);
                        imageIntent.putExtra("position", 0);
                        imageIntent.putStringArrayListExtra("PathList", virtualFileList);
                        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        OnlyWatchGalleryActivity.start(activity, imageIntent);
                    } else {
                        FileOpenUtil.openFile(activity, itemPath);
                    }
                } catch (Exception e) {
                    Logger.error(e, "SearchActivity open file fail");
                }

                break;
        }
    }

    /**
     * Only apps can be sent; for any other fileType the action is ignored.
     */
    private void shareItem(int pos, final SearchItemDelegate holder, final Object item) {
        switch (fileType) {
            case 18:
                AppInfo appInfo = (AppInfo) item;
                DeviceUtils.sendApp(activity, appInfo.packageName);
                break;
            default:
        }
    }

    /**
     * Shrinks the deleted row from its current height to 0 over 300 ms by rewriting its layout
     * params on each frame. When the animation ends, the row's swipe state, alpha, translation and
     * original height are restored. Only then is the adapter notified, so the view is back to full
     * size before the list redraws without the removed item.
     */
    private void collapseSwipeMenu(final SwipeMenuLayout swipeLayout) {
        final ViewGroup.LayoutParams params = swipeLayout.getLayoutParams();
        final int originHeight = swipeLayout.getHeight();
        int collapseHeight = 0;

        ValueAnimator realHeightAnimator = ValueAnimator.ofInt(originHeight, collapseHeight);
        realHeightAnimator.setDuration(300L);
        realHeightAnimator.start();
        realHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                swipeLayout.setLayoutParams(params);
            }
        });
        realHeightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swipeLayout.resetState();
                swipeLayout.setAlpha(1.0F);
                swipeLayout.setTranslationX(0.0F);
                ViewGroup.LayoutParams originParams = swipeLayout.getLayoutParams();
                originParams.height = originHeight;
                swipeLayout.setLayoutParams(originParams);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * True when the DataSourceFrom extra was 5; only then are songs deleted through
     * SongDeleteDialog.
     */
    public boolean isLocalDataSource() {
        return dataSourceFrom == 5;
    }

    @Override
    protected Class<SearchDelegate> getPresenterClass() {
        return SearchDelegate.class;
    }

    /**
     * Runs once the SearchDelegate views exist. It reads the extras, wires the cancel, clear and
     * keyboard handlers, and creates the adapter for fileType. The adapter must exist before the
     * first text change, because every filter calls it.
     */
    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        this.activity = this;

        Intent intent = getIntent();
        fileType = intent.getIntExtra("FileType", 0);
        dataSourceFrom = intent.getIntExtra("DataSourceFrom", 6);
        dataSourceName = intent.getStringExtra("DataSourceName");
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "fileType:" + fileType);
        presenter.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        presenter.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher with an empty query, which empties the
                // results.
                presenter.searchInput.getText().clear();
            }
        });

        presenter.searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Checks only the key code, so both the down and the up event of Enter are
                // consumed after hiding the keyboard.
                if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
                    // 隐藏软键盘
                    inputMethodManager.hideSoftInputFromWindow(
                            presenter.searchInput.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        presenter.searchInput.addTextChangedListener(searchTextWatcher);

        adapter = new SearchAdapter<>(this, fileType);
        adapter.setActionListener(adapterListener);
        presenter.resultList.setAdapter(adapter);

        presenter.resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard on any touch of the list. Returning false lets the list still
                // scroll and handle clicks.
                inputMethodManager.hideSoftInputFromWindow(presenter.searchInput.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and removed in onDestroy, so ActivityStack tracks this
        // activity for its whole life.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
