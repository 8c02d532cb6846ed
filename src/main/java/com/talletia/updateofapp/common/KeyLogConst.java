package com.talletia.updateofapp.common;

public class KeyLogConst {
	/**
	 * 机顶盒 WEB连接异常
	 */
	public final static String STB_CONNECT_ERROR = "P_40000";
	
	/**
	 * 机顶盒 WEB连接状态下断开
	 */
	public final static String STB_CONNECT_INTERRUPT = "P_40001";
	/**
	 * 界面1 路由WIFI路由服务未连接
	 */
	public final static String UNCONNECT_WIFI_SERVICE = "P_40002";
	
	
	
	/**
	 * 功能10 进入我的应用界面MYAPP.json解析错误
	 */
	public final static String MYAPP_JSON_UNUSUAL = "P_43000";
	/**
	 * 功能10 拉取推荐应用列表 网络连接异常
	 */
	public final static String RECOMMEND_NETWORK_UNUSUAL = "P_43001";
	/**
	 * 功能10 拉取推荐应用列表 无数据
	 */
	public final static String RECOMMEND_DATA_EMPTY = "P_43002";
	/**
	 * 功能11 升级应用 升级信息解析异常
	 */
	public final static String UPGRADE_JSON_UNUSUAL = "P_44000";
	
	/**
	 * 功能12 媒资推送百度识别错误
	 */
	public final static String VOICE_RECOGNITION_ERROR = "P_41000";
	/**
	 * 推送媒资错误
	 */
	public final static String MEDIA_PUSH_ERROR = "P_42000";
}
