/*
 * Holds one music file entry as six strings stored as given by their setters; timelength stays
 * text, so a caller that sorts or sums it must parse it first.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean;

public class MusicInfo
{
    private String fileid;
    private String musicactor;
    private String musicpath;
    private String musicthumbain;
    private String musictitle;
    private String timelength;

    public void setFileid(String v) { this.fileid = v; }
    public void setMusicactor(String v) { this.musicactor = v; }
    public void setMusicpath(String v) { this.musicpath = v; }
    public void setMusicthumbain(String v) { this.musicthumbain = v; }
    public void setMusictitle(String v) { this.musictitle = v; }
    public void setTimelength(String v) { this.timelength = v; }
}
