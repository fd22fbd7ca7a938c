/*
 * Supplies Universal Image Loader with thumbnails for URIs it cannot fetch itself, returning them
 * as in-memory PNG streams. A numeric URI becomes a head bitmap for that integer id; any other URI
 * is treated as a file path and rendered by its detected file type. createOptions builds matching
 * display options, and URIs that give no bitmap go back to the base downloader.
 */
package app.radar.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.file.util.FileTypeUtil;
import app.util2.UserHeadUtil;

import app.file.util.NumberUtil;
import com.pelnemex.common.image.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailDownloader extends BaseImageDownloader {

    /**
     * Kept for the head-bitmap, album-art and APK-icon helpers, which all need a Context.
     */
    Context context;

    public ThumbnailDownloader(Context context) {
        super(context);
        this.context = context;
    }

    public static DisplayImageOptions createOptions(int type) {
        int placeHolderId = FileTypeUtil.getFileTypeIcon(type);
        // Type 99 turns off both memory and disk caching; every other type caches in both places.
        boolean cache = type != 99;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeHolderId)
                .showImageForEmptyUri(placeHolderId)
                .showImageOnFail(placeHolderId)
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }


    /**
     * The loader calls this for URIs outside its standard schemes, so plain paths and bare ids
     * arrive here.
     */
    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        Log.d("MyImageDownloader", "imageUri:" + imageUri);

        if (!TextUtils.isEmpty(imageUri)) {
            Bitmap bitmap = null;
            // A URI such as "42" is taken as an id, never as a file path.
            if (NumberUtil.isNumeric(imageUri)) {
                bitmap = UserHeadUtil.getHeadBitmap(context, Integer.valueOf(imageUri), true);
            } else {
                File file = new File(imageUri);
                if (file.exists()) {
                    // file types: 0 video, 1 image, 2 music, 7 apk
                    int fileType = FileTypeUtil.getFileType(file);
                    if (fileType == 0) {
                        bitmap = BitmapUtil.getVideoThumbnail(imageUri, false);
                    } else if (fileType == 1) {
                        bitmap = BitmapUtil.getThumbnail(imageUri, 100, 100);
                    } else if (fileType == 2) {
                        bitmap = BitmapUtil.getAlbumArtByPath(context, imageUri, 100, 100);
                    } else if (fileType == 7) {
                        bitmap = BitmapUtil.getApkIcon(context, imageUri, 100, 100);
                    }
                }
            }
            // A missing file or an unlisted file type leaves bitmap null, and the call falls
            // through.
            if (bitmap != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);//will save large png,not small jpg.
                byte[] bitmapdata = bos.toByteArray();
                return new ByteArrayInputStream(bitmapdata);
            }
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }

}
