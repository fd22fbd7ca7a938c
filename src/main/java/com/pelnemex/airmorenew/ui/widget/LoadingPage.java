/*
 * show hands the loading view the screen, runs fetchLoadResult on a TaskExecutor thread and posts
 * its result back to the main looper, where showResult picks the page or the retry view and then
 * calls onLoadFinished. The three child views share this FrameLayout and are each created once on
 * first need; showOnly switches between them by visibility. fetchLoadResult runs off the main
 * thread, so it should not touch views.
 */
package com.pelnemex.airmorenew.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.common.thread.TaskExecutor;

/**
 * 加载页：show() 在后台取数据 (fetchLoadResult)，然后显示页面本身或空白/重试页。
 * 页面本身由 createErrorView() 创建（沿用原来的名字），加载中显示 createContentView()，
 * 无数据或出错时显示 createEmptyView()，点击它重新加载。
 */
public abstract class LoadingPage extends FrameLayout {

    public enum LoadResult {
        SUCCEED, EMPTY, ERROR
    }

    /**
     * Bound to the main looper, so showResult runs on the UI thread whatever thread called show.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View loadingView;
    private View emptyView;
    private View pageView;

    public LoadingPage(Context context) {
        super(context);
    }

    protected View createContentView() {
        ProgressBar progressBar = new ProgressBar(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar.setLayoutParams(params);
        return progressBar;
    }

    protected View createEmptyView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.loading_empty_retry);
        return textView;
    }

    public abstract View createErrorView();

    public abstract LoadResult fetchLoadResult();

    public abstract void onLoadFinished(LoadResult result);

    /**
     * Turns true on the first successful page creation and stays true even if a later load fails.
     */
    public boolean isLoaded() {
        return pageView != null;
    }

    public void show() {
        showLoading();
        // Each call starts another fetch; if calls overlap, each result is shown as it arrives.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LoadResult result = fetchLoadResult();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result);
                    }
                });
            }
        });
    }

    private void showResult(LoadResult result) {
        // The page is built only on the first success; later successes reuse it.
        if (result == LoadResult.SUCCEED && pageView == null) {
            pageView = createErrorView();
            // A null page leaves the loading view visible and skips onLoadFinished; pageView stays
            // null, so the next success tries again.
            if (pageView == null) {
                return;
            }
            addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (result == LoadResult.SUCCEED) {
            showOnly(pageView);
        } else {
            // EMPTY and ERROR both show the retry view.
            showRetry();
        }
        onLoadFinished(result);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = createContentView();
            // Added without explicit params, so the centered params from createContentView are
            // kept.
            addView(loadingView);
        }
        showOnly(loadingView);
    }

    public void showRetry() {
        if (emptyView == null) {
            emptyView = createEmptyView();
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the retry view reloads from the start.
                    show();
                }
            });
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showOnly(emptyView);
    }

    private void showOnly(View view) {
        // Other children stay attached and keep their state; they are only hidden.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == view ? VISIBLE : GONE);
        }
    }
}
