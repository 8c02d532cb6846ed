/*
 * Answer bean whose nested Lyric holds the lyric text. getLrc returns null when the answer had no
 * lrc object, so check it before calling getLyric.
 */
package com.talletia.androidsdk.lrc.bean;

public class Lrc4Music163Rsp extends BaseRsp
{
    private Lyric lrc;
    private String lrcname;

    /** The lyric part of the answer: {"lrc":{"lyric":"[00:01.00]..."}}. */
    public static class Lyric
    {
        private String lyric;

        public String getLyric() { return lyric; }
    }

    public Lyric getLrc() { return lrc; }
    public String getLrcname() { return lrcname; }
    public void setLrcname(String v) { this.lrcname = v; }
}
