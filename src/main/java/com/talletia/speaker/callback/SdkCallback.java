/*
 * Entry point for responses from the network config SDK. Each callback carries a message type code
 * and a JSON string. The string is parsed once, and the resulting object goes to the matching
 * handler of the shared SdkInterface. That handler lives in a static field set by addSdkInterface,
 * so it must be installed before the first callback arrives, because it is used without a null
 * check.
 */
package com.talletia.speaker.callback;

import android.util.Log;

import com.talletia.speaker.Constants.Msg;
import com.talletia.speaker.interf.SdkInterface;
import com.talletia.speaker.interf.SdkInterfaceImpl;
import com.talletia.speakersdk.networkcfgimplinterface;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCallback implements networkcfgimplinterface.NetworkCfgInterfaceCallBack {

    private static final String TAG = SdkCallback.class.getSimpleName();
    /**
     * Static, so one handler serves every SdkCallback instance. Replacing it changes where all
     * later callbacks go.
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
            jsonObject = new JSONObject(str);
            // msgType is the response type code reported by the network config SDK
            switch (msgType) {
                case Msg.NetworkCfg_MSG_TYPE_LOGINRESPONSE:
                    sdkInterface.dealConnectResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_NETDISCONNECT:
                    sdkInterface.dealDisConnectResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_GETSPEAKERMODELRESPONSE:
                    sdkInterface.dealDeviceModelResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_GETSPEAKERFWRESPONSE:
                    sdkInterface.dealDeviceVersionResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_UPGRADERESPONSE:
                    sdkInterface.dealUpgradeResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_SETBLUEZRESPONSE:
                    sdkInterface.dealBlueToothResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_VOWIFIRESPONSE:
                    sdkInterface.dealVoWifiResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_SETREBOOTRESPONSE:
                    sdkInterface.dealDeviceRebootResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_FACTORYRESETRESPONSE:
                    sdkInterface.dealRestoreResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_BTINFORESPONSE:
                    sdkInterface.dealBlueToothInfoResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_ALLINFORESPONSE:
                    sdkInterface.dealAllInfoResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_GETLOCATIONRESPONSE:
                    sdkInterface.dealGetLocationResult(jsonObject);
                    break;
                case Msg.NetworkCfg_MSG_TYPE_SETLOCATIONRESPONSE:
                    sdkInterface.dealSetLocationResult(jsonObject);
                    break;
                // The auth URL response goes to dealConfigResult. That handler posts a sticky
                // ConfigResult rather than a CommonResult.
                case Msg.NetworkCfg_MSG_TYPE_UDPAUTHURLRESPONSE:
                    sdkInterface.dealConfigResult(jsonObject);
                    break;
                // The limit response is turned into a sticky event with seq "limitvowifi".
                case Msg.NetworkCfg_MSG_TYPE_UDPLIMITNETWORKRESPONSE:
                    sdkInterface.dealLimitVowifi(jsonObject);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
