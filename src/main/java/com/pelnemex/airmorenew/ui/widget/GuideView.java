/*
 * The builder writes every setting straight into one GuideView, and build returns that same
 * instance. prepare turns the target's window position into the hole rectangle and places the
 * guide view next to it, so it must run after the target is laid out and before show. show
 * attaches the overlay to the activity's decor view, onDraw paints the dimmed background and
 * clears the hole, and hide detaches it again. A tap anywhere on the overlay goes to the listener.
 */
package com.pelnemex.airmorenew.ui.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 新手引导：盖在界面上的半透明遮罩，在目标 View 处挖出一个洞，旁边显示自定义的说明 View。
 */
public class GuideView extends FrameLayout {

    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public enum MyShape {
        CIRCULAR, RECTANGULAR
    }

    public interface OnGuideClickListener {
        void onGuideClick();
    }

    private final Activity activity;
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    private View targetView;
    private View customGuideView;
    private Direction direction = Direction.BOTTOM;
    private MyShape shape = MyShape.CIRCULAR;
    /**
     * Corner radius, used only for the RECTANGULAR shape.
     */
    private int radius;
    private int targetPadding;
    private int offsetX, offsetY;
    /**
     * Shift of the hole relative to the target, added to both edges in prepare.
     */
    private int centerX, centerY;
    /**
     * Translation of the guide view's first child, the arrow.
     */
    private int tipOffsetX, tipOffsetY;
    /**
     * ARGB color: mostly opaque black.
     */
    private int bgColor = 0xCC000000;
    private OnGuideClickListener listener;

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        // FrameLayout skips onDraw by default, so without this the overlay and hole would never be
        // painted.
        setWillNotDraw(false);
        // The CLEAR paint then erases pixels in this view's own software layer, so the hole
        // becomes transparent and the screen below shows through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Setting a click listener makes the overlay clickable, so it consumes touches, including
        // those inside the hole.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGuideClick();
                }
            }
        });
    }

    // 计算洞的位置并放好说明 View
    public void prepare() {
        int[] location = new int[2];
        targetView.getLocationInWindow(location);
        // Padding grows the target's bounds on all sides. Example: target at (100, 200), 50x40,
        // padding 10, center (0, 0) gives the hole (90, 190) to (160, 250). A null targetView
        // throws NullPointerException here.
        hole.set(location[0] - targetPadding + centerX, location[1] - targetPadding + centerY,
                location[0] + targetView.getWidth() + targetPadding + centerX,
                location[1] + targetView.getHeight() + targetPadding + centerY);
        // Without a guide view, only the hole is computed.
        if (customGuideView == null) {
            return;
        }
        // Added only while it has no parent, so calling prepare again does not add it twice.
        if (customGuideView.getParent() == null) {
            addView(customGuideView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Measured with no limits to learn its natural size before it is laid out, since the
        // margins depend on that size.
        customGuideView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = customGuideView.getMeasuredWidth();
        int height = customGuideView.getMeasuredHeight();
        LayoutParams params = (LayoutParams) customGuideView.getLayoutParams();
        // TOP puts the guide's bottom edge on the hole's top, LEFT its right edge on the hole's
        // left; any direction other than these three falls to BOTTOM. Example: hole (90,
        // 190)-(160, 250), guide 120x60, TOP gives margins (90, 130).
        switch (direction) {
            case TOP:
                params.leftMargin = (int) hole.left;
                params.topMargin = (int) hole.top - height;
                break;
            case LEFT:
                params.leftMargin = (int) hole.left - width;
                params.topMargin = (int) hole.top;
                break;
            case RIGHT:
                params.leftMargin = (int) hole.right;
                params.topMargin = (int) hole.top;
                break;
            default:
                params.leftMargin = (int) hole.left;
                params.topMargin = (int) hole.bottom;
                break;
        }
        // The offsets apply after the direction, whichever direction it is.
        params.leftMargin += offsetX;
        params.topMargin += offsetY;
        customGuideView.setLayoutParams(params);
        // 说明 View 的第一个子 View 是指向目标的箭头
        if (customGuideView instanceof ViewGroup && ((ViewGroup) customGuideView).getChildCount() > 0) {
            // Translation moves the arrow without changing the guide view's layout.
            View tip = ((ViewGroup) customGuideView).getChildAt(0);
            tip.setTranslationX(tipOffsetX);
            tip.setTranslationY(tipOffsetY);
        }
    }

    public void show() {
        // The overlay fills the decor view, so the window coordinates used in prepare match its
        // own coordinates.
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        // After removal, show can attach the same overlay again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        if (shape == MyShape.RECTANGULAR) {
            canvas.drawRoundRect(hole, radius, radius, holePaint);
        } else {
            // The radius is half the larger side, so the circle covers the whole rectangle: a
            // 70x60 hole gives radius 35.
            canvas.drawCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, holePaint);
        }
    }

    /**
     * Each setter returns the builder for chaining; build returns the one instance created here,
     * however often it is called.
     */
    public static class GuideViewBuilder {
        private final GuideView guideView;

        private GuideViewBuilder(Activity activity) {
            guideView = new GuideView(activity);
        }

        public static GuideViewBuilder newInstance(Activity activity) {
            return new GuideViewBuilder(activity);
        }

        public GuideViewBuilder setTargetView(View view) {
            guideView.targetView = view;
            return this;
        }

        public GuideViewBuilder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            return this;
        }

        public GuideViewBuilder setDirection(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public GuideViewBuilder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public GuideViewBuilder setRadius(int radius) {
            guideView.radius = radius;
            return this;
        }

        public GuideViewBuilder setTargetPadding(int padding) {
            guideView.targetPadding = padding;
            return this;
        }

        public GuideViewBuilder setOffset(int x, int y) {
            guideView.offsetX = x;
            guideView.offsetY = y;
            return this;
        }

        public GuideViewBuilder setCenter(int x, int y) {
            guideView.centerX = x;
            guideView.centerY = y;
            return this;
        }

        public GuideViewBuilder setTipOffset(int x, int y) {
            guideView.tipOffsetX = x;
            guideView.tipOffsetY = y;
            return this;
        }

        public GuideViewBuilder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public GuideViewBuilder setOnGuideClickListener(OnGuideClickListener listener) {
            guideView.listener = listener;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }
}
