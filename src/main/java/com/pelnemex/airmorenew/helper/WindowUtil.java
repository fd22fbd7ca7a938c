/*
 * Stretches a window to the full width of the activity's display.
 */
package com.pelnemex.airmorenew.helper;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtil {

    public static void fitWindowWidth(Activity activity, Window window) {
        // Does nothing for a null or finishing activity, or for a null window.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (window == null) {
            return;
        }

        try {
            Display display = activity.getWindowManager().getDefaultDisplay();

            Point screenSize = new Point();

            display.getSize(screenSize);

            WindowManager.LayoutParams attributes = window.getAttributes();
            // Only the width changes; height and other attributes stay as they were. Any exception
            // is printed and ignored.
            attributes.width = screenSize.x;
            window.setAttributes(attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
