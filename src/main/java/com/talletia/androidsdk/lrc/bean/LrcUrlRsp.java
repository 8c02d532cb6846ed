package com.talletia.androidsdk.lrc.bean;

public class LrcUrlRsp extends BaseRsp
{
    private String errmsg;
    private java.util.List<LrcUrl> result;

    public String getErrmsg() { return errmsg; }
    public java.util.List<LrcUrl> getResult() { return result; }
}
