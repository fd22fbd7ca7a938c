/*
 * Base for the app's activities: each instance is registered with ActivityStack from onCreate
 * until onDestroy, and the creating thread id and the application context are recorded. The screen
 * size is cached in static fields on first use. A main-looper Handler routes every message to the
 * abstract onMessage, and showToast uses the recorded thread id to choose between showing at once
 * and posting to that handler.
 */
package com.melvovan.fileexplorer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.melvovan.core.activity.ActivityStack;

public abstract class BaseActivity extends Activity {

	/** 屏幕宽度(像素值) */
	public static int screenWidth;

	/** 屏幕高度(像素值) */
	public static int screenHeight;

	/** 当前显示的Activity */
	private static BaseActivity currentActivity = null;

	protected Context appContext;

	/** 主线程的ID(用于判断Toast等是否需要通过Handler执行) */
	private long threadId;
	private LayoutInflater inflater;

	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityStack.getInstance().addActivity(this);
		threadId = Process.myTid();
		appContext = getApplicationContext();
		initScreenSize();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void initScreenSize() {
		// Both static sizes are filled only while both are below 1, so the first activity's
		// display metrics are kept for later ones.
		if (screenHeight < 1 && screenWidth < 1) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Records the thread id again on a new intent, so showToast compares against the thread
		// that delivered it.
		threadId = Process.myTid();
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

	/**
	 * 获取显示当前Activity的上下文
	 */
	public Context getActivityContext() {
		return this;
	}

	protected abstract void onMessage(Message msg);

	/**
	 * 同Handler.post(Runnable r)
	 */
	public boolean postRunnable(Runnable r) {
		return handler.post(r);
	}

	/**
	 * 根据布局标识获取布局
	 *
	 * @param layoutId 布局标识
	 * @return 布局
	 */
	public View inflateView(int layoutId) {
		// The inflater is created lazily from the activity context and reused on later calls.
		if (inflater == null) {
			inflater = LayoutInflater.from(getActivityContext());
		}
		return inflater.inflate(layoutId, null);
	}

	/**
	 * 获取Dimension
	 */
	public int getDimensionSize(int dimensionId) {
		return getActivityContext().getResources().getDimensionPixelSize(dimensionId);
	}

	/**
	 * 获取颜色值
	 */
	public int getColorValue(int colorId) {
		return getActivityContext().getResources().getColor(colorId);
	}

	/**
	 * 显示字符串资源Toast
	 */
	public void showToast(final int resId, final int duration) {
		// Shows the toast directly only on the recorded thread; from any other thread it is posted
		// to the main-looper handler.
		if (Process.myTid() == threadId) {
			Toast.makeText(getBaseContext(), resId, duration).show();
		} else {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getBaseContext(), resId, duration).show();
				}
			});
		}
	}
}
