/*
 * Plain holder for a connection flag and an integer network type, set and read through simple
 * getters and setters with no checks.
 */
package com.talletia.ai.speak.entity;

public class NetworkChangedEvent {
    private boolean isConnected;
    private int networkType;

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
