/*
 * Holds the login response that names the service domains, their backups, the user token and group
 * values, and a transaction ID and token. Setters store values as given and most getters return
 * them unchanged. Two getters differ. getEPGDomain returns only the host part of the stored EPG
 * address, while its backup and the other domains come back raw. getTransactionToken decodes and
 * decrypts the stored token on every call.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

import android.util.Base64;
import android.util.Log;

import com.talletia.util.security.DES;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class LINKAGEUserTokenRsp {
	String result;
	String description;
	String EPGDomain;
	String EPGDomainBackup;
	String UpgradeDomain;
	String UpgradeDomainBackup;
	String ManagementDomain;
	String ManagementDomainBackup;
	String NTPDomain;
	String NTPDomainBackup;
	String TVMSDomain;
	String TVMSDomainBackup;
	String UserToken;
	String UserTokenExpiredTime;
	String EPGGroupNMB;// "EPGGroupNMB":"EPGGroup",
	String UserGroupNMB;// "UserGroupNMB":"UserGroup",
	String isFirstLoginFlag;

	String transactionID;
	/**
	 * Kept in its encoded, encrypted form as set; only getTransactionToken turns it into plain
	 * text.
	 */
	String transactionToken;

	public String getResult() {
		return result;
	}

	public void setResult(String returnCode) {
		this.result = returnCode;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String errorMsg) {
		this.description = errorMsg;
	}

	public String getEPGDomain() {
		URL url = null;
		String host = null;
		try {
			url = new URL(this.EPGDomain);
			host = url.getHost();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			host = this.EPGDomain;
		}

		return host;
	}

	public void setEPGDomain(String ePGDomain) {
		EPGDomain = ePGDomain;
	}

	public String getEPGDomainBackup() {
		return EPGDomainBackup;
	}

	public void setEPGDomainBackup(String ePGDomainBackup) {
		EPGDomainBackup = ePGDomainBackup;
	}

	public String getUpgradeDomain() {
		return UpgradeDomain;
	}

	public void setUpgradeDomain(String upgradeDomain) {
		UpgradeDomain = upgradeDomain;
	}

	public String getUpgradeDomainBackup() {
		return UpgradeDomainBackup;
	}

	public void setUpgradeDomainBackup(String upgradeDomainBackup) {
		UpgradeDomainBackup = upgradeDomainBackup;
	}

	public String getManagementDomain() {
		return ManagementDomain;
	}

	public void setManagementDomain(String managementDomain) {
		ManagementDomain = managementDomain;
	}

	public String getManagementDomainBackup() {
		return ManagementDomainBackup;
	}

	public void setManagementDomainBackup(String managementDomainBackup) {
		ManagementDomainBackup = managementDomainBackup;
	}

	public String getNTPDomain() {
		return NTPDomain;
	}

	public void setNTPDomain(String nTPDomain) {
		NTPDomain = nTPDomain;
	}

	public String getNTPDomainBackup() {
		return NTPDomainBackup;
	}

	public void setNTPDomainBackup(String nTPDomainBackup) {
		NTPDomainBackup = nTPDomainBackup;
	}

	public String getTVMSDomain() {
		return TVMSDomain;
	}

	public void setTVMSDomain(String tVMSDomain) {
		TVMSDomain = tVMSDomain;
	}

	public String getTVMSDomainBackup() {
		return TVMSDomainBackup;
	}

	public void setTVMSDomainBackup(String tVMSDomainBackup) {
		TVMSDomainBackup = tVMSDomainBackup;
	}

	public String getUserToken() {
		return this.UserToken;
	}

	public void setUserToken(String userToken) {
		this.UserToken = userToken;
	}

	public String getUserTokenExpiredTime() {
		return this.UserTokenExpiredTime;
	}

	public void setUserTokenExpiredTime(String userTokenExpiredTime) {
		this.UserTokenExpiredTime = userTokenExpiredTime;
	}

	public String getEPGGroupNMB() {
		return this.EPGGroupNMB;
	}

	public void setEPGGroupNMB(String ePGGroupNMB) {
		this.EPGGroupNMB = ePGGroupNMB;
	}

	public String getUserGroupNMB() {
		return this.UserGroupNMB;
	}

	public void setUserGroupNMB(String userGroupNMB) {
		this.UserGroupNMB = userGroupNMB;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	/**
	 * Undoes the token's encoding in three steps: URL-decode it as GBK, Base64-decode the result,
	 * then pass the bytes to DES.decrypt with the fixed key bytes and algorithm name DESede. If
	 * the GBK charset is unsupported, the empty initial value is returned. Other exceptions from
	 * these calls are not caught here.
	 */
	public String getTransactionToken() {
		String encrypt = "";
		String encrypt2 = "";
		Log.d("LINKAGEUserTokenRsp", "decrypting transaction token");
		try {
			encrypt = URLDecoder.decode(transactionToken, "gbk");
			encrypt2 = new String(DES.decrypt("YOUR_DESEDE_KEY_24_BYTES".getBytes(), Base64.decode(encrypt, Base64.DEFAULT), "DESede"));
			Log.d("LINKAGEUserTokenRsp", "transaction token decrypted");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encrypt2;
	}

	public void setTransactionToken(String transactionToken) {
		this.transactionToken = transactionToken;
	}

	public String getIsFirstLoginFlag() {
		return isFirstLoginFlag;
	}

	public void setIsFirstLoginFlag(String isFirstLoginFlag) {
		this.isFirstLoginFlag = isFirstLoginFlag;
	}
}
