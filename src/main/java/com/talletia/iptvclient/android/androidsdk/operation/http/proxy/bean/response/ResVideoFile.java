package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResVideoFile extends ResInfoBase
{
    private java.util.List<String> bookmark;
    private String currecord;
    private java.util.List<String> downloadtime;
    private java.util.List<String> fileid;
    private java.util.List<String> filename;
    private java.util.List<String> filesize;
    private java.util.List<String> filesource;
    private java.util.List<String> filetype;
    private java.util.List<String> mymark;
    private java.util.List<String> pathname;
    private java.util.List<String> serialname;
    private java.util.List<String> serialno;
    private java.util.List<String> serialnow;
    private java.util.List<String> serialnum;
    private java.util.List<String> serialpath;
    private java.util.List<String> serialtype;
    private java.util.List<String> srcfrom;
    private java.util.List<String> star;
    private java.util.List<String> thumbnail;
    private java.util.List<String> thumbnailid;
    private java.util.List<String> thumbnailpath;
    private String totalcount;
    private java.util.List<String> updateflag;
    private java.util.List<String> videoactor;
    private java.util.List<String> videodetail;
    private java.util.List<String> videodiretor;
    private java.util.List<String> videosnapfile;
    private java.util.List<String> videostar;
    private java.util.List<String> videotitle;

    public java.util.List<String> getBookmark() { return bookmark; }
    public String getCurrecord() { return currecord; }
    public java.util.List<String> getDownloadtime() { return downloadtime; }
    public java.util.List<String> getFileid() { return fileid; }
    public java.util.List<String> getFilename() { return filename; }
    public java.util.List<String> getFilesize() { return filesize; }
    public java.util.List<String> getFilesource() { return filesource; }
    public java.util.List<String> getFiletype() { return filetype; }
    public java.util.List<String> getMymark() { return mymark; }
    public java.util.List<String> getPathname() { return pathname; }
    public java.util.List<String> getSerialname() { return serialname; }
    public java.util.List<String> getSerialno() { return serialno; }
    public java.util.List<String> getSerialnow() { return serialnow; }
    public java.util.List<String> getSerialnum() { return serialnum; }
    public java.util.List<String> getSerialpath() { return serialpath; }
    public java.util.List<String> getSerialtype() { return serialtype; }
    public java.util.List<String> getSrcfrom() { return srcfrom; }
    public java.util.List<String> getStar() { return star; }
    public java.util.List<String> getThumbnail() { return thumbnail; }
    public java.util.List<String> getThumbnailid() { return thumbnailid; }
    public java.util.List<String> getThumbnailpath() { return thumbnailpath; }
    public String getTotalcount() { return totalcount; }
    public java.util.List<String> getUpdateflag() { return updateflag; }
    public java.util.List<String> getVideoactor() { return videoactor; }
    public java.util.List<String> getVideodetail() { return videodetail; }
    public java.util.List<String> getVideodiretor() { return videodiretor; }
    public java.util.List<String> getVideosnapfile() { return videosnapfile; }
    public java.util.List<String> getVideostar() { return videostar; }
    public java.util.List<String> getVideotitle() { return videotitle; }
}
