/*
 * Mirrors the screen by feeding MediaProjection frames through a VirtualDisplay into an
 * ImageReader, encoding each frame as JPEG and sending it through MirrorSocketServlet. It also
 * takes one-off screenshots. run sets up a Looper and Handler on this thread; image callbacks and
 * posted size changes all run on that handler. changeVirtualDisplay is the rebuild path used at
 * start, on rotation and on resize: it picks the display size for the rotation, recreates the
 * reader (which supplies the surface), then recreates the display on that surface. release tears
 * down the reader, the display and the projection.
 */
package app.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import app.core.AppCore;

import com.pelnemex.airmore.iJetty.servlet.MirrorSocketServlet;
import com.pelnemex.common.DisplayUtil;
import com.pelnemex.common.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class ScreenReader extends Thread {
    /**
     * Base screen size for takeScreenshot, which divides it by the capture scale and swaps width
     * and height when rotation is 1 or 3.
     */
    public static int screenWidth;
    public static int screenHeight;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private Handler handler;
    private int dpi;
    private int rotation;
    /**
     * Requested size at rotation 0; displayWidth and displayHeight hold this size after
     * updateDisplaySize swaps it for the current rotation.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int displayWidth;
    private int displayHeight;
    private Surface surface;
    /**
     * Written by stopFrames on the caller's thread and read in image callbacks on the handler
     * thread, so it is atomic.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    private long lastFrameTime;
    /**
     * Read by each frame callback on the handler thread; set through setThrottled.
     */
    private boolean throttled = false;
    private WindowManager windowManager;

    public ScreenReader(MediaProjection mediaProjection, int width, int height, int dpi) {
        super("ScreenReader");
        System.currentTimeMillis();
        this.mediaProjection = mediaProjection;
        surfaceWidth = width;
        surfaceHeight = height;
        displayWidth = width;
        displayHeight = height;
        this.dpi = dpi;
        windowManager = (WindowManager) AppCore.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * True once more than 50 ms have passed since the last sent frame, which caps throttled output
     * at about 20 frames per second (1000 / 50).
     */
    private boolean isFrameDue() {
        return System.currentTimeMillis() - lastFrameTime > 50;
    }

    /**
     * Releases the previous display before creating one at displayWidth x displayHeight on the
     * current surface. On failure virtualDisplay stays null, and no frames arrive until the next
     * rebuild.
     */
    private void createDisplay(int rotation) {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        try {
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenReader-display", displayWidth, displayHeight, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface, null, null);
            Logger.log("ScreenReader created virtual display: " + virtualDisplay);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e, "createVirtualDisplay Exception");
            virtualDisplay = null;
        }
    }

    /**
     * Copies the first plane of the latest image into a w x h bitmap. The row stride can exceed
     * pixelStride * w, so the bitmap is first made wide enough to hold the padding and then
     * cropped. Example: w=720, pixelStride=4, rowStride=2944 gives rowPadding 64, a bitmap
     * 64/4+720 = 736 pixels wide, then a crop to 720. Returns null when no image is ready or plane
     * access fails.
     */
    private Bitmap acquireBitmap(ImageReader imageReader, int w, int h, Bitmap.Config config) {
        Bitmap bitmap = null;
        Bitmap croppedBitmap = null;
        Image image;
        try {
            image = imageReader.acquireLatestImage();
        } catch (Exception e) {
            Logger.logException(e, "getBitmap Exception");
            return null;
        }
        if (image == null) {
            Logger.log("ScreenReader image is null");
            return null;
        }
        Image.Plane[] planes;
        try {
            planes = image.getPlanes();
        } catch (Exception e) {
            Logger.logException(e, "getPlanes Exception");
            return null;
        }
        if (planes == null) {
            Logger.log("ScreenReader planes is null");
            return null;
        }
        if (planes.length == 0) {
            Logger.log("ScreenReader planes len is 0");
            return null;
        }
        if (planes[0] == null) {
            Logger.log("ScreenReader planes[0] is null");
            return null;
        }
        ByteBuffer buffer;
        try {
            buffer = planes[0].getBuffer();
        } catch (Exception e) {
            Logger.logException(e, "getBuffer Exception");
            return null;
        }
        if (buffer == null) {
            Logger.log("ScreenReader planes buffer is null");
            return null;
        }
        try {
            int rowStride = planes[0].getRowStride();
            int pixelStride = planes[0].getPixelStride();
            int rowPadding = rowStride - pixelStride * w;
            bitmap = Bitmap.createBitmap(rowPadding / pixelStride + w, h, config);
            bitmap.copyPixelsFromBuffer(buffer);
            // The image is closed right after the copy, which frees its slot in the reader for the
            // next frame.
            image.close();
            if (rowPadding > 0) {
                croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the copy step throws, the uncropped bitmap, which may be null, is returned.
        return croppedBitmap == null ? bitmap : croppedBitmap;
    }

    /**
     * Replaces the reader with an RGBA_8888 reader at the display size that holds up to 4 images.
     * It stores the new surface, so it must run before createDisplay.
     */
    private void prepareReader2() throws IOException {
        Logger.log("ScreenReader prepareReader() begin " + (imageReader != null));
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        imageReader = ImageReader.newInstance(displayWidth, displayHeight, PixelFormat.RGBA_8888, 4);
        imageReader.acquireLatestImage();
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader imageReader) {
                if (stopped.get()) {
                    return;
                }
                Bitmap bitmap = acquireBitmap(imageReader, displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
                if (bitmap == null) {
                    return;
                }
                // A skipped frame has already been taken from the reader. Throttling applies only
                // when throttled is set and surfaceWidth exceeds 320, so a 320-wide surface is
                // never throttled.
                if (throttled && surfaceWidth > 320 && !isFrameDue()) {
                    return;
                }
                lastFrameTime = System.currentTimeMillis();
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Each frame is sent as a separate JPEG at quality 80.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
                    byte[] data = output.toByteArray();
                    MirrorSocketServlet.sendData(data);
                    output.close();
                    // Rotation is checked after each sent frame. A change rebuilds the reader and
                    // display for the new orientation and tells the client with
                    // "cmd-Rotation-Resp:" followed by the value.
                    int newRotation = DisplayUtil.getRotation(windowManager);
                    if (rotation != newRotation) {
                        changeVirtualDisplay(newRotation);
                        rotation = newRotation;
                        MirrorSocketServlet.sendMessage("cmd-Rotation-Resp:" + rotation);
                        Logger.log("rotation ：" + rotation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }, handler);
        surface = imageReader.getSurface();
        Logger.log("ScreenReader prepareReader() end ");
    }


    /**
     * Rotations 0 and 2 keep the surface size, and 1 and 3 swap it; for example, a 720x1280
     * surface at rotation 1 gives a 1280x720 display.
     */
    private void updateDisplaySize(int rotation)
    {
        if(rotation ==0|| rotation ==2)
        {
            displayWidth = surfaceWidth;
            displayHeight = surfaceHeight;
        }
        else
        {
            displayWidth = surfaceHeight;
            displayHeight = surfaceWidth;
        }
    }


    /**
     * Does nothing until run has created the handler. The change is posted, so it runs on the
     * reader thread one at a time with image callbacks.
     */
    public void changeSurfaceSize(final int width, final int height) {
        if (!isAlive() || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.log("changeSurfaceWH:" + width + "x" + height);
                surfaceWidth = width;
                surfaceHeight = height;
                rotation = DisplayUtil.getRotation(windowManager);
                changeVirtualDisplay(rotation);
            }
        });
    }

    /**
     * Order matters: set sizes first, then build the reader that supplies the surface, then bind
     * the display to it. Exceptions are logged and swallowed.
     */
    public void changeVirtualDisplay(int rotation) {
        try {
            updateDisplaySize(rotation);
            prepareReader2();
            createDisplay(rotation);
        } catch (Exception e) {
            Logger.logException(e, "changeVirtualDisplay exception");
        }

    }

    /**
     * Looper.prepare must come before the Handler is created. The initial rotation is sent from a
     * separate thread, so the looper starts without waiting on that socket send.
     */
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper());
        rotation = DisplayUtil.getRotation(windowManager);
        changeVirtualDisplay(rotation);
        new Thread(new Runnable() {
            @Override
            public void run() {
              MirrorSocketServlet.sendMessage("cmd-Rotation-Resp:" + rotation);
            }
        }).start();
        Looper.loop();
    }


    /**
     * Only stops frame and screenshot callbacks from acting; the reader and display stay allocated
     * until release.
     */
    public final void stopFrames()
    {
        stopped.set(true);
    }

    public void release() {
        stopFrames();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Builds a separate display and a 2-image reader sized from screenWidth and screenHeight
     * divided by capture.scale. Both are released in the first image callback, which passes the
     * bitmap to callback on the handler thread. The callback gets null at once when the thread is
     * not running or the projection is gone.
     */
    public void takeScreenshot(final ScreenReaderManager.ScreenshotCallback callback) {
        if (!isAlive() || handler == null || mediaProjection == null) {
            if (null != callback) {
                callback.onResult(null);
            }
            return;
        }

        final Capture capture = new Capture();
        if (rotation == 0 || rotation == 2) {
            capture.width = ScreenReader.screenWidth / capture.scale;
            capture.height = ScreenReader.screenHeight / capture.scale;
        } else {
            capture.width = ScreenReader.screenHeight / capture.scale;
            capture.height = ScreenReader.screenWidth / capture.scale;
        }

        ImageReader imageReader = null;
        VirtualDisplay virtualDisplay = null;
        try {
            Logger.log("screenshot：start");
            // The display is created with no surface, and the reader's surface is attached only
            // after the listener is registered.
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenReader-ScreenShot", capture.width,
                    capture.height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, null, null, null);
            imageReader = ImageReader.newInstance(capture.width, capture.height, PixelFormat.RGBA_8888, 2);
            final ImageReader finalReader = imageReader;
            final VirtualDisplay finalDisplay = virtualDisplay;

            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader imageReader) {
                    if (stopped.get()) {
                        return;
                    }
                    Logger.log("ScreenReader screenshot onImageAvailable");
                    capture.bitmap = acquireBitmap(imageReader, capture.width, capture.height, Bitmap.Config.ARGB_8888);
                    finalReader.close();
                    finalDisplay.release();
                    Logger.log("ScreenReader screenshot bitmap:" + capture.bitmap);
                    if (null != callback) {
                        callback.onResult(capture.bitmap);
                    }
                }
            }, handler);

            virtualDisplay.setSurface(imageReader.getSurface());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logException(e, "screenshot Exception");
            if (null != imageReader) {
                imageReader.close();
            }
            if (null != virtualDisplay) {
                virtualDisplay.release();
            }
            if (null != callback) {
                callback.onResult(capture.bitmap);
            }
        }
    }

    public void setThrottled(boolean throttled) {
        this.throttled = throttled;
    }

    /**
     * Holds the screenshot size and result shared with the anonymous listener; scale 1 means a
     * full-size capture.
     */
    public class Capture {
        public Bitmap bitmap;
        public int scale = 1;
        public int width;
        public int height;
    }

}
