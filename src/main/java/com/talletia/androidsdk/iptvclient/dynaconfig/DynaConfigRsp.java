/*
 * Answer bean: return code and error message as text, plus a list of DynaConfig entries, all
 * read-only here.
 */
package com.talletia.androidsdk.iptvclient.dynaconfig;

import java.util.List;

public class DynaConfigRsp
{
    private List<DynaConfig> data;
    private String errormsg;
    private String returncode;

    public List<DynaConfig> getData() { return data; }
    public String getErrormsg() { return errormsg; }
    public String getReturncode() { return returncode; }
}
