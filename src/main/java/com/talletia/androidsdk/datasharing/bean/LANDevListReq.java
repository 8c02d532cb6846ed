package com.talletia.androidsdk.datasharing.bean;

/**
 * 获取局域网内hc信息
 */
public class LANDevListReq extends BaseReq {
}
