/*
 * Declares two callbacks: deviceInfos receives a DeviceInfo list, and onFailed takes nothing.
 */
package com.talletia.ai.speak.main.interf;

import com.talletia.speaker.bean.DeviceInfo;

import java.util.List;

public interface QueryDeviceListListener {
    public void deviceInfos(List<DeviceInfo> list);

    public void onFailed();
}
