package com.talletia.iptvclient.android.androidsdk;

/** The QCS message transfer manager: one per process, made when full QCS starts. */
public class MsgTransMgr
{
    private static MsgTransMgr sInstance;

    private MsgTransMgr()
    {
    }

    public static synchronized MsgTransMgr createInstance()
    {
        if (sInstance == null)
        {
            sInstance = new MsgTransMgr();
        }
        return sInstance;
    }
}
