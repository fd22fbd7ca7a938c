/*
 * Gets screen-capture permission and starts streaming the screen for the mirror channel. launch
 * starts this activity in a new task with Bundle_Key set to 1. On API 21 and later, onCreate
 * measures the display, rejects any other launch and opens the system capture consent screen under
 * request code 1. onActivityResult turns a grant into a MediaProjection, replaces any running
 * reader through ScreenReaderManager and starts a new one at the computed capture size. It then
 * finishes the activity whatever the outcome. Failures are reported to the client as
 * cmd-GetMP-Resp messages sent from background threads.
 */
package com.pelnemex.airmore.activity;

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
import android.view.WindowManager;
import android.widget.Toast;

import app.screen.ScreenReader;
import app.screen.ScreenReaderManager;

import com.airmore.R;
import com.pelnemex.airmore.iJetty.servlet.MirrorSocketServlet;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.common.logger.Logger;

public class MPHostActivity extends Activity {

    /**
     * The reader returned by ScreenReaderManager for the current projection; it is set only after
     * the user grants capture.
     */
    private ScreenReader screenReader;

    /**
     * Full display size in pixels, copied into ScreenReader's static fields before capture starts.
     */
    private int screenWidth, screenHeight;
    private int screenDensity;
    private MediaProjectionManager projectionManager;
    private String logTag = "MPHostActivity";
    /**
     * Size of the captured frames. The width is fixed at 360 and the height is scaled to keep the
     * display's aspect ratio.
     */
    private int captureWidth;
    private int captureHeight;

    /**
     * Value 1 for Bundle_Key is the marker that onCreate requires; the new-task flag is needed
     * because the start uses the application context.
     */
    public static void launch() {
        Intent i = new Intent(GlobalApplication.getAppContext(), com.pelnemex.airmore.activity.MPHostActivity.class);
        i.putExtra("Bundle_Key", 1);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalApplication.getAppContext().startActivity(i);
    }

    /**
     * getRealMetrics, available from API 17, includes the system bars, so the capture ratio
     * matches the whole physical screen.
     */
    @SuppressLint("NewApi")
    private void readScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.densityDpi;

        int scale;
        if(screenWidth > 480 && screenWidth <= 960){
            scale = 2;
        }else if(screenWidth > 960 && screenWidth <= 1920){
            scale = 4;
        }else {
            scale = 8;
        }

        captureWidth = screenWidth / scale;
        captureHeight = screenHeight / scale;
        
        // 写死原始画面比例，不区分横竖屏
        captureWidth = 360;
        // Example: a 1080 x 2340 display gives 360 x (360*2340/1080) = 360 x 780; in landscape,
        // 2340 x 1080 gives 360 x 166, because integer division truncates.
        captureHeight = 360 * screenHeight / screenWidth;
    }

    /**
     * Sends response code 0 on the mirror socket from a new thread. It is used when no projection
     * is obtained or when the request throws an unexpected exception.
     */
    private void sendProjectionDenied() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MirrorSocketServlet.sendMessage("cmd-GetMP-Resp:0");
            }
        }).start();
    }

    /**
     * Sends response code -1, used only when the device has no activity that handles the capture
     * request; it also runs off the main thread.
     */
    private void sendMpFailureResponse() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MirrorSocketServlet.sendMessage("cmd-GetMP-Resp:-1");
            }
        }).start();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one passed to startActivityForResult in onCreate.
        if (requestCode == 1) {
            // A refused or cancelled consent gives null here, and that is reported with code 0.
            MediaProjection mp = projectionManager.getMediaProjection(resultCode, data);
            if (mp == null) {
                Logger.logText("media projection is null");
                sendProjectionDenied();
            } else {
                // Stops any earlier reader first so only one capture runs, and sets the screen
                // size on the ScreenReader statics before the new reader is created.
                ScreenReaderManager.getInstance().stop();
                ScreenReader.screenWidth = screenWidth;
                ScreenReader.screenHeight = screenHeight;
                boolean imageScale = false;
                Logger.logFormat("ScreenReader createReader %d * %d %b", captureWidth, captureHeight, imageScale);
                screenReader = ScreenReaderManager.getInstance().start(mp, captureWidth, captureHeight, screenDensity, imageScale);
                screenReader.start();
            }
        }
        // Finishes for any request code and any outcome, so the activity lives only while the
        // consent screen is open.
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Metrics are read before the launch check, so the capture size is ready when the result
        // arrives.
        readScreenMetrics();

        Intent intent = getIntent();
        int bundleKey = intent.getIntExtra("Bundle_Key", -1);
        // Only intents built by launch carry 1; any other intent ends the activity at once.
        if (bundleKey != 1) {
            finish();
            return;
        }

        // MediaProjection exists only from API 21; on older devices no consent screen is shown and
        // no response is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Logger.log(logTag, "start MediaProjection;hasWindowFocus=" + hasWindowFocus());
                projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 1);
            } catch (ActivityNotFoundException e) {
                Logger.logError(e, "MediaProjection start fail");
                Toast.makeText(getApplicationContext(), R.string.mp_not_support, Toast.LENGTH_SHORT).show();
                sendMpFailureResponse();
                finish();
            } catch (Exception e) {
                Logger.logError(e, "MediaProjection start fail2");
                sendProjectionDenied();
                finish();

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent current for a reused instance; onCreate does not run again.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(logTag, "onResume hasWindowFocus=" + hasWindowFocus());
    }
}
