package com.pelnemex.cloud.ui.presenter;

import com.pelnemex.mvpframe.presenter.PresenterFragment;

import lib.app.mvp.view.BaseView;

/**
 * The base of the cloud photo page (a person's, place's or label's photos): it is told which of them to show.
 */
public abstract class CloudPhotoPresenter<T extends BaseView> extends PresenterFragment<T> {
    protected Object parentData;

    public void setParentData(Object parentData) {
        this.parentData = parentData;
    }
}
