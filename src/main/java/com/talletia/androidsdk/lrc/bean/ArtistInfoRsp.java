package com.talletia.androidsdk.lrc.bean;

public class ArtistInfoRsp extends BaseRsp
{
    private String errmsg;
    private java.util.List<ArtistInfo> result;

    public String getErrmsg() { return errmsg; }
    public java.util.List<ArtistInfo> getResult() { return result; }
}
