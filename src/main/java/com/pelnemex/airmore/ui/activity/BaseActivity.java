/*
 * Common base for the app's screens. Each instance is registered in ActivityStack from onCreate to
 * onDestroy, and the foreground instance is recorded between onResume and onPause. The class fills
 * the static screen size fields once and supplies slide animations for opening and closing
 * screens.
 */
package com.pelnemex.airmore.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import com.airmore.R;
import com.melvovan.common.app.ActivityStack;

public abstract class BaseActivity extends Activity {
	public static int screenWidth;
	public static int screenHeight;

	/** 当前前台显示的Activity */
	private static BaseActivity currentActivity = null;

	private long threadId;

	protected Context appContext;

	protected Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityStack.getInstance().push(this);
		threadId = android.os.Process.myTid();
		appContext = getApplicationContext();

		initScreenSize();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().pop(this);
		super.onDestroy();
	}

	private void initScreenSize() {
		// Fills the size only while both values are below 1, so the first subclass created sets it
		// for all later ones.
		if (screenHeight < 1 && screenWidth < 1) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		threadId = android.os.Process.myTid();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		currentActivity = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		currentActivity = null;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the call below adds the closing slide
		// animation.
		super.onBackPressed();
		finishWithTransition();
	}

	/**
	 * overridePendingTransition must follow finish or startActivity to apply to that transition.
	 */
	protected void finishWithTransition() {
		finish();
		overridePendingTransition(R.anim.translate_left_in, R.anim.translate_right_out);
	}

	protected void startWithTransition(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
	}
}
