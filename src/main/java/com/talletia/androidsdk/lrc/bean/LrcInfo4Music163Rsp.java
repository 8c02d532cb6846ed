/*
 * Answer bean nesting a Result that lists Song entries, each with an id and an int duration. Any
 * level may be null when the answer lacks it, so check getResult and getSongs for null.
 */
package com.talletia.androidsdk.lrc.bean;

import java.util.List;

public class LrcInfo4Music163Rsp extends BaseRsp
{
    private Result result;

    /** The search's result: the songs found. */
    public static class Result
    {
        private List<Song> songs;

        public List<Song> getSongs() { return songs; }
    }

    public static class Song
    {
        private long id;
        private int duration;

        public long getId() { return id; }
        public int getDuration() { return duration; }
    }

    public Result getResult() { return result; }
}
