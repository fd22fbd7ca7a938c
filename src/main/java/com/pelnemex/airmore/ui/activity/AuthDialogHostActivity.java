/*
 * Hosts the permission dialog for one incoming connection. start() launches it with the client IP,
 * and onCreate shows the dialog through AuthHelper and registers a result listener. That listener
 * forwards the result to the ServerManager listener and then closes the activity.
 */
package com.pelnemex.airmore.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnemex.airmore.GlobalApplication;
import com.pelnemex.airmore.helper.AuthHelper;
import com.pelnemex.airmore.manager.ServerManager;
import com.pelnemex.airmore.ui.widget.AuthDialog;

/**
 * 权限对话框
 * 
 *
 */
public class AuthDialogHostActivity extends Activity {

	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String ip = intent.getStringExtra("IP_KEY");

		AuthHelper.init(this);
		AuthHelper.show(ip);
		AuthHelper.setResultListener(new AuthDialog.ResultListener() {

			@Override
			public void onResult(int ret, String reason) {
				ServerManager.ServerListener l = ServerManager.getInstance().getListener();
				// When no server listener is set, the result is dropped, but the activity still
				// closes.
				if (l != null) {
					l.onAuthResult(ret, reason);
				}
				finishDelayed();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Makes later getIntent calls return the newest launch intent.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Closes the activity 300 ms later on the main looper rather than at once.
	 */
	private void finishDelayed() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 300l);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Dismisses the dialog when the activity stops, even if no result has arrived.
		if (AuthHelper.isShowing()) {
			AuthHelper.dismiss();
		}
	}

	public static void start(String ip) {
		Intent intent = new Intent(GlobalApplication.getContext(), AuthDialogHostActivity.class);
		intent.putExtra("IP_KEY", ip);
		// NEW_TASK is required because the launch goes through the application context, not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalApplication.getContext().startActivity(intent);
	}

}
