/*
 * Shows a NormalDialog built from a parcelled NormalDialogHostInfo, using this activity as the
 * dialog's host so that it can be launched from the application context. It is launched through
 * start(), and onCreate reads the info back from the INFO_KEY extra. The activity finishes as soon
 * as the dialog is dismissed or cancelled. onStop dismisses a dialog that is still showing, which
 * in turn finishes the activity.
 */
package com.pelnemex.transfer.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.transfer.ui.dialog.bean.NormalDialogHostInfo;
import com.pelnemex.transfer.ui.dialog.bean.DialogBean;

import app.transfer.dialog.NormalDialog;

public class NormalDialogHostActivity extends Activity {

    private NormalDialog dialog;

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    public static void start(NormalDialogHostInfo info) {
        Intent intent = new Intent(GlobalApplication.getAppContext(), NormalDialogHostActivity.class);
        intent.putExtra("INFO_KEY", info);
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final NormalDialogHostInfo dialogHostInfo = intent.getParcelableExtra("INFO_KEY");
        // The callback asks to dismiss on confirm, so confirming ends in the dismiss listener
        // below and finishes the host activity.
        DialogBean dialogInfo = new DialogBean(dialogHostInfo.title, dialogHostInfo.message,
                dialogHostInfo.confirmText, dialogHostInfo.cancelText, true, new NormalDialog.Callback() {

            @Override
            public boolean shouldDismissOnConfirm() {
                return true;
            }

            @Override
            public void onCancel() {

            }
        });
        dialog = new NormalDialog(this, dialogInfo);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        dialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent() returning the latest launch intent.
        setIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
