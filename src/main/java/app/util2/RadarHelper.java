/*
 * Keeps the window's screen on between start and close, and plays a short tone from onLinkOpened
 * when a link opens.
 */
package app.util2;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.WindowManager;

/**
 * 雷达帮助类：雷达运行期间保持屏幕常亮，使本机持续可被发现；连接成功时播放提示音
 */
public class RadarHelper {
    private Activity activity;
    private ToneGenerator toneGenerator;

    public RadarHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The tone generator is made once and reused over repeated start calls; close releases it.
        if (toneGenerator == null) {
            // Notification stream at volume 80 on ToneGenerator's 0–100 scale.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
    }

    public void onLinkOpened() {
        // Before start or after close no tone plays.
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK);
        }
    }

    public void close() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
