package com.talletia.ai.speak;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.iflytek.home.sdk.IFlyHome;
import com.talletia.ai.speak.receiver.NetWorkReceiver;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: starts the speaker SDK, seeds the network state and keeps the device list, the
 * current device and the Bluetooth device chosen for configuration.
 */
public class MyApplication extends Application {
    /** Screen width in pixels; PopupDialog windows take it as their width. */
    public static int SCREEN_WIDTH;
    private static MyApplication instance;

    private final Cache mCache = new Cache();
    private final List<DeviceInfo> mDeviceList = new ArrayList<>();
    private DeviceInfo mCurrentDevice;
    private BluetoothDevice mCurrentBlueDevice;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        try {
            Cache.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Cache.versionName = "";
        }
        // Without a seeded state the receiver never sees a "not available -> available" change.
        NetWorkReceiver.initNetWorkFlags();
        AndroidSDK.initialize(this);
        String token = XUtils.getIFlyAccessToken();
        if (!TextUtils.isEmpty(token)) {
            IFlyHome.INSTANCE.setCustomToken(token);
        }
    }

    public Cache getCache() {
        return mCache;
    }

    /** The live list (never null); callers read it and index it. */
    public List<DeviceInfo> getDeviceList() {
        return mDeviceList;
    }

    /** Replaces the contents with a copy of the given list. */
    public void addDevice(List<DeviceInfo> list) {
        List<DeviceInfo> copy = new ArrayList<>(list);
        mDeviceList.clear();
        mDeviceList.addAll(copy);
    }

    public DeviceInfo getCurrentDevice() {
        return mCurrentDevice;
    }

    public void setCurrentDevice(DeviceInfo device) {
        mCurrentDevice = device;
    }

    public BluetoothDevice getCurrentBlueDevice() {
        return mCurrentBlueDevice;
    }

    public void setCurrentBlueDevice(BluetoothDevice device) {
        mCurrentBlueDevice = device;
    }
}
