/*
 * Android Service that hosts the transfer web server. onCreate sets up the transfer managers and
 * the save path, and it registers a screen on/off receiver. onStartCommand goes to the foreground
 * and starts Jetty on a background thread, unless the static server is already set. That thread
 * picks a free port from 6777 upward, builds the context through ServletRegistrar and blocks in
 * join() until the server stops. onDestroy stops the keep-alive timer and the server, then undoes
 * the receiver, the notification and the Wi-Fi sleep setting. launch and shutdown are static entry
 * points that send intents.
 */
package com.pelnemex.transfer.function.jetty.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import app.AppContext;
import app.connect.manager.ConnectedDeviceManager;
import app.file.util.StorageUtil;
import app.transfer.config.PackageConfig;
import app.discovery.multicast.MulticastServer;
import app.transfer.manager.FindServerManager;
import app.transfer.manager.PersistDataManager;
import app.transfer.manager.WakeLockManager;

import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.transfer.function.transfer.manager.TransferInfoManager;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.litepal.LitePal;

public class TransferWebService extends Service {
    private static String TAG = "TransferWebService";

    /**
     * Static, so isServerRunning, onStartCommand and the tasks share one instance; it is set
     * before start() completes, so it reads as running during startup too.
     */
    private static Server server;

    /**
     * Serialises StartServerTask runs so that only one of them can create the server.
     */
    private final Object lock = new Object();

    private Timer timer;

    /**
     * Set by StartServerTask to the port actually bound, which can be above 6777.
     */
    public static int port = 6777;

    public static int notificationId = 1010; //前台服务通知的id

    /**
     * Written by AuthorizationFilter for each request that passes its IP check.
     */
    public static long lastRequestTime = 0; //最后一次客户端请求时间
    /**
     * 手机 亮屏/息屏广播
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                PersistDataManager.getInstance().isPaused = false;

                //断开用户查找监听
                FindServerManager.getInstance().stopFindServer();
                if (ConnectedDeviceManager.getInstance().getDeviceCount() > 0) {
                    startTimer();
                }
            }  else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                stopTimer();
            }
        }
    };

    /**
     * 重置手机端状态数据
     */
    private void resetDeviceState() {
        PersistDataManager.getInstance().initSelfInfo();
    }

    /**
     * 判断服务器是否开启
     */
    public static boolean isServerRunning() {
        return server != null;
    }

    private void startForegroundNotification() {
        try {
            Notification notification = AppContext.getInstance().getNotification();

            if (notification != null) {
                startForeground(notificationId, notification);
            }
        } catch (Exception e) {
            Logger.exception(e, TAG + " startForegroundNotification fail");
        }
    }

