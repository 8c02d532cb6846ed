/*
 * Declares one handler per response type from the network config SDK, each taking the parsed JSON
 * payload. SdkCallback picks the handler by message type code. SdkInterfaceImpl turns each payload
 * into an EventBus event.
 */
package com.talletia.speaker.interf;

import org.json.JSONObject;

public interface SdkInterface {
    void dealConnectResult(JSONObject jsonObject);
    void dealUpgradeResult(JSONObject jsonObject);
    void dealDeviceVersionResult(JSONObject jsonObject);
    void dealDeviceModelResult(JSONObject jsonObject);
    void dealDisConnectResult(JSONObject jsonObject);
    void dealDeviceRebootResult(JSONObject jsonObject);
    void dealVoWifiResult(JSONObject jsonObject);
    void dealRestoreResult(JSONObject jsonObject);
    void dealBlueToothResult(JSONObject jsonObject);
    void dealBlueToothInfoResult(JSONObject jsonObject);
    void dealAllInfoResult(JSONObject jsonObject);
    void dealGetLocationResult(JSONObject jsonObject);
    void dealSetLocationResult(JSONObject jsonObject);
    void dealConfigResult(JSONObject jsonObject);
    void dealLimitVowifi(JSONObject jsonObject);
}
