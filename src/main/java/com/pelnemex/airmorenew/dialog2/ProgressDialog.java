/*
 * Shows a dialog from the dialog_progress layout that cannot be cancelled, with a caller-supplied
 * hint, sized to 80% of the display width. The hint is held until onCreate, where the layout is
 * set first so the hint view can be found, and then the window is resized.
 */
package com.pelnemex.airmorenew.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.airmore.R;

public class ProgressDialog extends AlertDialog {

    private Activity activity;
    private String hintText;
    private TextView hintView;

    public ProgressDialog(Activity activity, String hint) {
        super(activity);
        this.activity = activity;
        this.hintText = hint;
    }

    private void bindHint() {
        hintView = findViewById(R.id.tv_hint);
        hintView.setText(hintText);
    }


    private void adjustWindow() {
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // For example, a 1080-pixel-wide display gives an 864-pixel dialog; the int cast drops any
        // fraction.
        p.width = (int) (d.getWidth() * 0.80);
        getWindow().setAttributes(p);
        // With both flags off, neither back nor an outside touch closes the dialog, so the owner
        // must dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        bindHint();
        adjustWindow();
    }
}
