/*
 * Measures how long the app runs between start and stop, and keeps that figure in shared
 * preferences so a session's length outlives the process. start records a new start time and reads
 * the previous session's cached start and run times. It posts them on a background task when the
 * network is up, then resets the cache and schedules a timer that saves the elapsed time
 * periodically. stop cancels that timer and saves the final elapsed time. The static startTime and
 * timer are shared by all callers, and start and stop are synchronized on the class.
 */
package app.usagestats;

import android.content.Context;

import app.http.HttpStatisticsPoster;

import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.common.thread.TaskExecutor;

import java.util.Timer;
import java.util.TimerTask;

public class UsageTimer {
    /**
     * Zero until start runs; getElapsedTime measures from this value.
     */
    private static long startTime = 0;
    private static Timer timer;

    public static long getRunTimeCache(Context context) {
        try {
            if (context != null) {
                // Returns 0 when the context is null, the key is absent or the read throws, and
                // getCachedTimes treats 0 as no data.
                return context.getSharedPreferences("ActionStatisticsLogic", Context.MODE_PRIVATE).getLong("RunTimeTempCache", 0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getStartTimeCache(Context context) {
        try {
            if (context != null) {
                return context.getSharedPreferences("ActionStatisticsLogic", Context.MODE_PRIVATE).getLong("StartTimeTempCache", 0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getElapsedTime() {
        long duration = System.currentTimeMillis() - startTime;
        // Clamped at zero, so a wall clock set back before startTime yields 0 rather than a
        // negative duration.
        return duration > 0 ? duration : 0;
    }

    // {start time, run time} of the cached session
    public static long[] getCachedTimes(Context context) {
        long startTimeCache = getStartTimeCache(context);
        // A missing cached start falls back to startTime, which start sets before calling here, so
        // a first launch reports {now, 0}.
        if (startTimeCache <= 0) {
            startTimeCache = startTime;
        }
        long runTimeCache = getRunTimeCache(context);
        if (runTimeCache <= 0) {
            runTimeCache = 0;
        }
        // Example: a prior session cached with start T and run 35000 yields {T, 35000}.
        return new long[]{startTimeCache, runTimeCache};
    }

    private static void saveCachedTimes(Context context, long startTimeCache) {
        saveStartTimeCache(context, startTimeCache);
        // The new session begins with a run time of 0 until the timer writes its first value.
        saveRunTimeCache(context, 0);
    }

    private static void saveRunTimeCache(Context context, long runTimeCache) {
        try {
            if (context != null) {
                // apply writes asynchronously, so the value may not reach disk immediately.
                context.getSharedPreferences("ActionStatisticsLogic", Context.MODE_PRIVATE).edit().putLong("RunTimeTempCache", runTimeCache).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveStartTimeCache(Context context, long startTimeCache) {
        try {
            if (context != null) {
                context.getSharedPreferences("ActionStatisticsLogic", Context.MODE_PRIVATE).edit().putLong("StartTimeTempCache", startTimeCache).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void start(Context context) {
        startTime = System.currentTimeMillis();
        // This must be read before saveCachedTimes below overwrites the cache; the runnable
        // captures this array, so the post reports the previous session.
        long[] times = getCachedTimes(context);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With no network the previous session's times are not posted, and the cache is
                // still reset below.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }
                HttpStatisticsPoster.postStatistics(times);
            }
        });
        saveCachedTimes(context, startTime);
        // Cancels a timer left by an earlier start without a stop, so only one task writes the run
        // time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        // The first save comes after 5 s and then every 10 s, so a process killed between saves
        // loses up to 10 s of run time.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long elapsedTime = getElapsedTime();
                saveRunTimeCache(context, elapsedTime);
            }
        }, 5000L, 10000L);
    }

    public synchronized static void stop(Context context) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        long elapsedTime = getElapsedTime();
        // The final elapsed time replaces the last periodic value, so the next start posts the
        // full session length.
        saveRunTimeCache(context, elapsedTime);
    }
}
