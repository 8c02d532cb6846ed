/*
 * Holds one video file record as plain strings, each set on its own through its setter with no
 * parsing or checking; even filesize, downloadtime and the serial counts stay text, so a caller
 * that needs numbers must convert them.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean;

public class VideoFile
{
    /**
     * Like every field here, bookmark stays null until its setter runs.
     */
    private String bookmark;
    private String downloadtime;
    private String fileid;
    private String filename;
    private String filesize;
    private String filesource;
    private String filetype;
    private String mymark;
    private String pathname;
    /**
     * serialname, serialno, serialnow, serialnum, serialpath and serialtype are separate strings;
     * no setter checks one against another, so keeping them consistent is up to the caller.
     */
    private String serialname;
    private String serialno;
    private String serialnow;
    private String serialnum;
    private String serialpath;
    private String serialtype;
    private String srcfrom;
    private String star;
    private String thumbnaiid;
    private String thumbnail;
    /**
     * thumbnaiid, thumbnail and thumbnailpath are independent; each setter writes only its own
     * field.
     */
    private String thumbnailpath;
    private String updateflag;
    private String videoactor;
    private String videodetail;
    private String videodiretor;
    private String videosnapfile;
    /**
     * star and videostar are distinct fields; setStar never touches videostar.
     */
    private String videostar;
    private String videotitle;

    /**
     * Each setter overwrites any earlier value with the one given, null included.
     */
    public void setBookmark(String v) { this.bookmark = v; }
    public void setDownloadtime(String v) { this.downloadtime = v; }
    public void setFileid(String v) { this.fileid = v; }
    public void setFilename(String v) { this.filename = v; }
    public void setFilesize(String v) { this.filesize = v; }
    public void setFilesource(String v) { this.filesource = v; }
    public void setFiletype(String v) { this.filetype = v; }
    public void setMymark(String v) { this.mymark = v; }
    public void setPathname(String v) { this.pathname = v; }
    public void setSerialname(String v) { this.serialname = v; }
    public void setSerialno(String v) { this.serialno = v; }
    public void setSerialnow(String v) { this.serialnow = v; }
    public void setSerialnum(String v) { this.serialnum = v; }
    public void setSerialpath(String v) { this.serialpath = v; }
    public void setSerialtype(String v) { this.serialtype = v; }
    public void setSrcfrom(String v) { this.srcfrom = v; }
    public void setStar(String v) { this.star = v; }
    public void setThumbnaiid(String v) { this.thumbnaiid = v; }
    public void setThumbnail(String v) { this.thumbnail = v; }
    public void setThumbnailpath(String v) { this.thumbnailpath = v; }
    public void setUpdateflag(String v) { this.updateflag = v; }
    public void setVideoactor(String v) { this.videoactor = v; }
    public void setVideodetail(String v) { this.videodetail = v; }
    public void setVideodiretor(String v) { this.videodiretor = v; }
    public void setVideosnapfile(String v) { this.videosnapfile = v; }
    public void setVideostar(String v) { this.videostar = v; }
    public void setVideotitle(String v) { this.videotitle = v; }
}
