/*
 * Process-wide singleton. loadImage tags the view with its key and returns a cached bitmap at
 * once. Otherwise it puts a task into a shared deque and submits a worker to a fixed thread pool.
 * Each worker runs whichever task is at the head of the deque, not necessarily the one queued with
 * it, and this is what gives the FIFO or LIFO order. Results are cached and posted to the main
 * thread, where the tag check drops results for views that now show another key.
 */
package com.pelnemex.transfer.ui.frame;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads thumbnails in the background with a strategy that makes the bitmap for a key, keeps them in a memory
 * cache and sets each one on its ImageView if the view still shows that key. LIFO serves the latest request first
 * (the rows the user scrolled to).
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    public interface ImageStrategy {
        Bitmap loadBitmap(String source, int width, int height);
    }

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<>();
    private final ExecutorService threadPool;
    private final Type type;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        this.type = type;
        threadPool = Executors.newFixedThreadPool(threadCount);
        // The memory budget is one eighth of the VM's maximum heap, counted in bitmap bytes. For
        // example, a 256 MB heap gives 32 MB of bitmaps, with the least recently used evicted
        // first.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * The arguments matter only on the first call. Later calls get the existing instance with its
     * original thread count and type.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (instance == null) {
            instance = new ImageLoader(threadCount, type);
        }
        return instance;
    }

    /**
     * Touches the ImageView directly on a cache hit, so it is meant to be called on the main
     * thread.
     */
    public void loadImage(final String key, final ImageView imageView, final ImageStrategy strategy) {
        imageView.setTag(key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Sizes are read now. Before the view has been laid out they are 0, and the strategy
        // receives 0 x 0.
        final int width = imageView.getWidth();
        final int height = imageView.getHeight();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = strategy.loadBitmap(key, width, height);
                // A null bitmap caches nothing and leaves the view as it was, so a later call for
                // the same key tries again.
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was rebound to another key while loading, as with a recycled
                        // row, the bitmap is not shown but remains in the cache for that key.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        };
        // With LIFO, if requests A, B and C queue while all threads are busy, the next free worker
        // takes C first. FIFO would take A.
        if (type == Type.LIFO) {
            tasks.addFirst(task);
        } else {
            tasks.addLast(task);
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable next = tasks.poll();
                if (next != null) {
                    next.run();
                }
            }
        });
    }
}
