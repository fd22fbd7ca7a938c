/*
 * Loads the page given by URL_KEY, or the bundled guide.html asset when none is given, in a
 * JavaScript-enabled WebView with a progress bar. Back first walks the WebView's history and only
 * then closes the activity, with a slide-out animation if exit_animation is set.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.LearnMoreDelegate;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

/**
 * 网页：打开URL_KEY给出的页面（标题TITLE_KEY），没有给出时打开使用指南
 */
public class LearnMoreActivity extends PresenterActivity<LearnMoreDelegate> {
    private static final String GUIDE_URL = "file:///android_asset/guide.html";

    @Override
    protected Class<LearnMoreDelegate> getPresenterClass() {
        return LearnMoreDelegate.class;
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        String url = getIntent().getStringExtra("URL_KEY");
        String title = getIntent().getStringExtra("TITLE_KEY");
        // Without a URL, the guide's own title replaces any TITLE_KEY that was passed in.
        if (url == null) {
            url = GUIDE_URL;
            title = getString(R.string.guide_title);
        }
        presenter.titleView.setText(title);
        presenter.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        presenter.webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        presenter.webView.setWebViewClient(new WebViewClient());
        presenter.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (!hasPresenter()) {
                    return;
                }
                presenter.progressBar.setProgress(newProgress);
                // The bar shows below 100 and hides at 100; at 45, for example, it is shown at 45.
                presenter.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        presenter.webView.loadUrl(url);
    }

    private void exitPage() {
        finish();
        if (getIntent().getBooleanExtra("exit_animation", false)) {
            // Called right after finish, so the no_change and translate_right_out animations
            // replace the default exit transition.
            overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        if (hasPresenter() && presenter.webView.canGoBack()) {
            presenter.webView.goBack();
            return;
        }
        exitPage();
    }
}
