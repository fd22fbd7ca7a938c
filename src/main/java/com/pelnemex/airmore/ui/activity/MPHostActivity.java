/*
 * Runs the screen-capture consent flow: start2 launches this activity with extra 1, onCreate asks
 * the system for screen-capture permission, and onActivityResult turns the granted projection into
 * a ScreenReader and starts it. The capture size is computed in onCreate before the request, so it
 * is ready when the result arrives. Failures are reported as "cmd-GetMP-Resp" messages sent on
 * background threads. The activity always finishes after one attempt.
 */
package com.pelnemex.airmore.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.airmore.R;
import com.pelnemex.airmore.GlobalApplication;
import com.pelnemex.airmore.iJetty.message.MessageSender;
import com.pelnemex.airmore.screen.capture.ScreenCaptureManager;
import com.pelnemex.airmore.screen.capture.ScreenReader;
import com.pelnemex.common.logger.Logger;

/**
 * MediaProjection 投屏
 * 
 * 
 *
 */
public class MPHostActivity extends Activity {

	private MediaProjectionManager projectionManager;

	private ScreenReader screenReader;

	private int screenWidth;
	private int screenHeight;
	private int screenDpi;

	private int captureWidth;
	private int captureHeight;

	private String tag = "MPHostActivity";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initCaptureSize();

		Intent intent = getIntent();
		// Any value other than 1, including the -1 default for a missing extra, makes the activity
		// finish at once.
		int iValue = intent.getIntExtra("Bundle_Key", -1);
		switch (iValue) {
		case 1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					Logger.info(tag + " start MediaProjection");
					projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
					// The request code 1 is matched in onActivityResult, which also relies on
					// projectionManager being set here.
					startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);

				} catch (ActivityNotFoundException e) { // 不支持屏幕捕获功能
					Logger.error(e, "MediaProjection start fail");
					Toast.makeText(getApplicationContext(), R.string.mp_not_support, Toast.LENGTH_SHORT).show();
					// "-1" is sent only when no capture activity exists or the SDK is below
					// Lollipop; other start failures send "0".
					sendProjectionUnsupported();
					finish();

				} catch (Exception e) { // 屏幕捕获失败
					Logger.error(e, "MediaProjection start fail2");
					sendProjectionDenied();
					finish();
				}
			} else {
				sendProjectionUnsupported();
				finish();
			}

			break;

		default:
			finish();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void initCaptureSize() {

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// getRealMetrics only exists from API 17; it reports the full display including system
		// bars.
		if (Build.VERSION.SDK_INT < 17) {
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			wm.getDefaultDisplay().getRealMetrics(dm);
		}

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDpi = dm.densityDpi;

		int ratio = 0;
		if (screenWidth > 480 && screenWidth <= 960) {
			ratio = 2;
		} else if (screenWidth > 960 && screenWidth <= 1920) {
			ratio = 4;
		} else {
			ratio = 8;
		}

		captureWidth = screenWidth / ratio;
		captureHeight = screenHeight / ratio;

		// The capture width is fixed at 360 and the height keeps the screen's aspect ratio, e.g.
		// 1080x1920 gives 360*1920/1080 = 640.
		captureWidth = 360;
		captureHeight = (captureWidth * screenHeight) / screenWidth;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Keeps getIntent current, though the extra is only read in onCreate.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.info(tag + " onTouchEvent");
		return super.onTouchEvent(event);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			// The system returns null here when the user declined the permission dialog.
			MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);

			if (mediaProjection == null) {
				Logger.warn(tag + " media projection is null");
				sendProjectionDenied();

			} else {
				ScreenCaptureManager.getInstance().reset();

				// These static fields receive the full-resolution size, separate from the scaled
				// capture size passed to createReader.
				ScreenReader.screenWidth = screenWidth;
				ScreenReader.screenHeight = screenHeight;

				Logger.debug(tag + " createReader %d * %d %b", captureWidth, captureHeight, false);
				screenReader = ScreenCaptureManager.getInstance().createReader(mediaProjection, captureWidth, captureHeight, screenDpi, false);
				screenReader.start();
			}
		}

		// Runs for every result, so the activity never outlives the permission dialog.
		finish();
	}

	private void sendProjectionUnsupported() {
		// The send runs on a new thread so the calling lifecycle method doesn't wait on it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MessageSender.send("cmd-GetMP-Resp:-1");
			}
		}).start();
	}

	private void sendProjectionDenied() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MessageSender.send("cmd-GetMP-Resp:0");
			}
		}).start();
	}

	public static void start2() {
		Intent intent = new Intent(GlobalApplication.getContext(), MPHostActivity.class);
		intent.putExtra("Bundle_Key", 1);
		// Required because the activity is started from the application context rather than from
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalApplication.getContext().startActivity(intent);
	}

}
