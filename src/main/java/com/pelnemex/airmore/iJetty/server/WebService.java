/*
 * Runs an embedded Jetty HTTP server inside an Android Service. onStartCommand posts a foreground
 * notification when the host supplies one, then starts a background thread. That thread picks the
 * first free port from 2333 upward, registers servlets on a root context, starts Jetty and blocks
 * in join. The static server, port, lastRequestTime and remoteAddress fields are shared across
 * service instances. onDestroy sets destroyed, stops Jetty on another thread, saves the last
 * request time and remote address to preferences, and removes the battery receiver and the
 * notification.
 */
package com.pelnemex.airmore.iJetty.server;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import app.cache.ListenerRegistry;
import app.connect.CallbackHub;
import app.connect.NotificationConfig;
import app.prefs.RemoteAddressStore;
import app.util.CountHolder;

import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.common.storage.PreferenceStore;

import java.net.InetAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class WebService extends Service {

    /**
     * Static, so it outlives a single Service instance; null means no server exists, and both the
     * start and stop tasks test and reset it.
     */
    private static Server server;

    /**
     * Holds the port actually bound, which is above 2333 whenever lower ports were busy.
     */
    public static int port = 2333;

    /**
     * Read by shutdownServer, which saves it only when it is newer than the stored value.
     */
    public static long lastRequestTime;

    public static String remoteAddress = "";

    private final Object lock = new Object();

    /**
     * Volatile so a start thread that acquires the lock after onDestroy sees the flag and creates
     * no server.
     */
    private volatile boolean destroyed;

    private static String logTag = "AMWebService";

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            // 处理电量变化
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Converts the raw level to a percentage with integer division, e.g. level 45 with
                // scale 50 gives 90.
                CountHolder.count = level * 100 / scale;
            }
        }

    };

    /** 清除当前的webservice实例状态 */
    private void initCore() {
        RemoteAddressStore.clearRemoteAddress(); // 每次开启之前清除设备地址
    }

    /** 发一个通知，进行前台运行，避免被回收 */
    private void startForegroundNotification() {
        try {
            CallbackHub callbackCore = CallbackHub.getInstance();
            CallbackHub.ServiceHooks hooks = callbackCore.getServiceHooks();
            if (hooks == null) {
                return;
            }
            NotificationConfig config = hooks.getNotificationConfig();
            // Both the config and its notification must be present, otherwise the service runs
            // without foreground status.
            if (config != null && config.notification != null) {
                startForeground(config.notificationId, config.notification);
            }
        } catch (Exception e) {
            Logger.logError(e, "startForegroundNotification fail");
        }
    }

    private class StartServerTask implements Runnable {

        private Context context;

        public StartServerTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The lock serializes start tasks so two threads cannot both see a null server; it
            // stays held while join blocks, so a later start task waits here until this server
            // stops.
            synchronized (lock) { // 同步代码块
                try {
                    if (server == null && !destroyed) {
                        Logger.log(logTag, "正在启动服务器！");
                        int tempPort = 2333;
                        Logger.log(logTag, "getLocalHost：" + InetAddress.getLocalHost());
                        // Probes ports upward one at a time, e.g. with 2333 and 2334 busy the
                        // server binds 2335.
                        while (NetworkUtils.isPortInUse(tempPort)){
                            Logger.log(logTag, tempPort + " 端口被占用，正在尝试其他端口！");
                            tempPort ++;
                        }
                        port = tempPort;
                        Logger.log(logTag, "找到未使用端口：" + port);
                        server = new Server(port);
                        // A value of -1 lifts the form content size limit here and on the context
                        // below.
                        server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", -1);
                        // 建立servrContextHandler
                        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
                        handler.setContextPath("/");
                        handler.setMaxFormContentSize(-1); //设置长度无限制
                        server.setHandler(handler);
                        ServletRegistrar.registerHandlers(handler);
                        server.start();
                        String serviceIp = NetworkUtils.getIpAddress(context);
                        Logger.log(logTag, "服务器地址:" + serviceIp + ":" + port);
                        // Listeners are marked active and notified only after start returns
                        // without throwing.
                        ListenerRegistry.getInstance().setActive(true);
                        ListenerRegistry.getInstance().dispatch("SERVER_STARTED", Boolean.TRUE);
                        // join blocks until the server stops, so this thread lives as long as the
                        // server.
                        server.join();
                    } else {
                        Logger.log(logTag, "服务器已经开启2");
                    }
                } catch (Exception e) {
                    Logger.logError(e, "start WebService Exception");
                    // Clearing the field lets a later start command retry; stopSelf ends the
                    // service, which leads to onDestroy.
                    server = null;
                    WebService.this.stopSelf();
                }
            }
        }
    }

    /** 开启服务器 */
    private synchronized void startServer() {
        Logger.log(logTag, "启动中。。。");
        // Runs on a new thread because the task blocks in join for the server's lifetime.
        new Thread(new StartServerTask(getApplicationContext())).start();
    }

    public static void startWebService(Context context) {
        Logger.log(logTag, "start WebService");
        Intent intent = new Intent();
        intent.setClass(context, WebService.class);
        context.startService(intent);
    }

    private class StopServerTask implements Runnable {

        public StopServerTask(Context context) {
        }

        @Override
        public void run() {
            try {
                // Reads the static field without taking the lock that the start task holds.
                if (server != null) {
                    server.stop();
                    server = null;
                    ListenerRegistry.getInstance().setActive(false);
                    ListenerRegistry.getInstance().dispatch("SERVER_STARTED", Boolean.FALSE);
                    Logger.log(logTag, "服务器关闭！");
                }
            } catch (Exception e) {
                server = null;
                Logger.logError(e, "stop WebService Exception");
            }
        }

    }

    /** 关闭服务器 */
    private synchronized void shutdownServer() {
        // Nothing is saved when no server exists; the stop runs on its own thread so onDestroy
        // does not wait for Jetty to shut down.
        if (server != null) {
            new Thread(new StopServerTask(getApplicationContext())).start();

            PreferenceStore preferenceStore = PreferenceStore.getInstance();
            long lastConnTime = preferenceStore.getLong2("base_info", "Last_RequestTime", 0L);
            // Keeps the stored time from moving backwards: an older in-memory value never
            // overwrites a newer stored one.
            if (lastRequestTime > lastConnTime) { //持久化最近一次连接时间
                preferenceStore.putLong("base_info", "Last_RequestTime", lastRequestTime);
            }

            // An empty address leaves the previously stored address unchanged.
            if (!TextUtils.isEmpty(remoteAddress)) { //持久化最近一次连接地址
                preferenceStore.putString("base_info", "Last_RemoteAddress", remoteAddress);
            }
            
            ListenerRegistry.getInstance().setConnected(false);
        }
    }

    public static void stopWebService(Context context) {
        Logger.log(logTag, "stop WebService");
        Intent intent = new Intent();
        intent.setClass(context, WebService.class);
        context.stopService(intent);
    }

    public void cancelNotification() {
        CallbackHub callbackCore = CallbackHub.getInstance();
        CallbackHub.ServiceHooks hooks = callbackCore.getServiceHooks();
        if (hooks == null) {
            return;
        }
        NotificationConfig config = hooks.getNotificationConfig();
        if (config != null && config.notification != null) {
            try {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(config.notificationId);
            } catch (Exception e) {
                Logger.logError(e, "cancelNotification fail");
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 清除当前的webservice实例状态
        initCore();

        // 初始化电池监听
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Battery change is a sticky broadcast, so registering can deliver the current level right
        // away.
        registerReceiver(batteryReceiver, iFilter);
    }

    @Override
    public void onDestroy() {
        // Set before anything else so a start task still waiting on the lock skips creating a
        // server.
        destroyed = true;
        shutdownServer();
        unregisterReceiver(batteryReceiver);

        // Drops foreground status and removes its notification; cancelNotification then cancels
        // the configured id as well.
        stopForeground(true);
        cancelNotification();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A running server is kept as is, and the notification is not posted again.
        if (server != null) {
            Logger.log(logTag, "服务器已经开启1");
            return super.onStartCommand(intent, flags, startId);
        }
        startForegroundNotification(); //发送显示通知栏
        startServer(); //启动服务器
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log(logTag, "onTaskRemoved");
        CallbackHub callbackCore = CallbackHub.getInstance();
        CallbackHub.ServiceHooks hooks = callbackCore.getServiceHooks();
        if (hooks != null) {
            // Only notifies the host through its hook; the service is not stopped here.
            hooks.onServiceReady();
        }
        super.onTaskRemoved(rootIntent);
    }
}
