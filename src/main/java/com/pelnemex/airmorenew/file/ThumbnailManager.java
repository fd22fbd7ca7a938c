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
                Integer hashCode = path.hashCode();
                if (!failedUrlHashes.contains(hashCode)) {
                    bitmap = BitmapUtil.loadBitmapFromUri(path, width, height);
                    if (bitmap == null && URLUtil.isNetworkUrl(path)) {
                        failedUrlHashes.add(hashCode);
                    }
                }
                if (bitmap != null) {
                    saveBitmapAsync(bitmap, cachePath, 50);
                }
            } else {
                bitmap = BitmapFactory.decodeFile(cachePath, null);
            }
            return bitmap;
        }
    };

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

    public static ThumbnailManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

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

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.album_df);
        builder.B(R.mipmap.album_df);
        builder.C(R.mipmap.album_df);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        albumOptions = builder.build();

        // photo options
        builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.photo_df);
        builder.B(R.mipmap.photo_df);
        builder.C(R.mipmap.photo_df);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        photoOptions = builder.build();

        // icon
        builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.ic_photo);
        builder.B(R.mipmap.ic_photo);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        iconOptions = builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.avatar);
        builder.B(R.mipmap.avatar);
        builder.C(R.mipmap.avatar);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        // album background DisplayImageOptions
        builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.album_bg);
        builder.B(R.mipmap.album_bg);
        builder.C(R.mipmap.album_bg);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.photo_df);
        builder.B(R.mipmap.photo_df);
        builder.C(R.mipmap.photo_df);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        // video
        builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.video_df);
        builder.B(R.mipmap.video_df);
        builder.C(R.mipmap.video_df);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        // music
        builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.music_df);
        builder.B(R.mipmap.music_df);
        builder.C(R.mipmap.music_df);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();

        builder = new DisplayImageOptions.Builder();
        builder.D(R.mipmap.ic_unknown);
        builder.B(R.mipmap.ic_unknown);
        builder.C(R.mipmap.ic_unknown);
        builder.v(true);
        builder.w(true);
        builder.y(true);
        builder.z(new com.nostra13.universalimageloader.core.j.c_2());
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.build();


        appContext = context;
    }

}
