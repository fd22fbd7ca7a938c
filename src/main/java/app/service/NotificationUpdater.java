/*
 * Posts a notification under the fixed id, so each call replaces whatever is currently shown under
 * that id.
 */
package app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.core.AppCore;

/**
 * 更新应用常驻通知（id 19999，应用进入通知与音乐通知共用）
 */
public class NotificationUpdater {
    public static final int NOTIFICATION_ID = 19999;

    private static final NotificationUpdater instance = new NotificationUpdater();

    public static NotificationUpdater getInstance() {
        return instance;
    }

    public void updateNotification(Notification notification) {
        // A null notification is ignored, which leaves the one currently shown in place.
        if (notification == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) AppCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notification);
    }
}
