package com.talletia.iptvclient.android.androidsdk.operation.nativesdk;

import com.talletia.iptvclient.android.androidsdk.SDKCloudMsgMgr;

/**
 * Native bridge of the MES message module
 */
public class MesMsgNativeSDK {

	public void onNotify(int msgtype, String msginfo) {
		// Invoke API of Android SDK
		SDKCloudMsgMgr.getInstance().onMESNotify(msgtype, msginfo);
	}

	/**
	 * Initialize mes module
	 * @param mesAddress
	 * @param mesPort
	 * @param Cookie
	 * @param stbId
	 * @param userId
	 * @param terminaltype
	 * @param domain
	 */
	public static native int InitMESClient(String mesAddress, int mesPort,
			String Cookie, String stbId, String userId, String terminaltype,
			String domain);

	/**
	 * Uninitialize mes module
	 */
	public static native int UninitMESClient();

	/**
	 * query Info by ComID
	 * @param Version
	 * @param ComID
	 */
	public static native int QueryMsgInfo(String Version, String ComID);

	/**
	 * query Info by timestamp
	 * @param timestamp
	 */
	public static native int QueryMsgInfoAfterTimestamp(String timestamp);

}
