/*
 * Shows an update prompt that cannot be cancelled, with a title and an HTML change log rendered in
 * a WebView, sized to 90% of the display width and half its height. onCreate reads the content and
 * both listeners once, so callers must set them before the dialog is first shown; later calls do
 * not change the created views.
 */
package com.pelnemex.airmorenew.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.airmore.R;

public class UpdateDialog extends AlertDialog {

    private View.OnClickListener noListener;

    private View.OnClickListener yesListener;

    private TextView yesView, noView, titleView;

    private WebView updateLogView;

    private Activity activity;

    private String titleText;
    private String logHtml;

    public UpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void adjustWindowSize() {
        // When the activity is missing or finishing, the window keeps its default size and the
        // cancel flags set in onCreate still apply.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // For example, a 1080x1920 portrait display gives a 960-pixel-high, 972-pixel-wide dialog.
        p.height = (int) (d.getHeight() * 0.5);
        p.width = (int) (d.getWidth() * 0.90);
        getWindow().setAttributes(p);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void bindButtons() {
        // Listeners still null at this point leave the buttons without a click action.
        noView.setOnClickListener(noListener);
        yesView.setOnClickListener(yesListener);
    }

    public void setNoListener(View.OnClickListener listener) {
        this.noListener = listener;
    }

    public void setContent(String titleText, String logHtml) {
        this.titleText = titleText;
        this.logHtml = logHtml;
    }

    public void setYesListener(View.OnClickListener listener) {
        this.yesListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        titleView = findViewById(R.id.tv_title);
        yesView = findViewById(R.id.tv_yes);
        noView = findViewById(R.id.tv_no);
        updateLogView = findViewById(R.id.wv_update_log);
        updateLogView.getSettings().setDefaultTextEncodingName("UTF-8");
        bindButtons();
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // With no log set, the WebView is left blank.
        if (logHtml != null) {
            updateLogView.loadData(logHtml, "text/html; charset=UTF-8", null);
        }

        // A null title shows as empty text.
        titleView.setText(titleText);
        adjustWindowSize();
    }
}
