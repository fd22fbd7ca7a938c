/*
 * Sets up the view delegate in a fixed order in onCreate: build it through its no-argument
 * constructor, create it against the content frame, install its root view, init it, then run the
 * two subclass hooks. presenter and viewDelegate point to the same object, and both are cleared in
 * onDestroy after destroy() is called.
 */
package com.pelnemex.mvpframe.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import lib.app.mvp.view.BaseView;

/**
 * Activity half of the MVP frame: creates the view delegate T from getPresenterClass(),
 * shows its layout and calls onPresenterReady() (bindEventListener() for the cloud screens).
 */
public abstract class PresenterActivity<T extends BaseView> extends AppCompatActivity {

    public T presenter;

    protected T viewDelegate;

    /**
     * Built on the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            PresenterActivity.this.handleMessage(msg);
        }
    };

    protected abstract Class<T> getPresenterClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = Presenters.newDelegate(getPresenterClass());
        viewDelegate = presenter;
        // create must run before getRootView is read; the content frame is passed as parent before
        // any content view is set.
        presenter.create(this, getLayoutInflater(), (ViewGroup) findViewById(android.R.id.content), savedInstanceState);
        setContentView(presenter.getRootView());
        presenter.init();
        // Both hooks run after init, so a subclass can use the delegate's views in either;
        // onPresenterReady runs first.
        onPresenterReady();
        bindEventListener();
    }

    protected void onPresenterReady() {
    }

    protected void bindEventListener() {
    }

    protected void handleMessage(Message msg) {
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean hasPresenter() {
        return presenter != null;
    }

    public boolean isViewDelegateReady() {
        // Same check as hasPresenter: true from onCreate until onDestroy.
        return hasPresenter();
    }

    public AppCompatActivity getViewHost() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = null;
        viewDelegate = null;
    }
}
