/*
 * Hosts the file list of one category and closes it through CategoryListener. setCategory stores
 * the model and has the view show it, and getCategory and addFile let the category list push new
 * files in. The back button and isLazy both call dismiss, which runs onSecond on the view and
 * passes null to the listener.
 */
package app.ui.media.presenter;

import android.os.Message;
import android.util.Log;
import android.view.View;

import app.transfer.file.list.FileListFragment;
import common.base.event.callback.CategoryListener;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileCategoryModel;

import java.util.Collections;

public class FileCategoryPresenter extends PresenterFragment<FileListFragment> {

    private CategoryListener listener;
    private FileCategoryModel category;

    private void dismiss() {
        if (hasPresenter()) {
            presenter.onSecond();
        }
        // The listener receives null; if no listener was set, only the view is updated.
        if (null != listener) {
            listener.onChanged(null);
        }
    }

    public static FileCategoryPresenter newInstance() {
        return new FileCategoryPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.titleView.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected Class<FileListFragment> getPresenterClass() {
        return FileListFragment.class;
    }

    @Override
    public boolean isLazy() {
        // When the view is ready, isLazy closes the category page as a side effect; it returns
        // true in every case.
        if (hasPresenter() && presenter.viewReady) {
            dismiss();
        }
        return true;
    }

    @Override
    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
        if (!hasPresenter()) {
            return;
        }
        switch (message.what) {
            case 3:
                presenter.onSecond();
                break;
            case 33:
                // Code 33 makes the view's host select this view as its current page.
                presenter.host.setCurrentPage(presenter);
                break;
            default:
                break;
        }
    }

    public void addFile(FileBase fileBase) {
        if (!hasPresenter() || null == presenter.adapter) {
            return;
        }
        presenter.adapter.addItem(fileBase);
        // The new file is appended and the whole list re-sorted with FileModifiedComparator, so
        // its place follows that order, not insertion.
        Collections.sort(presenter.adapter.getData(), new FileModifiedComparator());
        presenter.adapter.notifyDataSetChanged();
    }

    public FileCategoryModel getCategory() {
        return category;
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    public void setCategory(FileCategoryModel categoryModel) {
        category = categoryModel;
        // presenter is used without a hasPresenter check, so this must be called after the view
        // exists; the log line runs only for a non-null category id.
        presenter.showCategory(category);
        if (null != category && null != category.mCategoryId)
        Log.d("FileFragment", "CategoryId:" + category.mCategoryId);
    }
}
