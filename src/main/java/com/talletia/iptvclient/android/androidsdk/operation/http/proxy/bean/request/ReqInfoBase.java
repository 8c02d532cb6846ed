package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request;

import com.google.gson.GsonBuilder;

/** What every request to the proxy carries: the command and the seq its reply is matched by. */
public class ReqInfoBase
{
    private String cmd;
    private String seq;

    public String getCmd() { return cmd; }
    public void setCmd(String v) { this.cmd = v; }
    public String getSeq() { return seq; }
    public void setSeq(String v) { this.seq = v; }

    /** The request as the JSON the proxy reads; fields left null are not sent. */
    public String getJsonString()
    {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }
}
