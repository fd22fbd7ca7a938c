/*
 * Hosts the clipboard screen through its presenter and forwards user actions to the presenter's
 * fragment as empty handler messages: the title bar's right text sends code 57, and each resume
 * sends code 1. The back button and system back both finish with a slide-out to the right, and the
 * activity is tracked in ActivityStack for its lifetime.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.os.Bundle;
import android.view.View;

import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.ClipboardActivity;
import com.pelnemex.airmorenew.g.i.titlebar.TitleBarHolder;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.mvpframe.presenter.PresenterFragment;

public class ClipBoardActivity extends PresenterActivity<ClipboardActivity> {
    private void exitPage() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    /**
     * Returns the presenter's fragment, or null before a presenter exists, in which case
     * sendMessage does nothing.
     */
    private PresenterFragment getPresenter() {
        if (hasPresenter()) {
            return (PresenterFragment) ((ClipboardActivity) presenter).fragment;
        }
        return null;
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();

        presenter.titleBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        presenter.titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(57);
            }
        });
    }

    @Override
    protected Class<ClipboardActivity> getPresenterClass() {
        return ClipboardActivity.class;
    }

    /**
     * Exposes the presenter's title bar to other code; null while there is no presenter.
     */
    public TitleBarHolder getHeader() {
        if (hasPresenter()) {
            return ((ClipboardActivity) presenter).titleBar;
        }
        return null;
    }

    /**
     * Posts an empty message with the given what code to the fragment's handler; nothing is sent
     * when no fragment is available.
     */
    public void sendMessage(int what) {
        PresenterFragment presenter = getPresenter();
        if (presenter != null) {
            presenter.getHandler().sendEmptyMessage(what);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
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


    @Override
    protected void onResume() {
        super.onResume();
        if (hasPresenter()) {
            sendMessage(1);
        }
    }

}
