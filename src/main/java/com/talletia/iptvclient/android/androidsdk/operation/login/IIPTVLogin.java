/*
 * Contract for a login implementation: configure it, run login or logout with a callback, keep the
 * session with doHeartbeat, and read each step's answers by key.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login;

import android.os.Bundle;

/** One way of logging in to the EPG (the steps 60..80 and their answers, heartbeat, logout). */
public interface IIPTVLogin
{
    void setLoginType(int iLoginType, boolean support60);

    void setBundle(Bundle bundle);

    void setHeartInterval(int interval);

    void login(IIPTVLoginCallback callback);

    void logout(IIPTVLoginCallback callback);

    void cancel();

    void doHeartbeat();

    String get60Info(String key);

    String get61Info(String key);

    String get63Info(String key);

    String get75Info(String key);

    String get80Info(String key);

    /**
     * set75Info and setProperties report their outcome as an int, while the getters return a
     * String per key.
     */
    int set75Info(String key, String val);

    String getProperties(String key);

    int setProperties(String key, String val);

    String getEPGIpAddr();

    String getEPGPort();

    String getEPGSessionId();
}
