/*
 * Reports all downloads as ten String lists plus a single totalcount String, on top of the
 * inherited returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

import java.util.List;

public class ResReportAllDownloadInfo extends ResInfoBase
{
    /**
     * Every field except totalcount is a list, progress included. The lists are separate fields,
     * and nothing here checks that their sizes agree.
     */
    private List<String> contenttype;
    private List<String> downloadsize;
    private List<String> fincount;
    private List<String> picurl;
    private List<String> progress;
    private List<String> seriescount;
    private List<String> state;
    /**
     * Because this is a String, compare it with a list size only after parsing, e.g. "3" against
     * getVideoid().size().
     */
    private String totalcount;
    private List<String> totalsize;
    private List<String> videohead;
    private List<String> videoid;

    public List<String> getContenttype() { return contenttype; }
    public List<String> getDownloadsize() { return downloadsize; }
    public List<String> getFincount() { return fincount; }
    public List<String> getPicurl() { return picurl; }
    public List<String> getProgress() { return progress; }
    public List<String> getSeriescount() { return seriescount; }
    public List<String> getState() { return state; }
    public String getTotalcount() { return totalcount; }
    public List<String> getTotalsize() { return totalsize; }
    public List<String> getVideohead() { return videohead; }
    public List<String> getVideoid() { return videoid; }
}
