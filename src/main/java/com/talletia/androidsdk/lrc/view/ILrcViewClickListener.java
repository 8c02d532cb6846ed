package com.talletia.androidsdk.lrc.view;

/**
 * LrcViewe单击事件监听器
 *
 */
public interface ILrcViewClickListener 
{
	/**
     * LrcView被点击后触发的事件
     */
    void onLrcClicked();
}
