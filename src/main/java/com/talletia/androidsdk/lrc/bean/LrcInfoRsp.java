package com.talletia.androidsdk.lrc.bean;

public class LrcInfoRsp extends BaseRsp
{
    private String errmsg;
    private java.util.List<LrcInfo> result;

    public String getErrmsg() { return errmsg; }
    public java.util.List<LrcInfo> getResult() { return result; }
}
