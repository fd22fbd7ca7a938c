/*
 * Shows a confirm and cancel dialog built from the dialog_extsd layout, entering with a bounce and
 * leaving with a zoom. The views are inflated in the constructor, before any listener setter can
 * be called. The cancel view dismisses the dialog until a caller replaces its listener.
 */
package com.pelnemex.airmorenew.dialog2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airmore.R;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.ZoomExit.ZoomInExit;
import com.flyco.dialog.widget.base.BaseDialog;

public class ExtSdDialog extends BaseDialog<ExtSdDialog> {
    private TextView confirmView, cancelView;
    private View contentView;

    public ExtSdDialog(Activity context) {
        super(context);
        // initViews must run before anything else so the listener setters and onCreateView find
        // non-null views.
        initViews();
        init();
    }

    private void init() {
        showAnim(new BounceEnter())
                .dismissAnim(new ZoomInExit())
                .widthScale(0.75f);
    }

    private void initViews() {
        contentView = View.inflate(mContext, R.layout.dialog_extsd, null);
        cancelView = ButterKnife.findById(contentView, R.id.iv_cancel);
        confirmView = ButterKnife.findById(contentView, R.id.tv_confirm);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setCancelListener(View.OnClickListener listener) {
        // Replaces the default dismiss listener, so a caller's listener has to dismiss the dialog
        // itself if that is wanted.
        cancelView.setOnClickListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }

    @Override
    public View onCreateView() {
        // Returns the view inflated in the constructor; the base dialog uses it as its content.
        return contentView;
    }

    @Override
    public void setUiBeforShow() {

    }


}
