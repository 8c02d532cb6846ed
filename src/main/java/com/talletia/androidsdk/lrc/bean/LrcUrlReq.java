/*
 * Request bean with one song id, readable only; nothing shown sets it.
 */
package com.talletia.androidsdk.lrc.bean;

public class LrcUrlReq
{
    private String song_id;

    public String getSong_id() { return song_id; }
}
