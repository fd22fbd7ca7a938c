package app.host;

// Stands in for the phone's screen-capture service (MediaProjection), which Robolectric does not have: once the
// user has allowed the capture (the consent screen answers RESULT_OK), MediaProjectionManager gives a projection
// whose virtual displays are Robolectric's, and, as the system mirrors the screen on them, every 100 ms of the
// main looper until a display is released, the screen (its windows from the bottom up, as Android stacks them) is
// drawn at the display's size into the display's surface (HostImageReader carries it to the surface's reader).

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaProjectionManager.class)
public class HostScreenCapture {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        // A refused consent gives no projection.
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        // The service binder is a proxy whose calls all return default values.
        return new MediaProjection(RuntimeEnvironment.getApplication(),
                ReflectionHelpers.createNullProxy(IMediaProjection.class));
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @RealObject
        private MediaProjection projection;

        // every createVirtualDisplay of MediaProjection ends here
        @Implementation
        protected VirtualDisplay createVirtualDisplay(VirtualDisplayConfig.Builder config, VirtualDisplay.Callback callback,
                                                      Handler handler) {
            VirtualDisplay display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                    .createVirtualDisplay(projection, config.build(), callback, handler);
            // Mirroring runs on the main looper, so frames come only while a test advances that
            // looper.
            Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    // A released display has no token; the loop then stops posting itself.
                    if (display.getToken() != null) {
                        mirror(display);
                        // Every 100 ms of looper time means 10 frames a second.
                        main.postDelayed(this, 100);
                    }
                }
            });
            return display;
        }
    }

    private static void mirror(VirtualDisplay display) {
        // A display without a surface is skipped but still polled, so frames begin once a surface
        // is set.
        if (display.getSurface() == null) {
            return;
        }
        Point screen = new Point();
        Point size = new Point();
        RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY)
                .getRealSize(screen);
        display.getDisplay().getRealSize(size);
        // A new bitmap every frame, so the picture a reader still holds is never drawn over.
        Bitmap picture = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLACK);
        // the screen fills the display as far as its shape allows, centred
        float scale = Math.min(size.x / (float) screen.x, size.y / (float) screen.y);
        canvas.translate((size.x - screen.x * scale) / 2, (size.y - screen.y * scale) / 2);
        canvas.scale(scale, scale);
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Windows are drawn in the order listed, so later ones cover earlier ones.
        for (String name : windows.getViewRootNames()) {
            View window = windows.getRootView(name);
            if (window.getVisibility() == View.VISIBLE) {
                int[] at = new int[2];
                // The window's offset is in screen pixels; the canvas scales it with the window.
                window.getLocationOnScreen(at);
                // Each window's shift is undone after drawing, so shifts do not add up across
                // windows.
                canvas.save();
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
        }
        HostImageReader.post(display.getSurface(), picture);
    }
}
