/*
 * Base of the lyric answer beans: one int code, 0 until set.
 */
package com.talletia.androidsdk.lrc.bean;

public class BaseRsp
{
    private int code;

    public int getCode() { return code; }
    public void setCode(int v) { this.code = v; }
}
