/*
 * Hosts an AlbumListFragment presenter that can show a folder page over the album list. Checks and
 * messages go to that folder page while it is added and not hidden; otherwise the album list
 * handles them itself. Nothing happens until isFirstVisible is true.
 */
package com.pelnemex.airmorenew.presenter;

import android.os.Message;

import com.pelnemex.airmorenew.filelist.AlbumListFragment;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

/**
 * 照片页的"相册"标签：相册列表，点开一个相册时在上面显示它的图片页（PhotoPresenter）
 */
public class FileTabFragment extends PresenterFragment<AlbumListFragment> {

    public static FileTabFragment newInstance() {
        return new FileTabFragment();
    }

    @Override
    protected Class<AlbumListFragment> getPresenterClass() {
        return AlbumListFragment.class;
    }

    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        presenter.setFragmentManager(getChildFragmentManager());
    }

    // 相册的图片页正在显示
    private boolean isFolderPageShown() {
        return presenter.folderFragment != null && presenter.folderFragment.isAdded()
                && !presenter.folderFragment.isHidden();
    }

    /**
     * Order matters: an open folder page decides alone. Only when the album list is showing does
     * an all-selected adapter get onDismiss and a true result.
     */
    @Override
    public boolean isLazy() {
        if (!isFirstVisible() || !presenter.isPageLoaded()) {
            return false;
        }
        if (isFolderPageShown()) {
            return presenter.folderFragment.isLazy();
        }
        if (presenter.adapter.isAllSelected()) {
            presenter.onDismiss();
            return true;
        }
        return false;
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (!isFirstVisible()) {
            return;
        }
        if (isFolderPageShown()) {
            // Every code is passed on unchanged to the folder page, including codes this switch
            // does not handle.
            presenter.folderFragment.getHandler().sendEmptyMessage(msg.what);
            return;
        }
        // Message 3 calls onHide, 5 calls refreshFolderPage, 7 deletes the selected images and 33
        // turns select mode on.
        switch (msg.what) {
            case 3:
                presenter.onHide();
                break;
            case 5:
                presenter.refreshFolderPage();
                break;
            case 7:
                presenter.deleteSelectedImages();
                break;
            case 33:
                presenter.updateSelectMode(true);
                break;
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        if (isFirstVisible()) {
            presenter.loadData();
        }
    }
}
