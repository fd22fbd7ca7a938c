/*
 * Holds app-wide static values: a thread count, a shared executor created on first use, and
 * version and help strings built when the class loads.
 */
package app.file.util;

import android.os.Build;

import app.core.AppCore;
import com.pelnemex.common.LanguageUtil;
import com.pelnemex.common.thread.TaskExecutor;

public class AppInfo {
    public static int threadCount = 4;

    public static class ConfigHolder {

        /**
         * The nested holder is initialized only when getConfig first reads it. JVM class
         * initialization builds this executor exactly once, even when several threads call at the
         * same time.
         */
        private static class ConfigInstanceHolder {
            public static final TaskExecutor.ExecutorProxy config = TaskExecutor.newExecutor(4, 5, 5);
        }

        public static TaskExecutor.ExecutorProxy getConfig() {
            return ConfigInstanceHolder.config;
        }
    }

    private static String appVersion = "v" + AppCore.getVersionName();
    private static String androidVersion = "Android " + Build.VERSION.RELEASE;
    private static String appHelpUrl = "http://t.vendor.example/?action=help&lang=" + LanguageUtil.getLanguage();
}
