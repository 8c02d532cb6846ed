/*
 * Reports only pass or fail for reboot, Wi-Fi, Bluetooth, restore and location-set commands.
 */
package com.talletia.speaker.callback;

public interface IResponseCallback {
    void onSuccess();
    void onFailed();
}
