/*
 * Runs channel socket work on one named TaskExecutor pool, away from the caller's thread.
 * sendMessage and closeClients each wrap a ChannelSocketServlet call in a Runnable and pass it to
 * execute.
 */
package app.channel;

import android.text.TextUtils;

import com.pelnemex.airmore.iJetty.servlet.ChannelSocketServlet;
import com.pelnemex.common.thread.TaskExecutor;

public class ChannelMessenger {

    /**
     * Every execute call passes this same name, so all messenger tasks ask TaskExecutor for the
     * same pool.
     */
    private static String poolName = "MSG_CHANNEL_SINGLE_POOL_NAME";

    private static class ChannelMessengerHolder {

        public static final ChannelMessenger INSTANCE = new ChannelMessenger();
    }

    public static ChannelMessenger getInstance() {
        return ChannelMessengerHolder.INSTANCE;
    }

    private ChannelMessenger() {
    }

    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        TaskExecutor.getInstance(poolName).execute(runnable);
    }

    public void closeClients() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ChannelSocketServlet.closeClients();
            }
        };

        execute(runnable);
    }

    public void sendMessage(final String message) {
        // Null or empty messages are dropped before any task is queued.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ChannelSocketServlet.sendMessage(message);
            }
        };

        execute(runnable);
    }
}
