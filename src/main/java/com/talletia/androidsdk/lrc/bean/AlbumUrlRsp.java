/*
 * Answer bean adding an error message and a list of AlbumUrl results to the int code from BaseRsp.
 */
package com.talletia.androidsdk.lrc.bean;

import java.util.List;

public class AlbumUrlRsp extends BaseRsp
{
    private String errmsg;
    private List<AlbumUrl> result;

    public String getErrmsg() { return errmsg; }
    public List<AlbumUrl> getResult() { return result; }
}
