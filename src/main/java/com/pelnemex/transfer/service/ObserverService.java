/*
 * Background service that turns connection and transfer events into UI for as long as it is
 * running. It sets listeners on CallbackRegistry and adds one to NotifyManager in onCreate, and it
 * clears the message and text listeners and the link listener in onDestroy. Every handler posts
 * its work to a main-looper Handler, so dialogs, toasts and activity starts run on the UI thread
 * whatever thread raised the event. The handlers show an authorization dialog, ask for
 * permissions, warn that memory is full, and report refused or failed links. Answers from the
 * authorization dialog go back to the registry's index listener on a fresh thread. The static flag
 * follows the service's lifetime, so stop() can skip the call when the service is not running.
 */
package com.pelnemex.transfer.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.callback.CallbackRegistry;
import app.connect.manager.ConnectedDeviceManager;
import app.transfer.manager.NotifyManager;
import app.transfer.manager.PersistDataManager;
import app.connect.model.ConnectInfo;
import app.transfer.dialog.AuthorizationDialog;
import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.airmorenew.update.AllDataManager;
import com.pelnemex.airmorenew.util.OneTimeFlags;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.pelnemex.transfer.ui.activity.NormalDialogHostActivity;
import com.pelnemex.transfer.ui.dialog.bean.NormalDialogHostInfo;

public class ObserverService extends Service {
    /**
     * Static so isRunning() and stop() can read it without an instance. It is true only between
     * onCreate and onDestroy.
     */
    private static boolean isRunningFlag = false;

    /**
     * Bound to the main looper, so each Runnable posted below runs on the UI thread even when a
     * callback arrives on a worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
    };

    /**
     * 服务是否开启
     */
    public static boolean isRunning() {
        return isRunningFlag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerListeners();
        // The flag is set only after the listeners are in place, so isRunning() never reports a
        // service that cannot react yet.
        isRunningFlag = true;
    }

