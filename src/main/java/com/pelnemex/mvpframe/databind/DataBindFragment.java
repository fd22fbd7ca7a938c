/*
 * Creates its DataBinder in onCreate and uses it in dispatchData to push data onto the view
 * delegate held by PresenterFragment.
 */
package com.pelnemex.mvpframe.databind;

import android.os.Bundle;

import com.pelnemex.mvpframe.presenter.PresenterFragment;

import app.main.common.bind.BindData;
import lib.app.mvp.view.BaseView;

/**
 * PresenterFragment whose data reaches its view delegate through a DataBinder.
 */
public abstract class DataBindFragment<T extends BaseView> extends PresenterFragment<T> {

    protected DataBinder binder;

    public abstract DataBinder createDataBinder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binder = createDataBinder();
    }

    @SuppressWarnings("unchecked")
    public <D extends BindData> void dispatchData(D data) {
        // presenter is built later, in onCreateView, and cleared in onDestroy, so data sent before
        // it exists or after it is gone is dropped with no error.
        if (binder != null && presenter != null) {
            binder.bind(presenter, data);
        }
    }
}
