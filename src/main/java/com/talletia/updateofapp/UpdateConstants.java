/*
 * Integer codes shared by the update module; the three DOWNLOAD_* values are the msg.what codes
 * that DownloadMgr's handler switches on, and it ignores any other code.
 */
package com.talletia.updateofapp;

public class UpdateConstants {


    /**
     * HTTP请求返回可以获取Json数据的状态
     */
    public static final int HTTP_JSON_FOR_GET_OK = 1;

    /**
     * 消息Arg1为false
     */
    public static final int MESSAGE_FALSE_ARG = 0X000B;

    /**
     * 消息Arg1为True
     */
    public static final int MESSAGE_TRUE_ARG = 0X000A;
    /**
     * 下载状态常量
     */
    /**
     * 读取APP下载内容的HTTP回复
     */
    public final static int DOWNLOAD_READING = 0X000C;

    /**
     * 文件下载结束
     */
    public final static int DOWNLOAD_OVER = 0X000F;

    /**
     * 文件下载失败
     */
    public final static int DOWNLOAD_FAIL = 0X002B;
}
