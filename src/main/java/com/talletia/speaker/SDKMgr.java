/*
 * Delivers speaker responses to app listeners. SdkInterfaceImpl posts each parsed device response
 * as a CommonResult on the default EventBus, and this registered instance routes it by its seq tag
 * to the listener set for that kind of response. Each listener slot holds at most one listener,
 * and its setter replaces the previous one. When a slot is null, responses of that kind are
 * dropped without notice. Routing runs on the Android main thread, so listener code is called
 * there.
 */
package com.talletia.speaker;

import android.util.Log;

import com.talletia.speaker.bean.CommonResult;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.speaker.callback.IAllInfoListener;
import com.talletia.speaker.callback.IBlueToothInfoListener;
import com.talletia.speaker.callback.IConnectListener;
import com.talletia.speaker.callback.IDeviceInfoListener;
import com.talletia.speaker.callback.IDisConnectListener;
import com.talletia.speaker.callback.INetStatusListener;
import com.talletia.speaker.callback.IResponseCallback;
import com.talletia.speaker.callback.IUpgradeCallback;
import com.talletia.speaker.interf.UIInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SDKMgr {

    /**
     * Volatile so that, with the double-checked locking in getInstance, another thread never sees
     * a partly built instance.
     */
    private static volatile SDKMgr m_Instance = null;
    private static final String TAG = SDKMgr.class.getSimpleName();
    private IConnectListener connectListener;
    private IResponseCallback responseCallback;
    private IUpgradeCallback upgradeCallback;
    private INetStatusListener netStatusListener;
    private IDisConnectListener disConnectListener;
    private IDeviceInfoListener deviceInfoListener;
    private IBlueToothInfoListener blueToothInfoListener;
    private IAllInfoListener allInfoListener;

    /**
     * Registration happens on construction, so every instance built, whether through getInstance
     * or directly, receives each posted CommonResult.
     */
    public SDKMgr(){
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from each creating one.
     */
    public static SDKMgr getInstance() {
        if (m_Instance == null) {
            synchronized (SDKMgr.class) {
                if (m_Instance == null) {
                    m_Instance = new SDKMgr();
                }
            }
        }
        return m_Instance;
    }

    public void uninitialize() {

    }

    /**
     * 根据设备ID连接音响
     *
     * @param deviceId
     * @param seq
     */
    public void connect(String deviceId, final String seq){
        // The result later arrives as a CommonResult whose seq is "connect", set by
        // SdkInterfaceImpl.dealConnectResult, whatever seq string is passed here.
        UIInterface.connectSpeakerByDeviceId(deviceId,seq);
    }

    public void setConnectListener(IConnectListener connectListener){
        this.connectListener = connectListener;
    }

    public void setResponseCallback(IResponseCallback callback){
        this.responseCallback = callback;
    }

    public void setUpgradeCallback(IUpgradeCallback callback){
        this.upgradeCallback = callback;
    }

    public void setNetStatusListener(INetStatusListener listener){
        this.netStatusListener = listener;
    }

    public void setDisConnectListener(IDisConnectListener disConnectListener){
        this.disConnectListener = disConnectListener;
    }

    public void setDeviceInfoListener(IDeviceInfoListener deviceInfoListener){
        this.deviceInfoListener = deviceInfoListener;
    }

    public void setBlueToothInfoListener(IBlueToothInfoListener blueToothInfoListener){
        this.blueToothInfoListener = blueToothInfoListener;
    }

    public void setAllInfoListener(IAllInfoListener allInfoListener){
        this.allInfoListener = allInfoListener;
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread. The call is direct if the post
     * came from the main thread, and queued otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonResult msg) {

        String seq = msg.getSeq();
        Log.i(TAG, "seq: " + seq);
        // Every CommonResult posted by SdkInterfaceImpl sets seq. This matters because a switch on
        // a null string throws NullPointerException.
        switch (seq){
            case "connect":
                if(connectListener != null){
                    String returnCode = msg.getReturncode();
                    String message = msg.getMsg();
                    // Only the exact string "0" counts as success. For example, returncode "3"
                    // with errormsg "busy" leads to onConnectFailed("3", "busy").
                    if (returnCode.equals("0")) {
                        connectListener.onConnectSuccess();
                    } else {
                        connectListener.onConnectFailed(returnCode, message);
                    }
                }
                break;
            case "disconnect":
                if(disConnectListener != null){
                    disConnectListener.onDisConnect();
                }
                break;
            // These five commands share one IResponseCallback, so the listener cannot tell which
            // command answered. Only pass or fail reaches it, and errormsg is not passed on.
            case "reboot":
            case "vowifi":
            case "bluetooth":
            case "restore":
            case "setlocation":
                if(responseCallback != null){
                    if(msg.getReturncode().equals("0")){
                        responseCallback.onSuccess();
                    }else{
                        responseCallback.onFailed();
                    }
                }
                break;
            // Version, model and location queries all report to the same deviceInfoListener, which
            // gets the raw "value" string copied from the JSON.
            case "device_version":
            case "device_model":
            case "getlocation":
                if(deviceInfoListener != null){
                    if(msg.getReturncode().equals("0")){
                        deviceInfoListener.onSuccess(msg.getValue());
                    }else{
                        deviceInfoListener.onFailed();
                    }
                }
                break;
            case "bluetoothinfo":
                if(blueToothInfoListener != null){
                    if(msg.getReturncode().equals("0")){
                        blueToothInfoListener.onSuccess(msg.getBtname(),msg.getBtstat());
                    }else{
                        blueToothInfoListener.onFailed();
                    }
                }
                break;
            case "allinfo":
                if(allInfoListener != null){
                    if(msg.getReturncode().equals("0")){
                        // A new DeviceInfo is built for each response from the flat fields that
                        // dealAllInfoResult copied out of the nested "value" object. Keys absent
                        // from that object leave their fields as CommonResult left them.
                        DeviceInfo deviceInfo  = new DeviceInfo();
                        deviceInfo.setIp(msg.getIp());
                        deviceInfo.setMacAddress(msg.getMac());
                        deviceInfo.setModel(msg.getModel());
                        deviceInfo.setVersion(msg.getVersion());
                        deviceInfo.setSsid(msg.getSsid());
                        deviceInfo.setSn(msg.getSn());
                        deviceInfo.setMarketopt(msg.getMarketopt());
                        allInfoListener.onSuccess(deviceInfo);
                    }else{
                        allInfoListener.onFailed();
                    }
                }
                break;
            // The return code is not checked here. The callback gets msg, which dealUpgradeResult
            // fills with the whole response JSON text, so the receiver must parse it itself.
            case "upgrade":
                if(upgradeCallback != null){
                    msg.getReturncode();
                    Log.i(TAG, "msg: " + msg.getMsg());

                    upgradeCallback.onResponse(msg.getMsg());
                }
                break;
            // The status text is passed on unchanged.
            case "netstatus":
                if(netStatusListener != null){
                    String strmsg = msg.getMsg();
                    Log.i(TAG, "netstatus msg: " + strmsg);
                    netStatusListener.netStatus(strmsg);
                }
                break;
            // Any other seq, such as "limitvowifi" from dealLimitVowifi, is ignored here.
            default:
                break;
        }
    }
}
