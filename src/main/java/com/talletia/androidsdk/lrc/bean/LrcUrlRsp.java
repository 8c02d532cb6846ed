/*
 * Answer bean adding an error message and a list of LrcUrl results to the code from BaseRsp.
 */
package com.talletia.androidsdk.lrc.bean;

import java.util.List;

public class LrcUrlRsp extends BaseRsp
{
    private String errmsg;
    private List<LrcUrl> result;

    public String getErrmsg() { return errmsg; }
    public List<LrcUrl> getResult() { return result; }
}
