package com.talletia.iptvclient.android.androidsdk.operation.datasource;

import android.os.Message;

/** Works on an answer off the main thread; what it returns is what the main thread's Handler gets. */
public interface ICommonDataProcess
{
    Object ProcessRspMsg(Message msg);
}
