/*
 * Produces a device identifier string and a device name. getLocalMac is the entry point: it reads
 * the connected Wi-Fi MAC through getWifiInfo and getWifiManager. When that address is empty or
 * equals the fixed value it rejects, it falls back in turn to the Android ID, then to a string
 * built from Build fields, then to a random UUID. It stores the passed context in a static field
 * that getAndroidID reads, so getAndroidID only works after getLocalMac has set it.
 */
package com.talletia.speaker.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 网络相关的类,Mac地址获取和Wifi管理
 */

public class NetworkUtil {
  /**
   * Set only by getLocalMac and read by getAndroidID; holds the last context passed in.
   */
  private static Context mContext;

  /**
   * 获取WifiManager
   *
   * @param context 上下文
   * @return WifiManager
   */
  public static WifiManager getWifiManager(Context context) {
    WifiManager wifiManager =
        (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    return wifiManager;
  }

  /**
   * 获取wifiInfo,wifiinfo包含了wifi的一些参数
   *
   * @param context 上下文
   * @return return
   */
  public static WifiInfo getWifiInfo(Context context) {
    // 获取WifiInfo必须通过WifiManager
    WifiManager wifiManager = getWifiManager(context);
    // A null manager yields null, which getLocalMac treats as having no Wi-Fi address.
    return wifiManager != null ? wifiManager.getConnectionInfo() : null;
  }

  /**
   * 获取本地已连接的wifi mac地址，没有连接则获取android id<br>
   *
   * @param context 上下文
   * @return return
   */
  public static String getLocalMac(Context context) {
    mContext = context;
    String localMac = "";
    WifiInfo wifiInfo = getWifiInfo(context);
    if (wifiInfo != null) {
      // 获取当前已连接的MAC地址
      localMac = wifiInfo.getMacAddress();
    }
    // Each fallback runs only if the previous step gave null or an empty string; a random UUID
    // differs on every call, so the last case gives no stable identifier.
    if (TextUtils.isEmpty(localMac) || localMac.equals("02:00:00:00:00:00")) {
      // 获取AndroidId
      localMac = getAndroidID();
      if (TextUtils.isEmpty(localMac)) {
        // 获取硬件信息
        localMac = getUniqueID();
        // 仍然没有获取到，则获取UUID
        if (TextUtils.isEmpty(localMac)) {
          localMac = getUUID();
        }
      }
    }
    return localMac;
  }

  /**
   * 使用Build类的硬件信息拼接设备标识<br>
   *
   * @return return
   */
  private static String getUniqueID() {
    String m_szDevIDShort =
        (Build.MANUFACTURER != null ? Build.MANUFACTURER : "")
            + (Build.MODEL != null ? Build.MODEL : "")
            + (Build.CPU_ABI != null ? Build.CPU_ABI : "")
            + (Build.HARDWARE != null ? Build.HARDWARE : "")
            + (Build.BRAND != null ? Build.BRAND : "")
            + (Build.SERIAL != null ? Build.SERIAL : "")
            + (Build.ID != null ? Build.ID : "");
    return new StringBuffer().append(m_szDevIDShort).toString();
  }

  /**
   * 获取AndroidID
   *
   * @return return
   */
  private static String getAndroidID() {
    return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * 获取UUID
   *
   * @return return
   */
  private static String getUUID() {
    UUID uuid = UUID.randomUUID();
    String unique_id = uuid.toString();
    return unique_id;
  }

  public static String getDeviceName() {
    return TextUtils.isEmpty(Build.MODEL) ? Build.MANUFACTURER : Build.MODEL;
  }
}
