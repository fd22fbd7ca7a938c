package com.pelnemex.mvpframe.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lib.app.mvp.view.BaseView;

/**
 * Fragment half of the MVP frame: creates the view delegate T once, calls onPresenterCreated(),
 * then onFirstVisible() the first time the page is shown and onUserVisible() each later time.
 * Messages sent to handler (see getHandler()) go to handleMessage2().
 */
public abstract class PresenterFragment<T extends BaseView> extends Fragment {

    public T presenter;

    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMessage2(msg);
        }
    };

    private boolean presenterCreated;

    private boolean firstVisible;

    protected abstract Class<T> getPresenterClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (presenter == null) {
            presenter = Presenters.newDelegate(getPresenterClass());
            presenter.create(getActivity(), inflater, container, savedInstanceState);
            presenter.init();
        }
        View root = presenter.getRootView();
        if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!presenterCreated) {
            presenterCreated = true;
            onPresenterCreated();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onVisible();
        }
    }

    private void onVisible() {
        if (presenter == null) {
            return;
        }
        if (!firstVisible) {
            firstVisible = true;
            onFirstVisible();
        } else {
            onUserVisible();
        }
    }

    protected void onPresenterCreated() {
    }

    protected void onFirstVisible() {
    }

    protected void onUserVisible() {
    }

    protected void handleMessage2(Message msg) {
    }

    /**
     * Back press: returns true when the page handled it (e.g. left select mode).
     */
    public boolean isLazy() {
        return false;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean hasPresenter() {
        return presenter != null;
    }

    /**
     * True once the page has been shown and while its view delegate exists.
     */
    protected boolean isFirstVisible() {
        return firstVisible && presenter != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroy();
        }
        presenter = null;
    }
}
