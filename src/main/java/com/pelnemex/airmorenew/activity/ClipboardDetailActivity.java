/*
 * Sets up the clipboard detail screen: a title bar with a visible copy action and a text view for
 * the entry's content.
 */
package com.pelnemex.airmorenew.activity;

import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.g.i.titlebar.TitleBarHolder;

/**
 * 剪贴板详情
 */
public class ClipboardDetailActivity extends BaseActivity {

    public TitleBarHolder titleBar;
    public TextView contentText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clipboard_detail;
    }

    @Override
    public void init() {
        super.init();

        getActivity();

        // findViews creates titleBar, so it must run before setupTitleBar.
        findViews();

        setupTitleBar();
    }

    private void setupTitleBar() {
        titleBar.setTitle(R.string.clipboard_detail);
        titleBar.setRightText(R.string.clipboard_copy);
        // Overrides the hidden state that findViews set, so the copy action shows.
        titleBar.setRightVisible(true);
    }

    private void findViews() {
        titleBar = new TitleBarHolder(getRootView());
        titleBar.setRightVisible(false);
        contentText = (TextView) findView(R.id.tv_content);
    }
}
