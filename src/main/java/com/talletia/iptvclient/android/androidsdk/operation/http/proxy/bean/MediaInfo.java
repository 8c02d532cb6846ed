/*
 * Holds three counts, musicnum, picnum and videonum, as strings set one by one; no setter parses
 * or checks them.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean;

public class MediaInfo
{
    private String musicnum;
    private String picnum;
    private String videonum;

    public void setMusicnum(String v) { this.musicnum = v; }
    public void setPicnum(String v) { this.picnum = v; }
    public void setVideonum(String v) { this.videonum = v; }
}
