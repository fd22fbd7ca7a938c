/*
 * Converts sizes for display. Density-independent pixels become device pixels by multiplying by
 * the screen density. A byte count becomes a one-decimal number plus a localized unit suffix,
 * chosen by repeated division by 1024.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;

import com.airmore.R;

public class UnitFormat {

    public static int dpToPx(Context context, float dp) {
        // Math.round rounds half up, so 3dp at density 1.5 (4.5px) gives 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    public static String formatFileSize(Context context, long bytes) {
        Resources res = context.getResources();
        long roundFactor;
        int roundFormat;
        // The sign is set aside while the magnitude is scaled and restored before formatting, so
        // -2048 yields "-2.0" plus the kilobyte suffix.
        boolean negative = (bytes < 0);
        float result = negative ? -bytes : bytes;
        int suffix;

        suffix = R.string.byteShort;
        roundFactor = 1;
        roundFormat = 0;

        // Each step moves up one unit once the value exceeds 900, so 1000 bytes becomes 0.977 KB
        // shown as "1.0"; petabytes is the largest unit.
        if (result > 900) {
            suffix = R.string.kilobyteShort;
            roundFactor = 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.megabyteShort;
            roundFactor = 1024 * 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.gigabyteShort;
            roundFactor = 1024 * 1024 * 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.terabyteShort;
            roundFactor = 1024L * 1024 * 1024 * 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.petabyteShort;
            roundFactor = 1024L * 1024 * 1024 * 1024 * 1024;
            result = result / 1024;
        }
        // The computed precision is not used; the output always has one decimal.
        if (roundFactor != 1 && !(result >= 100) && !(result < 1)) {
            roundFormat = result < 10 ? -1 : (result == 10 ? 0 : 1);
        }
        if (negative) {
            result = -result;
        }
        // Uses the default locale, so the decimal separator may be a comma.
        String roundedString = String.format("%.1f", result);

        return roundedString + res.getString(suffix);
    }
}
