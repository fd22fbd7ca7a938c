package app.host;

// Stands in for the phone's wallpaper service (Robolectric's own ShadowWallpaperManager needs Android 16's
// WallpaperDescription, which android-all 15 lacks): as the system does, it takes a picture only from an app
// that holds SET_WALLPAPER, and keeps the picture it is given as the wallpaper.

import android.Manifest;
import android.app.WallpaperManager;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class HostWallpaperManager {
    /** The bytes of the wallpaper's picture, as the last app set it. */
    public static byte[] picture;

    // every setStream of WallpaperManager ends here
    @Implementation
    protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which)
            throws IOException {
        // Without the permission this throws SecurityException before reading, so the previous
        // picture stays.
        RuntimeEnvironment.getApplication().enforceCallingOrSelfPermission(Manifest.permission.SET_WALLPAPER, null);
        picture = bitmapData.readAllBytes();
        // setStream answers 0 on failure, so any other number reports success.
        return 1;
    }
}
