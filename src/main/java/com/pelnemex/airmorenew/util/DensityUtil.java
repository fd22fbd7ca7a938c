/*
 * Reads system bar sizes from the platform's own dimension resources. It tells whether a
 * navigation bar takes screen space by comparing the real and usable display metrics.
 */
package com.pelnemex.airmorenew.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class DensityUtil {

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    // Whether a navigation bar takes part of the screen: the real screen is larger than the usable display.
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // Either dimension counts, so a bar beside the screen in landscape is detected as well.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }

    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // The dimension is looked up by name in the android package; an unknown name gives 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
