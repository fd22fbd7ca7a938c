/*
 * Drives the device-discovery screen: while resumed it makes this device findable and linkable,
 * runs server discovery with a 200 ms multicast interval and keeps the radar helper going; onPause
 * reverses this and slows multicast to 5000 ms. Discovery results flow from NotifyManager group
 * changes to handler2, which wraps FindServerManager's server map in a ResourceCache and
 * dispatches it to RadarScanBinder. Link events hide the loading indicator or, once a link opens,
 * replace the host activity with TransferHomeActivity. Listeners and the Wi-Fi receiver are
 * registered in onCreate and removed in onDestroy.
 */
package app.transfer.radar;

import androidx.collection.SimpleArrayMap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.connect.manager.DeviceManager;
import app.connect.model.ConnectInfo;
import app.discovery.multicast.MulticastServer;
import app.memory.ResourceCache;
import app.radar.binding.RadarScanBinder;
import app.transfer.manager.FindServerManager;
import app.transfer.manager.NotifyManager;
import app.transfer.manager.PersistDataManager;
import app.util2.RadarHelper;

import com.airmore.R;
import com.pelnemex.airmorenew.update.SettingsManager;
import com.pelnemex.common.thread.TaskExecutor;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.mvpframe.databind.DataBindFragment;
import com.pelnemex.mvpframe.databind.DataBinder;
import com.pelnemex.transfer.function.jetty.servlet.ChannelSocketServlet;
import com.pelnemex.transfer.function.jetty.servlet.FindSocketServlet;
import com.pelnemex.transfer.ui.activity.file.TransferHomeActivity;

