/*
 * Lists video entries as twenty-seven String lists, with currecord and totalcount as single
 * Strings, beside the inherited returncode and seq. Every getter returns its field directly.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

import java.util.List;

public class ResVideoFile extends ResInfoBase
{
    /**
     * Each list is an independent field. Nothing here ties its size to another list or to
     * totalcount, so check sizes before indexing one list by a position taken from another.
     */
    private List<String> bookmark;
    /**
     * currecord and totalcount are single Strings among the lists. Parse them before comparing,
     * e.g. totalcount "20" against getFileid().size().
     */
    private String currecord;
    private List<String> downloadtime;
    private List<String> fileid;
    private List<String> filename;
    /**
     * Like every value here, filesize is a String, so sorting by it sorts text: "9" comes after
     * "10".
     */
    private List<String> filesize;
    private List<String> filesource;
    private List<String> filetype;
    private List<String> mymark;
    private List<String> pathname;
    private List<String> serialname;
    /**
     * serialno, serialnow and serialnum are three separate lists, so choose the getter by its
     * exact name.
     */
    private List<String> serialno;
    private List<String> serialnow;
    private List<String> serialnum;
    private List<String> serialpath;
    private List<String> serialtype;
    private List<String> srcfrom;
    /**
     * star and videostar are separate lists with separate getters.
     */
    private List<String> star;
    private List<String> thumbnail;
    private List<String> thumbnailid;
    private List<String> thumbnailpath;
    private String totalcount;
    private List<String> updateflag;
    private List<String> videoactor;
    private List<String> videodetail;
    private List<String> videodiretor;
    private List<String> videosnapfile;
    private List<String> videostar;
    private List<String> videotitle;

    /**
     * Getters return the stored list, not a copy. Adding to the list from getFileid() changes this
     * object, and a list that was never filled comes back null.
     */
    public List<String> getBookmark() { return bookmark; }
    public String getCurrecord() { return currecord; }
    public List<String> getDownloadtime() { return downloadtime; }
    public List<String> getFileid() { return fileid; }
    public List<String> getFilename() { return filename; }
    public List<String> getFilesize() { return filesize; }
    public List<String> getFilesource() { return filesource; }
    public List<String> getFiletype() { return filetype; }
    public List<String> getMymark() { return mymark; }
    public List<String> getPathname() { return pathname; }
    public List<String> getSerialname() { return serialname; }
    public List<String> getSerialno() { return serialno; }
    public List<String> getSerialnow() { return serialnow; }
    public List<String> getSerialnum() { return serialnum; }
    public List<String> getSerialpath() { return serialpath; }
    public List<String> getSerialtype() { return serialtype; }
    public List<String> getSrcfrom() { return srcfrom; }
    public List<String> getStar() { return star; }
    public List<String> getThumbnail() { return thumbnail; }
    public List<String> getThumbnailid() { return thumbnailid; }
    public List<String> getThumbnailpath() { return thumbnailpath; }
    public String getTotalcount() { return totalcount; }
    public List<String> getUpdateflag() { return updateflag; }
    public List<String> getVideoactor() { return videoactor; }
    public List<String> getVideodetail() { return videodetail; }
    public List<String> getVideodiretor() { return videodiretor; }
    public List<String> getVideosnapfile() { return videosnapfile; }
    public List<String> getVideostar() { return videostar; }
    public List<String> getVideotitle() { return videotitle; }
}
