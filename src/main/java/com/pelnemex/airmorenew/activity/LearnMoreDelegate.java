package com.pelnemex.airmorenew.activity;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.ui.widget.FixedWebView;

/**
 * Web page screen for "Learn More" pages.
 */

public class LearnMoreDelegate extends BaseActivity {

    // Page title text view
    public TextView titleView;

    // Top back button
    public ImageView backButton;

    // Loading progress bar
    public ProgressBar progressBar;

    // Web view showing the page
    public FixedWebView webView;

    @Override
    public void setupViews() {
        super.setupViews();
        getActivity();

        backButton = (ImageView) findView(R.id.iv_back);
        titleView = (TextView) findView(R.id.tv_title);
        webView = (FixedWebView) findView(R.id.fwv_webView);
        progressBar = (ProgressBar) findView(R.id.pb_progressBar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_learn_more;
    }
}
