/*
 * Provides shared image-loading setups: three universal-image-loader DisplayImageOptions with
 * album, photo and icon placeholders, and six ImageLoadOptions loaders. The loaders produce
 * Bitmaps for audio covers, video frames, files, URIs, installed app icons and APK icons. All but
 * the audio loader follow one pattern. Each derives a cache path from the source and the requested
 * size, decodes that file if it exists, and otherwise builds the bitmap and writes it to the cache
 * on a background task. Only one instance exists, created lazily by InstanceHolder, and the
 * loaders read its stored context when they are called.
 */
package com.pelnemex.airmorenew.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.airmore.R;
import com.pelnemex.airmorenew.GlobalApplication;
import com.pelnemex.airmorenew.ui.frame.SimpleImageLoader.ImageLoadOptions;
import com.pelnemex.airmorenew.util.AppConstants;
import com.pelnemex.common.image.BitmapUtil;
import com.pelnemex.common.storage.FileExtensions;
import com.pelnemex.common.thread.TaskExecutor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailManager {

    // Hash codes of network URLs that failed to load, so they are not tried again.
    public static final List<Integer> failedUrlHashes = new ArrayList<>();

    /**
     * These are built once in the constructor and handed out by their getters. They use RGB_565,
     * which takes two bytes per pixel instead of four for ARGB_8888, so a 1000x1000 image needs
     * about 2 MB rather than 4 MB.
     */
    private DisplayImageOptions albumOptions;
    private DisplayImageOptions photoOptions;
    private DisplayImageOptions iconOptions;

    public DisplayImageOptions getAlbumOptions() {
        return albumOptions;
    }

    public ImageLoadOptions getContextThumbLoader() {
        return contextThumbLoader;
    }

    public ImageLoadOptions getAppIconLoader() {
        return appIconLoader;
    }

    public ImageLoadOptions getUrlThumbLoader() {
        return urlThumbLoader;
    }

    public DisplayImageOptions getIconOptions() {
        return iconOptions;
    }

    public DisplayImageOptions getPhotoOptions() {
        return photoOptions;
    }

    public ImageLoadOptions getFileThumbLoader() {
        return fileThumbLoader;
    }

    // 歌曲封面（按音频文件路径）
    public ImageLoadOptions getThumbnailOptions() {
        return audioCoverLoader;
    }

    // 视频缩略图（按视频文件路径）
    public ImageLoadOptions getImageOptions() {
        return videoThumbLoader;
    }

    /**
     * Tries the album art found for the audio path first and falls back to a cover embedded in the
     * file; this loader keeps no disk cache, so every call repeats the lookup.
     */
    private ImageLoadOptions audioCoverLoader = new ImageLoadOptions() {
        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            Bitmap bitmap = BitmapUtil.getAlbumArtByPath(appContext, path, width, height);
            return bitmap != null ? bitmap : BitmapUtil.getEmbeddedCover(path, width, height);
        }
    };

    /**
     * On a cache hit the stored file is decoded as is. On a miss a scaled video frame is extracted
     * and saved at quality 100 in the background, while the same Bitmap is returned at once.
     */
    private ImageLoadOptions videoThumbLoader = new ImageLoadOptions() {
        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            String cachePath = FileExtensions.getCachePath(path, width, height, AppConstants.CACHE_DIR, true);
            File cacheFile = new File(cachePath);
            Bitmap bitmap = null;
            if (!cacheFile.exists()) {
                bitmap = BitmapUtil.getScaledVideoThumbnail(path, width, height, true);
                if (bitmap != null) {
                    saveBitmapAsync(bitmap, cachePath, 100);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(cachePath, null);
            }
            return bitmap;
        }
    };

    /**
     * Follows the same cache-or-build flow as the video loader, but the bitmap comes from
     * BitmapUtil.getThumbnail for any file path.
     */
    private ImageLoadOptions fileThumbLoader = new ImageLoadOptions() {
        @Override
        public Bitmap loadBitmap(String path, int width, int height) {
            String cachePath = FileExtensions.getCachePath(path, width, height, AppConstants.CACHE_DIR, true);
            File cacheFile = new File(cachePath);
            Bitmap bitmap = null;
            if (!cacheFile.exists()) {
                bitmap = BitmapUtil.getThumbnail(path, width, height);
                if (bitmap != null) {
                    saveBitmapAsync(bitmap, cachePath, 100);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(cachePath, null);
            }
            return bitmap;
        }
    };

    /**
     * Empty or null paths return null before any cache path is derived. On a miss the URI is
     * loaded only if its hash is not in failedUrlHashes. A failed load is remembered only for
     * network URLs, so a missing local file is tried again next time. Successful loads are cached
     * at quality 50 instead of 100.
     */
    private ImageLoadOptions urlThumbLoader = new ImageLoadOptions() {
        @Override
        public Bitmap loadBitmap(String path, int width, int height) {

            if (TextUtils.isEmpty(path)) {
                return null;
            }

            String cachePath = FileExtensions.getCachePath(path, width, height, AppConstants.CACHE_DIR, true);
            File cacheFile = new File(cachePath);
            Bitmap bitmap = null;
            if (!cacheFile.exists()) {
                // The key is the path's String.hashCode, boxed to Integer so that contains and add
                // compare by value.
                Integer hashCode = path.hashCode();
                if (!failedUrlHashes.contains(hashCode)) {
                    bitmap = BitmapUtil.loadBitmapFromUri(path, width, height);
                    if (bitmap == null && URLUtil.isNetworkUrl(path)) {
                        failedUrlHashes.add(hashCode);
                    }
                }
                // This check also covers a URL skipped for an earlier failure: bitmap stays null,
                // so nothing is saved and null is returned.
                if (bitmap != null) {
                    saveBitmapAsync(bitmap, cachePath, 50);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(cachePath, null);
            }
            return bitmap;
        }
    };

    /**
     * Keyed by package name; the sizes are passed to getCachePath as strings, unlike in the other
     * loaders, so this call resolves to a different getCachePath overload.
     */
    private ImageLoadOptions appIconLoader = new ImageLoadOptions() {
        @Override
        public Bitmap loadBitmap(String packageName, int width, int height) {

            String cachePath = FileExtensions.getCachePath(packageName, width + "", height + "", AppConstants.CACHE_DIR, true);
            File cacheFile = new File(cachePath);
            Bitmap bitmap;
            if (!cacheFile.exists()) {
                bitmap = BitmapUtil.getAppIcon(appContext, packageName, width, height);
                if (bitmap != null) {
                    saveBitmapAsync(bitmap, cachePath, 100);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(cachePath, null);
            }
            return bitmap;
        }
    };

    /**
     * Passes the id to BitmapUtil.getApkIcon with the application context and caches the result
     * the same way as the other loaders.
     */
    private ImageLoadOptions contextThumbLoader = new ImageLoadOptions() {
        @Override
        public Bitmap loadBitmap(String id, int width, int height) {
            String cachePath = FileExtensions.getCachePath(id, width, height, AppConstants.CACHE_DIR, true);
            File cacheFile = new File(cachePath);
            Bitmap bitmap = null;
            if (!cacheFile.exists()) {
                bitmap = BitmapUtil.getApkIcon(appContext, id, width, height);
                if (bitmap != null) {
                    saveBitmapAsync(bitmap, cachePath, 100);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(cachePath, null);
            }
            return bitmap;
        }
    };

    private Context appContext;

    /**
     * Lazy holder: InstanceHolder is initialized on the first call, and JVM class initialization
     * runs the private constructor only once, even when several threads make that first call at
     * the same time.
     */
    public static ThumbnailManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The save runs on TaskExecutor while the caller already holds the same Bitmap, so the
     * recycled check skips the write if the bitmap was recycled in the meantime; a null source is
     * also ignored.
     */
    private void saveBitmapAsync(final Bitmap source, final String path, final int quality) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (source != null && !source.isRecycled()) {
                    BitmapUtil.saveBitmap(source, path, quality);
                }
            }
        });
    }

    public static class InstanceHolder {
        public static final ThumbnailManager INSTANCE
                = new ThumbnailManager(GlobalApplication.getAppContext());
    }

    private ThumbnailManager(Context context) {
        // Each block starts a fresh Builder so settings do not carry over between option sets. The
        // album, photo and icon options are kept in fields, each showing its own placeholder while
        // loading and for empty URIs.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.album_df);
        builder.showImageForEmptyUri(R.mipmap.album_df);
        builder.showImageOnFail(R.mipmap.album_df);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        // IN_SAMPLE_INT decodes with a whole-number subsampling factor, so a 4000-pixel-wide
        // source can be decoded at factor 4, about 1000 pixels wide.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        albumOptions = builder.build();

        // photo options
        builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.photo_df);
        builder.showImageForEmptyUri(R.mipmap.photo_df);
        builder.showImageOnFail(R.mipmap.photo_df);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        photoOptions = builder.build();

        // icon
        builder = new DisplayImageOptions.Builder();
        // Unlike the album and photo options, the icon options set no showImageOnFail image.
        builder.showImageOnLoading(R.mipmap.ic_photo);
        builder.showImageForEmptyUri(R.mipmap.ic_photo);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        iconOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.avatar);
        builder.showImageForEmptyUri(R.mipmap.avatar);
        builder.showImageOnFail(R.mipmap.avatar);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        // album background DisplayImageOptions
        builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.album_bg);
        builder.showImageForEmptyUri(R.mipmap.album_bg);
        builder.showImageOnFail(R.mipmap.album_bg);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.photo_df);
        builder.showImageForEmptyUri(R.mipmap.photo_df);
        builder.showImageOnFail(R.mipmap.photo_df);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        // video
        builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.video_df);
        builder.showImageForEmptyUri(R.mipmap.video_df);
        builder.showImageOnFail(R.mipmap.video_df);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        // music
        builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.music_df);
        builder.showImageForEmptyUri(R.mipmap.music_df);
        builder.showImageOnFail(R.mipmap.music_df);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.mipmap.ic_unknown);
        builder.showImageForEmptyUri(R.mipmap.ic_unknown);
        builder.showImageOnFail(R.mipmap.ic_unknown);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();


        // The context is stored as the last step. The loader fields are created before the
        // constructor body runs, but they read appContext only inside loadBitmap, which can only
        // be called after construction has finished.
        appContext = context;
    }

}
