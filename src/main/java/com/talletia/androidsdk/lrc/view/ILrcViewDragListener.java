package com.talletia.androidsdk.lrc.view;

import com.talletia.androidsdk.lrc.bean.Lrc;

/**
 * LrcView拖拽事件接口函数
 *
 */
public interface ILrcViewDragListener 
{
	/**
     * 拖动LrcView后触发的事件
     */
    void onLrcDraged(int position, Lrc lrc);
}
