/*
 * Static entry point that relays each SDK request to internal singletons, so callers never touch
 * them directly. initialize installs the SdkCallback bridge into UIInterface, resolves a persisted
 * device id and name, and starts the speaker SDK with them. Bluetooth scanning and Wi-Fi
 * provisioning go to BtConfig. Speaker commands store their listener in SDKMgr and then issue the
 * command through UIInterface, so a reply can reach the listener as soon as it arrives.
 */
package com.talletia.speaker;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.speaker.callback.ConfigCallback;
import com.talletia.speaker.callback.IAllInfoListener;
import com.talletia.speaker.callback.IBlueToothDiscoveryListener;
import com.talletia.speaker.callback.IBlueToothInfoListener;
import com.talletia.speaker.callback.IConnectListener;
import com.talletia.speaker.callback.IDeviceInfoListener;
import com.talletia.speaker.callback.IDisConnectListener;
import com.talletia.speaker.callback.INetStatusListener;
import com.talletia.speaker.callback.IResponseCallback;
import com.talletia.speaker.callback.IUpgradeCallback;
import com.talletia.speaker.callback.SdkCallback;
import com.talletia.speaker.interf.SdkInterfaceImpl;
import com.talletia.speaker.interf.UIInterface;
import com.talletia.speaker.utils.NetworkUtil;
import com.talletia.speaker.utils.ToastUtils;
import com.talletia.speaker.utils.XUtils;

public class AndroidSDK {

    private static final String TAG = AndroidSDK.class.getSimpleName();


