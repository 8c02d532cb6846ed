/*
 * Reports a connect outcome: success, or failure with code and message.
 */
package com.talletia.speaker.callback;

public interface IConnectListener {
    void onConnectSuccess();
    void onConnectFailed(String returnCode, String message);
}