public class RadarScanFragment extends DataBindFragment<app.transfer.fragment.RadarScanFragment> {
    private Activity activity;
    /**
     * 雷达帮助类，负责启动雷达及停止雷达
     */
    private RadarHelper radarHelper;
    /**
     * 用于接收服务
      */
    Handler handler2 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 ignores msg.obj and rereads the current server map, so each sender gets
            // the latest data; running on the main looper keeps binding on the UI thread.
            switch (msg.what) {
                case 1:
                    SimpleArrayMap<String, ConnectInfo> data = FindServerManager.getInstance().getServerMap();
                    dispatchData(new ResourceCache(data));
                    break;
            }
        }
    };
    /**
     * 设备链接状态监听
     */
    private NotifyManager.GroupListener linkListener = new NotifyManager.GroupListener() {

        @Override
        public void onGroupChanged(final SimpleArrayMap<String, ConnectInfo> connectInfos) {
            // The passed map is not used; the handler reads FindServerManager's map instead.
            handler2.sendEmptyMessage(1);
        }
    };
    /**
     * 设备链接监听
     */
    private NotifyManager.LinkListener deviceListener = new NotifyManager.LinkListener() {
        @Override
        public void onLinkOpened(final ConnectInfo connectInfo, boolean isPassive) {
            Logger.info("RadarScanFragment", "openLink!");
            // Leaves the radar screen for TransferHomeActivity and finishes the host activity; the
            // radar helper's link callback runs 10 ms later only when the QR scan voice setting is
            // on.
            Intent homeActivity = new Intent(getContext(), TransferHomeActivity.class);
            startActivity(homeActivity);
            activity.overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
            activity.finish();

            if (SettingsManager.getInstance().isQrScanVoiceEnabled()) {
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (radarHelper != null) {
                            radarHelper.onLinkOpened();
                        }
                    }
                }, 10);

            }
        }

        @Override
        public void onLinkClosed(ConnectInfo connectInfo, int reason) {
            Log.d("RadarScanFragment", "closeLink result:" + reason);
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be destroyed before this runs, so a null presenter is
                    // skipped.
                    if (presenter == null) {
                        return;
                    }
                    presenter.setLoadingVisible(false);
                }
            }, 10);
        }


        @Override
        public void onLinkAdded(ConnectInfo connectInfo) {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter == null) {
                        return;
                    }
                    presenter.setLoadingVisible(false);
                }
            }, 10);
        }

        @Override
        public void onLinkBusyChanged(boolean isBusy) {

        }

    };
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Both network-state and Wi-Fi-state changes refresh the Wi-Fi status 50 ms later on
            // the main thread.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null == presenter) {
                            return;
                        }
                        presenter.refreshWifiStatus();
                    }
                }, 50);
            }
        }
    };
    View.OnClickListener clickListener = new DeviceClickListener(this);
    private void startScan() {
        // Discovery is started on a background executor rather than on the thread calling
        // onResume.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                scanDevices();
            }
        });
    }

    private void scanDevices() {
        Log.d("RadarScanFragment", "start scan other devices");
        // Multicast interval drops to 200 ms while scanning; onPause raises it to 5000 ms.
        MulticastServer.getInstance().sleepIntervalMs = 200;
        FindServerManager.getInstance().startFindServerLink();
        FindServerManager.getInstance().startFindServer();
    }

    @Override
    protected void onPresenterCreated() {
        // All six slots share clickListener, which acts only when the tapped layout's tag is a
        // ConnectInfo.
        presenter.user1Layout.setOnClickListener(clickListener);
        presenter.user2Layout.setOnClickListener(clickListener);
        presenter.user3Layout.setOnClickListener(clickListener);
        presenter.user4Layout.setOnClickListener(clickListener);
        presenter.user5Layout.setOnClickListener(clickListener);
        presenter.user6Layout.setOnClickListener(clickListener);
    }
     @Override
    protected Class<app.transfer.fragment.RadarScanFragment> getPresenterClass() {
        return app.transfer.fragment.RadarScanFragment.class;
    }

    @Override
    public DataBinder<app.transfer.fragment.RadarScanFragment, ResourceCache> createDataBinder() {
        return new RadarScanBinder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        radarHelper = new RadarHelper(activity);
        // The radar starts here and again in each onResume; onDestroy closes it.
        radarHelper.start();
        // These registrations pair with the removals in onDestroy; the receiver is registered on
        // the activity, so it must be unregistered from the same activity.
        NotifyManager.getInstance().addGroupListener(linkListener);
        NotifyManager.getInstance().addLinkListener(deviceListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("RadarScanFragment", "onCreateView MapSize:" + FindServerManager.getInstance().getServerMap());
        // Posted rather than handled inline, so the view shows already-known servers right after
        // it is created; the handler does not read message.obj.
        Message message = new Message();
        message.what = 1;
        message.obj = FindServerManager.getInstance().getServerMap();
        handler2.sendMessage(message);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // radarHelper is nulled so the delayed link callback in deviceListener skips it.
        if (radarHelper != null) {
            radarHelper.close();
            radarHelper = null;
        }
        NotifyManager.getInstance().removeGroupListener(linkListener);
        NotifyManager.getInstance().removeLinkListener(deviceListener);
        activity.unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reverses onResume: each flag set there is flipped here and multicast slows to 5000 ms.
        PersistDataManager.getInstance().isPaused = false;
        MulticastServer.getInstance().sleepIntervalMs = 5000;
        FindSocketServlet.isCanBeFind = false;
        ChannelSocketServlet.isCanBeLink = false;
        // Closing find clients and stopping all devices run on a new thread, so onPause does not
        // wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FindSocketServlet.closeClients();
                DeviceManager.getInstance().stopAll();
            }
        }).start();
        FindServerManager.getInstance().stopFindServerLink();
        FindServerManager.getInstance().stopFindServer();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (radarHelper != null) {
            radarHelper.start();
        }
        startScan();
        // Set after startScan is queued; these flags and the 200 ms interval are the values
        // onPause reverses.
        FindSocketServlet.isCanBeFind = true;
        ChannelSocketServlet.isCanBeLink = true;
        PersistDataManager.getInstance().isPaused = true;
        MulticastServer.getInstance().sleepIntervalMs = 200;
    }
}
