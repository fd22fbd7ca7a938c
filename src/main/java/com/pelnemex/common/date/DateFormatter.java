package com.pelnemex.common.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long ONE_DAY = 24 * 3600 * 1000L;

    public static String format(long time) {
        return format(time, DEFAULT_PATTERN);
    }

    public static String format(long time, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // less than a day is a length of time (a duration), not a date: no time-zone shift
        if (time >= 0 && time < ONE_DAY) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return sdf.format(new Date(time));
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }

    // MediaStore dates are in seconds.
    public static String formatMediaTime(long seconds) {
        return format(seconds * 1000L);
    }

    // Play time or media duration in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on.
    public static String formatDuration(long duration) {
        long seconds = duration / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String today() {
        return format(System.currentTimeMillis(), "yyyy-MM-dd");
    }
}
