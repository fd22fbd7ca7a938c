/*
 * Loads an account web page into WebPageView's WebView. onCreate reads the current user and the
 * "HOME_ROUTE" extra before super.onCreate, and buildPageUrl later uses both: it chooses the VIP
 * or home URL, adds the language, and adds the user's tokens when someone is logged in. Back first
 * walks the WebView history and then leaves through the view delegate's exitPage.
 */
package com.pelnemex.cloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.airmore.R;
import com.pelnemex.cloud.bean.UserInfo;
import com.pelnemex.cloud.ui.view.constant.WebUrls;
import com.pelnemex.cloud.ui.view.WebPageView;
import com.pelnemex.common.LanguageUtil;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

public class WebPageActivity extends PresenterActivity<WebPageView> {
    private String TAG = "WebPageActivity";

    private Activity activity;

    public static boolean isLoggedIn = false;

    private String title = null;
    private String route = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        UserInfo user = com.pelnemex.cloud.account.UserManager.getInstance().getUserInfo();
        // No user gives the login string and a logged-in user gives the account title.
        if (user == null) {
            title = activity.getString(R.string.more_login);
        } else {
            title = activity.getString(R.string.account_title);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra can return null, which replaces the empty default. buildPageUrl copes
            // with that, since both the equals check and TextUtils.isEmpty accept null.
            route = intent.getStringExtra("HOME_ROUTE");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Class<WebPageView> getPresenterClass() {
        return WebPageView.class;
    }

    @Override
    protected void bindEventListener() {
        super.bindEventListener();
        ((WebPageView) viewDelegate).backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loading starts from binding, after the back listener is set.
        loadPage();
    }

    private void loadPage() {
        String url = buildPageUrl();
        ((WebPageView) viewDelegate).webView.loadUrl(url);
    }

    private String buildPageUrl() {
        UserInfo user = com.pelnemex.cloud.account.UserManager.getInstance().getUserInfo();
        String lang = LanguageUtil.getLanguage();
        String tag = "&";
        StringBuilder sb = new StringBuilder();
        // Route "route_vip_buy" takes VIP_BUY_URL with no fragment. Any other non-empty route, say
        // "files", gives HOME_URL#files?lang=en for language "en", and a null or empty route gives
        // HOME_URL?lang=en.
        if ("route_vip_buy".equals(route)) {
            sb.append(WebUrls.VIP_BUY_URL);
        } else {
            sb.append(WebUrls.HOME_URL);
            if (!TextUtils.isEmpty(route)) {
                sb.append("#").append(route);
            }
        }
        sb.append("?").append("lang=").append(lang);

        // Both tokens are added only for a logged-in user, each after "&", for example
        // ...&token=A&apitoken=B.
        if (user != null) {
            String token = user.getIdentity_token();
            String apiToken = user.getApi_token();
            sb.append(tag).append("token=").append(token);
            sb.append(tag).append("apitoken=").append(apiToken);
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Before the delegate is ready the activity just finishes. After that, back pages through
        // the WebView history first and calls exitPage only when there is no history left.
        if (isViewDelegateReady()) {
            if (((WebPageView) viewDelegate).webView.canGoBack()) {
                ((WebPageView) viewDelegate).webView.goBack();
            } else {
                viewDelegate.exitPage();
            }
        } else {
            finish();
        }
    }
}
