/*
 * Shows the supported file categories as a selectable list and, when a row is tapped, slides a
 * FileCategoryPresenter over the list to show that category. refreshCategories runs
 * fetchLoadResult on a TaskExecutor thread, which fills the shared categories list with each
 * category's files and display name. The result is then copied into the adapter on the main
 * thread, as onLoadFinished also does. Adapter selection changes, the overlay's result and the
 * host's first/second/finish actions all end in updateSelectionState, which reports selected and
 * total counts to the BackBarHost. setFragmentManager must be called before the view is built, or
 * the overlay is never added and later show/hide calls only log.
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

import common.base.event.callback.CategoryListener;
import app.transfer.SendFileManager;
import app.callback2.ActionCallback;
import app.core.transfer.ui.file.bar.BackBarHost;
import app.ui.media.presenter.FileCategoryPresenter;
import com.airmore.R;
import com.pelnemex.airmorenew.adapter2.FileCategoryAdapter;
import com.pelnemex.airmorenew.activity.PageLoadDelegate;
import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.airmorenew.ui.widget.refresh.PullLayout;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileCategoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Category page that sends every file of the selected categories when the host's finish action
 * fires.
 */
public class CategoryListFragment extends PageLoadDelegate implements ActionCallback {
    private RelativeLayout rlAlbumLayout;
    private FrameLayout flUpperLayout;
    /**
     * Overlay created in createErrorView and added hidden into fl_upper_layout, then shown or
     * hidden with a right-slide animation.
     */
    public FileCategoryPresenter upperFragment;
    private FragmentManager fragmentManager;

    private PullLayout pullLayout;
    private ListView listView;
    public FileCategoryAdapter adapter;
    /**
     * Filled by fetchLoadResult on a worker thread and read by the adapter on the main thread; it
     * is cleared at the start of every fetch.
     */
    private List<FileCategoryModel> categories = new ArrayList<>();
    /**
     * True while the overlay is shown for a tapped category, false once it reports back or the
     * view is rebuilt.
     */
    public boolean categorySelected;
    public BackBarHost host;

    /**
     * The eight categories queried, in this order, by listCategories.
     */
    public final static FileDaoImpl.FileCategory[] SUPPORTED_CATEGORIES = {
            FileDaoImpl.FileCategory.Doc,
            FileDaoImpl.FileCategory.Ppt,
            FileDaoImpl.FileCategory.Xls,
            FileDaoImpl.FileCategory.Txt,
            FileDaoImpl.FileCategory.Pdf,
            FileDaoImpl.FileCategory.Zip,
            FileDaoImpl.FileCategory.Apk,
            FileDaoImpl.FileCategory.BigFile,
    };
    private String tag = "CategoryDlg";
    private Activity activity;

