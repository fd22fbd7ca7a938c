/*
 * Forwards posted notifications from other apps as JSON messages through ChannelMessenger on API
 * level 18 and up. onCreate builds a skip list of messaging and phone packages once.
 * onNotificationPosted drops notifications from this app and from that list, then builds a message
 * from the notification's extras and sends it if non-empty. Removed notifications are ignored.
 */
package com.pelnemex.airmore.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import app.channel.ChannelMessenger;
import app.contact.json.MessageJson;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NotifyListenerService extends NotificationListenerService {
    /**
     * Built once in onCreate and never refreshed, so a default SMS app chosen later is not
     * included. It stays null if building it threw, and then no package is filtered by it.
     */
    private List<String> smsAndCallPackages;

    /**
     * 获取短信和电话相关所有app包名
     */
    private List<String> getSmsAndCallPackages() {
        // The list holds the fixed system names, then the default SMS app when it can be read on
        // KitKat and later, then each package that queryBroadcastReceivers resolves for
        // ACTION_DIAL. Duplicates do no harm, because the list is only used with contains.
        List<String> apps = new ArrayList<>();
        apps.add("com.android.mms");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
                if (!TextUtils.isEmpty(defaultSmsApp)) {
                    apps.add(defaultSmsApp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        apps.add("com.android.phone");
        apps.add("com.android.incallui");
        List<ResolveInfo> dialers = getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_DIAL), PackageManager.GET_RESOLVED_FILTER);
        for (ResolveInfo rInfo : dialers) {
            apps.add(rInfo.activityInfo.packageName);
        }
        Log.d("NotifyListenerService", "getSmsAndCallApps: " + apps.toString());
        return apps;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NotifyListenerService", "onCreate");
        try {
            // A failure leaves the list null rather than stopping the service.
            smsAndCallPackages = getSmsAndCallPackages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("NotifyListenerService", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d("NotifyListenerService", "onNotificationPosted");
        try {
            String packageName = sbn.getPackageName();
            Notification notification = sbn.getNotification();
            // The numeric id is passed to the message builder as a string.
            int notifyId = sbn.getId();

            // Earlier platforms are left to NotifyAccessibilityService.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }
            if (TextUtils.isEmpty(packageName) || packageName.equals(getPackageName())) {
                return;
            }

            //短信消息 app 消息 不需要再通过通知方式上传
            if (smsAndCallPackages != null && smsAndCallPackages.contains(packageName)) {
                return;
            }

            // A notification without extras produces no message.
            if (null != notification && null != notification.extras) {
                String message = MessageJson.buildAppNotificationFromBundle(getApplicationContext(),
                        packageName, String.valueOf(notifyId), notification.extras);
                if (!TextUtils.isEmpty(message)) {
                    ChannelMessenger.getInstance().sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
