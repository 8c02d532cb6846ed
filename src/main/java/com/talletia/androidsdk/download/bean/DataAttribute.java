/*
 * Carries a request's concurrency count, merge mode and unique key, all kept as strings and set
 * one at a time.
 */
package com.talletia.androidsdk.download.bean;

public class DataAttribute
{
    private String concurrentNum;
    private String mergeMode;
    private String uniqueKey;

    public void setConcurrentNum(String v) { this.concurrentNum = v; }
    public void setMergeMode(String v) { this.mergeMode = v; }
    public void setUniqueKey(String v) { this.uniqueKey = v; }
}
