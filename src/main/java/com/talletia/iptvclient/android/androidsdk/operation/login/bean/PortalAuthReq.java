/*
 * Request bean carrying the user ID, user token, set-top box ID, terminal flag, terminal OS type
 * and domain for portal authentication.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.bean;

public class PortalAuthReq {

	/**
	 * Every field starts as an empty string, so a getter returns "" until its setter is called.
	 * Setters do not block null.
	 */
	private String UserID="";
	private String UserToken="";
	private String STBID="";
	private String TerminalFlag="";
	private String TerminalOsType="";
	private String domain="";

	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserToken() {
		return UserToken;
	}
	public void setUserToken(String userToken) {
		UserToken = userToken;
	}
	public String getSTBID() {
		return STBID;
	}
	public void setSTBID(String sTBID) {
		STBID = sTBID;
	}
	public String getTerminalFlag() {
		return TerminalFlag;
	}
	public void setTerminalFlag(String terminalFlag) {
		TerminalFlag = terminalFlag;
	}
	public String getTerminalOsType() {
		return TerminalOsType;
	}
	public void setTerminalOsType(String terminalOsType) {
		TerminalOsType = terminalOsType;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
}
