/*
 * Answer bean adding an error message and a list of ArtistInfo results to the int code from
 * BaseRsp.
 */
package com.talletia.androidsdk.lrc.bean;

import java.util.List;

public class ArtistInfoRsp extends BaseRsp
{
    private String errmsg;
    private List<ArtistInfo> result;

    public String getErrmsg() { return errmsg; }
    public List<ArtistInfo> getResult() { return result; }
}
