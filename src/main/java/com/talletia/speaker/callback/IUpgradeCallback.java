/*
 * Receives each upgrade response as one string holding its full JSON text.
 */
package com.talletia.speaker.callback;

public interface IUpgradeCallback {
    void onResponse(String msg);
}
