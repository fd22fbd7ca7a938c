/*
 * Tracks Wi-Fi Direct state in static fields shared by every receiver instance and every caller.
 * onReceive records whether P2P is on, whether a group exists and whether this device owns it.
 * When a group forms and a listener is set, it asks the system for the group. requestGroupInfo
 * reuses one lazily created channel and passes the answer to the single listener slot, and
 * clearGroup resets the group flags.
 */
package com.pelnemex.airmorenew.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Wi-Fi Direct (P2P) 状态：是否可用、是否已组建群组、本机是否群主，并把群组信息交给监听者
 */
public class WifiDirectBroadcastReceiver extends BroadcastReceiver {

    /**
     * Created once by initChannel and reused by every later request.
     */
    private static WifiP2pManager.Channel channel;
    private static boolean enabled;
    private static boolean groupFormed;
    private static boolean groupOwner;
    private static GroupInfoListener groupInfoListener;

    public interface GroupInfoListener {
        void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as -1, so any state other than enabled, including none, counts
            // as off.
            enabled = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED;
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            // A null info counts as no group, and the owner flag can be true only while a group is
            // formed.
            groupFormed = info != null && info.groupFormed;
            groupOwner = groupFormed && info.isGroupOwner;
            if (groupFormed && groupInfoListener != null) {
                requestGroupInfo(context);
            }
        }
    }

    /**
     * Each call registers a new receiver instance; because the fields are static, all instances
     * update the same state.
     */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        context.registerReceiver(new WifiDirectBroadcastReceiver(), filter);
    }

    public static WifiP2pManager getManager(Context context) {
        return (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
    }

    public static WifiP2pManager.Channel initChannel(Context context, WifiP2pManager p2pManager) {
        if (channel == null) {
            // Bound to the main looper, so the group info callback runs on the main thread.
            channel = p2pManager.initialize(context, context.getMainLooper(), null);
        }
        return channel;
    }

    // asks the system for the current group; the answer goes to the group info listener
    public static void requestGroupInfo(Context context) {
        WifiP2pManager p2pManager = getManager(context);
        if (p2pManager == null) {
            return;
        }
        p2pManager.requestGroupInfo(initChannel(context, p2pManager), new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup group) {
                // A null group leaves the flags as they were, but the listener is still called,
                // with null.
                if (group != null) {
                    groupFormed = true;
                    groupOwner = group.isGroupOwner();
                }
                if (groupInfoListener != null) {
                    groupInfoListener.onGroupInfoAvailable(group);
                }
            }
        });
    }

    public static void clearGroup() {
        groupFormed = false;
        groupOwner = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isGroupFormed() {
        return groupFormed;
    }

    public static boolean isGroupOwner() {
        return groupOwner;
    }

    /**
     * Only one listener is kept, and setting another replaces it.
     */
    public static void setGroupInfoListener(GroupInfoListener listener) {
        groupInfoListener = listener;
    }

    public static void removeGroupInfoListener() {
        groupInfoListener = null;
    }
}
