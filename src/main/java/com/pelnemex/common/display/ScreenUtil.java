/*
 * Returns the full physical screen size in pixels as "width*height", such as "1080*2340".
 * getRealMetrics includes the system bars, and width and height swap with the current orientation.
 */
package com.pelnemex.common.display;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

    // Full screen size in pixels, "width*height".
    public static String getResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