    /**
     * 初始化SDK
     *
     * @param application
     */
    public static void initialize(Application application) {

        // The SdkCallback bridge and its SdkInterfaceImpl are attached before initSpeakerSdk on
        // the last line, so the SDK has a callback path from the moment it starts.
        UIInterface.init(new SdkCallback());
        SdkCallback.addSdkInterface(new SdkInterfaceImpl());
        // An empty stored id falls back to the local MAC and is saved, so later launches report
        // the same id instead of reading the MAC again.
        String deviceId = XUtils.getDeviceId(application);
        // 未保存时使用本机MAC地址
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = NetworkUtil.getLocalMac(application);
            XUtils.saveDeviceId(application, deviceId);
        }
        // Same fallback for the name: it comes from NetworkUtil only when nothing is stored yet,
        // and is saved for later runs.
        String deviceName = XUtils.getDeviceName(application);
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = NetworkUtil.getDeviceName();
            XUtils.saveDeviceName(application, deviceName);
        }
        Log.i(TAG, "deviceId: " + deviceId + "deviceName: " + deviceName);
        UIInterface.initSpeakerSdk("", deviceId, deviceName);
    }

    /**
     * SDKMgr is torn down before the speaker SDK is uninitialized through UIInterface.
     */
    public static void uninitialize() {
        SDKMgr.getInstance().uninitialize();
        UIInterface.unInitSpeakerSdk();
    }


    /**
     * 1.1 扫描蓝牙
     *
     * @param context
     * @param listener
     */
    public static void startBlueToothDiscovery(Context context, IBlueToothDiscoveryListener listener) {
        // The listener is registered before scanning starts, so devices found right away still
        // reach it.
        BtConfig.getInstance().setBlueToothDiscoveryListener(listener);
        BtConfig.getInstance().startBlueToothScan(context);
    }

    /**
     * 1.1 停止扫描蓝牙
     */
    public static void stopBlueToothDiscovery() {
        BtConfig.getInstance().stopBlueToothScan();
    }


    /**
     * 1.2 WIFI配置
     *
     * @param context
     * @param device
     * @param ssid
     * @param pwd
     * @param ip
     * @param configCallback
     */
    public static void startConfig(Context context, BluetoothDevice device, String ssid, String pwd, String ip,
                                   ConfigCallback configCallback) {
        // The callback is set before configuration begins so that progress and results from
        // startConfig have a receiver.
        BtConfig.getInstance().setConfigCallback(configCallback);
        BtConfig.getInstance().startConfig(context, device, ssid, pwd, ip);
    }

    /**
     * 1.2 停止WIFI配置
     */
    public static void stopConfig() {
        BtConfig.getInstance().stopConfig();
    }


    /**
     * 2.1 开启/关闭蓝牙
     *
     * @param isopen   是否开启
     * @param callback 响应结果
     */
    public static void setBluetooth(boolean isopen, IResponseCallback callback) {
        // Several methods here (bind, unBind, reboot, restore, setLocation, auto-upgrade) share
        // the single IResponseCallback setter on SDKMgr, always called before the command is sent.
        SDKMgr.getInstance().setResponseCallback(callback);
        UIInterface.setBlueTooth(isopen);
    }

    /**
     * 2.2 手动升级
     *
     * @param callback 升级信息监听
     */
    public static void setUpgrade(IUpgradeCallback callback) {
        // This no-argument overload starts a manual upgrade through UIInterface.setUpgrade and
        // reports through IUpgradeCallback.
        SDKMgr.getInstance().setUpgradeCallback(callback);
        UIInterface.setUpgrade();
    }

    /**
     * 2.3 设置自动升级
     *
     * @param sn
     * @param callback    响应结果
     */
    public static void setUpgrade(String sn, IResponseCallback callback) {
        // Unlike the no-argument overload, this one calls setAutoUpgrade with the given sn and
        // reports through the shared response callback.
        SDKMgr.getInstance().setResponseCallback(callback);
        UIInterface.setAutoUpgrade(sn);
    }

    /**
     * 2.4 获取网络状态
     *
     * @param callback 网络状态回调监听
     */
    public static void getNetStatus(INetStatusListener callback) {
        // Only registers the listener; no request is sent, so status arrives only when SDKMgr
        // reports it.
        SDKMgr.getInstance().setNetStatusListener(callback);
    }


    /**
     * 3.1 扬声器进行绑定
     *
     * @param callback 响应结果
     */
    public static void bind(IResponseCallback callback) {
        SDKMgr.getInstance().setResponseCallback(callback);
        UIInterface.bind();
    }

    /**
     * 3.2 解绑
     *
     * @param callback 响应结果
     */
    public static void unBind(IResponseCallback callback) {
        SDKMgr.getInstance().setResponseCallback(callback);
        UIInterface.unbind();
    }

    /**
     * 3.3 查询固件版本
     *
     * @param callback 查询结果
     */
    public static void getDeviceVerision(IDeviceInfoListener callback) {
        // Version, model and location queries all use the same IDeviceInfoListener setter on
        // SDKMgr.
        SDKMgr.getInstance().setDeviceInfoListener(callback);
        UIInterface.getDeviceVerision();
    }

    /**
     * 3.4 查询硬件型号
     *
     * @param callback 查询结果
     */
    public static void getDeviceModel(IDeviceInfoListener callback) {
        SDKMgr.getInstance().setDeviceInfoListener(callback);
        UIInterface.getDeviceModel();
    }

    /**
     * 3.5 重启扬声器
     *
     * @param callback 响应结果
     */
    public static void setDeviceReboot(IResponseCallback callback) {
        SDKMgr.getInstance().setResponseCallback(callback);
        UIInterface.setDeviceReboot();
    }


    /**
     * 3.6 重新设置WI-FI
     *
     * @param context
     */
    public static void setWifiConfig(Context context) {
        // Sends nothing to the speaker; it only shows the toast_wifi_config message in the given
        // context.
        ToastUtils.showToast(R.string.toast_wifi_config, context);
    }


    /**
     * 4.1 连接
     *
     * @param deviceId
     * @param seq
     * @param callback 响应结果
     */
    public static void connect(String deviceId, String seq, IConnectListener callback) {
        // Connecting goes through SDKMgr.connect with deviceId and seq rather than through
        // UIInterface, after the listener is stored.
        SDKMgr.getInstance().setConnectListener(callback);
        SDKMgr.getInstance().connect(deviceId, seq);
    }

    /**
     * 4.2 断开连接
     */
    public static void disconnect() {
        // This overload sends the disconnect command but registers no listener.
        UIInterface.disconnectSpeaker();
    }

    /**
     * 4.2 设置断开连接监听
     *
     * @param callback 响应结果
     */
    public static void disconnect(IDisConnectListener callback) {
        // This overload only stores the listener and does not disconnect anything.
        SDKMgr.getInstance().setDisConnectListener(callback);
    }


    /**
     * 5.1 扬声器恢复出厂设置
     *
     * @param callback 响应结果
     */
    public static void restore(IResponseCallback callback) {
        SDKMgr.getInstance().setResponseCallback(callback);
        UIInterface.restore();
    }


    /**
     * 6.1 获取扬声器状态信息
     *
     * @param callback 响应结果
     */
    public static void getAllInfo(IAllInfoListener callback) {
        // The listener is stored before getAllInfo is sent so the full status reply has a
        // receiver.
        SDKMgr.getInstance().setAllInfoListener(callback);
        UIInterface.getAllInfo();
    }

    /**
     * 6.2 获取蓝牙状态信息
     *
     * @param callback 响应结果
     */
    public static void getBlueToothInfo(IBlueToothInfoListener callback) {
        // Bluetooth status uses its own IBlueToothInfoListener setter on SDKMgr, separate from the
        // device info listener.
        SDKMgr.getInstance().setBlueToothInfoListener(callback);
        UIInterface.getBlueInfo();
    }


    /**
     * 7.1 获取扬声器位置
     *
     * @param callback 响应结果
     */
    public static void getLocation(IDeviceInfoListener callback) {
        SDKMgr.getInstance().setDeviceInfoListener(callback);
        UIInterface.getLocation();
    }

    /**
     * 7.2 设置扬声器位置
     *
     * @param location 位置信息
     * @param callback 响应结果
     */
    public static void setLocation(String location, IResponseCallback callback) {
        // The location string is handed to UIInterface.setLocation as given, with no check here
        // for null or empty.
        SDKMgr.getInstance().setResponseCallback(callback);
        UIInterface.setLocation(location);
    }

}
