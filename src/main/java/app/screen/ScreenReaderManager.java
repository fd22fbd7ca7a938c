/*
 * Process-wide singleton that owns the current ScreenReader and its MediaProjection. start records
 * the projection, registers a stop callback and builds the reader, but it does not start the
 * reader thread; the caller must start the returned ScreenReader. stop releases the reader. resize
 * and takeScreenshot forward to it only while one exists.
 */
package app.screen;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;

import com.pelnemex.common.logger.Logger;

public class ScreenReaderManager {


    private ScreenReader screenReader;
    private MediaProjection projection;
    /**
     * Set by start and cleared only in the projection's onStop; calling stop alone leaves it true.
     */
    private boolean running = false;
    private long startTime;
    private long lastResizeTime;

   public interface ScreenshotCallback {
      void onResult(Bitmap bitmap);
   }

    /**
     * Allows at most one resize every 2000 ms; calls in between are dropped, not queued.
     */
    private boolean shouldResize() {
        return System.currentTimeMillis() - lastResizeTime > 2000;
    }

    private static class ScreenReaderHolder {
        public static final ScreenReaderManager INSTANCE = new ScreenReaderManager();
    }


    public static ScreenReaderManager getInstance() {
        return ScreenReaderHolder.INSTANCE;
    }

    private ScreenReaderManager() {
    }


    public void resize(int width, int height)
    {
        if(null!=screenReader )
        {
            if(shouldResize())
            {
                screenReader.changeSurfaceSize(width, height);
                lastResizeTime = System.currentTimeMillis();
            }
        }
    }

    @SuppressLint("NewApi")
    public synchronized ScreenReader start(final MediaProjection mediaProjection, int width, int height, int dpi, boolean throttled) {
        projection = mediaProjection;
        running = true;
        startTime = System.currentTimeMillis();

        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                Logger.d("MediaProjection onStop()");
                // An onStop that arrives within 200 ms of start is ignored, and running stays
                // true.
                if(System.currentTimeMillis() - startTime < 200)
                {
                    return;
                }

                // Releases the reader through the synchronized stop before running is cleared.
                ScreenReaderManager.this.stop();
                running = false;

                super.onStop();
            }

        }, null);

        screenReader = new ScreenReader(mediaProjection, width, height, dpi);
        screenReader.setThrottled(throttled);
        return screenReader;
    }

    public boolean isRunning()
    {
        return running;
    }

    // 没有正在采集的画面
    public boolean isPaused() {
        // True before any start and after stop, whatever running says.
        return screenReader == null;
    }

    public synchronized void stop() {
        if (screenReader != null) {
            screenReader.release();
            screenReader = null;
        }

        projection = null;
    }


    public void takeScreenshot(ScreenReaderManager.ScreenshotCallback callback) {
        // A reader that exists but whose thread is not alive also makes the callback get null
        // right away.
        if (screenReader == null || !screenReader.isAlive()) {
            if (null != callback) {
                callback.onResult(null);
            }
            return;
        }
        screenReader.takeScreenshot(callback);
    }
}
