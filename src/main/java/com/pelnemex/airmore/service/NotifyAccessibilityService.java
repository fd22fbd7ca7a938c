/*
 * Forwards other apps' notifications as JSON messages through ChannelMessenger on platforms below
 * API level 18, using accessibility events. onServiceConnected subscribes to notification-state
 * events only. onAccessibilityEvent filters those events by platform level and source package,
 * then builds a message from the Notification carried in the event.
 */
package com.pelnemex.airmore.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import app.channel.ChannelMessenger;
import app.contact.json.MessageJson;

public class NotifyAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        switch (accessibilityEvent.getEventType()) {
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                CharSequence packageName = accessibilityEvent.getPackageName();
                // From API level 18 on, NotifyListenerService handles notifications, so events are
                // ignored here. Notifications from this app are also skipped.
                if (Build.VERSION.SDK_INT < 18 && !TextUtils.isEmpty(packageName)
                        && !packageName.equals(getPackageName())) {
                    // Notifications from these three packages are never forwarded here; the same
                    // names are fixed entries in NotifyListenerService's skip list.
                    if (packageName.equals("com.android.mms")
                            || packageName.equals("com.android.phone")
                            || packageName.equals("com.android.incallui")) {
                        return;
                    }
                    Parcelable parcelable = accessibilityEvent.getParcelableData();
                    if (null != parcelable && parcelable instanceof Notification) {
                        Notification notification = (Notification) parcelable;
                        // An empty result means nothing is sent.
                        String message = MessageJson.buildAppNotification(getApplicationContext(),
                                packageName.toString(), notification);
                        if (!TextUtils.isEmpty(message)) {
                            ChannelMessenger.getInstance().sendMessage(message);
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        AccessibilityServiceInfo cInfo = new AccessibilityServiceInfo();
        cInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        cInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // The framework waits 100 ms after the latest event of this type before delivering,
        // batching bursts.
        cInfo.notificationTimeout = 100;
        setServiceInfo(cInfo);
    }
}
