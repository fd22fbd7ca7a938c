/*
 * Feedback form that collects an email, an optional subject and a comment. It posts them to
 * FeedbackApi, optionally with a zip of the app's log directory. onClick validates the input on
 * the UI thread, and sendFeedback runs the upload on a new background thread. Each outcome goes
 * back as a message code to handler2, which runs on the main looper and shows the matching toast.
 * The log option row appears only while the log directory exists, and its on/off state is kept in
 * the checkbox's selected flag.
 */
package com.pelnemex.airmore.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airmore.R;
import com.pelnemex.airmore.api.FeedbackApi;
import com.pelnemex.airmore.util.AppDirs;
import com.pelnemex.airmore.util.HashUtils;
import com.pelnemex.airmore.util.ZipUtils;
import com.pelnemex.common.network.NetworkUtils;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView;
    private TextView sendView;

    private EditText emailInput;
    private EditText subjectInput;
    private EditText commentInput;

    private LinearLayout uploadLogLayout;
    private CheckBox uploadLogCheck;
    private TextView uploadLogText;

    /**
     * Distinct what-codes sent to handler2; each maps to one toast in handleMessage.
     */
    private final int MSG_NO_NET = 1;
    private final int MSG_UPLOADING = 3;
    private final int MSG_UPLOAD_FAIL = 5;
    private final int MSG_SUCCESS = 7;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initScreenSize();

        // Shows the keyboard for the email field 500 ms after creation, posted on handler2 so it
        // runs on the main thread.
        handler2.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(emailInput, 0);
            }
        }, 500);
    }

    private void initScreenSize() {
        backView = (TextView) findViewById(R.id.feedback_back);
        sendView = (TextView) findViewById(R.id.feedback_send);
        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        emailInput = (EditText) findViewById(R.id.et_email);
        subjectInput = (EditText) findViewById(R.id.et_subject);
        commentInput = (EditText) findViewById(R.id.et_comment);

        uploadLogLayout = (LinearLayout) findViewById(R.id.ll_upload_log);
        uploadLogCheck = (CheckBox) findViewById(R.id.cb_upload_log);
        uploadLogText = (TextView) findViewById(R.id.tv_upload_log);

        // sendFeedback reads the selected flag, not the checked state. The flag starts on, so logs
        // are included by default.
        uploadLogCheck.setSelected(true);
        uploadLogCheck.setOnClickListener(this);
        uploadLogText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Rechecked on every resume, so the row hides once the log directory is gone.
        File dirFile = new File(AppDirs.logDir);
        if (dirFile.exists()) {
            uploadLogLayout.setVisibility(View.VISIBLE);
        } else {
            uploadLogLayout.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_back) {
            finishWithTransition();
        } else if (id == R.id.cb_upload_log) {
            if (uploadLogCheck.isSelected()) {
                uploadLogCheck.setSelected(false);
            } else {
                uploadLogCheck.setSelected(true);
            }
        } else if (id == R.id.tv_upload_log) {
            if (uploadLogCheck.isSelected()) {
                uploadLogCheck.setSelected(false);
            } else {
                uploadLogCheck.setSelected(true);
            }
        } else if (id == R.id.feedback_send) {
            String email = emailInput.getText().toString().trim();
            String subject = subjectInput.getText().toString().trim();
            String comment = commentInput.getText().toString().trim();

            //TextUtils.isEmpty() : 文本框无值则返回提示。
            if (TextUtils.isEmpty(comment) || TextUtils.isEmpty(email)) {
                Toast.makeText(this, getString(R.string.feedback_toast_no_null), Toast.LENGTH_LONG).show();
                return;
            }
            // A non-empty subject is prefixed to the comment with two spaces, e.g. subject "Crash"
            // and comment "on start" are sent as "Crash  on start".
            if (!TextUtils.isEmpty(subject)) {
                comment = subject + "  " + comment;
            }
            sendFeedback(email, comment, uploadLogCheck.isSelected());
        }
    }

    private void sendFeedback(final String email, final String content, final boolean uploadLog) {
        // With no connection, it only shows a toast, and nothing is zipped or sent.
        if (!NetworkUtils.isConnected(this)) {
            handler2.sendEmptyMessage(MSG_NO_NET);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                handler2.sendEmptyMessage(MSG_UPLOADING);
                File dirFile = new File(AppDirs.logDir);
                String zipCachePath = null;
                // The directory is checked again here; if it is missing, zipCachePath stays null
                // and null is passed to submit.
                if (uploadLog && dirFile.exists()) {
                    // Hashing a random UUID gives each request its own zip file name in the zip
                    // directory.
                    String hashName = HashUtils.hash(UUID.randomUUID().toString()) + ".zip";
                    zipCachePath = AppDirs.zipDir + File.separator + hashName;
                    ZipUtils.compress(new String[]{AppDirs.logDir}, zipCachePath);
                }
                String result = FeedbackApi.submit(email, content, zipCachePath, false);
                // An empty or null result counts as failure. Otherwise the body must parse as JSON
                // whose state field reads "1", and a parse error also reports failure.
                if (TextUtils.isEmpty(result)) {
                    handler2.sendEmptyMessage(MSG_UPLOAD_FAIL);
                } else {
                    try {
                        JSONObject jresult = new JSONObject(result);
                        if (jresult.has("state") && "1".equals(jresult.getString("state"))) {
                            handler2.sendEmptyMessage(MSG_SUCCESS);
                        } else {
                            handler2.sendEmptyMessage(MSG_UPLOAD_FAIL);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler2.sendEmptyMessage(MSG_UPLOAD_FAIL);
                    }
                }
            }
        }).start();
    }

    /**
     * Bound to the main looper, so messages sent from the upload thread are handled on the UI
     * thread, where toasts and text changes can run.
     */
    Handler handler2 = new Handler(Looper.getMainLooper()) {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_NO_NET:
    			Toast.makeText(FeedbackActivity.this, getString(R.string.current_no_net), Toast.LENGTH_SHORT).show();
    			break;
    		case MSG_UPLOADING:
    			Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_toast_uploading), Toast.LENGTH_SHORT).show();
    			break;
    		case MSG_SUCCESS:
                // Only the comment field is cleared on success; email and subject keep their text.
                commentInput.setText("");
                Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_toast_success_hint), Toast.LENGTH_LONG).show();
    			break;
    		case MSG_UPLOAD_FAIL:
    			Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_toast_upload_fail), Toast.LENGTH_SHORT).show();
    			break;
    		default:
    			break;
    		}
    	};
    };

}
