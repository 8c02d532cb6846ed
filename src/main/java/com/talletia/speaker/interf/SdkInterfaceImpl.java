/*
 * Turns parsed device responses into EventBus events. Each handler creates a new CommonResult and
 * stamps it with the seq tag that SDKMgr switches on. It then copies whichever of the returncode,
 * errormsg and payload keys are present, and posts it. A key absent from the JSON leaves its field
 * unset. A JSONException stops the handler before posting, so no listener hears that response. One
 * way this happens is a "value" that is not an object where an object is read. The config and
 * limit handlers use postSticky, so later sticky subscribers still get the latest such event.
 */
package com.talletia.speaker.interf;

import android.util.Log;

import com.talletia.speaker.bean.CommonResult;
import com.talletia.speaker.bean.ConfigResult;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkInterfaceImpl implements SdkInterface {

    private static final String TAG = SdkInterfaceImpl.class.getSimpleName();

    @Override
    public void dealConfigResult(JSONObject jsonObject) {
        ConfigResult result = new ConfigResult();
        try {
            if(jsonObject.has("sn")){
                String sn = jsonObject.getString("sn");
                result.setSn(sn);
            }
            if(jsonObject.has("authURL")){
                String authURL = jsonObject.getString("authURL");
                result.setAuthURL(authURL);
            }
            EventBus.getDefault().postSticky(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealBlueToothResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("bluetooth");

        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealConnectResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("connect");

        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealUpgradeResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("upgrade");
        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            Log.d(TAG,"msg: " + jsonObject.toString());
            result.setMsg(jsonObject.toString());
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealDeviceVersionResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("device_version");
        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            if (jsonObject.has("value")) {
                String value = jsonObject.getString("value");
                result.setValue(value);
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealDeviceModelResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("device_model");
        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            if (jsonObject.has("value")) {
                String value = jsonObject.getString("value");
                result.setValue(value);
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealDisConnectResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("disconnect");
        EventBus.getDefault().post(result);
    }

    @Override
    public void dealDeviceRebootResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("reboot");
        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealVoWifiResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("vowifi");
        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealRestoreResult(JSONObject jsonObject) {
        Log.i(TAG, "dealRestoreResult");
        CommonResult result = new CommonResult();
        result.setSeq("restore");

        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            Log.i(TAG, "post");
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealBlueToothInfoResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("bluetoothinfo");

        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            if (jsonObject.has("value")) {
                JSONObject jsonObjectValue = jsonObject.getJSONObject("value");
                if (jsonObjectValue.has("btname")) {
                    String btname = jsonObjectValue.getString("btname");
                    result.setBtname(btname);
                }
                if (jsonObjectValue.has("btstat")) {
                    String btstat = jsonObjectValue.getString("btstat");
                    result.setBtstat(btstat);
                }
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealAllInfoResult(JSONObject jsonObject) {

        CommonResult result = new CommonResult();
        result.setSeq("allinfo");
        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            if (jsonObject.has("value")) {
                JSONObject jsonObjectValue = jsonObject.getJSONObject("value");
                if (jsonObjectValue.has("getfwversion")) {
                    String version = jsonObjectValue.getString("getfwversion");
                    result.setVersion(version);
                }
                if (jsonObjectValue.has("getmodel")) {
                    String model = jsonObjectValue.getString("getmodel");
                    result.setModel(model);
                }
                if (jsonObjectValue.has("wifimac")) {
                    String mac = jsonObjectValue.getString("wifimac");
                    result.setMac(mac);
                }
                if (jsonObjectValue.has("ip")) {
                    String ip = jsonObjectValue.getString("ip");
                    result.setIp(ip);
                }
                if (jsonObjectValue.has("wifissid")) {
                    String ssid = jsonObjectValue.getString("wifissid");
                    result.setSsid(ssid);
                }
                if (jsonObjectValue.has("speakersn")) {
                    String sn = jsonObjectValue.getString("speakersn");
                    result.setSn(sn);
                }
                if (jsonObjectValue.has("marketopt")) {
                    String marketopt = jsonObjectValue.getString("marketopt");
                    result.setMarketopt(marketopt);
                }
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealGetLocationResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("getlocation");
        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }

            if (jsonObject.has("value")) {
                String value = jsonObject.getString("value");
                result.setValue(value);
            }

            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealSetLocationResult(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("setlocation");
        try {
            if (jsonObject.has("returncode")) {
                String code = jsonObject.getString("returncode");
                result.setReturncode(code);
            }
            if (jsonObject.has("errormsg")) {
                String message = jsonObject.getString("errormsg");
                result.setMsg(message);
            }
            EventBus.getDefault().post(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dealLimitVowifi(JSONObject jsonObject) {
        CommonResult result = new CommonResult();
        result.setSeq("limitvowifi");
        EventBus.getDefault().postSticky(result);
    }
}
