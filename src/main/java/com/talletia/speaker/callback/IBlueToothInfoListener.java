/*
 * Receives a Bluetooth name and state string on success, or a failure.
 */
package com.talletia.speaker.callback;

public interface IBlueToothInfoListener {
    void onSuccess(String btname, String btstat);
    void onFailed();
}
