/*
 * Receives the network status message string that SDKMgr passes through unchanged.
 */
package com.talletia.speaker.callback;

public interface INetStatusListener {
    void netStatus(String msg);
}
