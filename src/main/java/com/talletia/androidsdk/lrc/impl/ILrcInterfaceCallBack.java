package com.talletia.androidsdk.lrc.impl;

/**定义事件回调功能函数
 * 
 */
public interface ILrcInterfaceCallBack
{
	/**
	 * 操作成功回调函数
	 * @Title onSuccess
	 * @param field 主要用于回传数据进行解析
	 */
	public void onSuccess(String field);

	/**
	 * 操作失败回调函数
	 * @Title onFailure
	 * @param errCode 错误码
	 * @param errmsg 错误的详细描述错误提示
	 */
	public void onFailure(String errCode, String errmsg);

}
