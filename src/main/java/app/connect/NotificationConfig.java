/*
 * Mutable pair of a notification and its id, with defaults of null and 1010.
 */
package app.connect;

import android.app.Notification;

public class NotificationConfig {

    public Notification notification = null;
    public int notificationId = 1010;
}
