/*
 * Receives one string value from a version, model or location query.
 */
package com.talletia.speaker.callback;

public interface IDeviceInfoListener {
    void onSuccess(String value);
    void onFailed();
}
