/*
 * Bean with one long id, readable and settable, 0 until set.
 */
package com.talletia.androidsdk.lrc.bean;

public class LrcInfo4Music163
{
    private long id;

    public long getId() { return id; }
    public void setId(long v) { this.id = v; }
}
