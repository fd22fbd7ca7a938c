/*
 * Repeats a Runnable on the handler's thread while running; start posts only when not already
 * running, and stop clears the flag and removes any pending post.
 */
package base.core.player.util;

import android.os.Handler;

/**
 * 播放进度的定时器：运行时每秒向 handler 发一次消息 256，由界面刷新进度
 */
public class ProgressTimer {
    public static final int MSG_PROGRESS = 256;
    private static final long INTERVAL = 1000;

    private final Handler handler;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The flag is checked at each tick, so a tick already under way after stop does not
            // post again.
            if (running) {
                handler.sendEmptyMessage(MSG_PROGRESS);
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public ProgressTimer(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        if (!running) {
            running = true;
            // The first tick fires right away, not after one interval.
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
