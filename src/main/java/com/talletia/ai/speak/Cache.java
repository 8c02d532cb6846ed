package com.talletia.ai.speak;

import android.net.wifi.WifiInfo;

/**
 * App-wide state: the speaker connection (loginStatus -1 not connected, 1 connected), the logout
 * flag, the network state kept by NetWorkReceiver and the Wi-Fi chosen for the speaker's set-up.
 */
public class Cache {
    public static int loginStatus = -1;
    public static boolean bLogout;
    public static int curNetworkFlag;
    public static int newNetworkFlag;
    public static String curNetworkIP;
    public static String newNetworkIP;
    public static String localIP;
    public static String mWIFISSID;
    public static String mWIFIPWD;
    public static int mWIFIIP;
    public static WifiInfo mWifiInfo;
    public static String versionName;

    public String getWiFiAccount() {
        return mWIFISSID;
    }

    public String getWiFiPWD() {
        return mWIFIPWD;
    }

    public int getWIFIIP() {
        return mWIFIIP;
    }
}
