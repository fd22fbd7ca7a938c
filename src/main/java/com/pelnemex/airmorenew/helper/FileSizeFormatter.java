/*
 * Turns a byte count into a short readable size string, stepping by 1024 from B up to PB.
 */
package com.pelnemex.airmorenew.helper;

import android.content.Context;

public class FileSizeFormatter {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB"};

    public static String format(Context context, long size) {
        // Negative sizes count as zero, which gives "0 B".
        if (size < 0) {
            size = 0;
        }
        float f = size;
        int i = 0;
        // Divides while the value exceeds 900, so 950 bytes becomes "0.9 KB" and 1500 bytes
        // becomes "1.5 KB"; String.format uses the default locale's decimal separator.
        while (true) {
            // 最多换算到 PB
            if (f > 900.0f && i < UNITS.length - 1) {
                i++;
                f /= 1024.0f;
            } else {
                // Scaled values under 100 keep one decimal; larger ones and plain bytes are
                // rounded, e.g. 150000 bytes gives "146 KB".
                if (i != 0 && f < 100.000000f) {
                    return String.format("%.1f ", new Object[]{Float.valueOf(f)}) + UNITS[i];
                }
                return String.format("%.0f ", new Object[]{Float.valueOf(f)}) + UNITS[i];
            }
        }
    }
}
