package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResDownloadTaskSelfReport extends ResInfoBase
{
    private java.util.List<String> downloadsize;
    private java.util.List<String> picurl;
    private String progress;
    private java.util.List<String> state;
    private String totalcount;
    private java.util.List<String> totalsize;
    private java.util.List<String> videoid;

    public java.util.List<String> getDownloadsize() { return downloadsize; }
    public java.util.List<String> getPicurl() { return picurl; }
    public String getProgress() { return progress; }
    public java.util.List<String> getState() { return state; }
    public String getTotalcount() { return totalcount; }
    public java.util.List<String> getTotalsize() { return totalsize; }
    public java.util.List<String> getVideoid() { return videoid; }
}
