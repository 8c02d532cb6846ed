/*
 * Holds app update data as one list of strings per field, plus a list of UpdateInfoBeen entries.
 * Each setter stores the list reference it is given, so later changes to the caller's list show
 * through the getters. toString prints every field, and relies on each list's own toString.
 */
package com.talletia.updateofapp.been;

import java.util.List;

public class UpdateAppBeen {
	private List<String> AppID;
	private List<String> AppName;
	private List<String> Lowest;
	private List<String> Latest;
	private List<String> VersionName;
	private List<String> URL;
	private List<UpdateInfoBeen> UpdateInfo;

	public List<String> getAppID() {
		return AppID;
	}

	public void setAppID(List<String> appID) {
		AppID = appID;
	}

	public List<String> getAppName() {
		return AppName;
	}

	public void setAppName(List<String> appName) {
		AppName = appName;
	}

	public List<String> getLowest() {
		return Lowest;
	}

	public void setLowest(List<String> lowest) {
		Lowest = lowest;
	}

	public List<String> getLatest() {
		return Latest;
	}

	public void setLatest(List<String> latest) {
		Latest = latest;
	}

	public List<String> getVersionName() {
		return VersionName;
	}

	public void setVersionName(List<String> versionName) {
		VersionName = versionName;
	}

	public List<String> getURL() {
		return URL;
	}

	public void setURL(List<String> uRL) {
		URL = uRL;
	}

	public List<UpdateInfoBeen> getUpdateInfo() {
		return UpdateInfo;
	}

	public void setUpdateInfo(List<UpdateInfoBeen> updateInfo) {
		UpdateInfo = updateInfo;
	}

	@Override
	public String toString() {
		return "UpdateAppBeen [AppID=" + AppID + ", AppName=" + AppName + ", Lowest=" + Lowest + ", Latest=" + Latest
				+ ", VersionName=" + VersionName + ", URL=" + URL + ", UpdateInfo=" + UpdateInfo + "]";
	}
}
