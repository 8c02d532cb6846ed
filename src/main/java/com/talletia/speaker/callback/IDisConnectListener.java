/*
 * Called when SDKMgr routes a disconnect event, which carries no data.
 */
package com.talletia.speaker.callback;

public interface IDisConnectListener {
    void onDisConnect();
}
