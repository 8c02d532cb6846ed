/*
 * Carries the inputs for one QR code round to QRCodeMgr: the required STB id, three views the
 * manager fills, shows or hides, and optional URL, source, user id and refresh interval. Empty
 * optional values fall back to the manager's defaults.
 */
package com.talletia.androidsdk.qrcode;

import android.view.View;
import android.widget.ImageView;

/**
 * 
 * 该类提供二维码生成入参
 */
public class WXQRCodeReq {
	private ImageView ivewWXQRCode; //微信二维码承载图片的view指针
	private View vewWait;
	private View vewFailed;
	private String strUrl; //url地址
	private String strSource;
	private String strSTBId;
	private String strSTBUserId;
	/**
	 * In milliseconds; QRCodeMgr uses it only when strictly between 0 and 3600000, so the default
	 * 0 keeps its current interval.
	 */
	private long lQRCodeUpdateTime;
	
	public long getQRCodeUpdateTime() {
		return lQRCodeUpdateTime;
	}

	public void setQRCodeUpdateTime(long lQRCodeUpdateTime) {
		this.lQRCodeUpdateTime = lQRCodeUpdateTime;
	}
	
	//仅需机顶盒ID的构造函数
	public WXQRCodeReq(String stbid) {
		strSTBId = stbid;
	}
	
	//构造函数
	public WXQRCodeReq(String stbid, ImageView qrcodevew, View waitvew, View failvew) {
		strSTBId = stbid;
		ivewWXQRCode = qrcodevew;
		vewWait = waitvew;
		vewFailed = failvew;
	}
	
	public ImageView getiVewWXQRCode() {
		return ivewWXQRCode;
	}
	
	public void setiVewWXQRCode(ImageView iVewWXQRCode) {
		this.ivewWXQRCode = iVewWXQRCode;
	}
	
	public View getVewWait() {
		return vewWait;
	}
	
	public void setVewWait(View vewWait) {
		this.vewWait = vewWait;
	}
	
	public View getVewFailed() {
		return vewFailed;
	}
	
	public void setVewFailed(View vewFailed) {
		this.vewFailed = vewFailed;
	}
	
	public String getStrUrl() {
		return strUrl;
	}
	
	public void setStrUrl(String strUrl) {
		this.strUrl = strUrl;
	}

	public String getStrSource() {
		return strSource;
	}

	public void setStrSource(String strSource) {
		this.strSource = strSource;
	}

	public String getStrSTBId() {
		return strSTBId;
	}

	public void setStrSTBId(String strSTBId) {
		this.strSTBId = strSTBId;
	}

	public String getStrSTBUserId() {
		return strSTBUserId;
	}

	public void setStrSTBUserId(String strSTBUserId) {
		this.strSTBUserId = strSTBUserId;
	}
}