    // 上层界面回调
    private CategoryListener<Integer> onUpperFragmentResult = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer type) {
            // The overlay's change type is ignored: any result hides the overlay, points the host
            // back at this page and redraws rows and counts, since the selection may have changed
            // there.
            hideUpperFragment();
            categorySelected = false;
            notifyHostChanged();
            adapter.notifyDataSetChanged();
            updateSelectionState();
        }
    };

    // 点击分类列表项
    private AdapterView.OnItemClickListener onCategoryClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Adapter items are filled from categories, so the position indexes the same model the
            // user sees.
            FileCategoryModel model = (FileCategoryModel) adapter.getItems().get(position);
            // Gives the overlay an empty list rather than null for a category whose files have not
            // been loaded.
            if (model.mFileList == null) {
                model.mFileList = new ArrayList<>();
            }

            upperFragment.setCategory(model);
            showUpperFragment();
            categorySelected = true;
        }
    };

    // 分类列表选择状态更改
    private CategoryListener<Integer> onDataChanged = new CategoryListener<Integer>() {
        @Override
        public void onChanged(Integer changeType) {
            updateSelectionState();
        }
    };

    private List<Runnable> pendingTasks = new ArrayList<>();

    private void hideUpperFragment() {
        // Without a live FragmentManager no transaction can run, so the overlay stays as it is and
        // only a log line is written.
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            Logger.d(tag + " FragmentManager : " + (fragmentManager == null ? "null" : fragmentManager.isDestroyed()));
            return;
        }
        FragmentTransaction dialog = fragmentManager.beginTransaction();
        dialog.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_right_out);
        dialog.hide(upperFragment);
        // State-loss commit lets the hide go through even after the activity has saved its state.
        dialog.commitAllowingStateLoss();
    }

    private void refreshCategories() {
        TaskExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                final LoadingPage.LoadResult result = fetchLoadResult();
                // The query can outlast the page, so nothing is posted once the fragment is
                // detached or the page is not loaded.
                if (isDetached() || !isPageLoaded()) {
                    return;
                }

                // Adapter and views may only be touched on the main thread, so the result is
                // posted there through the inherited handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clearAll();
                        adapter.addItems(categories);
                        adapter.notifyDataSetChanged();
                        // Ends the pull-down animation whatever the result, so an empty or failed
                        // refresh does not leave the spinner running.
                        pullLayout.finishRefresh(0);

                        // An EMPTY result switches the page to its retry state instead of leaving
                        // a blank list.
                        if (result != LoadingPage.LoadResult.SUCCEED) {
                            showResultState();
                        }

                        notifyHostChanged();
                        updateSelectionState();
                    }
                });
            }
        });
    }

    private void showUpperFragment() {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            Logger.d(tag + " FragmentManager : " + (fragmentManager == null ? "null" : fragmentManager.isDestroyed()));
            return;
        }
        FragmentTransaction dialog = fragmentManager.beginTransaction();
        dialog.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_right_out);
        dialog.show(upperFragment);
        dialog.commitAllowingStateLoss();
    }

    @Override
    protected LoadingPage.LoadResult fetchLoadResult() {
        cancelPendingTasks();
        // Clearing first means an empty result leaves categories empty, so the adapter is emptied
        // too.
        categories.clear();

        FileDaoImpl dao = new FileDaoImpl(getActivity(), false);
        List<FileCategoryModel> list = dao.listCategories(SUPPORTED_CATEGORIES);

        if (list == null || list.size() == 0) {
            return LoadingPage.LoadResult.EMPTY;
        }

        for (FileCategoryModel model : list) {
            // Each category's files are loaded up front so onFinish can queue them without another
            // query.
            model.mFileList = dao.listFilesByCategory(model.mFileCategory);
            // Doc and Xls get fixed labels, while Apk and BigFile take string resources; the other
            // categories keep the name the dao set. activity must already be set by initialize for
            // the resource lookups.
            if (model.mFileCategory == FileDaoImpl.FileCategory.Doc) {
                model.mShowName = "WORD";
            } else if (model.mFileCategory == FileDaoImpl.FileCategory.Xls) {
                model.mShowName = "EXCEL";
            } else if (model.mFileCategory == FileDaoImpl.FileCategory.Apk) {
                model.mShowName = activity.getString(R.string.file_apk);
            } else if (model.mFileCategory == FileDaoImpl.FileCategory.BigFile) {
                model.mShowName = activity.getString(R.string.file_big_file);
            }
        }

        categories.addAll(list);
        return LoadingPage.LoadResult.SUCCEED;
    }

    @Override
    public void onLoadFinished(LoadingPage.LoadResult result) {
        // The adapter exists only after the view is built, so a load finishing earlier just keeps
        // categories for createErrorView to use.
        if (adapter != null) {
            adapter.clearAll();
            adapter.addItems(categories);
            adapter.notifyDataSetChanged();
        }
        updateSelectionState();
    }

    /**
     * Removes each task from the default executor and empties the list, so tasks removed here are
     * not removed again on the next call.
     */
    public void cancelPendingTasks() {
        for (Runnable task : pendingTasks) {
            TaskExecutor.getDefault().remove(task);
        }
        pendingTasks.clear();
    }

    public void notifyHostChanged() {
        // Makes this page the host's current page, so the host's back-bar actions come here.
        if (host != null) {
            host.setCurrentPage(this);
        }
    }

    /**
     * For example, with 3 of 8 categories selected the host receives updateSelection(3, 8); before
     * the view exists nothing is reported.
     */
    public void updateSelectionState() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getSelectedCount();
        int totalCount = adapter.getTotalCount();
        if (host != null) {
            host.updateSelection(count, totalCount);
        }
    }

    /**
     * Calls showLoadingPage and then showRetryPage, in that order.
     */
    public void showResultState() {
        showLoadingPage();
        showRetryPage();
    }

    public void setFragmentManager(FragmentManager manager) {
        fragmentManager = manager;
    }

    @Override
    public void onFirst() {
        // Selecting all is only done once the page has loaded.
        if (isPageLoaded()) {
            adapter.selectAll();
            updateSelectionState();
        }
    }

    @Override
    public void onSecond() {
        if (isPageLoaded()) {
            adapter.clearSelection();
            updateSelectionState();
        }
    }

    /**
     * Replaces the shared send list with the files of every selected category; for example, a Pdf
     * category with 4 files and a Zip category with 2 queue 6 files. Selection is then cleared and
     * sending runs on its own thread.
     */
    @Override
    public void onFinish() {
        if (isPageLoaded()) {
            SendFileManager.getInstance().getFileList().clear();
            for (FileCategoryModel model : (List<FileCategoryModel>) adapter.getSelectedItems()) {
                if (model.mFileList != null) {
                    SendFileManager.getInstance().getFileList().addAll(model.mFileList);
                }
            }
            onSecond();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SendFileManager.getInstance().sendAllFiles();
                }
            }).start();
        }
    }

    /**
     * activity and host are set before super.initialize(), so both are in place when base-class
     * initialization runs. The cast needs the hosting activity to be a TransferHomeActivity.
     */
    @Override
    public void initialize() {
        activity = getActivity();
        host = ((TransferHomeActivity) getActivity()).getBackBarHost();
        super.initialize();
    }

    /**
     * Builds the category page's content: the list inside a pull layout, plus the container and
     * fragment used for the overlay.
     */
    @Override
    protected View createErrorView() {
        View view = layoutInflater.inflate(R.layout.fragment_album, null);
        rlAlbumLayout = (RelativeLayout) ButterKnife.findById(view, R.id.rl_album_layout);
        flUpperLayout = (FrameLayout) ButterKnife.findById(view, R.id.fl_upper_layout);
        pullLayout = (PullLayout) ButterKnife.findById(rlAlbumLayout, R.id.pull_layout);
        listView = (ListView) ButterKnife.findById(rlAlbumLayout, R.id.lv_list);

        // The container stays invisible unless the overlay is actually added below.
        flUpperLayout.setVisibility(View.INVISIBLE);
        categorySelected = false;
        upperFragment = FileCategoryPresenter.newInstance();
        upperFragment.setListener(onUpperFragmentResult);

        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            Logger.d(tag + " FragmentManager : " + (fragmentManager == null ? "null" : fragmentManager.isDestroyed()));
        } else {
            flUpperLayout.setVisibility(View.VISIBLE);
            FragmentTransaction dialog = fragmentManager.beginTransaction();
            // Adding and hiding in one transaction puts the overlay in place but out of sight
            // until a category is tapped.
            dialog.add(R.id.fl_upper_layout, upperFragment);
            dialog.hide(upperFragment);
            dialog.commitAllowingStateLoss();
        }

        adapter = new FileCategoryAdapter<>(getActivity());
        // Starts from whatever categories holds, which is empty until a fetch has run.
        adapter.addItems(categories);
        adapter.setOnItemSelectListener(onDataChanged);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onCategoryClick);

        pullLayout.setPullDownType(1);
        // Pulling down re-runs the category query.
        pullLayout.setOnRefreshListener(new PullLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCategories();
            }
        });

        return view;
    }
}
