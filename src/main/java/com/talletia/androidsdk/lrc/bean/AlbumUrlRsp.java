package com.talletia.androidsdk.lrc.bean;

public class AlbumUrlRsp extends BaseRsp
{
    private String errmsg;
    private java.util.List<AlbumUrl> result;

    public String getErrmsg() { return errmsg; }
    public java.util.List<AlbumUrl> getResult() { return result; }
}