    @Override
    public void onDestroy() {
        Log.d("ObserverService", "结束服务");
        // The listeners are detached before the flag drops, so no event reaches a service that is
        // being torn down.
        unregisterListeners();
        isRunningFlag = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface, and callers use start() and stop()
        // instead.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ObserverService", "开启服务");
        // Keeps the base Service's restart behaviour. This method runs on every start() call,
        // while onCreate runs only once per instance.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 注册事件监听器
     */
    private void registerListeners() {
        // Shows the incoming text in an authorization dialog. The user's choice is reported as
        // index 1 for confirm and index 2 for cancel or timeout.
        CallbackRegistry.getInstance().setMessageListener(new CallbackRegistry.MessageListener() {
            @Override
            public void onMessage(final String msg) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the application context because a service has no activity
                            // window. The window type is therefore changed before the dialog is
                            // shown.
                            Dialog dialog = new AuthorizationDialog(getApplicationContext(), msg, new AuthorizationDialog.Listener() {
                                @Override
                                public void onConfirm() {
                                    // Sends the answer on a new thread so the index listener's
                                    // work stays off the UI thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallbackRegistry.getInstance().getIndexListener().onIndex(1);
                                        }
                                    }).start();
                                }

                                @Override
                                public void onCancel() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallbackRegistry.getInstance().getIndexListener().onIndex(2);
                                        }
                                    }).start();
                                }

                                @Override
                                public void timeout() {
                                    // A timeout is reported the same way as a cancel, with index
                                    // 2.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CallbackRegistry.getInstance().getIndexListener().onIndex(2);
                                        }
                                    }).start();
                                }
                            });

                            // Must come before show(). Without a window type of its own, a dialog
                            // on an application context has no window token and cannot be added.
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            dialog.show();
                        } catch (Exception e) {
                            // A failure to build or show the dialog ends here. The user then sees
                            // a toast instead, and no index is reported for this message.
                            Logger.logException(e, "ObserverService弹窗");
                            Toast.makeText(getApplicationContext(), R.string.need_power_tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 50);
            }
        });

        // 申请权限
        CallbackRegistry.getInstance().setArrayListener(new CallbackRegistry.ArrayListener() {
            @Override
            public void onArray(final String[] array) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Needs a live activity to host the permission UI. With an empty stack,
                        // the request is dropped without notice.
                        if (ActivityStack.getInstance().getActivities().size() == 0) {
                            return;
                        }
                        // The last entry in the stack is taken as the top, visible activity.
                        Activity activity = ActivityStack.getInstance().getActivities().get(ActivityStack.getInstance().getActivities().size() - 1);
                        // Only the first request ever opens PermissionsActivity with the requested
                        // array. The flag is marked afterwards, so every later request shows the
                        // go-to-settings dialog instead.
                        if (OneTimeFlags.isFirstTime("FUNCTION_PERMISSIONS")) {
                            PermissionsActivity.startForResult(activity, true, 0, array);
                            OneTimeFlags.markDone("FUNCTION_PERMISSIONS");
                        } else {
                            showPermissionDialog(activity);
                        }
                    }
                }, 50);
            }
        });

        CallbackRegistry.getInstance().setTextListener(new CallbackRegistry.TextListener() {
            @Override
            public void onText(final String text) {
                // A null or empty text is ignored before anything is posted.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("ObserverService", "MemoryNotEnoughEvent 设备内存已满:" + text);
                        // Shown through a host activity because the service cannot own an ordinary
                        // dialog. The text fills the placeholder in the memory-full message.
                        NormalDialogHostActivity.start(
                                new NormalDialogHostInfo("",
                                        getString(R.string.user_memory_not_enough, text),
                                        getString(R.string.iKnow),
                                        "")
                        );
                    }
                }, 50);
            }
        });

        NotifyManager.getInstance().addLinkListener(wifiApListener);
    }

    private NotifyManager.LinkListener wifiApListener = new NotifyManager.LinkListener() {
        @Override
        public void onLinkOpened(ConnectInfo connectInfo, boolean result) {

        }

        @Override
        public void onLinkAdded(ConnectInfo connectInfo) {
            // Every added link shows the connect-failed timeout dialog after a 50 ms delay.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTimeoutDialog();
                }
            }, 50);
        }

        @Override
        public void onLinkClosed(final ConnectInfo connectInfo, final int code) {

            // Posted after 500 ms, longer than the 50 ms used elsewhere. Code 2 shows a refusal
            // toast with the device name, 4 shows the device-full dialog, and 3, -1 and -2 show a
            // connect-failed toast. Any other code shows nothing.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (code == 2) {//被拒绝
                        // A refusal without connection info has no name to show, so it is skipped.
                        if (connectInfo == null) {
                            return;
                        }
                        String format = String.format(getString(R.string.refuse_tips), connectInfo.showName);
                        Toast.makeText(getApplicationContext(), format, Toast.LENGTH_SHORT).show();
                    } else if (code == 4) {
                        NormalDialogHostActivity.start(
                                new NormalDialogHostInfo("",
                                        getString(R.string.device_full),
                                        getString(R.string.iKnow),
                                        ""));
                    } else if (code == 3) {
                        Toast.makeText(getApplicationContext(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
                    } else if (-2 == code || code == -1) {
                        Toast.makeText(getApplicationContext(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }, 500);

        }

        @Override
        public void onLinkBusyChanged(boolean isBusy) {
            //所有设备都链接断开，清除选择的文件
            if (ConnectedDeviceManager.getInstance().getDeviceCount() == 0) {
                // Once no device is connected, the selected items are cleared so they do not carry
                // over to the next connection.
                AllDataManager.getInstance().getSelectedOthers().clear();
            }

            // Counts busy changes whatever the value of isBusy. For example, the first change
            // moves the count from 0 to 1 and nothing else happens; the second reaches 2, which
            // clears isWakeLocked and resets the count to 0.
            PersistDataManager.getInstance().retryCount += 1;
            if (PersistDataManager.getInstance().retryCount >= 2) {
                PersistDataManager.getInstance().isWakeLocked = false;
                PersistDataManager.getInstance().retryCount = 0;
            }
        }
    };

    private void showTimeoutDialog() {
        NormalDialogHostActivity.start(
                new NormalDialogHostInfo(getString(R.string.connect_fail),
                        getString(R.string.timeout_tips),
                        getString(R.string.iKnow),
                        ""
                ));
    }

    private void showPermissionDialog(Activity mainActivity) {

        // AlertDialog needs an activity context, so the dialog is built on the top activity passed
        // in.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.help_text);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
                dialog.dismiss();
            }
        });
        // Not cancelable, so only the Cancel or Settings button closes it.
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        try {
            // Opens this app's details page in system settings, where the user can grant
            // permissions by hand.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            // Needed because startActivity is called from a service context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动服务
     */
    public static void start(Context context) {
        Logger.log("ObserverService", "start ObserverService");
        Intent intent = new Intent();
        intent.setClass(context, ObserverService.class);
        // Repeated calls do not create a second instance; each one only triggers onStartCommand
        // again.
        context.startService(intent);
    }

    /**
     * 停止服务
     */
    public static void stop(Context context) {
        // Returns early when the service is not running, so calling stop() before start() does
        // nothing.
        if (!isRunningFlag) {
            return;
        }
        try {
            Logger.log("ObserverService", "stop ObserverService");
            Intent intent = new Intent();
            intent.setClass(context, ObserverService.class);
            context.stopService(intent);
        } catch (Exception e) {
            Logger.logMessage("ObserverService stop ObserverService fail");
        }
    }

    /**
     * 卸载事件监听器
     */
    private void unregisterListeners() {
        // Passing null clears the registered listener.
        CallbackRegistry.getInstance().setMessageListener(null);
        CallbackRegistry.getInstance().setTextListener(null);

        // The link listener is removed by the same field instance that registerListeners added.
        NotifyManager.getInstance().removeLinkListener(wifiApListener);
    }
}
