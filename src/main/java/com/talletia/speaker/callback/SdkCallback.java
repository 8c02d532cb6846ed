package com.talletia.speaker.callback;

import android.util.Log;

import com.talletia.speaker.interf.SdkInterface;
import com.talletia.speaker.interf.SdkInterfaceImpl;
import com.talletia.speakersdk.networkcfgimplinterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives raw callbacks from the speaker SDK. Each payload is parsed as JSON and routed by
 * message type to the registered SdkInterface.
 */
public class SdkCallback implements networkcfgimplinterface.NetworkCfgInterfaceCallBack {

    private static final String TAG = SdkCallback.class.getSimpleName();
    /**
     * Static, so one handler serves every SdkCallback instance. It must be set through
     * addSdkInterface before the first callback arrives.
     */
    private static SdkInterface sdkInterface;

    public static void addSdkInterface(SdkInterfaceImpl sdkInterfaceimpl){
        sdkInterface = sdkInterfaceimpl;
    }

    @Override
    public String ICallBackInfo(int msgType, String str) {

        JSONObject jsonObject;
        Log.i(TAG, "str: " + str + "msgType: " + msgType);
        try {
            // Every payload must be a JSON object. Text that fails to parse is logged, and that
            // callback is dropped.
            jsonObject = new JSONObject(str);
            // msgType is the response type code reported by the network config SDK
            switch (msgType) {
                // Codes not listed below are ignored. Each listed code maps to exactly one handler
                // method.
                case 10001:
                    sdkInterface.dealConnectResult(jsonObject);
                    break;
                case 10000:
                    sdkInterface.dealDisConnectResult(jsonObject);
                    break;
                case 10003:
                    sdkInterface.dealDeviceModelResult(jsonObject);
                    break;
                case 10002:
                    sdkInterface.dealDeviceVersionResult(jsonObject);
                    break;
                case 10005:
                    sdkInterface.dealUpgradeResult(jsonObject);
                    break;
                case 10006:
                    sdkInterface.dealBlueToothResult(jsonObject);
                    break;
                case 10007:
                    sdkInterface.dealVoWifiResult(jsonObject);
                    break;
                case 10008:
                    sdkInterface.dealDeviceRebootResult(jsonObject);
                    break;
                case 10009:
                    sdkInterface.dealRestoreResult(jsonObject);
                    break;
                case 10010:
                    sdkInterface.dealBlueToothInfoResult(jsonObject);
                    break;
                case 10004:
                    sdkInterface.dealAllInfoResult(jsonObject);
                    break;
                case 10011:
                    sdkInterface.dealGetLocationResult(jsonObject);
                    break;
                case 10012:
                    sdkInterface.dealSetLocationResult(jsonObject);
                    break;
                case 20012:
                    sdkInterface.dealConfigResult(jsonObject);
                    break;
                case 20013:
                    sdkInterface.dealLimitVowifi(jsonObject);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always returns an empty string, whatever the type or parse outcome.
        return "";
    }
}
