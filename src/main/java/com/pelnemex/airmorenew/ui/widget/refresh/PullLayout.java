/*
 * Implements pull-to-refresh by scrolling this vertical layout itself. A negative scrollY opens
 * space above the first child. In type 2, a resting scrollY equal to the first child's height
 * hides that child as a toolbar. Interception decides when a vertical drag belongs to the layout,
 * onTouchEvent follows the finger at half speed, and release either starts a refresh or snaps back
 * to the resting offset. The dragging, refreshing and barShown flags are shared by the layout,
 * touch and reset code. While refreshing, touches pass through until finishRefresh or resetState
 * clears the flag.
 */
package com.pelnemex.airmorenew.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新的容器（竖直排列）：最后一个子 View 是列表。
 * 下拉类型 1：下拉后松手刷新；类型 2：第一个子 View 是隐藏在上方的工具条（排序、搜索），
 * 下拉先露出工具条，继续下拉松手刷新。
 */
public class PullLayout extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener refreshListener;
    private int pullDownType = 1;
    private boolean scrollEnabled = true;
    private boolean refreshing;
    private boolean barShown;
    private boolean dragging;
    private float downY;
    private float lastY;
    private final int touchSlop;
    /**
     * 60 dp in pixels, e.g. 180 px at density 3. Releasing beyond it starts a refresh, and a pull
     * is clamped at twice this distance.
     */
    private final int refreshDistance;

    public PullLayout(Context context) {
        this(context, null);
    }

    public PullLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullDownType(int type) {
        pullDownType = type;
        requestLayout();
    }

    public void setScroll(boolean enabled) {
        scrollEnabled = enabled;
        if (!enabled) {
            resetState();
        }
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    // 刷新结束，delay 毫秒后回到原位
    public void finishRefresh(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetState();
            }
        }, delay);
    }

    // 立即回到原位（类型 2 时工具条重新隐藏）
    public void resetState() {
        refreshing = false;
        dragging = false;
        barShown = false;
        scrollTo(0, restScrollY());
    }

    public void scrollToPosition(int position) {
        View content = getContent();
        if (content instanceof AbsListView) {
            ((AbsListView) content).setSelection(position);
        }
        resetState();
    }

    private boolean hasBar() {
        return pullDownType == 2 && getChildCount() > 1;
    }

    private int restScrollY() {
        return hasBar() && !barShown ? getChildAt(0).getHeight() : 0;
    }

    private View getContent() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private boolean isContentAtTop() {
        View content = getContent();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // A list counts as at its top when it is empty, or when its first row is visible with
            // its top not above the top padding. Any other view is at its top when it can no
            // longer scroll up.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hasBar()) {
            // 工具条隐藏在上方时，列表占满工具条以外的高度
            int others = 0;
            for (int i = 1; i < getChildCount() - 1; i++) {
                others += getChildAt(i).getMeasuredHeight();
            }
            View content = getContent();
            // The bar's own height is left out. With a 1000 px layout, a 120 px bar and another
            // 100 px child, the list gets 900 px, the children total 1120 px, and the resting
            // scroll of 120 hides the bar.
            content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredHeight() - others), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bar height is known only after layout, so the resting offset is reapplied here. It
        // is skipped during a drag or a refresh, so a relayout does not snap the pull back.
        if (!dragging && !refreshing) {
            scrollTo(0, restScrollY());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A drag starts on a downward move past touch slop while the content is at its
                // top, or on an upward move past slop while the bar is shown. lastY is reset here
                // so the first move does not jump by the slop distance.
                if ((dy > touchSlop && isContentAtTop()) || (dy < -touchSlop && barShown)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int max = hasBar() ? getChildAt(0).getHeight() : 0;
                // The layout scrolls by half the finger movement, clamped between -2 ×
                // refreshDistance and the bar height (0 without a bar). For example, a 100 px pull
                // down from 0 gives -50.
                int y = getScrollY() - (int) ((ev.getY() - lastY) / 2);
                scrollTo(0, Math.max(-2 * refreshDistance, Math.min(max, y)));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
        }
        return true;
    }

    private void release() {
        int y = getScrollY();
        // A refresh needs both a release beyond refreshDistance and a listener; otherwise the pull
        // snaps back.
        if (y <= -refreshDistance && refreshListener != null) {
            refreshing = true;
            scrollTo(0, -refreshDistance);
            refreshListener.onRefresh();
        } else {
            // The bar stays open when it is released less than half hidden. With a 120 px bar, a
            // release at 50 shows it (rest 0), and a release at 80 hides it (rest 120).
            barShown = hasBar() && y < getChildAt(0).getHeight() / 2;
            scrollTo(0, restScrollY());
        }
    }
}
