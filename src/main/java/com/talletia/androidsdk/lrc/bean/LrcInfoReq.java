/*
 * Search request bean: artist and song can be set, while duration has only a getter and stays 0
 * unless it is filled by reflection.
 */
package com.talletia.androidsdk.lrc.bean;

public class LrcInfoReq
{
    private String artist;
    private int duration;
    private String song;

    public String getArtist() { return artist; }
    public int getDuration() { return duration; }
    public String getSong() { return song; }
    public void setArtist(String v) { this.artist = v; }
    public void setSong(String v) { this.song = v; }
}
