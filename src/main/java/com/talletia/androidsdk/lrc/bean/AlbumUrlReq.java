/*
 * Request bean with one album id, readable only; nothing shown sets it.
 */
package com.talletia.androidsdk.lrc.bean;

public class AlbumUrlReq
{
    private String album_id;

    public String getAlbum_id() { return album_id; }
}
