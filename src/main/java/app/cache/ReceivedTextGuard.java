/*
 * Remembers the last received text for a limited time so callers can test whether a given text
 * equals it. A Handler on the main looper clears the text when its delayed message fires.
 */
package app.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

public class ReceivedTextGuard {
    private String lastText;
    private Handler handler;
    private boolean enabled = true;

    private ReceivedTextGuard() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    lastText = null;
                }
            }
        };
    }

    public static ReceivedTextGuard getInstance() {
        return GuardHolder.instance;
    }

    public boolean matchesLast(String text) {
        // Empty or null text never matches, even when nothing is remembered.
        return enabled && !TextUtils.isEmpty(text) && text.equals(lastText);
    }


    // the remembered text is forgotten after 30 seconds
    public void remember(String text) {
        lastText = text;
        // Dropping the pending clear restarts the window: calling remember at 0s and again at 20s
        // clears the text at 50s.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 30000);
    }

    private static class GuardHolder {
        public static final ReceivedTextGuard instance = new ReceivedTextGuard();
    }
}
