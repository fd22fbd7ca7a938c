/*
 * Binds the web page layout's back button and its WebView, with JavaScript turned on. exitPage
 * closes the page with a slide-out-right animation.
 */
package com.pelnemex.cloud.ui.view;

import android.view.View;
import android.webkit.WebView;

import com.airmore.R;

import lib.app.mvp.view.BaseView;

/**
 * The account / VIP web page.
 */
public class WebPageView extends BaseView {
    public View backButton;
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_page;
    }

    @Override
    public void initViews() {
        super.initViews();
        backButton = findView(R.id.iv_back);
        webView = findView(R.id.wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void exitPage() {
        getActivity().finish();
        // This runs right after finish() so that these animations replace the default closing
        // transition.
        getActivity().overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }
}
