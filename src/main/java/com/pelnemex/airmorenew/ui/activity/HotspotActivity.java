/*
 * Starts and stops a hotspot and shows its name, password and web-server address. At API level 23
 * or below it turns on a legacy access point through WifiHelper, unless that failed before and the
 * device supports Wi-Fi Direct. Otherwise it creates a Wi-Fi Direct group, whose name and
 * passphrase arrive later through groupListener. Both start paths call scheduleStatusCheck, which
 * polls until an address exists, then shows it through refreshWebAddress and dispatches
 * HOTSPOT_STARTED. Stored credentials live in HotspotConfig, and onResume reconciles them with the
 * hotspot that is actually running.
 */
package com.pelnemex.airmorenew.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.cache.ListenerRegistry;

import lib.common.app.stack.ActivityStack;

import com.airmore.R;
import com.pelnemex.airmore.iJetty.server.WebService;
import com.pelnemex.airmorenew.activity.HotspotDelegate;
import com.pelnemex.airmorenew.helper.HotspotConfig;
import com.pelnemex.airmorenew.helper.LoopTimer;
import com.pelnemex.airmorenew.helper.ToastUtil;
import com.pelnemex.airmorenew.ui.broadcast.WifiDirectBroadcastReceiver;
import com.pelnemex.airmorenew.wifi.WifiHelper;
import com.pelnemex.common.logger.Logger;
import com.pelnemex.common.network.NetworkUtils;
import com.pelnemex.mvpframe.presenter.PresenterActivity;

public class HotspotActivity extends PresenterActivity<HotspotDelegate> {
    private WifiHelper apHelper;
    private boolean startApOnEnter;
    /**
     * Set when startAp2 fails and cleared when it succeeds; a set flag makes the next toggleAp use
     * Wi-Fi Direct on API 15 or higher.
     */
    private boolean apCreateFailed = false;
    /**
     * Compared against legacyApMaxSdk (23) and p2pMinSdk (15) to pick between the legacy access
     * point and Wi-Fi Direct.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * scheduleStatusCheck stops any previous timer before creating a new one, so only one poll
     * runs at a time.
     */
    private LoopTimer hotspotCallback;
    private int legacyApMaxSdk = 23; //android 6
    private int p2pMinSdk = 15;

    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;

    /**
     * 初始化P2p
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void initP2p() {
        // A channel is created only when a manager exists, so both stay null where Wi-Fi Direct is
        // unavailable.
        p2pManager = WifiDirectBroadcastReceiver.getManager(getApplicationContext());
        if (p2pManager != null) {
            p2pChannel = WifiDirectBroadcastReceiver.initChannel(getApplicationContext(), p2pManager);
        }
    }

    /**
     * Set at the end of onPresenterReady, so the first onResume only shows the stored credentials
     * and later resumes reconcile them instead.
     */
    private boolean needAddressRefresh;

