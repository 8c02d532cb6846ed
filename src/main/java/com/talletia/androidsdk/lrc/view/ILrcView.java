/*
 * Declares a lyric display that loads parsed lines, follows playback time and reports drags and
 * clicks to listeners.
 */
package com.talletia.androidsdk.lrc.view;

import com.talletia.androidsdk.lrc.bean.Lrc;

import java.util.List;

/**
 * 歌词显示控件接口，提供LRC显示相关功能的接口声明
 *
 */
public interface ILrcView 
{
	void updateTime(long time);

    void loadLrc(List<Lrc> lrcs);

    void setonDragListener(ILrcViewDragListener l);

    void setonClickListener(ILrcViewClickListener l);

}
