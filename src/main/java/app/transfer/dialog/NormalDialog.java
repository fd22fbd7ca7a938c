/*
 * Builds a two-button dialog from a DialogBean: optional title, content, confirm text and an
 * optional cancel button, with both actions routed to the bean's Callback.
 */
package app.transfer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.airmore.R;

import com.pelnemex.transfer.ui.dialog.bean.DialogBean;

public class NormalDialog extends Dialog {
    public NormalDialog(Context context, final DialogBean bean) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_normal);
        TextView dialogTitle = findViewById(R.id.dialog_title);
        // An empty or null title hides the title view.
        if (TextUtils.isEmpty(bean.title)) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setVisibility(View.VISIBLE);
            dialogTitle.setText(bean.title);
        }
        TextView dialogContent = findViewById(R.id.dialog_content);
        dialogContent.setText(bean.content);
        dialogContent.setVisibility(View.VISIBLE);
        Log.d("NormalDialog", "dialogContent:" + bean.content + "dialogContentTEXT:" + dialogContent.getText());
        TextView sureBtn = findViewById(R.id.dialog_sure);
        sureBtn.setText(bean.sureText);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback decides on each confirm tap whether the dialog closes; returning
                // false keeps it open.
                if (bean.callback.shouldDismissOnConfirm()) {
                    dismiss();
                }
            }
        });
        TextView cancelBtn = findViewById(R.id.dialog_cancel);
        // hideCancel also hides the v_line divider, leaving only the confirm button.
        if (bean.hideCancel) {
            cancelBtn.setVisibility(View.GONE);
            findViewById(R.id.v_line).setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.v_line).setVisibility(View.VISIBLE);
            cancelBtn.setText(bean.cancelText);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before onCancel runs.
                    dismiss();
                    bean.callback.onCancel();
                }
            });
        }
    }


    public interface Callback {
        /**
         * Called on every confirm tap; true closes the dialog.
         */
        boolean shouldDismissOnConfirm();
        void onCancel();
    }
}
