/*
 * Shows the list of file categories and adds files as they arrive from NotifyManager. onData
 * defers each event by 10 ms, checks that the payload type fits the code, and sends it to
 * addFileByType. addFileByType maps the code to a category id such as zip or pdf and also files
 * anything over 10 MB under bigfile. addFileToCategory raises that category's count, extends its
 * list in presenter.adapter and, when the same category is open in upperFragment, passes the file
 * there too. While a category is selected, isLazy and handleMessage2 defer to that upper fragment.
 */
package app.ui.media.presenter;

import android.os.Message;

import app.transfer.manager.NotifyManager;
import app.transfer.manager.NotifyManager.DataListener;
import app.transfer.file.list.CategoryListFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.AudioModel;
import com.melvovan.odbc.model.FileBase;
import com.melvovan.odbc.model.FileCategoryModel;
import com.melvovan.odbc.model.FileModel;
import com.melvovan.odbc.model.ImageModel;
import com.melvovan.odbc.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

public class FilePresenter extends PresenterFragment<CategoryListFragment> implements DataListener{

    /**
     * Codes 0, 1 and 2 have no case in the switch, so video, image and audio reach a category only
     * through the bigfile rule.
     */
    private void addFileByType(int type, FileBase file){
        if(!hasPresenter()
                || null == presenter.adapter
                || null == presenter.adapter.getData()){
            return;
        }
        // files over 10 MB are also listed as big files
        if(file.mSize > 10*1024*1024){
            addFileToCategory("bigfile", file);
        }
        // Codes with no case add nothing beyond the bigfile check above.
        switch (type){
            case 9:
                addFileToCategory("zip", file);
                break;
            case 3:
                addFileToCategory("doc", file);
                break;
            case 4:
                addFileToCategory("ppt", file);
                break;
            case 5:
                addFileToCategory("xls", file);
                break;
            case 6:
                addFileToCategory("pdf", file);
                break;
            case 8:
                addFileToCategory("txt", file);
                break;
            case 7:
                addFileToCategory("apk", file);
                break;
        }
    }

    private void addFileToCategory(String categoryId, FileBase file){
        FileCategoryModel categoryModel = findCategory(categoryId);
        // Only an ArrayList file list is extended; a missing category, a null list or another list
        // type skips the file without changing the count.
        if(null == categoryModel || null == categoryModel.mFileList || !(categoryModel.mFileList instanceof ArrayList)){
            return;
        }
        categoryModel.mCount++;
        ((ArrayList)categoryModel.mFileList).add(file);
        // The category list is redrawn whether or not a category page is open.
        presenter.adapter.notifyDataSetChanged();
        // The open category page gets the file only when its category id matches, so the file does
        // not appear in an unrelated page.
        if((null != presenter.upperFragment)
                && (null != presenter.upperFragment.getCategory())
                && categoryId.equals(presenter.upperFragment.getCategory().mCategoryId)){
            presenter.upperFragment.addFile(file);
        }
    }

    /**
     * Linear search by mCategoryId that returns the first match or null; categoryId must not be
     * null.
     */
    private FileCategoryModel findCategory(String categoryId){
        List<FileCategoryModel> categoryModels = presenter.adapter.getData();
        for(FileCategoryModel model : categoryModels){
            if(categoryId.equals(model.mCategoryId)){
                return model;
            }
        }
        return null;
    }

    public static FilePresenter newInstance(){
        return new FilePresenter();
    }

    @Override
    public void onData(final int type,final Object data) {
        // Handling is posted with a 10 ms delay, and hasPresenter is checked again when it runs
        // since the view may be gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasPresenter()) {
                    return;
                }
                switch (type) {
                    case 2:
                        if (data instanceof AudioModel) {
                            AudioModel audioModel = (AudioModel) data;
                            addFileByType(type, audioModel);
                        }
                        break;
                    case 0:
                        if (data instanceof VideoModel) {
                            VideoModel videoModel = (VideoModel) data;
                            addFileByType(type, videoModel);
                        }
                        break;
                    case 1:
                        if (data instanceof ImageModel) {
                            ImageModel imageModel = (ImageModel) data;
                            addFileByType(type, imageModel);
                        }
                        break;
                    // Any other code is expected to carry a FileModel; a payload of the wrong type
                    // for its code is ignored.
                    default:
                        if (data instanceof FileModel) {
                            FileModel fileModel = (FileModel) data;
                            addFileByType(type, fileModel);
                        }
                        break;
                }
            }
        }, 10);
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        // This object itself is the listener, so onDestroy removes this same instance.
        NotifyManager.getInstance().addDataListener(this);
        presenter.setFragmentManager(getChildFragmentManager());
    }

    @Override
    protected Class<CategoryListFragment> getPresenterClass() {
        return CategoryListFragment.class;
    }

    @Override
    public boolean isLazy() {
        // Delegates only while a category page is shown and the view is active; otherwise the
        // result is false.
        if (hasPresenter() && presenter.isActive() && presenter.categorySelected) {
            return presenter.upperFragment.isLazy();
        }
        return false;
    }

    @Override
    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
        if (!hasPresenter()) {
            return;
        }
        if (presenter.categorySelected) {
            // Only the message's what is forwarded, as a new empty message.
            presenter.upperFragment.getHandler().sendEmptyMessage(message.what);
        } else {
            switch (message.what) {
                case 3:
                    presenter.onSecond();
                    break;
                case 33:
                    presenter.notifyHostChanged();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (hasPresenter()) {
            presenter.loadData();
        }
    }

    @Override
    public void onDestroy() {
        if(hasPresenter()) {
            presenter.release();
        }
        NotifyManager.getInstance().removeDataListener(this);
        super.onDestroy();
    }
}
