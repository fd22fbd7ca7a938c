/*
 * Hosts the AppManagerActivity presenter and routes the screen's events to it. Once the presenter
 * is ready, the back icon and the bottom delete button are wired, and scroll callbacks show or
 * hide the bottom bar by the selection count. Commands reach the current fragment as handler
 * messages. Outside onPresenterReady, each use of the presenter is guarded by hasPresenter, so
 * events that arrive before it is ready are dropped.
 */
package com.pelnemex.airmorenew.ui.activity.file;

import android.os.Bundle;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.AppManagerActivity;
import com.pelnemex.airmorenew.g.i.titlebar.MultiSelectBarHolder;
import com.pelnemex.airmorenew.listener.ScrollCallback;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

import lib.common.app.stack.ActivityStack;

/**
 * 应用管理：用户应用和系统应用两页
 */
public class AppActivity extends PresenterActivity<AppManagerActivity> implements ScrollCallback {

    private void closeWithTransition() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    /**
     * Does nothing when there is no presenter yet or no current fragment, so the message is lost
     * rather than queued.
     */
    private void sendHandlerMessage(int what) {
        if (hasPresenter() && presenter.currentFragment != null) {
            presenter.currentFragment.getHandler().sendEmptyMessage(what);
        }
    }

    @Override
    protected Class<AppManagerActivity> getPresenterClass() {
        return AppManagerActivity.class;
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
        presenter.bottomActionBar.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only forwards message 7 to the current fragment's handler, and the
                // handling lives there.
                sendHandlerMessage(7);
            }
        });
    }

    /**
     * Returns null until the presenter exists, so callers must check the result.
     */
    public MultiSelectBarHolder getMultiSelectBar() {
        return hasPresenter() ? presenter.titleBar : null;
    }

    @Override
    public void onScrollStart() {
        if (hasPresenter()) {
            presenter.bottomLayout.setVisibility(View.GONE);
            presenter.bottomActionBar.reset();
        }
    }

    @Override
    public void onScrollEnd() {
    }

    @Override
    public void onScrollTo(int selected, int count) {
        if (hasPresenter()) {
            presenter.bottomActionBar.setSelectCount(selected, count);
            // The bar is visible only while at least one item is selected, and with 0 selected it
            // stays hidden.
            presenter.bottomLayout.setVisibility(selected > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the current fragment reports isLazy, the back key is consumed and the screen stays
        // open.
        if (hasPresenter() && presenter.currentFragment != null && presenter.currentFragment.isLazy()) {
            return;
        }
        closeWithTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, not only the first, so the fragment receives message 1 each time
        // the screen returns.
        sendHandlerMessage(1);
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
