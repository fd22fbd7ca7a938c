/*
 * Drives the computer-connection page, keeping the view's connected, disconnected and no-network
 * layouts, the toggle, the IP label and the Wi-Fi name in step with Wi-Fi state and the shared
 * connection state. Updates come from a broadcast receiver for Wi-Fi changes and a registry
 * listener for authorization, Wi-Fi, server and hotspot events. Both only schedule a refresh one
 * second later on the handler. The two are registered when the presenter is created and removed in
 * onDestroy. The scan button checks camera permission before opening the QR scanner, and the other
 * button reruns service setup.
 */
package com.pelnemex.airmorenew.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.core.AppCore;
import app.cache.ListenerRegistry;

import com.airmore.R;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmorenew.connect.ConnectWebFragment;
import com.pelnemex.airmorenew.ui.activity.HomeActivity;
import com.pelnemex.airmorenew.util.OneTimeFlags;
import com.pelnemex.common.PermissionChecker;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.mvpframe.presenter.PresenterFragment;
import com.pelnemex.permission.ui.PermissionsActivity;
import com.google.zxing.client.android.CaptureActivity;

/**
 * 电脑连接页面的Presenter，根据Wifi和连接状态刷新界面
 */

public class ConnectionPresenter extends PresenterFragment<ConnectWebFragment> {

    /**
     * Application-context Wi-Fi service, used here only to read the current SSID.
     */
    private WifiManager wifiManager;

    private HomeActivity activity;

    /**
     * The literal actions it checks equal the two WifiManager constants added to the filter in
     * registerListeners.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            if (action.equals("android.net.wifi.STATE_CHANGE") || action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                refreshWifiName();
                // The name updates at once, while the full layout refresh is delayed one second
                // through scheduleRefresh.
                scheduleRefresh();
            }
        }
    };

    /**
     * All four event names lead to the same delayed refresh; any other name is ignored, and param
     * is unused.
     */
    private ListenerRegistry.Listener<Object> stateListener = new ListenerRegistry.Listener<Object>() {
        @Override
        public void onEvent(String name, Object param) {
            if ("AUTH_ACCEPT".equals(name)) {
                scheduleRefresh();
            } else if ("WIFI_CHANGE".equals(name)) {
                scheduleRefresh();
            } else if ("SERVER_STARTED".equals(name)) {
                scheduleRefresh();
            } else if ("HOTSPOT_STARTED".equals(name)) {
                scheduleRefresh();
            }
        }
    };

    private void unregisterListeners() {
        ListenerRegistry.getInstance().removeListener(stateListener);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this depends on onPresenterCreated having run.
        activity.unregisterReceiver(wifiReceiver);
    }

    private boolean isActivityGone() {
        return (activity == null || activity.isFinishing());
    }

    public static ConnectionPresenter newInstance() {
        return new ConnectionPresenter();
    }

    /**
     * Picks one of three states. On Wi-Fi and connected, it shows the IP and hides the bar. On
     * Wi-Fi but not connected, it shows the disconnected layout. Off Wi-Fi, it shows the
     * no-network layout. In the last two cases the bar is shown only when the activity is on page
     * 0.
     */
    private void refreshConnectionState() {
        if (isActivityGone()) {
            return;
        }

        if (!hasPresenter()) {
            return;
        }

        if (NetworkUtils.isWifiConnected(activity)) { //当前连接Wifi
            if (ListenerRegistry.getInstance().isConnected()) {
                presenter.connectToggle.setSelected(true);
                presenter.pcIpView.setText("IP:" + WebService.remoteAddress);
                presenter.connectedLayout.setVisibility(View.VISIBLE);
                presenter.disconnectLayout.setVisibility(View.GONE);
                presenter.noNetworkLayout.setVisibility(View.GONE);
                presenter.dismissDialogs();
                presenter.hideBar();
            } else {
                presenter.connectToggle.setSelected(false);
                presenter.connectedLayout.setVisibility(View.GONE);
                presenter.disconnectLayout.setVisibility(View.VISIBLE);
                presenter.noNetworkLayout.setVisibility(View.GONE);
                if (activity.getCurrentPageIndex() == 0) {
                    presenter.showBar();
                }
            }
            // Both Wi-Fi branches make the name visible, and refreshWifiName may hide it again
            // when location permission is denied.
            presenter.wifiNameView.setVisibility(View.VISIBLE);
            refreshWifiName();
        } else {
            presenter.connectToggle.setSelected(false);
            presenter.connectedLayout.setVisibility(View.GONE);
            presenter.disconnectLayout.setVisibility(View.GONE);
            presenter.noNetworkLayout.setVisibility(View.VISIBLE);
            presenter.wifiNameView.setVisibility(View.INVISIBLE);
            if (activity.getCurrentPageIndex() == 0) {
                presenter.showBar();
            }
        }
    }

