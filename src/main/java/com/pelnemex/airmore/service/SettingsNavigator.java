/*
 * Opens the notification-listener, accessibility or general settings screen. Each screen is the
 * fallback for the one before it when starting that one fails.
 */
package com.pelnemex.airmore.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.pelnemex.common.logger.Logger;

public class SettingsNavigator {
    /**
     * 跳转到无障碍设置页面
     *
     * @return true 表示成功跳转到无障碍，false表示跳转到设置页面
     */
    public static boolean openAccessibilitySettings(Context context) {
        boolean hadJumpAccessibility = false;
        try {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);//无障碍的意图
            // NEW_TASK lets a non-Activity context start the screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            hadJumpAccessibility = true;
        } catch (Exception e) {
            Logger.e(e, "跳转无障碍失败,尝试跳转设置页面");
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return hadJumpAccessibility;
    }

    /**
     * Started with request code 0, so the caller's onActivityResult sees code 0. Below API level
     * 18, or when the start throws, it calls openAccessibilitySettings instead and ignores its
     * result.
     */
    public static void openNotificationListenerSettings(Activity context) {
        boolean hadJumpNotify = false;
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                context.startActivityForResult(new Intent(
                        "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 0);
                hadJumpNotify = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!hadJumpNotify) {
            openAccessibilitySettings(context);
        }
    }
}
