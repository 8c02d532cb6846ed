/*
 * Holds one page of a voice list query: the voices, whether more follow, and the total. Until the
 * setters run, voiceList is null, hasMore is false and total is zero.
 */
package com.iflytek.voiceplatform.entities;

import java.util.List;

/** One page of the user's voices. */
public class VoiceListResponse {
    private List<UserVoice> voiceList;
    private boolean hasMore;
    private int total;

    public List<UserVoice> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(List<UserVoice> voiceList) {
        this.voiceList = voiceList;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
