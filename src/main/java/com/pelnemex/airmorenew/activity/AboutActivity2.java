/*
 * Backs the About screen: it supplies the activity_about layout and, during init, looks up the
 * back icon, the version label, the update, hot-app and share rows and the terms and privacy links
 * into public fields. Nothing here sets text or listeners on them.
 */
package com.pelnemex.airmorenew.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.helper.ToastUtil;

public class AboutActivity2 extends BaseActivity {

    public ImageView ivBack;
    public TextView tvVersion;
    public RelativeLayout rlUpdate;
    public RelativeLayout rlHotApp;
    public RelativeLayout rlShare;
    public TextView tvPrivacy;
    public TextView tvService;
    public LinearLayout llTermsPrivacy;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void init() {
        // super.init() runs first, so BaseActivity sizes the status bar spacer before these
        // lookups.
        super.init();

        getActivity();
        ivBack = (ImageView) findView(R.id.iv_back);
        tvVersion = (TextView) findView(R.id.tv_version);
        rlUpdate = (RelativeLayout) findView(R.id.rl_update);
        rlHotApp = (RelativeLayout) findView(R.id.rl_hot_app);
        rlShare = (RelativeLayout) findView(R.id.rl_share);
        tvPrivacy = (TextView) findView(R.id.tv_privacy);
        tvService = (TextView) findView(R.id.tv_service);
        llTermsPrivacy = (LinearLayout) findView(R.id.ll_terms_privacy);
    }

    /**
     * Shows the text at once through ToastUtil, with this view's activity as the context.
     */
    public void showToast(String text) {
        ToastUtil.showToastNow(getActivity(), text, false);
    }
}