    private WifiDirectBroadcastReceiver.GroupInfoListener groupListener = new WifiDirectBroadcastReceiver.GroupInfoListener() {
        @Override
        public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
            // Group info is ignored below API 15.
            if (sdkVersion < p2pMinSdk) {
                return;
            }
            showGroupInfo(wifiP2pGroup);
        }
    };

    /**
     * 获取网络信息
     *
     * @param wifiP2pGroup
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void showGroupInfo(final WifiP2pGroup wifiP2pGroup) {
        // Posts to the activity handler so the views update on its thread. A null group does
        // nothing. Credentials are saved and shown only above API 23 or when this device owns the
        // group.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (wifiP2pGroup != null) {
                    String networkName = wifiP2pGroup.getNetworkName();
                    String passphrase = wifiP2pGroup.getPassphrase();
                    Logger.info("HotspotActivity Network name: " + networkName);
                    Logger.info("HotspotActivity Is group owner: " + wifiP2pGroup.isGroupOwner());
                    //get p2p group ip
                    String ip = NetworkUtils.getP2pIpAddress();
                    Logger.info("HotspotActivity Network p2p ip: " + ip);

                    if (sdkVersion > legacyApMaxSdk || WifiDirectBroadcastReceiver.isGroupOwner()) {
                        HotspotConfig.getInstance().saveApInfo(networkName, passphrase);
                        showApCredentials();
                        ToastUtil.showToastAsyncWithFlag(getApplicationContext(), R.string.person_create_ap_success, true);
                    }
                }
            }
        });
    }

    private void scheduleStatusCheck() {
        if (hotspotCallback != null) {
            hotspotCallback.stop();
        }
        hotspotCallback = new LoopTimer() {
            @Override
            public void onTick() {
                String ip = NetworkUtils.getIpAddress();
                boolean hasLanIp = ip != null && ip.startsWith("192.");
                boolean apEnabled = apHelper.isHotspotEnabled();
                boolean p2pActive = WifiDirectBroadcastReceiver.isGroupFormed() && WifiDirectBroadcastReceiver.isGroupOwner();
                boolean timeout = ip != null && getElapsedTime() > 12000;
                
                if ((apEnabled && hasLanIp) || p2pActive || timeout) {
                    scheduleAddressRefresh();
                    ListenerRegistry.getInstance().dispatch("HOTSPOT_STARTED", true);
                    stop();
                }
            }

            @Override
            public void onComplete() {
                // Stops the timer when its run ends without a match.
                stop();
            }
        };
        hotspotCallback.start(15, 1000);
    }

    private void finishWithTransition() {
        // The slide-out animation is set right after finish so it applies to this exit.
        HotspotActivity.this.finish();
        overridePendingTransition(R.anim.no_change, R.anim.translate_right_out);
    }

    private void readIntentExtras() {
        // The extra defaults to true, so a launch without it starts the hotspot on entry.
        startApOnEnter = getIntent().getBooleanExtra("EnterStartAP", true);
        // Above API 23 the arrow is hidden, matching the apLayout click, which does nothing there.
        if (sdkVersion > legacyApMaxSdk) {
            presenter.arrowIcon.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        presenter.hotspotPanel.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithTransition();
            }
        });
        presenter.apLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setup screen opens only on the legacy access-point path, that is at API 23
                // or below and not as a p2p group owner.
                if (sdkVersion <= legacyApMaxSdk && !WifiDirectBroadcastReceiver.isGroupOwner()) {
                    Intent intent = new Intent(HotspotActivity.this, ApSetActivity.class);
                    startActivityWithAnim(intent);
                }
            }
        });
        presenter.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAp();
            }
        });
        presenter.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start button comes back whether or not closing succeeded.
                closeAp2();
                presenter.showStartButton();
            }
        });
    }

    /**
     * If no address is ready yet, it waits 3000 ms and restarts the status check, so polling
     * resumes until an address appears; it does nothing once the activity is finishing.
     */
    private void scheduleAddressRefresh() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || !hasPresenter()) {
                        return;
                    }

                    if (!refreshWebAddress() && handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scheduleStatusCheck();
                            }
                        }, 3000);
                    }
                }
            });
        }
    }

    private void showApCredentials() {
        String[] creds = HotspotConfig.getInstance().getApInfo();
        // The stored pair is [name, password]; the views change only when both are non-empty, so
        // an empty pair keeps the old text.
        if (!TextUtils.isEmpty(creds[0]) && !TextUtils.isEmpty(creds[1])) {
            presenter.apNameView.setText(creds[0]);
            presenter.apPasswordView.setText(creds[1]);
        }
    }

    private void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.translate_right_in, R.anim.no_change);
    }

    @Override
    protected void onPresenterReady() {
        super.onPresenterReady();

        readIntentExtras();
        bindClickListeners();

        // The group listener and P2P setup happen only on API 15 or higher.
        if (sdkVersion >= p2pMinSdk) {
            WifiDirectBroadcastReceiver.setGroupInfoListener(groupListener);
            initP2p();
        }
        apHelper = new WifiHelper(this);
        if (startApOnEnter) {
            // Starts automatically only when neither the access point nor p2p ownership is already
            // active.
            if (!apHelper.isHotspotEnabled() && !WifiDirectBroadcastReceiver.isGroupOwner()) {
                Logger.debug("HotspotActivity", "EnterStartAP startApOrP2p");
                toggleAp();
            }
        } else {
            // Without auto-start, the button shown matches the current state: start when nothing
            // is running, close otherwise.
            if (!apHelper.isHotspotEnabled() && !WifiDirectBroadcastReceiver.isGroupFormed()) {
                presenter.showStartButton();
            } else {
                presenter.showCloseButton();
            }
        }

        needAddressRefresh = true;
    }

    @Override
    protected Class<HotspotDelegate> getPresenterClass() {
        return HotspotDelegate.class;
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity, and finishWithTransition adds the slide-out
        // animation.
        super.onBackPressed();
        finishWithTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added to the activity stack before the superclass onCreate runs.
        ActivityStack.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        if (Build.VERSION.SDK_INT >= p2pMinSdk) {
            // Removing the listener stops the receiver from calling into this destroyed activity.
            WifiDirectBroadcastReceiver.removeGroupInfoListener();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume after setup only shows the stored credentials.
        if (needAddressRefresh) {
            showApCredentials();
            needAddressRefresh = false;
        } else {
            if (apHelper.isHotspotEnabled()) {
                String ssid = presenter.apNameView.getText().toString().trim();
                String pass = presenter.apPasswordView.getText().toString().trim();
                String[] actual = apHelper.getHotspotCredentials();
                String[] expected = HotspotConfig.getInstance().getApInfo();

                // If the shown name and password equal the stored ones, the device's live
                // credentials, when readable, replace the stored pair.
                if (expected[0].equals(ssid) && expected[1].equals(pass)) {
                    if (actual != null) {
                        HotspotConfig.getInstance().saveApInfo(actual[0], actual[1]);
                        showApCredentials();
                    }
                } else {
                    // On a mismatch, the running access point is turned off and restarted with the
                    // stored name and password; only a successful restart updates the views and
                    // shows the reset toast.
                    if (actual != null) {
                        apHelper.setHotspotEnabledSimple(actual[0], false);
                    }
                    if (apHelper.setHotspotEnabled(expected[0], expected[0], expected[1], true)) {
                        ToastUtil.showToastAsyncWithFlag(this, R.string.person_ap_reset, true);
                        presenter.showCloseButton();
                        HotspotConfig.getInstance().saveApInfo(expected[0], expected[1]);
                        showApCredentials();
                    }
                }
            } else {
                showApCredentials();
            }
        }

        scheduleStatusCheck();
    }

    private void closeAp2() {
        // On the legacy path it turns the access point off by its stored name and re-enables
        // Wi-Fi; otherwise it removes the p2p group.
        if (sdkVersion <= legacyApMaxSdk && !WifiDirectBroadcastReceiver.isGroupOwner()) {
            String[] apInfo = HotspotConfig.getInstance().getApInfo();
            boolean success = apHelper.setHotspotEnabledSimple(apInfo[0], false);
            Logger.info("closeAp():" + success);
            apHelper.enableWifi();
        } else {
            removeP2pGroup();
        }
    }

    private void toggleAp() {
        // At API 21 with no failure, startAp2 runs; after a failure, Wi-Fi Direct is used. At API
        // 14 after a failure, startAp2 still runs because Wi-Fi Direct needs 15. At API 26, Wi-Fi
        // Direct is always used.
        boolean p2pLegacy = sdkVersion <= legacyApMaxSdk && (!apCreateFailed || sdkVersion < p2pMinSdk);
        
        if (p2pLegacy) {
            startAp2();
        } else {
            startP2pGroup();
        }
        scheduleStatusCheck();
    }

    private void startAp2() {
        ToastUtil.showToastAsyncWithFlag(this, R.string.person_creating_ap, true);
        
        // The device's current access-point credentials are preferred; the stored pair is used
        // only when they cannot be read. The name fills both of the first two arguments.
        String[] apCredentials = apHelper.getHotspotCredentials();
        if (apCredentials == null) {
            apCredentials = HotspotConfig.getInstance().getApInfo();
        }

        boolean result = apHelper.setHotspotEnabled(
            apCredentials[0], 
            apCredentials[0], 
            apCredentials[1], 
            true
        );
        
        Logger.info("startAp(): " + result);

        // Success clears apCreateFailed and saves the used pair. Failure sets it so the next
        // toggleAp switches to Wi-Fi Direct where available.
        if (result) {
            presenter.showCloseButton();
            apCreateFailed = false;
            HotspotConfig.getInstance().saveApInfo(apCredentials[0], apCredentials[1]);
            ToastUtil.showToastAsyncWithFlag(this, R.string.person_create_ap_success, true);
        } else {
            presenter.showStartButton();
            apCreateFailed = true;
        }
    }

    private void startP2pGroup() {
        ToastUtil.showToastAsyncWithFlag(this, R.string.person_creating_ap, true);
        
        // A Wi-Fi Direct group needs Wi-Fi on, so when it is off, Wi-Fi is enabled first and group
        // creation waits 2500 ms.
        if (apHelper.isWifiEnabled()) {
            createP2pGroup();
        } else {
            Logger.debug("HotspotActivity", "startP2p wifi is closed!");
            apHelper.enableWifi();
            
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createP2pGroup();
                }
            }, 2500);
        }
    }

    /**
     * Without a manager, only the start button is restored. On success it asks the receiver for
     * group info after 1000 ms so groupListener can show the credentials. On failure it calls
     * removeP2pGroup.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void createP2pGroup() {
        if (p2pManager == null) {
            Logger.error("HotspotActivity Wifi Direct is not available");
            presenter.showStartButton();
            return;
        }
        p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.info("HotspotActivity Group created");
                
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WifiDirectBroadcastReceiver.requestGroupInfo(getApplicationContext());
                    }
                }, 1000);
                
                presenter.showCloseButton();
            }

            @Override
            public void onFailure(int errCode) {
                Logger.error("HotspotActivity Failure creating group: " + errCode);
                removeP2pGroup();
            }
        });
    }

    /**
     * Acts only when the receiver reports a formed group; a successful removal clears the
     * receiver's group state.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void removeP2pGroup() {
        if (WifiDirectBroadcastReceiver.isGroupFormed()) {
            p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    WifiDirectBroadcastReceiver.clearGroup();
                    Logger.info("HotspotActivity Group removed");
                }

                @Override
                public void onFailure(int errCode) {
                    Logger.error("HotspotActivity Failure removing group: " + errCode);
                }
            });
        }
    }

    private boolean refreshWebAddress() {
        Logger.debug("HotspotActivity", "showWebServerAddress 1");
        String addressStr = "";
        
        if (apHelper.isHotspotEnabled()) {
            String ip = NetworkUtils.getIpAddress();
            Logger.debug("HotspotActivity", "showWebServerAddress 2 " + ip);
            
            if (!TextUtils.isEmpty(ip)) {
                addressStr = "http://" + ip + ":" + WebService.port;
            }
        } else if (WifiDirectBroadcastReceiver.isGroupFormed()) {
            String ip = NetworkUtils.getP2pIpAddress();
            Logger.debug("HotspotActivity", "showWebServerAddress 3 " + ip);
            
            if (!TextUtils.isEmpty(ip)) {
                addressStr = "http://" + ip + ":" + WebService.port;
            }
        }
        
        // Sets the text even when it is empty, clearing any old address. The returned flag tells
        // scheduleAddressRefresh whether to retry.
        presenter.webAddressView.setText(addressStr);

        return !TextUtils.isEmpty(addressStr);
    }
}
