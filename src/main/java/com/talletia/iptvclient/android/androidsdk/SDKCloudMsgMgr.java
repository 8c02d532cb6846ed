/*
 * A single, eagerly created instance receives MES notifications and only logs them. The log line
 * is dropped whenever LogEx's level is set above DEBUG.
 */
package com.talletia.iptvclient.android.androidsdk;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;

/** Receives what the MES message module notifies. */
public class SDKCloudMsgMgr
{
    private static final SDKCloudMsgMgr INSTANCE = new SDKCloudMsgMgr();

    public static SDKCloudMsgMgr getInstance()
    {
        return INSTANCE;
    }

    public void onMESNotify(int msgType, String msgInfo)
    {
        LogEx.d("SDKCloudMsgMgr", "MES notify " + msgType + ": " + msgInfo);
    }
}
