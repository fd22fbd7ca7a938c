/*
 * Hosts the FileActivity2 presenter and gives it the fragment manager once the presenter is ready.
 * The back key closes the screen with a slide-out animation unless the current fragment reports
 * isLazy, while the back icon always closes it. The screen is kept in ActivityStack from onCreate
 * to onDestroy.
 */
package com.pelnemex.airmorenew.ui.activity.file;

import android.os.Bundle;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.FileActivity2;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

import lib.common.app.stack.ActivityStack;

/**
 * 文件管理（按分类）
 */
public class FileActivity extends PresenterActivity<FileActivity2> {

    private void closeWithTransition() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    @Override
    protected Class<FileActivity2> getPresenterClass() {
        return FileActivity2.class;
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        presenter.initFragmentManager(getSupportFragmentManager());
        presenter.titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithTransition();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While isLazy is true the back key is consumed; the back icon goes straight to
        // closeWithTransition and skips this check.
        if (hasPresenter() && presenter.currentFragment != null && presenter.currentFragment.isLazy()) {
            return;
        }
        closeWithTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
