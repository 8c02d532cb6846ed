package com.talletia.iptvclient.android.androidsdk.operation.agent;

import com.talletia.androidsdk.http.bean.HttpRequestParams;
import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;

/** Sends configured requests on the SDK's behalf when a proxy (accelerator) is enabled. */
public interface IAgent
{
    void send(ClientRequest config, HttpRequestParams params);
}
