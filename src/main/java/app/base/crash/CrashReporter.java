/*
 * Records each uncaught exception in a log file and then hands it to the default handler that was
 * installed before. init stores the context and log path and installs the singleton as the
 * process-wide default handler. uncaughtException first appends a block with the time, package
 * version, device and stack trace, then forwards the exception. writeLog reads context and
 * logPath, so init must have run before any crash is handled.
 */
package app.base.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志：未捕获的异常先写入日志文件，再交给原来的处理器
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final CrashReporter instance = new CrashReporter();

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private String logPath;

    public static CrashReporter getInstance() {
        return instance;
    }

    public void init(Context context, String logPath) {
        this.context = context;
        this.logPath = logPath;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this object is already installed keeps a second init from saving it as its
        // own predecessor, which would make uncaughtException call itself endlessly.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeLog(thread, ex);
        // With no earlier handler, the exception ends here once it is logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) {
        File file = new File(logPath);
        file.getParentFile().mkdirs();
        // FileWriter is opened in append mode, so each crash adds a block after the earlier ones.
        // Try-with-resources closes the writer even when a lookup below throws.
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true))) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            writer.println("==== " + time + " " + context.getPackageName() + " " + info.versionName + " (" + info.versionCode + ")");
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (" + Build.VERSION.SDK_INT + "), thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.println();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
