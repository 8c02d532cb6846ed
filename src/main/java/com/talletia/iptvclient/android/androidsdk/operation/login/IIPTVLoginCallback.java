package com.talletia.iptvclient.android.androidsdk.operation.login;

/** How a login, relogin or logout ends, and what happens on the way. */
public interface IIPTVLoginCallback
{
    void onLoginSuccess();

    void onLoginFailed(long errCode, String msg);

    void onLogout(int errCode, String msg);

    void onNotify(int msgId, long errCode, String msg);

    void onError(int msgId, long errCode, String msg);

    void onCancel();
}
