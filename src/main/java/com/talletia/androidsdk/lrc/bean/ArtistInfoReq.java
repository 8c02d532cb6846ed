/*
 * Request bean with one artist id, readable only; nothing shown sets it.
 */
package com.talletia.androidsdk.lrc.bean;

public class ArtistInfoReq
{
    private String artist_id;

    public String getArtist_id() { return artist_id; }
}
