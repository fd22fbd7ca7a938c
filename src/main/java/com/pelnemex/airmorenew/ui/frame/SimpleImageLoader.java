/*
 * A single shared loader runs loads on a fixed-size pool whose queue can serve the newest request
 * first, keeps results in an LRU cache sized in bytes, and posts them back to the main thread.
 * displayImage tags the view, serves cache hits at once, and checks the tag before loading and
 * again before showing.
 */
package com.pelnemex.airmorenew.ui.frame;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 列表图片的异步加载：图片由 ImageLoadOptions 在后台线程读出，放进内存缓存后显示到 ImageView。
 * ImageView 的 tag 记着它要显示的 key，行被复用后旧的结果不会再显示上去。
 */
public class SimpleImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    public interface ImageLoadOptions {
        Bitmap loadBitmap(String key, int width, int height);
    }

    private static SimpleImageLoader instance;

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;

    private SimpleImageLoader(int threads, final Type type) {
        LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                // LIFO：最新的请求（当前屏幕上的行）先加载
                return type == Type.LIFO ? super.offerFirst(runnable) : super.offer(runnable);
            }
        };
        // Core and maximum sizes are equal and the deque is unbounded, so the pool never grows
        // past threads. The executor queues tasks through offer, which is where LIFO order takes
        // effect.
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, queue);
        // Lets even the core threads exit after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
        // One eighth of the heap limit in bytes, matching sizeOf: a 256 MB limit gives a 32 MB
        // cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Replaces the shared instance, and later getInstance calls return the new one.
     */
    public static synchronized void setup(int threads, Type type) {
        instance = new SimpleImageLoader(threads, type);
    }

    /**
     * Falls back to 3 threads in LIFO order when setup has not been called.
     */
    public static synchronized SimpleImageLoader getInstance() {
        if (instance == null) {
            setup(3, Type.LIFO);
        }
        return instance;
    }

    public void displayImage(final String key, final ImageView imageView, final ImageLoadOptions options) {
        // Tagged before any return, so even a null key makes earlier pending loads for this view
        // skip it.
        imageView.setTag(key);
        if (key == null || options == null) {
            return;
        }
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Before layout the view has no size, so 80 dp is used: at density 2 this is 160 px on
        // each side.
        int size = (int) (80 * imageView.getResources().getDisplayMetrics().density);
        final int width = imageView.getWidth() > 0 ? imageView.getWidth() : size;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : size;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If the row was reused for another key before this task started, the load is
                // skipped.
                if (!key.equals(imageView.getTag())) {
                    return;
                }
                final Bitmap bitmap = options.loadBitmap(key, width, height);
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so the next request for this key is served
                // from memory.
                memoryCache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the row may have been reused while the bitmap was
                        // loading.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
