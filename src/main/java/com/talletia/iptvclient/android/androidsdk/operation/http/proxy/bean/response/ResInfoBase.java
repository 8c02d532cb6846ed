/*
 * Base of the response beans here, with returncode and seq both readable and settable.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response;

public class ResInfoBase
{
    /**
     * When never set, it reads 0 rather than null.
     */
    private int returncode;
    private String seq;

    public int getReturncode() { return returncode; }
    public String getSeq() { return seq; }
    public void setReturncode(int v) { this.returncode = v; }
    public void setSeq(String v) { this.seq = v; }
}
