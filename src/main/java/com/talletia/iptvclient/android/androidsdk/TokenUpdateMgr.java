/*
 * Keeps a user token fresh by repeatedly asking a server to replace it before it expires.
 * startTokenUpdate stores the URL, user and token and schedules refreshToken. refreshToken arms a
 * 30-minute watchdog, numbers the attempt and loads an UpdateUserToken request. The reply, either
 * HTML with a redirect or JSON, is parsed for the new token and expiry time. Success informs the
 * UserTokenListener and schedules the next refresh ten minutes before expiry; failure is retried
 * after 5 seconds, at most three times in a row.
 */
package com.talletia.iptvclient.android.androidsdk;

import android.os.Handler;
import android.util.Log;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseRequest;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseResponse;
import com.talletia.iptvclient.android.androidsdk.operation.common.ServerDate;
import com.talletia.iptvclient.android.androidsdk.uiframe.CommonDataLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import zenverix.MarkCode;

public class TokenUpdateMgr {
	private static final String TAG = "TokenUpdateMgr";

	private static TokenUpdateMgr mTokenUpdateMgr = new TokenUpdateMgr();

	/**
	 * Both handlers use the looper of the thread that initializes this class, because the
	 * singleton is built in a static field. Scheduled refreshes and the watchdog run on that
	 * thread.
	 */
	private Handler TokenHandler = new Handler();
	private Handler TimerHandler = new Handler();
	/**
	 * Watchdog delay in milliseconds: 30 minutes.
	 */
	private int TimeOut = 30 * 60 * 1000;

	private TokenUpdateMgr() {

	}

	public static synchronized TokenUpdateMgr getInstance() {
		return mTokenUpdateMgr;
	}

	private UpdateUserToken mTokenUpdateLoader = null;
	/**
	 * Incremented for each refresh. A reply whose task id differs from this value is only logged,
	 * so late replies from earlier loads never reschedule or notify.
	 */
	private int UserTokenUpdateTaskId = 0;
	private UserTokenListener mUserTokenListener = null;

	private String mOldUserToken = "";
	private String mUserId = "";
	private String mSpId = "";
	private String mUrl = "";

	public void initTokenUpdateInfo(HashMap<String, String> map) {
		if (map != null) {
			mSpId = map.get("SPID");
		}
	}

