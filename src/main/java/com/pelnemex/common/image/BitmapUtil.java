/*
 * Loads, decodes, scales, rotates, saves and Base64-encodes Android bitmaps taken from files, byte
 * arrays, network URLs, drawables, media metadata, MediaStore rows and package icons. Most loaders
 * follow one path: a bounds-only decode using createDefaultOptions, a sample size from
 * calculateInSampleSize, the real decode, then scaleCenterCrop, after which the caller recycles
 * the source if a different bitmap came back. Orientation comes from getExifRotation and is
 * applied through rotateBitmap or a Matrix. Saving writes PNG data to a file stream or, on newer
 * platforms when the folder is not writable, through saveBitmapToMediaStore. The class keeps no
 * state, and only getEmbeddedCover is synchronized.
 */
package com.pelnemex.common.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.core.AppCore;
import com.pelnemex.common.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * All members are static; returned bitmaps belong to the caller, and several wrappers recycle
 * their intermediate bitmap once scaleCenterCrop hands back a different object.
 */
public class BitmapUtil {

    @Nullable
    @SuppressWarnings("unused")
    public static Bitmap getScaledVideoThumbnail(String videoFilePath, int width, int height, boolean micro) {
        // Gets a platform thumbnail, which may be null when no frame can be extracted, then crops
        // it to width by height.
        Bitmap bitmap = getVideoThumbnail(videoFilePath, micro);

        Bitmap result = null;
        if (bitmap != null) {
            result = scaleCenterCrop(bitmap, width, height, null);
            // scaleCenterCrop returns the same object for a size below 1, so the identity check
            // stops the method from returning a recycled bitmap; a null crop result makes the
            // source be recycled and null returned.
            if (result != bitmap) {
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * MICRO_KIND asks for the platform's small square thumbnail and MINI_KIND for the larger one.
     */
    public static Bitmap getVideoThumbnail(String path, boolean micro) {
        if (micro) {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        } else {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        }
    }

    @Nullable
    @SuppressWarnings("unused")
    private static Bitmap getScaledDrawable(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        Bitmap result = null;
        try {
            Bitmap bitmap = drawableToBitmap(drawable);
            if (width >= 1 && height >= 1) {
                if (null != bitmap) {
                    result = scaleCenterCrop(bitmap, width, height, null);
                    if (result != bitmap) {
                        bitmap.recycle();
                    }
                }
            } else {
                return bitmap;
            }
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return result;
    }

    @SuppressWarnings("unused")
    public static int getExifRotation(String path) {
        int angle = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int ort = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ort) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }
        } catch (IOException ignored) {
        }
        return angle;
    }

    @Nullable
    public static String stripBase64Prefix(String url) {
        // Empty or null input gives null; a string that is not an image data URI comes back
        // unchanged.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("data:image/png;base64,")) {
            // startsWith has already matched, so indexOf is always 0 and the offset is just the
            // prefix length: "data:image/png;base64," has 22 characters, so
            // "data:image/png;base64,AAAA" yields "AAAA".
            int prefixIndex = url.indexOf("data:image/png;base64,");
            return url.substring(prefixIndex + 22);
        }
        if (url.startsWith("data:image/jpeg;base64,")) {
            int prefixIndex = url.indexOf("data:image/jpeg;base64,");
            return url.substring(prefixIndex + 23);
        }
        if (url.startsWith("data:image/jpg;base64,")) {
            int prefixIndex = url.indexOf("data:image/jpg;base64,");
            return url.substring(prefixIndex + 22);
        }
        // Any other image subtype, such as webp or gif, is cut after its first comma.
        if (url.startsWith("data:image/") && url.contains(",")) {
            int prefixIndex = url.indexOf(",");
            return url.substring(prefixIndex + 1);
        }

        return url;
    }

