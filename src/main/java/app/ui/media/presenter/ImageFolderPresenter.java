/*
 * Hosts the photo grid of one image folder, which AlbumPresenter opens and feeds. setFolder stores
 * the folder and gives it to the grid, and getFolder lets the caller compare folder ids. addImage
 * adds one image to the grid. The back button and isLazy both call dismiss, which runs onSecond
 * and passes null to the CategoryListener.
 */
package app.ui.media.presenter;

import android.os.Message;
import android.view.View;

import app.transfer.file.list.PhotoGridPage;
import common.base.event.callback.CategoryListener;
import com.pelnemex.airmorenew.sort.FileModifiedComparator;
import com.pelnemex.airmorenew.ui.model.ImageFolderModel;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.melvovan.odbc.model.ImageModel;

import java.util.Collections;

public class ImageFolderPresenter extends PresenterFragment<PhotoGridPage>{
    private CategoryListener listener;
    private ImageFolderModel folder;

    private void dismiss() {
        if (hasPresenter()) {
            presenter.onSecond();
        }
        if (null != listener) {
            listener.onChanged(null);
        }
    }

    public static ImageFolderPresenter newInstance() {
        return new ImageFolderPresenter();
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected Class<PhotoGridPage> getPresenterClass() {
        return PhotoGridPage.class;
    }

    @Override
    public boolean isLazy() {
        // Once the grid is ready, isLazy closes the folder page as a side effect, and it always
        // returns true.
        if (hasPresenter() && presenter.ready) {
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
                // Code 33 asks the grid's title callback to make this grid the current page.
                presenter.titleCallback.setCurrentPage(presenter);
                break;
            default:
                break;
        }
    }

    public void addImage(ImageModel imageModel) {
        // The insert at index 0 is followed by a full sort with FileModifiedComparator, so the
        // final position comes from that order. The caller must ensure the presenter and
        // imageAdapter exist, as neither is checked here.
        presenter.imageAdapter.insertItem(0, imageModel);
        Collections.sort(presenter.imageAdapter.getData(), new FileModifiedComparator());
        presenter.imageAdapter.notifyDataSetChanged();
    }

    public ImageFolderModel getFolder() {
        return folder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListener(CategoryListener listener) {
        this.listener = listener;
    }

    public void setFolder(ImageFolderModel folderModel) {
        // presenter must exist here; the grid receives the same folder object that getFolder
        // returns.
        folder = folderModel;
        presenter.setData(folder);
    }
}
