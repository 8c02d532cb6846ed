/*
 * Holds one download task's data (names, codes, addresses, sizes, two dates and a status) as plain
 * fields. Each setter stores the value as given and each getter returns it, with no checks or
 * conversions.
 */
package com.talletia.iptvclient.android.androidsdk.player.download;

import java.util.Date;

public class DownloadTaskBeanHttp
{
    private String actors;
    private String columeCode;
    private String contentCode;
    private String coverPath;
    private String description;
    private String dirctor;
    private String downloadUrl;
    /**
     * The Date setters and getters pass the same object through. Changing a Date after
     * setExpiredDate or setTaskAddDate therefore also changes this task's date.
     */
    private Date expiredDate;
    private String fincount;
    /**
     * isDrm is kept as text, not as a boolean, so any decision based on it has to compare strings.
     */
    private String isDrm;
    private String process;
    private String seriescount;
    /**
     * Both sizes are long, so values above Integer.MAX_VALUE (2,147,483,647) fit. Nothing here
     * keeps sizeAlreadyDownloaded at or below videoSize.
     */
    private long sizeAlreadyDownloaded;
    private Date taskAddDate;
    private String taskDefinition;
    private String taskID;
    /**
     * taskStatus stays 0 until setTaskStatus is called, and so do the two sizes. Every String and
     * Date field starts as null.
     */
    private int taskStatus;
    private String type;
    private String videoName;
    private long videoSize;
    private String videoheadid;

    public String getActors() { return actors; }
    public String getColumeCode() { return columeCode; }
    public String getContentCode() { return contentCode; }
    public String getCoverPath() { return coverPath; }
    public String getDescription() { return description; }
    public String getDirctor() { return dirctor; }
    public String getDownloadUrl() { return downloadUrl; }
    public Date getExpiredDate() { return expiredDate; }
    public String getIsDrm() { return isDrm; }
    public long getSizeAlreadyDownloaded() { return sizeAlreadyDownloaded; }
    public Date getTaskAddDate() { return taskAddDate; }
    public String getTaskDefinition() { return taskDefinition; }
    public String getTaskID() { return taskID; }
    public int getTaskStatus() { return taskStatus; }
    public String getVideoName() { return videoName; }
    public long getVideoSize() { return videoSize; }
    public String getVideoheadid() { return videoheadid; }
    public void setActors(String v) { this.actors = v; }
    public void setColumeCode(String v) { this.columeCode = v; }
    public void setContentCode(String v) { this.contentCode = v; }
    public void setCoverPath(String v) { this.coverPath = v; }
    public void setDescription(String v) { this.description = v; }
    public void setDirctor(String v) { this.dirctor = v; }
    public void setDownloadUrl(String v) { this.downloadUrl = v; }
    public void setExpiredDate(Date v) { this.expiredDate = v; }
    public void setFincount(String v) { this.fincount = v; }
    public void setIsDrm(String v) { this.isDrm = v; }
    public void setProcess(String v) { this.process = v; }
    public void setSeriescount(String v) { this.seriescount = v; }
    public void setSizeAlreadyDownloaded(long v) { this.sizeAlreadyDownloaded = v; }
    public void setTaskAddDate(Date v) { this.taskAddDate = v; }
    public void setTaskDefinition(String v) { this.taskDefinition = v; }
    public void setTaskID(String v) { this.taskID = v; }
    public void setTaskStatus(int v) { this.taskStatus = v; }
    public void setType(String v) { this.type = v; }
    public void setVideoName(String v) { this.videoName = v; }
    public void setVideoSize(long v) { this.videoSize = v; }
    public void setVideoheadid(String v) { this.videoheadid = v; }
}