    @Nullable
    @SuppressWarnings("unused")
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateAngle, boolean free) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateAngle);
        try {
            // For an angle of 0 the platform may return the source object itself, which is why
            // recycling compares identities.
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (result == null) {
                return bitmap;
            }
            if (free && result != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError ignored) {
            result = bitmap;
        }
        return result;
    }

    public static void saveBitmap(Bitmap bitmap, String path) {
        // Quality 100 is passed, though PNG output is lossless and ignores it.
        saveBitmapToPath(bitmap, path, 100);
    }

    public static void saveBitmap(Bitmap bitmap, String path, int quality) {
        saveBitmapToPath(bitmap, path, quality);
    }

    public static void saveBitmapToPath(Bitmap bitmap, String path, int quality) {
        // Above Android 10 (the strict comparison leaves API 29 on the direct path), a parent
        // folder the app cannot write sends the image into the shared collection, keeping only the
        // file name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !new File(path).getParentFile().canWrite()) {
            String relativePath = Environment.DIRECTORY_PICTURES;
            // A substring match, so a path such as /storage/emulated/0/DCIM/Camera/a.png lands in
            // DCIM and anything else in Pictures.
            if (path.contains(Environment.DIRECTORY_DCIM)) {
                relativePath = Environment.DIRECTORY_DCIM;
            }
            saveBitmapToMediaStore(bitmap, new File(path).getName(), relativePath, quality);
        } else {
            FileOutputStream fileOutputStream = null;
            try {
                // A recycled bitmap cannot be compressed, so the method returns before the output
                // file is created or truncated.
                if (bitmap.isRecycled()) {
                    return;
                }
                fileOutputStream = new FileOutputStream(path);
                // Always writes PNG data whatever extension the path carries.
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, fileOutputStream);
                fileOutputStream.flush();
            } catch (Exception e) {
                Logger.logException(e, "saveBitmap ex");
            } finally {
                // Closing in finally releases the descriptor even when compress or flush throws;
                // failures are only logged, so the caller receives no result or exception.
                if (null != fileOutputStream) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean saveBitmapToMediaStore(@NonNull Bitmap bitmap, String fileName, String relativePath, int quality) {
        //把文件插入到系统图库
        try {
            //设置保存参数到ContentValues中
            ContentValues contentValues = new ContentValues();
            //设置文件名
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            // Fixed to PNG to match the compress format used below.
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            //RELATIVE_PATH是相对路径不是绝对路径
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);

            // The content resolver comes from the context returned by AppCore.getContext(), not
            // from the caller.
            Context context = AppCore.getContext();
            ContentResolver resolver = context.getContentResolver();
            //执行insert操作，向系统文件夹中添加文件
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            if (uri != null) {
                // try-with-resources closes the stream even when compress or flush throws.
                try (OutputStream fos = resolver.openOutputStream(uri)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
                    fos.flush();
                }
                return true;
            }
        } catch (Exception e) {
            Logger.logException(e, "saveBitmapQ error");
        }
        return false;
    }

    @NonNull
    public static String toDataUri(@NonNull String base64) {
        // Always labels the payload as PNG, matching bitmapToBase64; it reverses stripBase64Prefix
        // for PNG data URIs.
        return "data:image/png;base64," + base64;
    }

    @NonNull
    public static byte[] decodeBase64(@NonNull String data) throws IllegalArgumentException {
        // DEFAULT flags accept the line breaks that encodeBase64 emits; malformed input throws
        // IllegalArgumentException.
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // Lossless PNG; the whole encoded image is held in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
        return bao.toByteArray();
    }

    @NonNull
    @SuppressWarnings("unused")
    public static InputStream bitmapToInputStream(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // A null format falls back to PNG; quality only changes lossy formats such as JPEG or
        // WEBP.
        if (format == null) {
            format = Bitmap.CompressFormat.PNG;
        }
        bitmap.compress(format, quality, bao);
        byte[] buffer = bao.toByteArray();
        // The full compressed image is buffered before the stream is returned, so reading it does
        // no further encoding.
        return new ByteArrayInputStream(buffer);
    }

    /**
     * Encodes the bitmap as PNG and then Base64 with DEFAULT flags, so the text carries line
     * breaks every 76 characters and a trailing newline; toDataUri adds the data URI prefix. Null
     * input gives null, and so does any exception while compressing.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            // Closing a ByteArrayOutputStream keeps its buffer, so toByteArray still works
            // afterwards.
            baos.flush();
            baos.close();

            result = encodeBase64(baos.toByteArray());
        } catch (Exception e) {

        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap;
        // An empty array short-circuits to null; bytes BitmapFactory cannot decode also yield
        // null.
        if (data.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    @SuppressWarnings("unused")
    public static Bitmap decodeSampledByteArray(byte[] data, int reqWidth, int reqHeight) {
        Bitmap bitmap;
        if (data.length != 0) {
            // Two passes over the same bytes: a bounds-only decode chooses inSampleSize, then the
            // real decode allocates only the sampled pixels.
            BitmapFactory.Options options = getSampledOptionsFromBytes(data, reqWidth, reqHeight);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap != null) {
                // Returns the cropped copy, or the sampled bitmap itself when the requested size
                // is not positive.
                return scaleCenterCrop(bitmap, reqWidth, reqHeight, null);
            }
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    public static String encodeBase64(byte[] data) {
        // DEFAULT flags wrap lines and end with a newline, which decodeBase64 accepts.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Expects outWidth and outHeight from an earlier bounds-only decode and turns the options into
     * a real decode. The sample size is the smaller ratio truncated plus one: 4000x3000 for
     * 200x200 gives ratios 20 and 15, so 16. An exact fit (ratio 1.0) already gives 2, and only a
     * ratio below 1 keeps 1. The decoder rounds values that are not powers of two down, so 15
     * would act as 8.
     */
    public static void calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        options.inDither = false;
        // Clearing inJustDecodeBounds makes the next decode with these options return pixels
        // instead of only dimensions.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        final int width = options.outWidth;
        final int height = options.outHeight;
        // Unknown bounds, as after a failed bounds decode, or a non-positive request leave
        // inSampleSize at 1, meaning full resolution.
        if (width > 0 && height > 0 && reqWidth > 0 && reqHeight > 0) {

            double widthRatio = width * 1.f / reqWidth;
            double heightRatio = height * 1.f / reqHeight;
            double ratio = Math.min(widthRatio, heightRatio);
            options.inSampleSize = (int) ratio + 1;
        }
    }

    @SuppressWarnings("unused")
    public static BitmapFactory.Options getSampledOptionsFromFile(String file, int reqWidth, int reqHeight) {
        // The bounds-only decodeFile fills outWidth and outHeight without allocating pixels;
        // ARGB_8888 applies to the later real decode.
        BitmapFactory.Options options = createDefaultOptions();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(file, options);
        calculateInSampleSize(options, reqWidth, reqHeight);
        return options;
    }

    @SuppressWarnings("unused")
    public static BitmapFactory.Options getSampledOptionsFromBytes(byte[] data, int reqWidth, int reqHeight) {
        // Same as the file variant but for bytes, and without forcing ARGB_8888.
        BitmapFactory.Options options = createDefaultOptions();

        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        calculateInSampleSize(options, reqWidth, reqHeight);
        return options;
    }

    /***
     * 获取从音乐文件中获取内嵌封面
     */
    public static synchronized Bitmap getEmbeddedCover(@Nullable String file, int fixedWidth, int fixedHeight) {
        // Extracts artwork embedded in a local file or network URL, then samples and center-crops
        // it. Being static synchronized, calls run one at a time. A missing file, missing artwork
        // or any exception gives null.
        Bitmap coverBmp = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (URLUtil.isNetworkUrl(file)) {
                // Network URLs use the overload taking a header map, passed empty here; other
                // strings use the path overload.
                mediaMetadataRetriever.setDataSource(file, new HashMap<>());
            } else {
                mediaMetadataRetriever.setDataSource(file);
            }
            byte[] picbyte = mediaMetadataRetriever.getEmbeddedPicture();
            if (picbyte != null) {
                int len = picbyte.length;
                // 5.0 以下版本忽略大于 1MB 的封面
                if (len > 1024 * 1024 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // This early return still runs the finally block, so the retriever is
                    // released.
                    return coverBmp;
                } else {
                    // A non-positive requested size falls back to 160 by 160 so sampling and
                    // cropping always have a target.
                    if (fixedWidth <= 0 || fixedHeight <= 0) {
                        fixedHeight = 160;
                        fixedWidth = 160;
                    }
                    BitmapFactory.Options options = getSampledOptionsFromBytes(picbyte, fixedWidth, fixedHeight);
                    Bitmap origCoverBmp = BitmapFactory.decodeByteArray(picbyte, 0, len, options);
                    if (origCoverBmp != null) {
                        // 原图大于 1MB 时按大小比例缩小输出尺寸
                        if (len > 1024 * 1024) {
                            // For covers over 1 MiB the target becomes the sampled bitmap's size
                            // divided by the byte count in whole MiB, replacing the requested
                            // size. The division is integer, so 3,500,000 bytes gives 3, and a
                            // 480x480 sampled cover is cropped to 160x160.
                            double inSimpleSize = Math.ceil(len / (1024 * 1024));
                            if (inSimpleSize > 0) {
                                fixedWidth = (int) (origCoverBmp.getWidth() / inSimpleSize);
                                fixedHeight = (int) (origCoverBmp.getHeight() / inSimpleSize);
                            }
                        }
                        coverBmp = scaleCenterCrop(origCoverBmp, fixedWidth, fixedHeight, null);
                        // Recycles the sampled decode only when a distinct cropped copy was made.
                        if (coverBmp != origCoverBmp) {
                            origCoverBmp.recycle();
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                // Released in finally so the native retriever is freed on every path.
                mediaMetadataRetriever.release();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return coverBmp;
    }

    /**
     * Returns options for a bounds-only pass: a decode with them returns null and fills only
     * outWidth and outHeight, so calculateInSampleSize must run before a real decode. inScaled
     * false stops density scaling from resizing the result; inPurgeable and inInputShareable are
     * ignored from Lollipop on.
     */
    public static BitmapFactory.Options createDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDither = false;
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    @Nullable
    public static Bitmap scaleCenterCrop(Bitmap bitmap, int width, int height, Matrix matrix) {
        if (bitmap == null) {
            return null;
        } else if (width >= 1 && height >= 1) {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            Bitmap result;
            try {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }

            Rect targetRect = new Rect(0, 0, width, height);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            Canvas canvas = new Canvas(result);
            // An optional matrix is set on the canvas, so the cropped region is drawn through that
            // transform.
            if (matrix != null) {
                canvas.setMatrix(matrix);
            }

            // Comparing the width ratio to the height ratio picks the axis to trim: a relatively
            // taller source loses rows at top and bottom, a relatively wider one loses columns at
            // the sides, and equal ratios keep the whole image.
            if (((bmpWidth * 1.0F) / width) < (bmpHeight * 1.0F) / height) {
                // Example: 1000x2000 to 200x200 gives ratios 5 and 10, so destBmpHeight is
                // 200*1000/200 = 1000 and y is (2000-1000)/2 = 500, taking source rows 500 to
                // 1500.
                int destBmpHeight = (int) (height * bmpWidth * 1.0F / width);
                int y = (bmpHeight - destBmpHeight) / 2;

                Rect destRect = new Rect(0, y, bmpWidth, y + destBmpHeight);
                canvas.drawBitmap(bitmap, destRect, targetRect, paint);
            } else {
                // Example: 1920x1080 to 320x240 gives ratios 6 and 4.5, so destBmpWidth is
                // 320*1080/240 = 1440 and x is (1920-1440)/2 = 240, taking source columns 240 to
                // 1680.
                int destBmpWidth = (int) (width * bmpHeight * 1.0F / height);
                int x = (bmpWidth - destBmpWidth) / 2;
                Rect destRect = new Rect(x, 0, x + destBmpWidth, bmpHeight);
                canvas.drawBitmap(bitmap, destRect, targetRect, paint);
            }

            return result;
        } else {
            return bitmap;
        }
    }

    public static Bitmap loadScaledBitmap(String fileName, int width, int height) {
        // No varargs flag is passed, so the whole file is decoded at full resolution before the
        // EXIF-aware crop.
        return decodeScaledFile(fileName, width, height, true);
    }

    @Nullable
    public static Bitmap decodeScaledFile(String fileName, int width, int height, boolean rotate, boolean... inJustDecodeBounds) {
        try {
            Bitmap result;
            BitmapFactory.Options options = null;
            if (inJustDecodeBounds.length > 0) {
                options = getSampledOptionsFromFile(fileName, width, height);
                options.inSampleSize = 1;
            }
            try {
                result = BitmapFactory.decodeFile(fileName, options);
            } catch (Exception | Error ex) {
                // Catching Error as well means an OutOfMemoryError triggers a single retry.
                if (options == null) {
                    options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                }
                // One step coarser: 1 becomes 2, halving each dimension and quartering memory; a
                // failure in this retry falls to the outer catch and gives null.
                options.inSampleSize += 1;
                result = BitmapFactory.decodeFile(fileName, options);
            }

            if (result == null) {
                return null;
            }

            // rotate
            Bitmap scaledBmp;
            if (rotate) {
                int rotatedDegree = getExifRotation(fileName);
                // A 90 or 270 degree rotation swaps the bitmap's sides, so the crop target is
                // swapped too: a 400x300 request yields a bitmap 300 wide and 400 tall.
                if (rotatedDegree == 90 || rotatedDegree == 270) {
                    // free is true, so the unrotated decode is recycled whenever a new rotated
                    // bitmap is returned.
                    result = rotateBitmap(result, rotatedDegree, true);
                    scaledBmp = scaleCenterCrop(result, height, width, null);
                } else {
                    scaledBmp = scaleCenterCrop(result, width, height, null);
                }
            } else {
                scaledBmp = scaleCenterCrop(result, width, height, null);
            }

            // Recycles the full decode only when a distinct crop was produced and it is still
            // alive; a null crop also passes this check, so the method then returns null.
            if (scaledBmp != result && !result.isRecycled()) {
                result.recycle();
            }

            return scaledBmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Takes a frame chosen by the platform through getFrameAtTime with no time argument and
     * center-crops it; an empty path or any retriever failure gives null.
     */
    public static Bitmap getVideoFrame(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap result = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (URLUtil.isNetworkUrl(path)) {
                mediaMetadataRetriever.setDataSource(path, new HashMap<>());
            } else {
                mediaMetadataRetriever.setDataSource(path);
            }

            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            if (bitmap != null) {
                result = scaleCenterCrop(bitmap, width, height, null);
                if (result != bitmap) {
                    bitmap.recycle();
                }
            }

        } catch (Exception e) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Nullable
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            // createBitmap needs positive sizes, so this works only for drawables that report an
            // intrinsic size, such as bitmap-based icons.
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Any opacity other than -1 gets ARGB_8888 with alpha; -1 gets RGB_565, which has no
            // alpha channel and uses half the bytes per pixel.
            Bitmap.Config config = drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Reads the album_art column of the album's row in the external audio albums table, which
     * callers treat as a file path. A missing row, an empty value or a failed query gives null;
     * exceptions are logged and the cursor is closed in finally.
     */
    private static String getAlbumArtPath(Context context, long albumId) {
        String path = null;
        Uri albumArtUri = Uri.parse("content://media/external/audio/albums/" + albumId);
        Cursor cursor = null;
        try {
            String[] mCursorCols = new String[]{"album_art"};
            cursor = context.getContentResolver().query(albumArtUri, mCursorCols, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logException(e, "getAlbumArt ex");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return path;
    }

    @Nullable
    public static Bitmap getAlbumArt(Context context, long albumId) {
        String path = getAlbumArtPath(context, albumId);
        Bitmap bitmap;
        if (!TextUtils.isEmpty(path)) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                bitmap = getAlbumArtFallback(context, albumId);
            }
        } else {
            bitmap = getAlbumArtFallback(context, albumId);
        }

        return bitmap;
    }

    @Nullable
    @SuppressWarnings("unused")
    public static Bitmap getScaledAlbumArt(Context context, long albumId, int width, int height) {
        Bitmap result = null;
        try {
            Bitmap bitmap = getAlbumArt(context, albumId);
            if (width >= 1 && height >= 1) {
                if (null != bitmap) {
                    result = scaleCenterCrop(bitmap, width, height, null);

                    if (result != bitmap) {
                        bitmap.recycle();
                    }
                }
            } else {
                return bitmap;
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Finds the album id of the audio row whose DATA column equals path, then delegates to
     * getScaledAlbumArt. A cursor with no rows gives null; a null cursor leaves album_id at 0,
     * which is then looked up.
     */
    public static Bitmap getAlbumArtByPath(Context context, String path, int width, int height) {
        try {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns.ALBUM_ID}, MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{path}, null);
            long album_id = 0;
            if (cursor != null) {
                if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
                    album_id = cursor.getLong(0);
                    cursor.close();
                } else {
                    return null;
                }
            }
            return getScaledAlbumArt(context, album_id, width, height);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads package info straight from an APK file on disk rather than from an installed package.
     */
    public static Bitmap getApkIcon(Context context, String path, int width, int height) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        Drawable icon = null;
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            if (appInfo != null) {
                try {
                    // Pointing sourceDir and publicSourceDir at the archive lets PackageManager
                    // load the icon from this APK's resources.
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;
                    icon = pm.getApplicationIcon(appInfo);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            }
        }

        return getScaledDrawable(icon, width, height);
    }

    /**
     * Opens the album's albumart content Uri and decodes the stream at full size; a missing entry
     * throws, is logged, and gives null.
     */
    private static Bitmap getAlbumArtFallback(Context context, long albumId) {
        Bitmap bitmap = null;
        Uri uri = Uri.parse("content://media/external/audio/albumart/" + albumId);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, null);
        } catch (Exception e) {
            Logger.log("BitmapUtil", "getArtwork bitmap fail:" + e.getLocalizedMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Loads the icon of an installed package; an unknown package or an OutOfMemoryError leaves
     * icon null, which getScaledDrawable turns into null.
     */
    public static Bitmap getAppIcon(Context context, String pkgName, int width, int height) {
        PackageManager manager = context.getPackageManager();
        Drawable icon = null;
        try {
            PackageInfo info = manager.getPackageInfo(pkgName, 0);
            icon = info.applicationInfo.loadIcon(manager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return getScaledDrawable(icon, width, height);
    }

    /**
     * 加载本地路径或网络地址的图片
     */
    public static Bitmap loadBitmapFromUri(String uri, int width, int height) {
        // Strings that are not http or https URLs are treated as local file paths and passed to
        // getThumbnail.
        if (!URLUtil.isNetworkUrl(uri)) {
            return getThumbnail(uri, width, height);
        }
        InputStream in = null;
        // The network read blocks, so this must run off the main thread; on it Android throws
        // NetworkOnMainThreadException, which the catch turns into null.
        try {
            in = new URL(uri).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Copies the response in 8 KiB chunks until read returns -1 at end of stream; the
            // whole body is held in memory before decoding.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return decodeSampledByteArray(out.toByteArray(), width, height);
        } catch (Exception e) {
            Logger.logException(e, "loadBitmapFromUri ex");
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 图片缩略图：优先取媒体库的缩略图，媒体库中没有时解码原图
     */
    public static Bitmap getImageThumbnail(Context context, String path, int width, int height) {
        // Finds the image's MediaStore id by its DATA path and asks the platform for the MINI_KIND
        // thumbnail. When no row or thumbnail is found, or the query throws, it falls back to
        // getThumbnail, which samples and rotates the file but does not crop it to the exact size.
        Bitmap bitmap = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, cursor.getLong(0), MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        } catch (Exception e) {
            Logger.logException(e, "getImageThumbnail ex");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (bitmap == null) {
            return getThumbnail(path, width, height);
        }
        // Only this branch is cropped to exactly width by height.
        Bitmap result = scaleCenterCrop(bitmap, width, height, null);
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    @SuppressWarnings("unused")
    public static Bitmap getThumbnail(String filePath, int width, int height) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        try {
            // Example: a 4032x3024 photo for 400x400 gives ratios 10.08 and 7.56, so inSampleSize
            // 8 and a 504x378 decode.
            BitmapFactory.Options options = BitmapUtil.getSampledOptionsFromFile(filePath, width, height);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap != null) {
                int angle = BitmapUtil.getExifRotation(filePath);
                Log.d("BitmapUtil", "getThumbnail angle:" + angle);
                Matrix m = new Matrix();
                int dw = bitmap.getWidth();
                int dh = bitmap.getHeight();
                // Rotation is about the bitmap's center, and createBitmap recomputes the bounds,
                // so 90 or 270 degrees swap the output's sides; an angle of 0 may return the same
                // bitmap.
                m.setRotate(angle, dw / 2, dh / 2);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, dw, dh, m, true);
                if (rotatedBitmap != null) {
                    bitmap = rotatedBitmap;
                }
            }

            return bitmap;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
        }
        return null;
    }
}
