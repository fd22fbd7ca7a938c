/*
 * Shows image folders and keeps them current as images arrive from NotifyManager. The listener
 * reacts to code 1 with an ImageModel. It looks up that image's folder in ImageDao, using the
 * image's mTag as the bucket id, and passes a copy of the folder to addImage. addImage either
 * updates the matching folder in presenter.adapter or appends a new folder, and it forwards the
 * image to the open folder page when that page shows the same folder. While upperPresenter is
 * shown, isLazy and handleMessage2 hand control to it.
 */
package app.ui.media.presenter;

import android.os.Message;

import app.transfer.manager.NotifyManager;
import app.transfer.manager.NotifyManager.DataListener;
import app.transfer.file.list.AlbumView;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.dao.impl.ImageDao;
import com.melvovan.odbc.model.FolderModel;
import com.melvovan.odbc.model.ImageModel;

import java.util.ArrayList;
import java.util.List;

public class AlbumPresenter extends PresenterFragment<AlbumView> {
    /**
     * Registered with NotifyManager in onPresenterCreated and removed in onDestroy; other codes
     * and payload types are ignored.
     */
    private DataListener listener = new DataListener() {
        @Override
        public void onData(int code, Object data) {
            // type 1 carries a newly received image
            if (1 == code && data instanceof ImageModel) {
                // The work is posted to handler with a 10 ms delay, so it runs after the notify
                // callback returns; hasPresenter is checked again inside because the view may be
                // gone by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasPresenter()) {
                            return;
                        }
                        ImageModel imageModel = (ImageModel) data;
                        ImageDao dao = new ImageDao(getContext(), false);
                        // mTag is cast to String and used as the bucket id; a folder the database
                        // does not return is logged and the image is dropped.
                        FolderModel folderModel = dao.getFolderByBucketId((String) imageModel.mTag);
                        if (null == folderModel) {
                            Logger.e("AlbumFragment", "fileDownloaded folderModel is null!");
                            return;
                        }
                        // A fresh ImageFolderModel is built from the database folder so its mCount
                        // is current, with the new image set as cover.
                        ImageFolderModel folder = new ImageFolderModel();
                        folder.copy(folderModel);
                        folder.mCoverPath = imageModel.mPath;
                        addImage(folder, imageModel);
                    }
                }, 10);
            }
        }
    };

    /**
     * Matches only by mFolderId, so two models with the same id count as the same item.
     */
    private boolean hasFolder(ImageFolderModel model) {
        List<ImageFolderModel> list = presenter.adapter.getData();
        for (ImageFolderModel folderModel : list) {
            if (folderModel.mFolderId.equals(model.mFolderId)) {
                return true;
            }
        }
        return false;
    }

    public static AlbumPresenter newInstance() {
        return new AlbumPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.setFragmentManager(getChildFragmentManager());
        NotifyManager.getInstance().addDataListener(listener);
    }

    @Override
    protected Class<AlbumView> getPresenterClass() {
        return AlbumView.class;
    }

    @Override
    public boolean isLazy() {
        // The folder page's answer is used only while that page is shown over the list and this
        // view is active; otherwise the result is false.
        if (hasPresenter() && presenter.isActive() && presenter.upperShown) {
            return presenter.upperPresenter.isLazy();
        }
        return false;
    }

    @Override
    protected void handleMessage2(Message message) {
        super.handleMessage2(message);
        if (!hasPresenter()) {
            return;
        }
        // With the folder page shown, every message is re-sent to its handler as an empty message
        // with the same what, so arg and obj are dropped.
        if (presenter.upperShown) {
            presenter.upperPresenter.getHandler().sendEmptyMessage(message.what);
        } else {
            switch (message.what) {
                case 3:
                    presenter.onSecond();
                    break;
                case 33:
                    presenter.showLoading(true);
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

    /**
     * The caller supplies a folder whose mCount already includes imageModel, as the listener does
     * by reading it from ImageDao.
     */
    public void addImage(ImageFolderModel folderModel, ImageModel imageModel) {
        if (!hasPresenter() || null == presenter.adapter) {
            return;
        }
        if (hasFolder(folderModel)) {
            // 从文件夹中取出此文件夹
            ImageFolderModel old = null;
            List<ImageFolderModel> oldFolder = presenter.adapter.getData();
            for (ImageFolderModel folder : oldFolder) {
                if (folder.mFolderId.equals(folderModel.mFolderId)) {
                    old = folder;
                    break;
                }
            }
            // A matched folder without an image list is left unchanged, though refreshView below
            // still runs.
            if (null != old && null != old.mImageList) {
                old.mImageList.add(0, imageModel);
                // The count is copied, not incremented: a folder shown with 5 images whose
                // database row now says 6 becomes 6.
                old.mCount = folderModel.mCount;
                old.mCoverPath = imageModel.mPath;
                // The image is forwarded only when the open folder page shows the same folder id,
                // so pages for other folders are untouched.
                if (presenter.upperShown && presenter.upperPresenter.getFolder().mFolderId.equals(old.mFolderId)) {
                    //如果当前正在显示
                    presenter.upperPresenter.addImage(imageModel);
                }
                presenter.adapter.notifyDataSetChanged();
            }
        } else {
            //添加新的文件夹
            List<ImageModel> list = new ArrayList<>();
            list.add(imageModel);
            folderModel.mImageList = list;
            presenter.adapter.addItem(folderModel);
            presenter.adapter.notifyDataSetChanged();
        }
        presenter.refreshView();
    }

    @Override
    public void onDestroy() {
        // presenter is released before the listener is removed and before the base class tears
        // down.
        if (hasPresenter()) {
            presenter.release();
        }
        NotifyManager.getInstance().removeDataListener(listener);
        super.onDestroy();
    }
}
