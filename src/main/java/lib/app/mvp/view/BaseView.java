package lib.app.mvp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.base.event.callback.CategoryListener;

/**
 * View delegate: inflates and holds the views of a screen, a page or a list row.
 * The host (PresenterActivity, PresenterFragment, PresenterAdapter) creates it with its no-arg
 * constructor, calls create(...) and then init(), which runs the init hooks the subclasses override.
 */
public abstract class BaseView {

    protected View contentView;

    protected CategoryListener categoryListener;

    private Activity activity;

    private boolean destroyed;

    private long lastNavigation;

    public abstract int getLayoutId();

    public void create(Activity activity, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = activity;
        onCreateView(inflater, container, savedInstanceState);
    }

    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRootView(inflater.inflate(getLayoutId(), container, false));
    }

    public void init() {
        initViews();
        initView();
        bindViews();
        setupViews();
        initWidget();
        onInit();
        initialize();
        onViewCreated();
        onViewInit();
        initCallbacks();
        onAttach();
        initData();
    }

    // init hooks, run in this order by init()
    public void initViews() {}
    public void initView() {}
    public void bindViews() {}
    public void setupViews() {}
    public void initWidget() {}
    public void onInit() {}
    public void initialize() {}
    public void onViewCreated() {}
    public void onViewInit() {}
    public void initCallbacks() {}
    public void onAttach() {}
    public void initData() {}

    public void onRelease() {}

    public void destroy() {
        destroyed = true;
        onRelease();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) contentView.findViewById(id);
    }

    public View getRootView() {
        return contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public void setRootView(View view) {
        contentView = view;
    }

    public void setClickListener(CategoryListener listener) {
        categoryListener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public boolean isDestroyed() {
        return destroyed || activity == null || activity.isFinishing();
    }

    public boolean isDetached() {
        return isDestroyed();
    }

    public boolean isClosed() {
        return isDestroyed();
    }

    public boolean isActivityGone() {
        return isDestroyed();
    }

    public boolean isPageDestroyed() {
        return isDestroyed();
    }

    /**
     * True when a screen was opened from this view less than a second ago (a double tap); else records this one.
     */
    public boolean isNavigating() {
        long now = SystemClock.elapsedRealtime();
        if (lastNavigation != 0 && now - lastNavigation < 1000) {
            return true;
        }
        lastNavigation = now;
        return false;
    }
}
