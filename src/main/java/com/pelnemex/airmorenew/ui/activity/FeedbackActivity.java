/*
 * Collects an email address and feedback text, checks them, and uploads them with an optional zip
 * of the app log. onPresenterReady wires the back, send and email-Enter listeners to the
 * presenter's views and opens the keyboard after a delay. Send runs submitFeedback, which
 * validates the fields and calls uploadFeedback. The upload runs on a new thread that touches no
 * views and reports progress only through the what-codes that handleMessage turns into toasts.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.airmore.R;
import com.pelnemex.airmorenew.activity.FeedbackActivity2;
import com.pelnemex.airmorenew.util.AppConstants;
import com.pelnemex.common.network.NetworkUtils;
import app.file.util.Md5Util;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import app.util.FileZip;
import app.http.HttpLogPoster;
import lib.common.app.stack.ActivityStack;

import java.io.File;
import java.util.UUID;

public class FeedbackActivity extends PresenterActivity<FeedbackActivity2> {
    /**
     * Set in onPresenterReady and used by the Enter-key listener and the delayed keyboard opener,
     * both of which run after it is set.
     */
    InputMethodManager inputMethodManager;

    @Override
    protected Class<FeedbackActivity2> getPresenterClass() {
        return FeedbackActivity2.class;
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        presenter.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        presenter.tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
        presenter.etEmail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key action is not checked, so both the press and the release of Enter hide
                // the keyboard. Returning false leaves the key event unconsumed for the text
                // field's own handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    inputMethodManager.hideSoftInputFromWindow(presenter.etEmail.getWindowToken(), 0);
                }
                return false;
            }
        });
        int delayTime = 500;
        // The delay lets the window settle before the keyboard is requested. The guard skips the
        // request if the screen closed or the presenter went away within those 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || !hasPresenter()) return;
                inputMethodManager.showSoftInput(presenter.etContent, 0);
            }
        }, delayTime);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages can still arrive from the upload thread after the presenter is gone, so this
        // returns before any view is touched.
        if (presenter == null) {
            return;
        }
        switch (msg.what) {
            // Code 7 follows a successful post. Clearing the content field leaves the form empty
            // for a new message.
            case 7:
                presenter.etContent.setText("");
                presenter.showToast(getString(R.string.feedback_toast_success_hint));
                break;
            case 3:
                presenter.showToast(getString(R.string.feedback_toast_uploading));
                break;
            case 5:
                presenter.showToast(getString(R.string.feedback_toast_upload_fail));
                break;
            case 1:
                presenter.showToast(getString(R.string.current_no_net));
                break;
        }
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    private void submitFeedback() {
        String email = presenter.etEmail.getText().toString().trim();
        String content = presenter.etContent.getText().toString().trim();

        // Both fields are trimmed first, so whitespace-only input counts as empty. The email check
        // only looks for an '@': "a@b" passes, while "ab" gets the format-error toast.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(email)) {
            presenter.showToast(getString(R.string.feedback_toast_no_null));
        } else if (!email.contains("@")) {
            presenter.showToast(getString(R.string.email_format_error));
        } else {
            uploadFeedback(email, content, true);
        }
    }

    private void uploadFeedback(final String email, final String content, final boolean isNeedLog) {
        //验证是否联网
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // The network is checked on the calling thread before any work starts. With no
            // network, only code 1 (the no-network toast) is sent, and nothing is zipped or
            // posted.
            handler.sendEmptyMessage(1);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(3);//提示正在上传
                    File log = new File(AppConstants.logFilePath);
                    String zipPath = null;
                    // zipPath stays null when logs are not wanted or no log file exists, and that
                    // null is passed on to the poster.
                    if (isNeedLog && log.exists()) {
                        //压缩日志
                        String zipFileName = Md5Util.md5String(UUID.randomUUID().toString());
                        zipFileName = zipFileName + ".zip";
                        zipPath = AppConstants.zipDirPath + File.separator + zipFileName;
                        FileZip.zipFilesToPath(new String[]{AppConstants.logFilePath}, zipPath);
                    }
                    // A true result maps to code 7 (success toast) and false to code 5 (failure
                    // toast).
                    boolean postResult = HttpLogPoster.postLogWithFile(email, content, zipPath, false);
                    if (postResult) {
                        handler.sendEmptyMessage(7);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // closeActivity adds the slide-out-right exit animation to the back press.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is added to the stack before super.onCreate and removed in onDestroy, so
        // the stack holds it for its whole lifetime.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
