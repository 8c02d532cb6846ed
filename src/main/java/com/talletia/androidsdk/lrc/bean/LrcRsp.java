/*
 * Answer bean with settable lyric content and lyric name, on top of the code from BaseRsp.
 */
package com.talletia.androidsdk.lrc.bean;

public class LrcRsp extends BaseRsp
{
    private String content;
    private String lrcname;

    public String getContent() { return content; }
    public String getLrcname() { return lrcname; }
    public void setContent(String v) { this.content = v; }
    public void setLrcname(String v) { this.lrcname = v; }
}
