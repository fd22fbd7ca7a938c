package com.pelnemex.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.core.AppCore;
import com.pelnemex.common.StringUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Locale;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // SSID of the connected Wi-Fi, or null.
    public static String getWifiName() {
        WifiManager wm = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        return info.getSSID().replace("\"", "");
    }

    // The phone's address on the Wi-Fi it is connected to; with no Wi-Fi (own hotspot on), that of a local interface.
    public static String getIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        return getIpAddress();
    }

    // Site-local IPv4 address of a local interface, a Wi-Fi / hotspot one first.
    public static String getIpAddress() {
        String wlan = getInterfaceAddress("wlan", "ap", "swlan", "softap");
        return wlan != null ? wlan : getInterfaceAddress("");
    }

    // Address of the Wi-Fi Direct group interface.
    public static String getP2pIpAddress() {
        return getInterfaceAddress("p2p");
    }

    private static String getInterfaceAddress(String... namePrefixes) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback() || !StringUtils.startsWithAny(ni.getName(), namePrefixes)) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Whether a server socket can no longer be bound on the port (all interfaces, as Jetty binds).
    public static boolean isPortInUse(int port) {
        try {
            new ServerSocket(port).close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    // Short code a browser turns back into the server address: the four IPv4 bytes as one number in base 36,
    // then "-" and the port in base 36 when the server does not run on the default port.
    public static String encodeConnectCode(String ip, int port, int defaultPort) {
        if (ip == null) {
            return null;
        }
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return null;
        }
        long value = 0;
        for (String part : parts) {
            value = (value << 8) | (Integer.parseInt(part) & 0xff);
        }
        String code = Long.toString(value, 36);
        if (port != defaultPort) {
            code += "-" + Integer.toString(port, 36);
        }
        return code.toUpperCase(Locale.US);
    }
}
