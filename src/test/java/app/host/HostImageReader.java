package app.host;

// Stands in for the phone's graphic buffers between a Surface and the ImageReader that reads it, which
// Robolectric's ImageReader on SDK 35 does not carry (its surface locks a 0x0 canvas and acquiring spins): the
// picture that the system composes into a reader's surface (a virtual display of HostScreenCapture) becomes the
// reader's latest image, RGBA_8888 in one plane, and the reader's listener hears of it on its handler.

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * One instance stands beside each ImageReader; the reader's listener, handler and newest picture
 * live here.
 */
@Implements(ImageReader.class)
public class HostImageReader {
    /**
     * Only readers with a listener are here. The concurrent set lets readers join or leave while
     * post walks it from the looper that mirrors.
     */
    private static final Set<HostImageReader> listening = ConcurrentHashMap.newKeySet();
    @RealObject
    private ImageReader reader;
    private ImageReader.OnImageAvailableListener listener;
    private Handler handler;
    private Bitmap latest;
    /**
     * Every reader has its own surface, and post matches by identity. A picture therefore reaches
     * only the reader whose surface the virtual display was given.
     */
    private final Surface surface = new Surface();

    /** A picture composed into a surface reaches the listening reader of that surface. */
    static void post(Surface surface, Bitmap picture) {
        for (HostImageReader consumer : listening) {
            if (consumer.surface == surface) {
                // The listener is read before posting, so the callback goes to the listener that
                // was set when the picture came.
                ImageReader.OnImageAvailableListener listener = consumer.listener;
                synchronized (consumer) {
                    // This replaces any picture not yet acquired, so only the newest waits, as
                    // with acquireLatestImage.
                    consumer.latest = picture;
                }
                consumer.handler.post(() -> listener.onImageAvailable(consumer.reader));
            }
        }
    }

    @Implementation
    protected Surface getSurface() {
        return surface;
    }

    @Implementation
    protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler != null ? handler : new Handler(Looper.myLooper());
        // Clearing the listener also stops pictures from reaching this reader.
        if (listener != null) {
            listening.add(this);
        } else {
            listening.remove(this);
        }
    }

    @Implementation
    protected synchronized Image acquireLatestImage() {
        Bitmap picture = latest;
        latest = null;
        return picture == null ? null : new Frame(picture);
    }

    @Implementation
    protected void close() {
        // A closed reader receives no more pictures.
        listening.remove(this);
    }

    private static class Frame extends Image {
        private final Bitmap picture;

        Frame(Bitmap picture) {
            this.picture = picture;
        }

        @Override
        public Plane[] getPlanes() {
            // Every call copies the pixels anew. getByteCount is rowBytes × height, e.g. 1080 ×
            // 2400 at 4 bytes a pixel gives 10,368,000 bytes.
            ByteBuffer pixels = ByteBuffer.allocate(picture.getByteCount());
            picture.copyPixelsToBuffer(pixels);
            // copyPixelsToBuffer leaves the position at the end, and readers expect to start at 0.
            pixels.rewind();
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    // For ARGB_8888 this is width × 4 (1080 wide gives 4320), with no padding
                    // between rows.
                    return picture.getRowBytes();
                }

                @Override
                public int getPixelStride() {
                    return 4;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }

        @Override
        public int getFormat() {
            // An ARGB_8888 bitmap is laid out in memory as R, G, B, A bytes, which is this format.
            return PixelFormat.RGBA_8888;
        }

        @Override
        public int getWidth() {
            return picture.getWidth();
        }

        @Override
        public int getHeight() {
            return picture.getHeight();
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public void close() {
        }
    }
}