    /**
     * This lock guards only spawning the thread; the check against starting twice is made inside
     * the task, under lock.
     */
    private synchronized void startServer() {
        Logger.debug(TAG, "启动中。。。");
        resetDeviceState();
        Thread t = new Thread(new StartServerTask(getApplicationContext()));
        t.start();
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // First run after 5 s and then every 30 s; each run releases the wake lock and
            // acquires it again.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    WakeLockManager.getInstance().release();
                    WakeLockManager.getInstance().acquireWakeLock();
                }
            }, 5000, 30000);
        }
    }


    public static void launch(final Context context) {
        Logger.debug(TAG, "start TransferWebService");
        // LitePal is initialised before the service starts, so the database is ready when onCreate
        // runs.
        LitePal.initialize(context);
        Intent intent = new Intent();
        intent.setClass(context, TransferWebService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 开启web服务器线程
     */
    private class StartServerTask implements Runnable {
        private Context context;

        public StartServerTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            synchronized (lock) {
                try {
                    // Checked inside the lock: a second task that gets the lock only after the
                    // first server has gone through start() and join() finds it null again and
                    // builds a new one.
                    if (server != null) {
                        Logger.debug(TAG, "服务器已经开启2");
                        return;
                    }
                    Logger.debug(TAG, "opening server！");

                    boolean hasChanged = false;
                    //端口已经被占用。使用下一个端口
                    int _port = 6777;
                    // Probes upward with no limit: if 6777 and 6778 are busy, the loop ends on
                    // 6779 with hasChanged true.
                    while (NetworkUtils.isPortInUse((_port))) {
                        Logger.debug(TAG, _port + " The port is in use by another part of the system. we find other one");
                        _port++;
                        hasChanged = true;
                    }

                    port = _port;

                    Logger.debug(TAG, "find no use port：" + _port);
                    // Self info is rebuilt only when the port moved off 6777, and multicast is
                    // restarted only if it was already sending; otherwise it stays stopped.
                    if (hasChanged) {
                        //重新刷新手机信息
                        PersistDataManager.getInstance().initSelfInfo();

                        //重新发送广播
                        if (MulticastServer.getInstance().isSending()) {
                            MulticastServer.getInstance().stopSend();
                            MulticastServer.getInstance().startSend();
                        }
                    }

                    server = new Server(port);
                    // A negative limit turns off Jetty's form-size check, both server-wide and on
                    // this handler.
                    server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", -1);
                    ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
                    handler.setContextPath("/");
                    handler.setMaxFormContentSize(-1);
                    server.setHandler(handler);

                    ServletRegistrar.registerServlets(handler);

                    // After start() the join() below blocks this thread, still holding lock, until
                    // StopServerTask stops the server.
                    server.start();
                    Logger.debug(TAG, "服务器打开完毕！地址:" + NetworkUtils.getIpAddress(context) + ":" + port);


                    //保持
                    server.join();
                } catch (Exception e) {
                    // Any failure, including a port that cannot be bound, clears server and stops
                    // the service. Errors are handled the same way below.
                    Logger.error(TAG, "service open fail！！！fail cause1:" + e.getLocalizedMessage());
                    server = null;

                    stopSelf();
                } catch (Error error) {
                    Logger.error(TAG, "service open fail！！！fail cause1:" + error.getLocalizedMessage());
                    server = null;

                    stopSelf();
                }
            }
        }
    }
    /**
     * Stops on a new thread because server.stop() blocks; that stop also releases the join() held
     * by the start thread.
     */
    private synchronized void stopServer() {
        if (server != null) {
            Thread t = new Thread(new StopServerTask(getApplicationContext()));
            t.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        // Below API 17 the Wi-Fi sleep policy is forced to never while the service runs; onDestroy
        // puts the default back.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
        }

        // Already running: the call skips the foreground notification and the start.
        if (server != null) {
            Logger.debug(TAG, "服务器已经开启1");
            return super.onStartCommand(intent, flags, startId);
        }

        startForegroundNotification();
        startServer();

        return super.onStartCommand(intent, flags, startId);
    }

    private class StopServerTask implements Runnable {

        public StopServerTask(Context context) {
        }

        @Override
        public void run() {
            try {
                if (server == null) {
                    return;
                }

                // server is set to null on success and on failure alike, so a later start is not
                // blocked by a stale instance.
                server.stop();
                server = null;
                Logger.debug(TAG, "服务器关闭！");
            } catch (Exception e) {
                server = null;
                Logger.error(TAG, "service close fail！！！fail cause1:" + e.getLocalizedMessage());
            }
        }
    }

    private void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                // Nulling the timer lets startTimer create a fresh one on the next screen-off.
                timer = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "stopTimer:" + e.getLocalizedMessage());
        }

    }


    public static void shutdown(final Context context) {
        Logger.debug(TAG, "stop TransferWebService");
        Intent intent = new Intent();
        intent.setClass(context, TransferWebService.class);
        context.stopService(intent);
    }

    public void cancelNotification() {
        try {
            Notification notification = AppContext.getInstance().getNotification();

            if (notification != null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels by the fixed notificationId, and only while AppContext still returns a
                // notification.
                notificationManager.cancel(notificationId);
            }
        } catch (Exception e) {
            Logger.exception(e, TAG + " cancelNotification fail");
        }

    }

    // 收到的文件存到设置的保存目录下，未设置或不可写时存到存储根目录下
    public static void initSavePath() {
        // If the configured save root cannot be used, the storage root is used instead.
        if (!StorageUtil.initAppSavePath(SettingsManager.getInstance().getSaveRootPath())) {
            StorageUtil.initAppSavePath(StorageUtil.rootPath);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 传输模块的本机 ID、保存目录与局域网发现
        PersistDataManager.getInstance().initUniqueId(this);
        PackageConfig.getInstance().init(this);
        StorageUtil.initPaths();
        initSavePath();
        FindServerManager.getInstance().init(this);
        TransferInfoManager.getInstance().init(this);
        WakeLockManager.getInstance().init(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
        // The server stop is asynchronous, so the receiver and notification below are torn down
        // before Jetty has finished stopping.
        stopTimer();
        stopServer();

        unregisterReceiver(screenReceiver);
        stopForeground(true);
        cancelNotification();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Settings.System.putInt(getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
        }
        super.onDestroy();

    }
}
