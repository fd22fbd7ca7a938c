/*
 * Shows file categories in a list and, when one is picked, loads its files and shows them through
 * a FileListFragment presenter stacked in an upper layer. The presenter's view is built by the
 * base class and moved into fl_upper_layout, and the two layers swap visibility: opening a
 * category hides the list, and closing it shows the list again. Category and file queries run on
 * TaskExecutor and post their results back through the fragment handler, dropping them if the
 * presenter is gone. The fragment stays registered on EventBus so it can prune files deleted
 * elsewhere.
 */
package com.pelnemex.airmorenew.mvp.home.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.airmore.R;
import com.melvovan.odbc.dao.impl.FileDaoImpl;
import com.melvovan.odbc.model.FileCategoryModel;
import com.melvovan.odbc.model.FileModel;
import com.pelnemex.airmorenew.adapter2.FileCategoryAdapter;
import com.pelnemex.airmorenew.filelist.FileCategoryConstants;
import com.pelnemex.airmorenew.filelist.FileListFragment;
import com.pelnemex.airmorenew.model.TaggedValue;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 文件管理首页：文件分类列表，点开一个分类时在上层显示该分类的文件（FileListFragment）
 */
public class FileFragment extends PresenterFragment<FileListFragment> {

    private ListView categoryList;
    private View upperLayout;
    private FileCategoryAdapter<FileCategoryModel> categoryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the presenter's view first; it is then nested inside this
        // fragment's own layout rather than returned directly.
        View fileList = super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_file_home, container, false);
        categoryList = (ListView) root.findViewById(R.id.lv_category);
        upperLayout = root.findViewById(R.id.fl_upper_layout);
        ((FrameLayout) upperLayout).addView(fileList);
        return root;
    }

    @Override
    protected Class<FileListFragment> getPresenterClass() {
        return FileListFragment.class;
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        categoryAdapter = new FileCategoryAdapter<>(getActivity());
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(categoryAdapter.getItem(position));
            }
        });
        // The file list's back button returns to the category list.
        presenter.titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCategory();
            }
        });
        presenter.bottomActionBar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteSelected();
            }
        });
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        loadCategories();
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (msg.what == 1 && hasPresenter()) {
            loadCategories();
        }
    }

    /**
     * Acts only while a category is open. If every item is selected it calls onPrevious and keeps
     * the category open; otherwise it closes the category. Both cases return true, and with the
     * category list showing it returns false.
     */
    @Override
    public boolean isLazy() {
        if (!hasPresenter() || upperLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (presenter.adapter.isAllSelected()) {
            presenter.onPrevious();
        } else {
            closeCategory();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 搜索页删除的文件（20）从打开的分类及其数目中去掉
    @Subscribe
    public void onModelDeletedEvent(TaggedValue event) {
        // The value is removed from both the category's file list and the adapter's items, then
        // mCount is copied from the adapter, so 12 files minus one leaves 11. onPrevious is called
        // afterwards.
        if (20 == event.fileType && hasPresenter() && presenter.category != null) {
            presenter.category.mFileList.remove(event.value);
            presenter.adapter.getItems().remove(event.value);
            presenter.category.mCount = presenter.adapter.getCount();
            presenter.onPrevious();
        }
    }

    private void loadCategories() {
        final Activity activity = getActivity();
        TaskExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                // Doc and Xls get fixed display names and Apk and BigFile get string resources,
                // while every other category keeps the name that listCategories set.
                final List<FileCategoryModel> list = new FileDaoImpl(activity, false).listCategories(FileCategoryConstants.categories);
                for (FileCategoryModel model : list) {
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
                // Results are applied through the handler; if the presenter is gone by then, the
                // category list is left as it was.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasPresenter()) {
                            return;
                        }
                        categoryAdapter.clearAll();
                        categoryAdapter.addItems(list);
                        categoryAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void openCategory(final FileCategoryModel category) {
        final Activity activity = getActivity();
        TaskExecutor.getDefault().execute(new Runnable() {
            @Override
            public void run() {
                final List<FileModel> files = new FileDaoImpl(activity, false).listFilesByCategory(category.mFileCategory);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves both layers as they are, so the category list stays
                        // visible.
                        if (!hasPresenter() || files == null) {
                            return;
                        }
                        // The fetched files and their count are stored on the category model
                        // itself before it is handed to the presenter.
                        category.mFileList = files;
                        category.mCount = files.size();
                        presenter.showCategory(category);
                        upperLayout.setVisibility(View.VISIBLE);
                        categoryList.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Redraws the category rows, because the open category's model is shared with categoryAdapter
     * and its mCount may have changed while it was open.
     */
    private void closeCategory() {
        presenter.onPrevious();
        upperLayout.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
        categoryAdapter.notifyDataSetChanged();
    }
}
