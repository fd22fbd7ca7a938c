/*
 * Sets up the feedback screen. During init it binds the back button, send label and the email and
 * content fields from the activity_feedback layout, and switches the email field to the default
 * typeface with returns left visible.
 */
package com.pelnemex.airmorenew.activity;

import android.graphics.Typeface;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.helper.ToastUtil;

public class FeedbackActivity2 extends BaseActivity {

    public ImageView ivBack;
    public TextView tvSend;
    public EditText etEmail;
    public EditText etContent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void init() {
        super.init();

        getActivity();
        ivBack = (ImageView) findView(R.id.iv_back);
        tvSend = (TextView) findView(R.id.tv_send);
        etEmail = (EditText) findView(R.id.et_email);
        etContent = (EditText) findView(R.id.et_content);

        etEmail.setTypeface(Typeface.DEFAULT);
        // HideReturnsTransformationMethod shows the email text as typed rather than masked.
        HideReturnsTransformationMethod hideReturns = HideReturnsTransformationMethod.getInstance();
        etEmail.setTransformationMethod(hideReturns);
    }

    /**
     * Passes isLength false, so the toast is LENGTH_SHORT and is shown on the calling thread with
     * no hop to the main thread.
     */
    public void showToast(String text) {
        ToastUtil.showToastNow(getActivity(), text, false);
    }
}
