/*
 * startScroll measures the whole text with the view's paint and compares it to the display width,
 * or to the view's own width when no WindowManager was given. Only wider text gets marquee
 * ellipsizing and selection; shorter text is cut with an ellipsis at the end.
 */
package com.pelnemex.airmorenew.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 跑马灯标题：startScroll() 开始滚动，stopScroll() 停止。
 * 文字比屏幕宽时才滚动（setWindowManager 给出屏幕宽度）。
 */
public class MarqueeTextView extends TextView {
    private WindowManager windowManager;
    private boolean scrolling;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        // A repeat limit of -1 keeps the marquee running endlessly.
        setMarqueeRepeatLimit(-1);
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public void startScroll() {
        scrolling = true;
        int screenWidth = windowManager == null ? getWidth()
                : windowManager.getDefaultDisplay().getWidth();
        boolean tooWide = getPaint().measureText(String.valueOf(getText())) > screenWidth;
        setEllipsize(tooWide ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setSelected(tooWide);
    }

    public void stopScroll() {
        scrolling = false;
        setEllipsize(TextUtils.TruncateAt.END);
        setSelected(false);
    }

    // 跑马灯只在获得焦点或选中时滚动
    @Override
    public boolean isFocused() {
        // The scrolling flag keeps the marquee running while another view holds focus.
        return scrolling || super.isFocused();
    }
}
