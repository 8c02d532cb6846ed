/*
 * Answer bean adding an error message and a list of LrcInfo results to the int code from BaseRsp.
 */
package com.talletia.androidsdk.lrc.bean;

import java.util.List;

public class LrcInfoRsp extends BaseRsp
{
    private String errmsg;
    private List<LrcInfo> result;

    public String getErrmsg() { return errmsg; }
    public List<LrcInfo> getResult() { return result; }
}
