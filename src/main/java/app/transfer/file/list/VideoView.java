/*
 * Shows the device's videos as a tickable list and sends the ticked ones. fetchLoadResult queries
 * the list into videos, and onLoadFinished refills the adapter from it, sorts by modified time,
 * then makes this page the host's current page. Row taps, the adapter's selection listener,
 * select-all (onFirst) and clear (onSecond) all end in refreshBackBar, which reports selected and
 * total counts to the BackBarHost. onFinish copies the ticked items into SendFileManager's shared
 * list and starts sending on a new thread.
 */
package app.transfer.file.list;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import common.base.event.callback.CategoryListener;
import app.transfer.SendFileManager;
import app.callback2.ActionCallback;
import app.core.transfer.ui.file.bar.BackBarHost;
import com.airmore.R;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.adapter2.FileListAdapter2;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.airmorenew.update.MediaQueryManager;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;
import com.melvovan.odbc.model.VideoModel;

import java.util.Collections;
import java.util.List;

/**
 * 发送文件 - 视频页：可多选的视频列表
 */
public class VideoView extends PageLoadDelegate implements ActionCallback {
    /**
     * Pull-to-refresh container around the list; pulling reruns loadData.
     */
    private PullLayout pullLayout;
    /**
     * Null until createErrorView builds it, which is why onLoadFinished and refreshBackBar check
     * for null before use.
     */
    public FileListAdapter2<VideoModel> videoAdapter;
    /**
     * Result of the last query: null when it failed, otherwise the rows to show.
     */
    private List<VideoModel> videos;
    /**
     * Taken from the hosting activity in initialize; refreshBackBar skips the update while it is
     * null.
     */
    public BackBarHost host;

    /**
     * The position argument is ignored: counts are recomputed from the whole adapter each time.
     */
    private CategoryListener<Integer> onSelectionChanged = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer position) {
            refreshBackBar();
        }
    };

    @Override
    protected LoadingPage.LoadResult fetchLoadResult() {
        videos = MediaQueryManager.getInstance().getVideoList(getActivity(), true);
        // A null list maps to ERROR and an empty one to EMPTY, so only a non-empty list gives
        // SUCCEED.
        if (videos == null) {
            return LoadingPage.LoadResult.ERROR;
        }
        return videos.isEmpty() ? LoadingPage.LoadResult.EMPTY : LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void onLoadFinished(LoadingPage.LoadResult result) {
        if (videoAdapter != null) {
            // Clearing first makes a reload replace the rows instead of appending to them.
            videoAdapter.clearAll();
            videoAdapter.addItems(videos);
            Collections.sort(videoAdapter.getItems(), new FileModifiedComparator());
            videoAdapter.notifyDataSetChanged();
        }
        // Runs for every result, ERROR and EMPTY included, so the host still gets this page and
        // counts such as 0/0.
        setLoading(true);
    }

    /**
     * 本页成为选择栏的当前页（loading 为 true 时）并刷新选择数
     */
    public void setLoading(boolean loading) {
        // With loading false only the counts are refreshed; the host's current page stays as it
        // was.
        if (loading && host != null) {
            host.setCurrentPage(this);
        }
        refreshBackBar();
    }

    private void refreshBackBar() {
        if (videoAdapter != null && host != null) {
            // For 3 ticked rows out of 10 this calls updateSelection(3, 10).
            host.updateSelection(videoAdapter.getSelectedItems().size(), videoAdapter.getCount());
        }
    }

    @Override
    public void onFirst() {
        // Select-all is ignored until the page has loaded.
        if (isPageLoaded()) {
            videoAdapter.selectAll();
            refreshBackBar();
        }
    }

    @Override
    public void onSecond() {
        if (isPageLoaded()) {
            videoAdapter.clearSelection();
            refreshBackBar();
        }
    }

    @Override
    public void onFinish() {
        if (isPageLoaded()) {
            // The shared send list is replaced, so whatever it held before is dropped.
            SendFileManager.getInstance().getFileList().clear();
            SendFileManager.getInstance().getFileList().addAll(videoAdapter.getSelectedItems());
            // Clearing comes after the copy because onSecond empties the selection that
            // getSelectedItems reads.
            onSecond();
            // Sending runs off the UI thread; the selection has already been cleared by then.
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
        // Needs the page to live inside TransferHomeActivity, or the cast throws; host is set
        // before the base initialize runs.
        host = ((TransferHomeActivity) getActivity()).getBackBarHost();
        super.initialize();
    }

    @Override
    protected View createErrorView() {
        // Builds the list layout, an edit-mode adapter wired to onSelectionChanged, row taps and
        // pull-to-refresh, and returns the root view.
        View view = layoutInflater.inflate(R.layout.layout_list, null);
        pullLayout = ButterKnife.findById(view, R.id.pull_layout);
        ListView listView = ButterKnife.findById(pullLayout, R.id.lv_list);
        videoAdapter = new FileListAdapter2<VideoModel>(getActivity());
        videoAdapter.setEditMode(true);
        videoAdapter.setSelectionListener(onSelectionChanged);
        listView.setAdapter(videoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap flips that row's tick and then updates the bar's counts.
                videoAdapter.toggleItem(position);
                refreshBackBar();
            }
        });
        pullLayout.setPullDownType(2);
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads through loadData and then ends the refresh gesture at once with
                // finishRefresh(0).
                loadData();
                pullLayout.finishRefresh(0);
            }
        });
        return view;
    }
}
