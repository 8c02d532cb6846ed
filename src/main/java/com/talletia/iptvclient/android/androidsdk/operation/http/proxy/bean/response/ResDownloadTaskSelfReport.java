/*
 * Reports downloads as five String lists plus single progress and totalcount Strings, on top of
 * returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

import java.util.List;

public class ResDownloadTaskSelfReport extends ResInfoBase
{
    /**
     * The lists are separate fields with no size check between them. Because totalcount is a
     * String, compare it to a list size only after parsing.
     */
    private List<String> downloadsize;
    private List<String> picurl;
    private String progress;
    private List<String> state;
    private String totalcount;
    private List<String> totalsize;
    private List<String> videoid;

    public List<String> getDownloadsize() { return downloadsize; }
    public List<String> getPicurl() { return picurl; }
    public String getProgress() { return progress; }
    public List<String> getState() { return state; }
    public String getTotalcount() { return totalcount; }
    public List<String> getTotalsize() { return totalsize; }
    public List<String> getVideoid() { return videoid; }
}
