package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResReportAllDownloadInfo extends ResInfoBase
{
    private java.util.List<String> contenttype;
    private java.util.List<String> downloadsize;
    private java.util.List<String> fincount;
    private java.util.List<String> picurl;
    private java.util.List<String> progress;
    private java.util.List<String> seriescount;
    private java.util.List<String> state;
    private String totalcount;
    private java.util.List<String> totalsize;
    private java.util.List<String> videohead;
    private java.util.List<String> videoid;

    public java.util.List<String> getContenttype() { return contenttype; }
    public java.util.List<String> getDownloadsize() { return downloadsize; }
    public java.util.List<String> getFincount() { return fincount; }
    public java.util.List<String> getPicurl() { return picurl; }
    public java.util.List<String> getProgress() { return progress; }
    public java.util.List<String> getSeriescount() { return seriescount; }
    public java.util.List<String> getState() { return state; }
    public String getTotalcount() { return totalcount; }
    public java.util.List<String> getTotalsize() { return totalsize; }
    public java.util.List<String> getVideohead() { return videohead; }
    public java.util.List<String> getVideoid() { return videoid; }
}
