/*
 * The first child is the menu, the second the upper view; the open flag and the upper view's
 * translation together describe the state. openPane and closePane animate the upper view, and the
 * menu's visibility is settled when the animation ends. onInterceptTouchEvent decides on
 * ACTION_DOWN whether a touch may become a drag and takes it over once it passes the touch slop;
 * onTouchEvent then moves the upper view with the finger and snaps open or closed on release.
 * drawChild paints the shadow beside the shifted upper view.
 */
package com.pelnemex.airmorenew.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * Slide menu: the first child is the menu underneath, the second the upper view, which slides to the
 * right (with a shadow on its left edge) to uncover the menu. A drag from the left edge opens the menu,
 * a drag on the uncovered upper view closes it; the covered menu is hidden.
 */
public class ResideLayout extends FrameLayout {

    public enum ScrollType {
        FIXED
    }

    // share of the width the upper view moves when the menu is open
    private static final float OPEN_RATIO = 0.7f;

    private boolean open;
    /**
     * Vertical shift applied to the upper view while open; closePane resets it to 0.
     */
    private int upperViewTopOffset;
    private ScrollType flingType = ScrollType.FIXED;

    private Drawable shadow;
    private int shadowWidth;
    private int shadowTopInset;
    private int shadowBottomInset;

    /**
     * Width of the left-edge zone, 24dp, where a drag may start opening the menu.
     */
    private final int edgeWidth = (int) (24 * getResources().getDisplayMetrics().density);
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    // where the drag of the upper view started, -1 when the touch is no such drag
    private float dragStartX = -1;

    public ResideLayout(Context context) {
        super(context);
    }

    public ResideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpperViewTopOffset(int offset) {
        upperViewTopOffset = offset;
    }

    public void setShadow(int drawableRes, int width, int topInset, int bottomInset) {
        shadow = ContextCompat.getDrawable(getContext(), drawableRes);
        shadowWidth = width;
        shadowTopInset = topInset;
        shadowBottomInset = bottomInset;
    }

    public void setPanelRightFlingType(ScrollType type) {
        flingType = type;
    }

    public boolean isOpen() {
        return open;
    }

    public void openPane() {
        open = true;
        getChildAt(0).setVisibility(VISIBLE);
        // Example: width 1000 slides the upper view to x 700.
        slideUpperView(getWidth() * OPEN_RATIO, upperViewTopOffset);
    }

    public void closePane() {
        open = false;
        slideUpperView(0, 0);
    }

    private View getUpperView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void slideUpperView(float x, float y) {
        View upper = getUpperView();
        if (upper == null) {
            return;
        }
        // Invalidating on each frame lets drawChild move the shadow along with the upper view.
        upper.animate().translationX(x).translationY(y).setDuration(250)
                .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        invalidate();
                    }
                }).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Reads open when the animation ends, so the menu stays visible while the
                        // upper view slides back and is hidden only once it is closed.
                        getChildAt(0).setVisibility(open ? VISIBLE : INVISIBLE);
                    }
                }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View upper = getUpperView();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The upper view's shifted left edge is its translation, so a touch to the right of it
            // lands on the upper view.
            boolean onUpper = upper != null && event.getX() >= upper.getTranslationX();
            // A drag may start anywhere on the upper view when open, but only within the edge zone
            // when closed. DOWN itself is never intercepted, so children still get taps.
            dragStartX = onUpper && (open || event.getX() < edgeWidth) ? event.getX() : -1;
            return false;
        }
        // Takes over the gesture once the horizontal distance passes the touch slop.
        return dragStartX >= 0 && Math.abs(event.getX() - dragStartX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View upper = getUpperView();
        if (dragStartX < 0 || upper == null) {
            // Touches that cannot start a drag get the default handling.
            return super.onTouchEvent(event);
        }
        float openX = getWidth() * OPEN_RATIO;
        // Position is the start (openX or 0) plus the finger's travel, clamped to 0..openX.
        // Example: width 1000, openX 700, closed, drag started at 10 and now at 300 gives 290.
        float x = Math.max(0, Math.min(openX, (open ? openX : 0) + event.getX() - dragStartX));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // The menu is shown as soon as the drag moves, so it is visible under the sliding
            // view.
            getChildAt(0).setVisibility(VISIBLE);
            upper.setTranslationX(x);
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragStartX = -1;
            // Release past half of openX opens, otherwise closes: 290 is below 350, so the pane
            // closes.
            if (x > openX / 2) {
                openPane();
            } else {
                closePane();
            }
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The shadow is drawn only while the upper view is shifted right, just left of its current
        // x, before the view itself.
        if (child == getUpperView() && shadow != null && child.getTranslationX() > 0) {
            int left = (int) child.getX();
            int top = (int) child.getY();
            shadow.setBounds(left - shadowWidth, top + shadowTopInset, left, top + child.getHeight() - shadowBottomInset);
            shadow.draw(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
