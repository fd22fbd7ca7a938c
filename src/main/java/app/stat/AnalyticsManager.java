/*
 * Keeps the application context from init and, on start, writes one log line with the package
 * name, product id, channel and build date.
 */
package app.stat;

import android.content.Context;

import com.pelnemex.common.logger.Logger;

/**
 * 统计SDK的简单替身（原来的第三方统计服务不在这里）：不向任何服务发送数据，只把启动记入运行日志
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();

    private Context context;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start(String productId, String channel, String buildDate) {
        // init has to be called first, since context is null until then and this line reads it.
        Logger.info("analytics start: " + context.getPackageName() + " product=" + productId
                + " channel=" + channel + " build=" + buildDate);
    }
}
