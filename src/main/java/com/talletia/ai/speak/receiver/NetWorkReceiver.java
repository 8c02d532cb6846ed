/*
 * Tracks connectivity in shared Cache fields. checkNetworkAvailable probes the active network into
 * the "new" flag and IP, and onReceive compares these with the "current" pair to classify the
 * change. For each handled transition, it copies the new pair into the current pair. Only a switch
 * from unavailable to available posts a NetworkChangedEvent on the default EventBus; a loss or an
 * IP change is only recorded and logged. initNetWorkFlags seeds the current pair from a fresh
 * probe.
 */
package com.talletia.ai.speak.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.entity.NetworkChangedEvent;
import com.talletia.ai.speak.utils.NetworkUtil;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import org.greenrobot.eventbus.EventBus;

public class NetWorkReceiver extends BroadcastReceiver {
    private static final String tag = NetWorkReceiver.class.getSimpleName();
    /**
     * These are the only two values the Cache flags are given here; a current flag holding
     * anything else matches none of the transitions in onReceive.
     */
    public static final int NETWORK_AVAILABLE = 1;
    public static final int NETWORK_NOT_AVAILABLE = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogEx.w(tag, "network recevier = " + intent.getAction());
        // Refreshes the new flag, and when the network is connected also the new IP and localIP,
        // before they are compared with the current values.
        NetWorkReceiver.checkNetworkAvailable();

        if (Cache.curNetworkFlag == NETWORK_AVAILABLE &&
                Cache.newNetworkFlag == NETWORK_NOT_AVAILABLE) {
            LogEx.w(tag, "AVA_TO_NOT !!!");
            Cache.curNetworkFlag = Cache.newNetworkFlag;
            Cache.curNetworkIP = Cache.newNetworkIP;
            return;
        } else if (Cache.curNetworkFlag == NETWORK_AVAILABLE &&
                Cache.newNetworkFlag == NETWORK_AVAILABLE) {

            // Both flags are available here, so the test below reduces to whether the stored IP
            // differs from the freshly probed localIP. An empty localIP skips the update.
            if (TextUtils.isEmpty(Cache.localIP)) {
                LogEx.w(tag, "localip is null");
            } else {
                LogEx.w(tag, "curNetworkFlag:" + Cache.curNetworkFlag);
                LogEx.w(tag, "curNetworkIP:" + Cache.curNetworkIP + "localIP:" + Cache.localIP);
                if (Cache.curNetworkFlag != NETWORK_AVAILABLE ||
                        !Cache.curNetworkIP.equals(Cache.localIP)) {
                    LogEx.w(tag, "AVA_TO_AVA ");
                    Cache.curNetworkFlag = Cache.newNetworkFlag;
                    Cache.curNetworkIP = Cache.newNetworkIP;

                    int netType = NetworkUtil.getConnectedType(MyApplication.getInstance());

                    LogEx.w(tag, "current ip =" + Cache.curNetworkIP + "; net type = " + netType);
                }
            }
        } else if (Cache.curNetworkFlag == NETWORK_NOT_AVAILABLE &&
                Cache.newNetworkFlag == NETWORK_AVAILABLE) {
            LogEx.w(tag, "NOT_TO_AVA !!!");
            Cache.curNetworkFlag = Cache.newNetworkFlag;
            Cache.curNetworkIP = Cache.newNetworkIP;

            int netType = NetworkUtil.getConnectedType(MyApplication.getInstance());

            LogEx.w(tag, "current ip =" + Cache.curNetworkIP + "; net type = " + netType);

            NetworkChangedEvent networkChangedEvent = new NetworkChangedEvent();
            networkChangedEvent.setConnected(true);
            networkChangedEvent.setNetworkType(netType);
            EventBus.getDefault().post(networkChangedEvent);
            return;
        }
    }

    public static boolean checkNetworkAvailable() {
        // Starts as unavailable, so a missing or disconnected active network leaves it so;
        // newNetworkIP and localIP then keep their previous values.
        Cache.newNetworkFlag = NETWORK_NOT_AVAILABLE;
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        LogEx.w(tag, "checkNetworkAvailable");
        if (activeNetInfo != null) {
            LogEx.w(tag, "checkNetworkAvailable != null");
            if (activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
                LogEx.w(tag, "checkNetworkAvailable is available and connected");
                Cache.newNetworkFlag = NETWORK_AVAILABLE;
                // localIP mirrors the new IP so that onReceive can compare it with curNetworkIP.
                Cache.newNetworkIP = NetWorkReceiver.getLocalIpAddress();
                Cache.localIP = Cache.newNetworkIP;
            }
        }
        return Cache.newNetworkFlag == NETWORK_AVAILABLE;
    }

    public static boolean initNetWorkFlags() {
        // Copying the fresh probe straight into the current pair makes the next broadcast compare
        // against the actual starting state.
        checkNetworkAvailable();
        Cache.curNetworkFlag = Cache.newNetworkFlag;
        Cache.curNetworkIP = Cache.newNetworkIP;
        return isNetWorkAvailable();
    }

    /**
     * Reads the last recorded state without probing the network again.
     */
    public static boolean isNetWorkAvailable() {
        return Cache.curNetworkFlag == NETWORK_AVAILABLE;
    }

    // 获取当前ip地址
    private static String getLocalIpAddress() {
        return NetworkUtil.getLocalIp(MyApplication.getInstance());
    }
}
