package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResMusic extends ResInfoBase
{
    private String currecord;
    private java.util.List<String> fileid;
    private java.util.List<String> filename;
    private java.util.List<String> musicactor;
    private java.util.List<String> musicsnapfile;
    private java.util.List<String> musicsnappath;
    private java.util.List<String> musictitle;
    private java.util.List<String> pathname;
    private java.util.List<String> timelength;
    private String totalcount;

    public String getCurrecord() { return currecord; }
    public java.util.List<String> getFileid() { return fileid; }
    public java.util.List<String> getFilename() { return filename; }
    public java.util.List<String> getMusicactor() { return musicactor; }
    public java.util.List<String> getMusicsnapfile() { return musicsnapfile; }
    public java.util.List<String> getMusicsnappath() { return musicsnappath; }
    public java.util.List<String> getMusictitle() { return musictitle; }
    public java.util.List<String> getPathname() { return pathname; }
    public java.util.List<String> getTimelength() { return timelength; }
    public String getTotalcount() { return totalcount; }
}
