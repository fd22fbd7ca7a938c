/*
 * Shows an authorization dialog for a remote address even when no activity of the app is in front.
 * start launches this activity in a new task and passes the address as the IP_KEY extra. onCreate
 * builds and shows an AuthDialog for that address. The dialog's result goes to whatever result
 * callback CallbackHub holds at that moment, and then the dialog is dismissed and the activity
 * finishes shortly after.
 */
package com.pelnemex.airmore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.connect.CallbackHub;
import app.dialog.AuthDialog;

import com.pelnemex.airmorenew.GlobalApplication;

public class AuthDialogHostActivity extends Activity {
    private AuthDialog authDialog;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Launches from the application context, so FLAG_ACTIVITY_NEW_TASK is required for the start
     * to be allowed outside an activity.
     */
    public static void start(String remoteAddress) {
        Intent intent = new Intent(GlobalApplication.getAppContext(), AuthDialogHostActivity.class);
        intent.putExtra("IP_KEY", remoteAddress);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(intent);
    }

    /**
     * Posts the finish 300 ms later on the main looper, so the dismissed dialog closes before its
     * host activity goes away.
     */
    private void finishDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300L);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 启动参数
        Intent intent = getIntent();
        String remoteAddress = intent.getStringExtra("IP_KEY");

        authDialog = new AuthDialog(this);
        authDialog.setRemoteAddress(remoteAddress);
        authDialog.setResultListener(new AuthDialog.AuthResultListener() {
            @Override
            public void onResult(int type, String remoteAddress) {
                // The callback is looked up when the result arrives, not at creation; if none is
                // registered, the result is dropped.
                CallbackHub.ResultCallback cb = CallbackHub.getInstance().getResultCallback();
                if (cb != null) {
                    cb.onResult(type, remoteAddress);
                }
                authDialog.dismiss();
                finishDelayed();
            }
        });

        authDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so later getIntent calls see the newest address; onCreate
        // does not run again, so a dialog already shown keeps its first address.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping only dismisses the dialog; the result listener is not called, so CallbackHub
        // gets no result.
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }
}
