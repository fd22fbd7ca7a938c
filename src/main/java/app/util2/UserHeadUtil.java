/*
 * Produces the user's portrait bitmap. It is either one of seventeen built-in images chosen by a
 * number, or an image file decoded from a path and turned upright by its rotation angle.
 * getCurrentHeadBitmap reads the stored portrait key from SettingsManager and routes it. A numeric
 * key goes to getHeadBitmap; a non-numeric key, or a numeric one whose decode gave null, goes to
 * getThumbnail as a file path. Nothing is cached, so each call decodes again.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.airmore.R;
import com.pelnemex.airmorenew.update.SettingsManager;
import app.file.util.NumberUtil;
import com.pelnemex.common.image.BitmapUtil;

import java.io.File;

/**
 * User head util.
 * 获取系统头像和自定义头像
 */
public class UserHeadUtil {

    /**
     * Get head bitmap by id bitmap.
     *
     * @param halfSize 为true, 将返回尺寸减少一半的bitmap
     * @return the bitmap
     */
    public static Bitmap getHeadBitmap(Context context, int id, boolean halfSize) {
        Log.d("UserHeadUtil", "getHeadBitmapById id:" + id);

        Bitmap headBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 2 makes the decoder halve width and height, so a 200×200 image comes
        // back as 100×100, a quarter of the pixels.
        if (halfSize)
            options.inSampleSize = 2;
        // Ids 1 to 17 each select their own image, but id 1 and the default branch share
        // user_image_default, so 0, a negative id or 18 all give the id 1 image.
        switch (id) {
            case 1:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_image_default, options);
                break;
            case 2:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_two, options);
                break;
            case 3:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_three, options);
                break;
            case 4:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_four, options);
                break;
            case 5:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_five, options);
                break;
            case 6:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_six, options);
                break;
            case 7:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_seven, options);
                break;
            case 8:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_eight, options);
                break;
            case 9:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_nine, options);
                break;
            case 10:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_ten, options);
                break;
            case 11:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_eleven, options);
                break;
            case 12:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_twelve, options);
                break;
            case 13:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_thirteen, options);
                break;
            case 14:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_fourteen, options);
                break;
            case 15:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_fifteen, options);
                break;
            case 16:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_sixteen, options);
                break;
            case 17:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_head_seventeen, options);
                break;
            default:
                headBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.user_image_default, options);
                break;
        }
        // Null when the resource cannot be decoded; getCurrentHeadBitmap then falls back to
        // treating the key as a file path.
        return headBitmap;
    }

    /**
     * Returns null for a null or empty path, a path with no file, a failed decode or a caught
     * error; otherwise it returns the decoded file, rotated by the angle
     * BitmapUtil.getExifRotation reports.
     */
    public static Bitmap getThumbnail(String pathName) {
        if (TextUtils.isEmpty(pathName)) return null;
        File srcFile = new File(pathName);
        Log.d("123", "srcFile.exists():" + srcFile.exists());
        if (!srcFile.exists()) return null;

        Log.d("BitmapTool", "getThumbnail:" + pathName);
        try {
            // No inSampleSize is set, so the whole image is decoded at its stored size; an
            // OutOfMemoryError from this is caught below and turned into null.
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inDither = false;
            Bitmap bitmap = BitmapFactory.decodeFile(pathName, newOpts);
            if (bitmap != null) {
                int degrees = BitmapUtil.getExifRotation(pathName);
                Log.d("BitmapTool", "degrees:" + degrees);
                Matrix matrix = new Matrix();
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // The pivot is the centre by integer division, so a 101×50 bitmap turns about (50,
                // 25). createBitmap sizes its output to the rotated bounds, so 90 degrees turns
                // 400×300 into 300×400, and the true flag filters the resampled pixels.
                matrix.setRotate(degrees, bitmapWidth / 2, bitmapHeight / 2);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                if (rotatedBitmap != null) return rotatedBitmap;
            }
            // Reached with the unrotated decode when createBitmap gave null, or with null when
            // decodeFile failed.
            return bitmap;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; both
            // catches print the trace and fall through to return null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never halves the image. When NumberUtil.isNumeric accepts the key, it is parsed with
     * Integer.valueOf and looked up at full size, so an accepted "5" yields the user_head_five
     * image.
     */
    public static Bitmap getCurrentHeadBitmap(Context context) {
        Bitmap mUserHeadBitmap = null;
        String sHeadValue = SettingsManager.getInstance().getUserPortraitKey();
        if (NumberUtil.isNumeric(sHeadValue)) {
            mUserHeadBitmap = UserHeadUtil.getHeadBitmap(context, Integer.valueOf(sHeadValue), false);
        }
        // Also reached after a numeric key whose resource decode returned null; the digits
        // themselves are then tried as a file path, such as a file named "5" resolved against the
        // working directory.
        if (mUserHeadBitmap == null) {
            mUserHeadBitmap = UserHeadUtil.getThumbnail(sHeadValue);
        }

        // Null when both lookups fail, so callers must handle a missing portrait.
        return mUserHeadBitmap;
    }
}
