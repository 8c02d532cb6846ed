/*
 * One lyric line: its text and the time passed to the constructor, stored as endtime.
 */
package com.talletia.androidsdk.lrc.bean;

public class Lrc implements Comparable<Lrc>
{
    private String content;
    private long endtime;

    public Lrc(long time, String content)
    {
        this.endtime = time;
        this.content = content;
    }

    /** Lines in time order. */
    @Override
    public int compareTo(Lrc o)
    {
        // Compares explicitly rather than subtracting, because a long difference cast to int can
        // overflow or flip sign; for example, 5 against 3 gives 1.
        return endtime < o.endtime ? -1 : (endtime == o.endtime ? 0 : 1);
    }

    public String getContent() { return content; }
    public long getEndtime() { return endtime; }
}
