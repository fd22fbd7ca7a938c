/*
 * Runs the about screen on a presenter-backed activity: the presenter holds the views, and this
 * class wires them to update checking, a web page, sharing, and privacy and terms links shown only
 * in Chinese. The back button and system back both finish with a slide-out to the right. The
 * activity registers itself with ActivityStack from onCreate until onDestroy. onResume refreshes
 * the version label from the installed version name.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.airmorenew.helper.PrivacyPolicyUtil;
import com.pelnemex.airmorenew.activity.AboutActivity2;
import com.pelnemex.airmorenew.update.UpdateChecker;
import com.pelnemex.common.LanguageUtil;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

import lib.common.app.stack.ActivityStack;

public class AboutActivity extends PresenterActivity<AboutActivity2> {
    /**
     * With no network it only shows a toast and stops; otherwise it shows either a not-on-Wi-Fi
     * notice or a checking message, and in both cases it then starts the version check.
     */
    private void checkUpdate() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            presenter.showToast(getString(R.string.current_no_net));
            return;
        }
        if (!NetworkUtils.isWifiConnected(AboutActivity.this)) {
            presenter.showToast(getString(R.string.current_network_no_wifi));
        } else {
            presenter.showToast(getString(R.string.update_checking));
        }
        new UpdateChecker(AboutActivity.this).checkVersion(false);
    }

    private void exitPage() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    /**
     * 通过URL打开网页
     */
    private void openBrowser(Uri uri) {
        // Any failure to start a viewer, such as no app handling the URI, is logged at debug level
        // and the tap has no other effect.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            Logger.debug("gotoBrowserByURL Exception:" + e.getMessage());
        }
    }

    /**
     * 隐私政策和服务条款链接
     */
    private void setupPrivacyLinks() {
        // Only a Chinese locale shows the terms-and-privacy row, with underlined Chinese titles
        // that open the policy and terms pages; every other language hides the row.
        if (LanguageUtil.isChinese()) {
            presenter.tvPrivacy.setText("爱莫助手隐私政策");
            presenter.llTermsPrivacy.setVisibility(View.VISIBLE);
            presenter.tvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            presenter.tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyUtil.openPrivacyPolicy(AboutActivity.this, "爱莫助手隐私政策");
                }
            });
            presenter.tvService.setText("爱莫助手服务条款");
            presenter.tvService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            presenter.tvService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyUtil.openTerms(AboutActivity.this, "爱莫助手服务条款");
                }
            });
        } else {
            presenter.llTermsPrivacy.setVisibility(View.GONE);
        }
    }

    /**
     * Offers plain text holding the app name and the site link through a chooser titled with the
     * app name; FLAG_ACTIVITY_NEW_TASK is set on the inner send intent.
     */
    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_share));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + ": http://m.app-site.example");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
    }

    /**
     * Wires the presenter's back, update, hot apps and share views to the methods above, then sets
     * up the privacy links.
     */
    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();

        presenter.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        presenter.rlUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });

        presenter.rlHotApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://app-site.example/m/?from=android&type=hostapps");
                openBrowser(uri);
            }
        });

        presenter.rlShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        setupPrivacyLinks();
    }

    @Override
    protected Class<AboutActivity2> getPresenterClass() {
        return AboutActivity2.class;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the stack already holds this activity while it is
        // being created; onDestroy removes it before its own teardown.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached latest version is compared with the installed one, while the label always
        // shows the installed versionName.
        String serviceVersion = UpdateChecker.cacheLatestVersion(GlobalApplication.getVersionName());
        String versionName = GlobalApplication.getVersionName();
        app.update.UpdateChecker.compareVersion(serviceVersion, versionName);
        presenter.tvVersion.setText("Version " + versionName);
    }
}
