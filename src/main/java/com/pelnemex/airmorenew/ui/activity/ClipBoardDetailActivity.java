/*
 * Shows one clipboard entry in full and lets the user copy it back. launch packs a serialized
 * ClipBoard and a cloud flag into the intent; once the presenter is ready, listeners are bound and
 * loadClipBoard reads the entry back under the same keys and shows its content. The right
 * title-bar action writes that content into ClipboardHistory.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cache.ClipboardHistory;

import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.airmore.function.clipboard.ClipBoard;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.activity.ClipboardDetailActivity;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

public class ClipBoardDetailActivity extends PresenterActivity<ClipboardDetailActivity> {
    /**
     * Null when the intent carried no entry; copyContent then does nothing.
     */
    private ClipBoard clipBoard;

    private void copyContent() {
        if (null != clipBoard) {
            // Written under the LABEL_LOCAL label, after which a success toast is shown
            // asynchronously on the application context.
            ClipboardHistory.getInstance().writeClipboard("LABEL_LOCAL", clipBoard.getContent());
            ToastUtil.showToastAsync(getApplicationContext(), R.string.clipboard_copy_success);
        }
    }

    private void exitPage() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    private void bindListeners() {
        presenter.titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
        presenter.titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyContent();
            }
        });
    }

    private void loadClipBoard() {
        Intent intent = getIntent();
        // These keys must match the ones put by launch; a missing extra leaves the content text
        // unset.
        clipBoard = (ClipBoard) intent.getSerializableExtra("clipboard_key");
        boolean isFromCloud = intent.getBooleanExtra("clipboard_cloud_key", false);
        if (null != clipBoard) {
            presenter.contentText.setText(clipBoard.getContent());
        }
    }

    /**
     * 打开本类
     */
    public static void launch(Activity activity, ClipBoard clipBoard, boolean isCloud) {
        // Any failure while starting is printed and swallowed, so the caller gets no error back;
        // on success the page slides in from the right.
        try {
            Intent intent = new Intent(activity, ClipBoardDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("clipboard_key", clipBoard);
            bundle.putBoolean("clipboard_cloud_key", isCloud);
            intent.putExtras(bundle);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        bindListeners();
        loadClipBoard();
    }

    @Override
    protected Class<ClipboardDetailActivity> getPresenterClass() {
        return ClipboardDetailActivity.class;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracked in ActivityStack from before creation until onDestroy.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
