/*
 * Presents the terms agreement dialog, whose text contains two bracketed titles that become
 * tappable links to the privacy policy and the service terms. Accepting stores a preference flag
 * that turns the dialog off, dismisses it and passes null to the optional callback. Declining
 * dismisses it and exits the app. Back and outside touches cannot cancel it, and after it is shown
 * its window width is fitted to the activity.
 */
package com.pelnemex.airmorenew.dialog2;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.airmore.R;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.airmorenew.helper.PrivacyPolicyUtil;
import com.pelnemex.airmorenew.helper.WindowUtil;
import com.pelnemex.common.callback.ResultCallback;
import com.pelnemex.common.storage.PreferenceStore;
import com.flyco.dialog.widget.base.BaseDialog;

public class TermsDialog extends BaseDialog<TermsDialog> {

    private TextView contentText, yesView, noView;
    private View contentView;

    private ResultCallback callback;


    /**
     * Holds the preference write that marks the terms dialog as no longer to be shown.
     */
    public static class TermsFlag {

        public static void suppressTermsDialog() {
            // Stores false under FLAG_SHOW_TERMS_DIALOG in the tip_info store.
            PreferenceStore.getInstance().putBoolean("tip_info", "FLAG_SHOW_TERMS_DIALOG", Boolean.FALSE);
        }

    }


    public TermsDialog(Context context) {
        super(context);
        init();
    }

    private void init() {
        contentView = View.inflate(mContext, R.layout.dialog_terms, null);
        contentText = contentView.findViewById(R.id.tv_content);
        yesView = contentView.findViewById(R.id.tv_yes);
        noView = contentView.findViewById(R.id.tv_no);

        // The context is cast to Activity here, so building the dialog with any other Context
        // throws ClassCastException.
        linkifyTerms((Activity) mContext, contentText);
    }


    /**
     * Finds each title in the view's current text and wraps it in a clickable span drawn in
     * dominantColor. If either title is missing, or ends exactly at the end of the text, the
     * method returns early and the text keeps no links.
     */
    public static void linkifyTerms(Activity activity, final TextView textView) {
        String text = textView.getText().toString();
        final String linkText1 = "《爱莫助手隐私条款》";
        final String linkText2 = "《爱莫助手服务条款》";

        int startIndex1 = text.indexOf(linkText1);
        int endIndex1 = startIndex1 + linkText1.length();
        // For example, a 10-character title at index 20 of a 30-character text gives an end of 30,
        // which equals the length, so no links are added.
        if (startIndex1 < 0 || endIndex1 >= text.length()) {
            return;
        }
        int startIndex2 = text.indexOf(linkText2);
        int endIndex2 = startIndex2 + linkText2.length();
        if (startIndex2 < 0 || endIndex2 >= text.length()) {
            return;
        }

        final int color = activity.getResources().getColor(R.color.dominantColor);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyUtil.openPrivacyPolicy(activity, linkText1);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super is not called, so the span skips ClickableSpan's default link colour and
                // underline and uses only the app colour.
                ds.setColor(color);
                textView.postInvalidate();
            }
        }, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyUtil.openTerms(activity, linkText2);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                textView.postInvalidate();
            }
        }, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
        // Without LinkMovementMethod, taps on the spans would not reach their onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        // Window options and button listeners are set here, when the base dialog asks for its
        // content view, rather than in the constructor.
        widthScale(0.85f);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before dismissing and before the null check, so it is stored
                // even when no callback is set.
                TermsFlag.suppressTermsDialog();
                dismiss();
                if (callback == null) {
                    return;
                }
                callback.onResult(null);
            }
        });

        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Declining the terms ends the whole app through the application singleton.
                GlobalApplication.getInstance().exitApp();
            }
        });
        return contentView;
    }


    @Override
    public void show() {
        super.show();
        // Runs after super.show(), once the dialog window exists; this again needs mContext to be
        // an Activity.
        WindowUtil.fitWindowWidth((Activity) mContext, getWindow());
    }

    @Override
    public void setUiBeforShow() {

    }
}
