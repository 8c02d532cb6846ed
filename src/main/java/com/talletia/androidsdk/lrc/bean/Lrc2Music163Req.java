/*
 * Request bean whose song id is fixed at construction; lrcname stays null until setLrcname is
 * called.
 */
package com.talletia.androidsdk.lrc.bean;

public class Lrc2Music163Req
{
    private String lrcname;
    private long songid;

    public Lrc2Music163Req(long songid)
    {
        this.songid = songid;
    }

    public String getLrcname() { return lrcname; }
    public long getSongid() { return songid; }
    public void setLrcname(String v) { this.lrcname = v; }
}
