/*
 * Receives an all-info result, as a DeviceInfo built by SDKMgr or a failure.
 */
package com.talletia.speaker.callback;

import com.talletia.speaker.bean.DeviceInfo;

public interface IAllInfoListener {
    void onSuccess(DeviceInfo deviceInfo);
    void onFailed();
}