	/**
	 * expiredTime is a delay in milliseconds, not a clock time; zero or negative becomes 5000. The
	 * Runnable reads the fields when it runs, so values stored by a later call take effect.
	 */
	public void startTokenUpdate(String url, String userid,
			String oldUserToken, long expiredTime) {

		mOldUserToken = oldUserToken;
		mUserId = userid;
		mUrl = url;

		LogEx.i(TAG, "expiredTime=" + expiredTime + ",url=" + url);

		if (0 >= expiredTime)
			expiredTime = 5000;
		TokenHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshToken(mUrl, mSpId, mUserId, mOldUserToken);
			}

		}, expiredTime);
	}

	/**
	 * Returns the RawData string of the first response entry. It returns "" when the response, its
	 * list or that entry is missing, or when any cast fails.
	 */
	public String getResponseContent(BaseResponse response) {
		Map<String, Object> map = null;
		String strContent = "";
		try {
			map = (Map<String, Object>) response.getResponseDataList().get(0);

			if (map != null && map.get("RawData") != null)
				strContent = (String) map.get("RawData");

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogEx.i(TAG, "strContent=" + strContent);
		return strContent;
	}

	/**
	 * Takes the redirect target between single quotes after document.location= and splits it on &.
	 * For 'x?a=1&NewUserToken=T1&TokenExpiredTime=E1' the second and third parts give token T1 and
	 * time E1. A field in another position stays empty, and a missing piece throws, which returns
	 * null.
	 */
	private TokenInfo parse(String content) {
		String userToken = "";
		String expiredTime = "";

		String[] ss = content.split("document.location=");
		try {

			String[] array3 = ss[1].split("'")[1].split("&");
			for (int i = 0; i < array3.length; i++) {
				Log.v("xmlparse", "---l:" + array3[i]);
			}
			if (array3[1].startsWith("NewUserToken")) {
				String[] newTokens = array3[1].split("=");
				userToken = newTokens[1];
			}
			if (array3[2].startsWith("TokenExpiredTime")) {
				String[] newTokens = array3[2].split("=");
				expiredTime = newTokens[1];
			}

			Log.v("xmlparse", "---userToken=" + userToken);
			Log.v("xmlparse", "---TokenExpiredTime=" + expiredTime);

			TokenInfo info = new TokenInfo();
			info.token = userToken;
			info.time = expiredTime;

			return info;
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("xmlparse", "parse Exception");
		}
		return null;
	}

	/**
	 * Watchdog that runs only if no reply for the current task arrived within TimeOut. It restarts
	 * the cycle after 2 seconds with the stored values.
	 */
	Runnable TimeRunnable = new Runnable() {
		public void run() {
			TimerHandler.removeCallbacks(TimeRunnable);
			startTokenUpdate(mUrl, mUserId, mOldUserToken, 2000);
		}
	};
	private int mTryCount = 0;
	private int MAXCOUNT = 3;

	private void refreshToken(String url, String spid, String userid,
			String oldUserToken) {

		// Armed before loading and cleared by the response of the current task.
		TimerHandler.postDelayed(TimeRunnable, TimeOut);

		// The new id makes replies to any earlier load stale.
		UserTokenUpdateTaskId++;
		mTokenUpdateLoader = new UpdateUserToken(url, spid, userid,
				oldUserToken, UserTokenUpdateTaskId) {

			@Override
			void TokenUpdateOndata(BaseRequest req, BaseResponse rsp,
					int taskid) {

				// Only the current task clears the watchdog; removeCallbacks drops every pending
				// post of TimeRunnable.
				if (UserTokenUpdateTaskId == taskid)
					TimerHandler.removeCallbacks(TimeRunnable);

				LogEx.i(TAG, "token return UserTokenUpdateTaskId="
						+ UserTokenUpdateTaskId + ",taskid=" + taskid);

				String paresContent = getResponseContent(rsp);

				LogEx.i(TAG, "paresContent=" + paresContent);

				if (UserTokenUpdateTaskId == taskid) {
					if (paresContent.contains("<html>")) {

						TokenInfo info = parse(paresContent);

						if (info == null
								|| StringUtil.isEmptyString(info.token)) {
							LogEx.w(TAG, "mTryCount =" + mTryCount);

							// Worked trace: the first failure (count 0) notifies and retries, the
							// second and third retry silently, and the fourth (count 3) notifies
							// again. It then resets the count without rescheduling, so four
							// attempts end with two failure reports and no further refresh.
							if (mUserTokenListener != null
									&& (0 == mTryCount || MAXCOUNT == mTryCount)) {
								mUserTokenListener.TokenOndata(false, "", "2001", "", "",
										"");
							}

							if (mTryCount >= MAXCOUNT) {
								mTryCount = 0;
							} else {
								mTryCount++;

								startTokenUpdate(mUrl, mUserId, mOldUserToken,
										5000);
							}
						} else {
							mTryCount = 0;
							LogEx.i(TAG, ",time=" + info.time);

							OtherInfo otherInfo = new OtherInfo();
							otherInfo.expiredTime = info.time;

							if (mUserTokenListener != null) {
								mUserTokenListener.TokenOndata(true, "0", "",
										info.time, info.token, otherInfo);
							}

							// The new token becomes the old token for the next request, timed by
							// getkExpiredTime.
							startTokenUpdate(mUrl, mUserId, info.token,
									getkExpiredTime(info.time));

						}
					} else {
						// A non-HTML reply is read as JSON; one without a token counts as a failure.
						if (rsp == null || rsp.getResponseDataList() == null
								|| StringUtil.isEmptyString(ParseJson(paresContent, "NewUserToken"))) {

							LogEx.w(TAG, "UpdateUserToken rsp is null mTryCount ="
									+ mTryCount);

							if (mUserTokenListener != null
									&& (0 == mTryCount || MAXCOUNT == mTryCount)) {
								mUserTokenListener.TokenOndata(false, "", "2001", "", "",
										"");
							}

							if (mTryCount >= MAXCOUNT) {
								mTryCount = 0;
							} else {
								mTryCount++;

								startTokenUpdate(mUrl, mUserId, mOldUserToken,
										5000);
							}

						} else {

							mTryCount = 0;

							String newToken = ParseJson(paresContent, "NewUserToken");

							String time = ParseJson(paresContent, "TokenExpiredTime");

							int code = rsp.getResultCode();

							LogEx.i(TAG, "code=" + code + ",time=" + time);

							OtherInfo otherInfo = new OtherInfo();
							otherInfo.expiredTime = time;

							if (mUserTokenListener != null) {
								mUserTokenListener.TokenOndata(true, "0", "",
										time, newToken, otherInfo);
							}

							startTokenUpdate(mUrl, mUserId, newToken,
									getkExpiredTime(time));
						}
					}

				}
			}
		};

		mTokenUpdateLoader.load();

	}

	/**
	 * Returns "" when the text is not a JSON object or the key is missing.
	 */
	private String ParseJson(String JSONString, String key) {
		String res = "";
		try {
			JSONObject json = new JSONObject(JSONString);
			res = json.getString(key);
			LogEx.e(TAG, "parsed key = " + key);
		} catch (Exception e) {
			e.printStackTrace();
			LogEx.e(TAG, "json parse fail");
		}
		return res;
	}

	public abstract static class UpdateUserToken extends
			CommonDataLoader {
		private static final String LOG_TAG = "UpdateUserToken";
		private String userID = "";
		private int mTaskid = 0;

		private String mstrURL = "";

		/**
		 * The request URL is fixed here from the values passed in; taskid is echoed back through
		 * showView.
		 */
		public UpdateUserToken(String url, String spid, String userid,
				String oldUserToken, int taskid) {
			super(getDefaultResultFieldList(), -1);
			mstrURL = initUrl(url, spid, userid, oldUserToken);

			mTaskid = taskid;

			setRawMode(false);
		}

		abstract void TokenUpdateOndata(BaseRequest req, BaseResponse rsp,
				int taskid);

		public void Load(String ipadd) {

			this.load();

		}

		private String initUrl(String url, String spid, String userid,
				String oldUserToken) {

			String session = SDKLoginMgr.getInstance().getHTTPSessionID();

			LogEx.i(TAG, "session=" + session);

			String returnUrl = "&ReturnURL=http://iptvdomain/sp/portal.jsp";

			String s = url + "?SPID=" + spid + "&UserID=" + userid
					+ "&OldUserToken=" + oldUserToken
					+ "&Action=UserTokenExpired" + returnUrl;

			LogEx.i(TAG, "url=" + url);

			return s;
		}

		public void resetView() {

		}

		/**
		 * Asks for a GET of the prebuilt URL through the request parameter map.
		 */
		public BaseRequest getRequest() {
			LogEx.d(LOG_TAG, "UpdateUserToken start set request params");
			BaseRequest req = new BaseRequest();
			Map<String, String> map = req.getRequestParamsMap();
			map.put("Method", "get");
			map.put("HttpURL", mstrURL);

			return req;
		}

		public static List<String> getDefaultResultFieldList() {

			List<String> listFields = new ArrayList<String>();

			return listFields;
		}

		/**
		 * Forwards the reply with the task id captured at construction, which is how
		 * TokenUpdateOndata tells current replies from stale ones.
		 */
		public void showView(BaseRequest req, BaseResponse rsp) {

			TokenUpdateOndata(req, rsp, mTaskid);
		}

	}

	public interface UserTokenListener {
		public void TokenOndata(boolean bsuc, String code, String errCode,
				String time, String newToken, Object otherInfo);
	}

	public class OtherInfo {

		String expiredTime = "";

		public String getExpiredTime() {
			return expiredTime;
		}

	}

	class TokenInfo {
		String token;
		String time;
	}

	/**
	 * Turns an expiry string into a delay in ms: expiry minus EPG time plus one second, less ten
	 * minutes. An expiry 30 minutes after EPG time gives 1,800,000 + 1,000 - 600,000 = 1,201,000.
	 * An unparsable time gives 2,000 - 600,000, a negative value that startTokenUpdate turns into
	 * 5000. An exception leaves 2,000.
	 */
	private long getkExpiredTime(String time) {
		long res = 2 * 1000;

		try {
			Date date =  fromStrToDate(time);
			Date dtEPG = ServerDate.getEpgTime();

			LogEx.i(TAG, "time=" + time + ",dtEPG=" + dtEPG + ",date=" + date
					+ ",markcode=" + MarkCode.markcode);

			if (date != null)
				res = date.getTime() - dtEPG.getTime() + 1000;

			// refresh ten minutes before the token expires
			res = res - 10 * 60 * 1000;

		} catch (Exception e) {
			LogEx.i(TAG, "e=" + e.getMessage());
			e.printStackTrace();
		}

		LogEx.i(TAG, "res=" + res);
		return res;
	}

	/**
	 * Uses the dotted format when the string holds a colon and the compact 14-digit form
	 * otherwise, parsing in the default time zone. Null input or a parse failure returns null.
	 */
	private static Date fromStrToDate(String dateString) {
		Date date = null;

		try {

			String format = "yyyy.MM.dd HH:mm:ss";

			if (!(dateString.contains(":"))) {
				format = "yyyyMMddHHmmss";
			}

			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(dateString);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return date;
	}

	public void setUserTokenListener(UserTokenListener lis) {
		mUserTokenListener = lis;
	}

}
