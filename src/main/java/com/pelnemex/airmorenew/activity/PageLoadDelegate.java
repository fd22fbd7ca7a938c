package com.pelnemex.airmorenew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lib.app.mvp.view.BaseView;

import com.pelnemex.airmorenew.ui.widget.LoadingPage;
import com.pelnemex.common.thread.TaskExecutor;

import java.util.List;

/**
 * Delegate base class whose content is hosted in a LoadingPage; data can be loaded in the background.
 */
public abstract class PageLoadDelegate<T, D> extends BaseView {

    private boolean loading;

    protected LayoutInflater layoutInflater;

    protected LoadingPage loadingPage;

    protected Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public Runnable pendingTask;

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Whether the page has already loaded.
     */
    public boolean isPageLoaded() {
        return loadingPage != null && loadingPage.isLoaded();
    }

    /**
     * Kick off background data loading, using {@code position} as the request index.
     *
     * @param position Index used by the subclass to fetch data.
     */
    public void requestData(final int position) {
        if (loading) {
            return;
        }

        loading = true;

        pendingTask = new Runnable() {
            public void run() {
                final List<D> result = loadData(position);

                mainHandler.post(new Runnable() {
                    public void run() {
                        loading = false;
                        onDataLoaded(result);
                    }
                });
            }
        };

        TaskExecutor.getInstance().execute(pendingTask);
    }

    /**
     * Load data on a background thread. Returns null by default; subclasses override.
     */
    protected List<D> loadData(int position) {
        return null;
    }

    /**
     * Called on the main thread after {@link #loadData} completes. No-op by default.
     */
    protected void onDataLoaded(List<D> data) {
    }

    protected abstract LoadingPage.LoadResult fetchLoadResult();

    public abstract void onLoadFinished(LoadingPage.LoadResult loadResult);

    /**
     * Start loading the page: fetchLoadResult() in the background, then the page or its empty view.
     */
    public void loadData() {
        loadingPage.show();
    }

    /**
     * Whether the page has loaded and its screen is still there.
     */
    public boolean isActive() {
        return isPageLoaded() && !isDestroyed();
    }

    public void release() {
        cancelLoad();
    }

    public void showLoadingPage() {
        if (loadingPage != null) {
            loadingPage.showLoading();
        }
    }

    public void showRetryPage() {
        if (loadingPage != null) {
            loadingPage.showRetry();
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;

        // LoadingPage takes its views and load result from this delegate.
        loadingPage = new LoadingPage(inflater.getContext()) {
            @Override
            protected View createContentView() {
                View view = PageLoadDelegate.this.createContentView();
                if (view == null) {
                    return super.createContentView();
                }
                return view;
            }

            @Override
            protected View createEmptyView() {
                View view = PageLoadDelegate.this.createEmptyView();
                if (view == null) {
                    return super.createEmptyView();
                }
                return view;
            }

            @Override
            public View createErrorView() {
                Activity activity = PageLoadDelegate.this.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return null;
                }
                return PageLoadDelegate.this.createErrorView();
            }

            @Override
            public LoadingPage.LoadResult fetchLoadResult() {
                return PageLoadDelegate.this.fetchLoadResult();
            }

            @Override
            public void onLoadFinished(LoadingPage.LoadResult loadResult) {
                PageLoadDelegate.this.onLoadFinished(loadResult);
            }
        };

        setRootView(loadingPage);
    }

    /**
     * Return the content view. Override to use a custom content view.
     */
    protected View createContentView() {
        return null;
    }

    protected View createEmptyView() {
        return null;
    }

    protected abstract View createErrorView();

    /**
     * Cancel any pending background load task.
     */
    public void cancelLoad() {
        if (pendingTask != null) {
            TaskExecutor.getInstance().cancel(pendingTask);
            loading = false;
        }
    }
}
