package com.pelnemex.airmorenew.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.airmore.R;

/**
 * 通用Toast工具类
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    public static void showDeleteFailed(Context context) {
        if (context == null) {
            return;
        }
        ToastUtil.showToastAsyncWithFlag(context, R.string.delete_failed, false);
    }

    /**
     * 在当前线程直接显示Toast
     *
     * @param context  ctx
     * @param strResID string resource
     */
    public static void showToast(Context context, int strResID) {
        //noinspection ConstantConditions
        if (context == null) {
            return;
        }
        showToastNow(context, context.getString(strResID), false);
    }

    /**
     * 在主线程立即显示Toast
     *
     * @param context  ctx
     * @param text     text
     * @param isLength length
     */
    public static void showToastNow(Context context, String text, boolean isLength) {
        //noinspection ConstantConditions
        if (context == null) {
            return;
        }

        Toast.makeText(context, text, isLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * 异步显示Toast
     * 注意：若不是在主线程调用，则可能不会立即显示
     *
     * @param context  ctx
     * @param strResID strResId
     */
    public static void showToastAsync(Context context, int strResID) {
        //noinspection ConstantConditions
        if (context == null) {
            return;
        }

        showToastSafe(context, context.getString(strResID), false);
    }

    /**
     * 异步显示Toast
     * 注意：若不是在主线程调用，则可能不会立即显示
     *
     * @param context  ctx
     * @param strResID strResId
     */
    public static void showToastAsyncWithFlag(Context context, int strResID, boolean isLength) {
        //noinspection ConstantConditions
        if (context == null) {
            return;
        }

        showToastSafe(context, context.getString(strResID), isLength);
    }

    /**
     * 安全地显示Toast
     *
     * @param context  ctx
     * @param text     msg
     * @param isLength length
     */
    public static void showToastSafe(final Context context, final String text, final boolean isLength) {
        //noinspection ConstantConditions
        if (context == null) {
            return;
        }

        if (Thread.currentThread().getId() == context.getMainLooper().getThread().getId()) {
            showToastNow(context, text, isLength);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(context, text, isLength);
                }
            });
        }
    }
}
