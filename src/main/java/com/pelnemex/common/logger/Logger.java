/*
 * Every static logging method ends in print, which sends the message to logcat and, when a shared
 * Logger exists, to that Logger's file as well. Only one instance is kept, in a static field:
 * getLogger returns it for the same name and replaces it for any other name. Until setConfig
 * succeeds on the current instance, messages reach only logcat. The instance methods lock the
 * instance, so file writes and file switches don't interleave.
 */
package com.pelnemex.common.logger;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：输出到 logcat，调用 getLogger(name).setConfig(config) 之后同时写入运行日志文件
 */
public class Logger {

    private static final String TAG = "Logger";

    /**
     * This is the only live instance. print copies it into a local so that a concurrent getLogger
     * swap cannot change it partway through a call.
     */
    private static Logger logger;

    private final String name;

    /**
     * Null means there is no file output.
     */
    private PrintWriter writer;

    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized write.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private Logger(String name) {
        this.name = name;
    }

    public static synchronized Logger getLogger(String name) {
        // A different name makes a new instance with no writer, so file logging stops until
        // setConfig is called on it.
        if (logger == null || !logger.name.equals(name)) {
            logger = new Logger(name);
        }
        return logger;
    }

    public synchronized void setConfig(LogConfig config) {
        // The previous file is closed before another is opened, so repeated setConfig calls keep
        // at most one writer open.
        if (writer != null) {
            writer.close();
        }
        try {
            // With autoFlush on, PrintWriter flushes on each println. With append false,
            // FileWriter truncates any existing file.
            writer = new PrintWriter(new FileWriter(config.logPath, config.append), config.autoFlush);
        } catch (IOException e) {
            // On failure, file output is turned off while logcat keeps working.
            writer = null;
            Log.e(TAG, "open log file failed: " + config.logPath, e);
        }
    }

    private synchronized void write(char level, String tag, String msg) {
        if (writer != null) {
            // Each line has the form "<time> W/tag: message", with the time in the pattern above.
            writer.println(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg);
        }
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        if (msg == null) {
            msg = "null";
        }
        if (tr != null) {
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }
        Log.println(priority, tag, msg);
        Logger current = logger;
        if (current != null) {
            // Log.VERBOSE through Log.ASSERT are 2 to 7, so the index picks V, D, I, W, E or A;
            // for example, Log.WARN (5) gives 'W'.
            current.write("??VDIWEA".charAt(priority), tag, msg);
        }
    }

    /**
     * The public methods differ only in priority and tag. Those without a tag use "Logger", and
     * those taking a Throwable append its stack trace.
     */
    public static void verbose(String msg) {
        print(Log.VERBOSE, TAG, msg, null);
    }

    public static void trace(String msg) {
        print(Log.VERBOSE, TAG, msg, null);
    }

    public static void d(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void log(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logWithTag(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logText(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void logMessage(String msg) {
        print(Log.DEBUG, TAG, msg, null);
    }

    public static void logFormat(String format, Object... args) {
        // String.format uses the default locale and throws IllegalFormatException when the format
        // does not fit the arguments, before anything is logged.
        print(Log.DEBUG, TAG, String.format(format, args), null);
    }

    public static void i(String msg) {
        print(Log.INFO, TAG, msg, null);
    }

    public static void info(String msg) {
        print(Log.INFO, TAG, msg, null);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void warn(String msg) {
        print(Log.WARN, TAG, msg, null);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(Throwable tr, String msg) {
        print(Log.ERROR, TAG, msg, tr);
    }

    public static void error(String msg) {
        print(Log.ERROR, TAG, msg, null);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(Throwable tr, String msg) {
        print(Log.ERROR, TAG, msg, tr);
    }

    public static void logError(String msg) {
        print(Log.ERROR, TAG, msg, null);
    }

    public static void logError(Throwable tr, String msg) {
        print(Log.ERROR, TAG, msg, tr);
    }

    public static void exception(Throwable tr, String msg) {
        print(Log.ERROR, TAG, msg, tr);
    }

    public static void logException(Throwable tr, String msg) {
        print(Log.ERROR, TAG, msg, tr);
    }
}
