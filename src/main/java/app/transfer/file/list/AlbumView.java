/*
 * Image tab of the send-file picker. fetchLoadResult builds folder models from ImageDao, and
 * onLoadFinished puts them into the adapter. Tapping a folder shows its images in an upper
 * fragment layered over the list. The page uses the activity's BackBarHost and registers itself as
 * the bar's current page, so select all, cancel and send reach onFirst, onSecond and onFinish
 * here. Adapter selection changes and the upper page's dismissal both refresh the bar's count.
 */
package app.transfer.file.list;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import common.base.event.callback.CategoryListener;
import app.transfer.SendFileManager;
import app.callback2.ActionCallback;
import app.core.transfer.ui.file.bar.BackBarHost;
import app.ui.media.presenter.ImageFolderPresenter;
import com.airmore.R;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.adapter2.ImageFolderAdapter;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.common.date.DateFormatter;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FolderModel;
import com.melvovan.odbc.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送文件 - 图片页：相册列表，点开相册在上层显示其中的图片
 */
public class AlbumView extends PageLoadDelegate implements ActionCallback {
    private PullLayout pullLayout;
    public ImageFolderAdapter adapter;
    private List<ImageFolderModel> folders = new ArrayList<>();
    public ImageFolderPresenter upperPresenter;
    public boolean upperShown;
    private FragmentManager fragmentManager;
    public BackBarHost host;

    // 上层相册页关闭
    private CategoryListener<Integer> onUpperDismissed = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer type) {
            showUpper(false);
            showLoading(true);
            adapter.notifyDataSetChanged();
        }
    };

    private CategoryListener<Integer> onSelectionChanged = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer position) {
            refreshView();
        }
    };

    /**
     * upperShown is set even when the transaction is skipped because the fragment manager is
     * missing or destroyed.
     */
    private void showUpper(boolean show) {
        upperShown = show;
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_right_out);
        if (show) {
            transaction.show(upperPresenter);
        } else {
            transaction.hide(upperPresenter);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state, where
        // commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected LoadingPage.LoadResult fetchLoadResult() {
        // The folder list is rebuilt from scratch on every load.
        folders.clear();
        ImageDao dao = new ImageDao(getActivity(), false);
        List<FolderModel> folderList = dao.queryFolders();
        if (folderList == null || folderList.isEmpty()) {
            return LoadingPage.LoadResult.EMPTY;
        }
        for (FolderModel folderModel : folderList) {
            FileBase cover = dao.getFirstInBucket(folderModel.mFolderId);
            // Folders that are empty or have no first image are left out. If every folder is left
            // out, the result is EMPTY as well.
            if (folderModel.mCount < 1 || cover == null) {
                continue;
            }
            ImageFolderModel folder = new ImageFolderModel();
            folder.copy(folderModel);
            folder.mCoverPath = cover.mPath;
            folder.mImageList = dao.listByBucket(folder.mFolderId);
            for (ImageModel image : folder.mImageList) {
                // The modification time is in seconds; times 1000 gives milliseconds. Its yyyyMMdd
                // digits are then parsed as a long, so all pictures from one day share a group id.
                image.mGroupID = Long.valueOf(DateFormatter.format(image.mModifiedDate * 1000L, "yyyyMMdd"));
            }
            folders.add(folder);
        }
        return folders.isEmpty() ? LoadingPage.LoadResult.EMPTY : LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void onLoadFinished(LoadingPage.LoadResult result) {
        if (adapter != null) {
            // The adapter's items and its selection are both replaced, so a reload drops earlier
            // selections.
            adapter.getItems().clear();
            adapter.clearSelection();
            adapter.addItems(folders);
        }
        showLoading(true);
    }

    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    /**
     * 本页成为选择栏的当前页（show 为 true 时）并刷新选择数
     */
    public void showLoading(boolean show) {
        // With show false, only the count is refreshed and the bar keeps its current page.
        if (show && host != null) {
            host.setCurrentPage(this);
        }
        refreshView();
    }

    public void refreshView() {
        if (adapter != null && host != null) {
            // Reports selected folders against all folders; for example, 2 selected out of 5 calls
            // updateSelection(2, 5).
            host.updateSelection(adapter.getSelectedFolders().size(), adapter.getCount());
        }
    }

    @Override
    public void onFirst() {
        // Bar actions do nothing until the page has finished loading.
        if (isPageLoaded()) {
            adapter.selectAll();
            refreshView();
        }
    }

    @Override
    public void onSecond() {
        if (isPageLoaded()) {
            adapter.clearSelection();
            refreshView();
        }
    }

    @Override
    public void onFinish() {
        if (isPageLoaded()) {
            // The shared send list is replaced, not added to, with adapter.getSelectedImages().
            SendFileManager.getInstance().getFileList().clear();
            SendFileManager.getInstance().getFileList().addAll(adapter.getSelectedImages());
            // The selection is cleared right after it is copied, so the bar count is back to zero
            // while the files are being sent.
            onSecond();
            // sendAllFiles runs on a new thread so the UI thread is not held up.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SendFileManager.getInstance().sendAllFiles();
                }
            }).start();
        }
    }

    @Override
    public void initialize() {
        // The host is fetched before super.initialize so that it is already known when the page's
        // views are built. The cast requires the activity to be a TransferHomeActivity.
        host = ((TransferHomeActivity) getActivity()).getBackBarHost();
        super.initialize();
    }

    /**
     * Builds the album page: the folder list, the upper fragment's container and pull-to-refresh.
     */
    @Override
    protected View createErrorView() {
        View view = layoutInflater.inflate(R.layout.fragment_album, null);
        pullLayout = (PullLayout) ButterKnife.findById(view, R.id.pull_layout);
        ListView listView = (ListView) ButterKnife.findById(pullLayout, R.id.lv_list);

        upperPresenter = ImageFolderPresenter.newInstance();
        upperPresenter.setListener(onUpperDismissed);
        // The upper fragment is added, hidden, only when a live fragment manager was set before
        // this view is built. Otherwise its container is not made visible here.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            view.findViewById(R.id.fl_upper_layout).setVisibility(View.VISIBLE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_upper_layout, upperPresenter);
            transaction.hide(upperPresenter);
            transaction.commitAllowingStateLoss();
        }

        adapter = new ImageFolderAdapter(getActivity());
        adapter.setEditable(true);
        adapter.addItems(folders);
        adapter.setOnItemSelectListener(onSelectionChanged);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped folder is handed over before the page is shown, so the upper page
                // opens on that folder.
                upperPresenter.setFolder(adapter.getItem(position));
                showUpper(true);
            }
        });
        pullLayout.setPullDownType(1);
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads the folders through the page's own load path.
                loadData();
                pullLayout.finishRefresh(0);
            }
        });
        return view;
    }
}
