/*
 * Declares callbacks for network configuration stages: auth, Bluetooth connect, Wi-Fi send, limit
 * notice and final config results.
 */
package com.talletia.speaker.callback;

public interface ConfigCallback {
    void authfailed(String returnCode, String message);
    void authsuccess();
    void configfailed();
    void configsuccess(String sn, String authURL, String mac);
    void connectbtfailed();
    void connectbtsuccess();
    void limitvowifi();
    void sendwifi();
}
