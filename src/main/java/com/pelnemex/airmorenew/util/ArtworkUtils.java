/*
 * Fetches a song's cover from the media store by album id, optionally falling back to the picture
 * embedded in the audio file. Also blurs bitmaps with a two-pass box blur for use as backgrounds.
 */
package com.pelnemex.airmorenew.util;

import android.graphics.Bitmap;

import com.pelnemex.audioplayer.model.MusicInfo;
import com.pelnemex.common.image.BitmapUtil;

import app.core.AppCore;

/**
 * 歌曲封面：专辑封面，以及模糊处理后的背景图
 */
public class ArtworkUtils {

    // 专辑封面；没有时 withEmbedded 为 true 则读取文件内嵌的封面（较慢，在后台线程调用）
    public static Bitmap getAlbumArt(MusicInfo musicInfo, boolean withEmbedded) {
        if (musicInfo == null) {
            return null;
        }
        Bitmap bitmap = null;
        if (musicInfo.albumId > 0) {
            bitmap = BitmapUtil.getAlbumArt(AppCore.getContext(), musicInfo.albumId);
        }
        if (bitmap == null && withEmbedded && musicInfo.path != null) {
            bitmap = BitmapUtil.getEmbeddedCover(musicInfo.path, 0, 0);
        }
        return bitmap;
    }

    // 盒式模糊（横向、纵向各一遍）
    public static Bitmap blurBitmap(Bitmap source, int radius, boolean recycle) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The first pass blurs rows from pixels into temp, and the second blurs columns from temp
        // back into pixels. In both passes, pixel (x, y) sits at index y × width + x.
        blurPass(pixels, temp, width, height, radius, 1, width);
        blurPass(temp, pixels, height, width, radius, width, 1);
        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // source is recycled only on request, and never when it is the returned bitmap.
        if (recycle && result != source) {
            source.recycle();
        }
        return result;
    }

    // lines 条线，每条 length 个点；step 是线内相邻点的距离，lineStep 是相邻两条线的距离
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so count shrinks; for example, radius 3 at i
                // = 0 averages 4 pixels. Each channel is averaged with integer division.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha in 0–255; a signed shift would make opaque
                    // pixels negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                out[base + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
