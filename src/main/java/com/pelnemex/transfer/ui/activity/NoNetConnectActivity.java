/*
 * Screen for sharing through a phone hotspot when there is no network, where a single switch opens
 * or closes the access point. When the presenter is ready it records in
 * PersistDataManager.isLinked whether Wi-Fi was on, so Wi-Fi can be turned back on after the
 * hotspot is closed or fails to open. Opening runs on a worker thread, and its callbacks post code
 * 1 or 2 to handler4 on the main looper, which clears creatingHotspot and handles failure.
 * onResume resyncs the switch with the real access-point state.
 */
package com.pelnemex.transfer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.mvpframe.presenter.PresenterActivity;
import com.pelnemex.transfer.function.wifi.WifiApAdmin;
import com.pelnemex.transfer.function.wifi.WifiApListener;
import com.pelnemex.transfer.function.wifi.WifiSwitcher;

import common.base.event.callback.CategoryListener;
import app.discovery.hotspot.HotspotManager;
import app.transfer.manager.FindServerManager;
import app.transfer.manager.PersistDataManager;
import app.transfer.fragment.NoNetConnectDelegate;

public class NoNetConnectActivity extends PresenterActivity<NoNetConnectDelegate> {

    //正在创建热点标志
    private boolean creatingHotspot = false;


    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();
        // Snapshots whether Wi-Fi is on right now; both the close branch and the failure case in
        // handler4 read this flag to decide whether to switch Wi-Fi back on.
        if (((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled())
            PersistDataManager.getInstance().isLinked = true;
        else
            PersistDataManager.getInstance().isLinked = false;
        presenter.setClickListener(new CategoryListener<View>() {
            @Override
            public void onChanged(View view) {
                switch (view.getId()) {
                    case R.id.create_hotspot_layout:
                        // A tap while an open is still in flight only shows a toast, so one open
                        // request runs at a time; only handler4 clears the flag.
                        if (creatingHotspot == true) {
                            Toast.makeText(NoNetConnectActivity.this, R.string.create_hotspot_now, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The switch state, not the real access-point state, picks the branch:
                        // unchecked means open, checked means close. The switch is set and the
                        // flag raised before the thread starts, so the UI shows the request at
                        // once.
                        if (!presenter.isChecked()) {
                            presenter.setChecked(true);
                            creatingHotspot = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    HotspotManager.getInstance().openHotspot(NoNetConnectActivity.this, new WifiApListener() {
                                        @Override
                                        public void onApEnabled() {
                                            Logger.info("NoNetConnectActivity","创建热点成功重启服务器");
                                            // The find server is stopped first only when the
                                            // device's address equals this fixed value; in every
                                            // success case self info is rebuilt before the server
                                            // is started.
                                            if ("192.168.43.1".equals(NetworkUtils.getIpAddress(NoNetConnectActivity.this))) {
                                                FindServerManager.getInstance().stopFindServer();
                                            }
                                            PersistDataManager.getInstance().initSelfInfo();
                                            FindServerManager.getInstance().startFindServer();
                                            handler4.sendEmptyMessage(1);
                                        }

                                        @Override
                                        public void onApFailed() {
                                            handler4.sendEmptyMessage(2);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            // Closing runs directly on the UI thread; Wi-Fi is re-enabled only if
                            // it was on when the screen became ready.
                            WifiApAdmin.closeAp(NoNetConnectActivity.this);
                            presenter.setChecked(false);
                            if (PersistDataManager.getInstance().isLinked)
                                WifiSwitcher.enableWifi(NoNetConnectActivity.this);
                        }
                        break;
                    case R.id.iv_back:
                        closeActivity();
                        break;
                    case R.id.create_hotspot_error_tv:
                        Intent wifiIntent = new Intent();
                        // Tries the system tethering screen by explicit component; if starting it
                        // throws, for example when no such activity exists, it falls back to the
                        // general wireless settings.
                        wifiIntent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
                        try {
                            startActivity(wifiIntent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected Class<NoNetConnectDelegate> getPresenterClass() {
        return NoNetConnectDelegate.class;
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and removed in onDestroy, so the stack holds this activity
        // for its whole lifetime.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hotspot can change state while this screen is not in front, so the switch is
        // resynced on every resume.
        if (WifiApAdmin.isApEnabled(this))
            presenter.setChecked(true);
        else
            presenter.setChecked(false);
    }

    /**
     * Code 1 only clears the busy flag. Code 2 also unchecks the switch, shows a failure toast and
     * restores Wi-Fi if it was on. Other codes are ignored.
     */
    private Handler handler4 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    creatingHotspot = false;
                    break;
                case 2:
                    creatingHotspot = false;
                    if (presenter != null) {
                        presenter.setChecked(false);
                    }
                    Toast.makeText(NoNetConnectActivity.this, R.string.create_fail, Toast.LENGTH_SHORT).show();
                    if (PersistDataManager.getInstance().isLinked)
                        WifiSwitcher.enableWifi(NoNetConnectActivity.this);
                    break;
                default:
                    break;
            }
        }
    };
}
