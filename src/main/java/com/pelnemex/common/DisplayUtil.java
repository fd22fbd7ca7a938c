package com.pelnemex.common;

import android.view.WindowManager;

public class DisplayUtil {

    // Surface.ROTATION_0 .. ROTATION_270 (0..3) of the default display.
    public static int getRotation(WindowManager windowManager) {
        return windowManager.getDefaultDisplay().getRotation();
    }
}