    /**
     * On systems with runtime permissions, the label is hidden when fine location is denied, since
     * Android withholds the real SSID without location access.
     */
    private void refreshWifiName() {
        if (PermissionChecker.isRuntimeSupported() && PermissionChecker.isPermissionDenied(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            presenter.wifiNameView.setVisibility(View.INVISIBLE);
        } else {
            presenter.wifiNameView.setVisibility(View.VISIBLE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // When no info is returned, the label keeps its previous text.
            if (info != null) {
                String ssid = info.getSSID();
                if (TextUtils.isEmpty(ssid)) {
                    presenter.wifiNameView.setText("");
                } else {
                    // getSSID wraps UTF-8 names in double quotes, so "Home" with quotes becomes
                    // Home.
                    ssid = ssid.replace("\"", "");
                    presenter.wifiNameView.setText(ssid);
                }
            }
        }
    }

    private void registerListeners() {
        ListenerRegistry.getInstance().addListener(stateListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The receiver is registered on the activity, so it must be unregistered on that same
        // activity in unregisterListeners.
        activity.registerReceiver(wifiReceiver, filter);

    }


    @Override
    protected void onPresenterCreated() {
        super.onPresenterCreated();
        // The cast means this presenter works only inside HomeActivity.
        activity = (HomeActivity) getActivity();
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        presenter.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PermissionChecker.isRuntimeSupported() && PermissionChecker.isPermissionDenied(activity, Manifest.permission.CAMERA)) {
                    // After the first denial, the app's permission screen asks with request code
                    // 9802; after later denials, a dialog sends the user to app settings instead.
                    if (OneTimeFlags.isFirstTime("CAMERA_PERMISSION")) {
                        PermissionsActivity.startForResult(activity, true, 9802, Manifest.permission.CAMERA);
                        // The flag is marked right after starting the request, so the permission
                        // screen is offered once, whatever the user answers.
                        OneTimeFlags.markDone("CAMERA_PERMISSION");
                    } else {
                        showPermissionDialog();
                    }
                    return;
                }
                openScanner();
            }
        }); //扫二维码连接
        presenter.disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns service setup and redraws at once, without waiting for a registry event.
                AppCore.getInstance().setupServices();
                refreshConnectionState();
            }
        });
        registerListeners();
        // The first refresh waits 500 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshConnectionState();
            }
        }, 500);
    }


    @Override
    protected Class<ConnectWebFragment> getPresenterClass() {
        return ConnectWebFragment.class;
    }

    @Override
    public boolean isLazy() {
        return super.isLazy();
    }

    @Override
    protected void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        if (!hasPresenter()) {
            return;
        }
        // Message 33 toggles only the bar, hidden while connected and shown otherwise, whatever
        // the current page index.
        if (msg.what == 33) {
            if (ListenerRegistry.getInstance().isConnected()) {
                presenter.hideBar();
            } else {
                presenter.showBar();
            }
        }
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        refreshConnectionState();
    }


    @Override
    public void onDestroy() {
        unregisterListeners();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Refreshing on resume picks up a location permission granted while the user was away, for
        // example in app settings.
        refreshWifiName();
        super.onResume();
    }

    /**
     * Each call posts a new runnable without cancelling earlier ones, so a burst of events gives
     * several refreshes, each one second after its own event.
     */
    public void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshConnectionState();
            }
        }, 1000);
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.permission_title)
                .setMessage(R.string.help_text)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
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
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        try {
            // Opens this app's system details page; any failure, such as no activity to handle the
            // intent, is only logged.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openScanner() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        // The scanner result returns to the activity with request code 1, not to this fragment;
        // the transition slides the scanner in from the right.
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.translate_right_in, R.anim.translate_left_out);
    }

}
