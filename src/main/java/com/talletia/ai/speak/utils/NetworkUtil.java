/*
 * Answers questions about the phone's connection through the system ConnectivityManager and
 * WifiManager: the active network's type, whether it is Wi-Fi, a de-duplicated list of scanned
 * access points, and a local IPv4 address. getLocalIp builds on the others: it prefers the Wi-Fi
 * address that WifiInfo reports and falls back to walking every network interface.
 */
package com.talletia.ai.speak.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Network state, Wi-Fi scan and the phone's IPv4 address.
 */
public class NetworkUtil {

    public static WifiManager getWifiManager(Context context) {
        // The manager is looked up through the application context, whichever Context the caller
        // passes.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        return wifiManager != null ? wifiManager.getConnectionInfo() : null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network counts, so this is false when Wi-Fi is connected but mobile data
        // is the active network.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The type of the connected network (ConnectivityManager.TYPE_*), -1 when none. */
    public static int getConnectedType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Uses isAvailable rather than isConnected, so a network that is still connecting can
        // report its type here while isWifiConnected says false.
        return info != null && info.isAvailable() ? info.getType() : -1;
    }

    /** The access points of the last scan, one per name, unnamed ones left out. */
    public static ArrayList<ScanResult> getScanWifiResult(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        // startScan only asks for a scan; getScanResults returns what the last finished scan
        // found, which may not yet reflect this request.
        wifiManager.startScan();
        List<ScanResult> results = wifiManager.getScanResults();
        ArrayList<ScanResult> list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        if (results != null) {
            for (ScanResult r : results) {
                // HashSet.add is false for a name already seen, so the first result for each SSID
                // is kept, in the order the system returned them.
                if (!TextUtils.isEmpty(r.SSID) && names.add(r.SSID)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** The phone's IPv4 address: the Wi-Fi one, else the first non-loopback one; "" when none. */
    public static String getLocalIp(Context context) {
        WifiInfo wifiInfo = isWifiConnected(context) ? getWifiInfo(context) : null;
        // An address of 0 means Wi-Fi has none assigned, so the code falls through to the
        // interface walk.
        if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
            return Int2String(wifiInfo.getIpAddress());
        }
        try {
            // Interfaces come in system order, so the first non-loopback IPv4 address may belong
            // to mobile data or another interface; any failure here ends in the empty string.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** An IPv4 address as WifiInfo gives it (first byte lowest) in dotted form. */
    public static String Int2String(int ip) {
        // Each byte is masked with 0xFF, so for example 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
