/*
 * Lists music entries as eight String lists, with currecord and totalcount as single Strings, on
 * top of returncode and seq.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

import java.util.List;

public class ResMusic extends ResInfoBase
{
    private String currecord;
    /**
     * Each list is its own field, with no size check against the others or against totalcount.
     * Each getter hands back the stored list itself, so changes made through it show in this
     * object.
     */
    private List<String> fileid;
    private List<String> filename;
    private List<String> musicactor;
    private List<String> musicsnapfile;
    private List<String> musicsnappath;
    private List<String> musictitle;
    private List<String> pathname;
    private List<String> timelength;
    private String totalcount;

    public String getCurrecord() { return currecord; }
    public List<String> getFileid() { return fileid; }
    public List<String> getFilename() { return filename; }
    public List<String> getMusicactor() { return musicactor; }
    public List<String> getMusicsnapfile() { return musicsnapfile; }
    public List<String> getMusicsnappath() { return musicsnappath; }
    public List<String> getMusictitle() { return musictitle; }
    public List<String> getPathname() { return pathname; }
    public List<String> getTimelength() { return timelength; }
    public String getTotalcount() { return totalcount; }
}
