package com.talletia.iptvclient.android.androidsdk.common;

/** Holds the SDK's default request timeout (ms), which HttpAttr starts from. */
public class SessionMgr
{
    private static final SessionMgr INSTANCE = new SessionMgr();

    private volatile int timeoutInterval = 10 * 1000;

    public static SessionMgr getInstance()
    {
        return INSTANCE;
    }

    public int getTimeoutInterval() { return timeoutInterval; }
    public void setTimeoutInterval(int v) { this.timeoutInterval = v; }
}
