/*
 * Logs an IPTV client in through a chain of asynchronous HTTP requests, each looked up by id from
 * RequestConfigParser, and then keeps the session alive with a periodic heartbeat. relogin reads
 * the inputs from the Bundle and, based on TerminalFlag, starts either at request 61 (flag "1": a
 * DESede-encrypted password exchange that yields an access token) or directly at 63 (flags "2" and
 * "8", which supply their own token). Each listener parses the JSON body into a bean field and, on
 * returncode 0, starts the next stage: 63, then 75, then the properties download, whose success
 * alone calls onLoginSuccess. Every failure path reports through onLoginFailed, and the get*Info
 * readers use reflection on the stored beans, so they return null until their stage has parsed a
 * response.
 */
package com.talletia.iptvclient.android.androidsdk.operation.login.impl;

import android.os.Bundle;

import com.talletia.androidsdk.download.DataDownload;
import com.talletia.androidsdk.http.SessionMgr;
import com.talletia.androidsdk.http.bean.HttpAttribute;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.bean.HttpRequestParams;
import com.talletia.androidsdk.http.bean.HttpResponse;
import com.talletia.androidsdk.http.download.IHttpDownloadListener;
import com.talletia.androidsdk.iptvclient.config.RequestConfigParser;
import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;
import com.talletia.androidsdk.json.JsonObjectParser;
import com.talletia.iptvclient.android.androidsdk.SDKMgr;
import com.talletia.iptvclient.android.androidsdk.common.HttpUtil;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.PreferenceHelper;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.common.TimerMgr;
import com.talletia.iptvclient.android.androidsdk.operation.agent.AgentFactory;
import com.talletia.iptvclient.android.androidsdk.operation.agent.IAgent;
import com.talletia.iptvclient.android.androidsdk.operation.common.ErrCode;
import com.talletia.iptvclient.android.androidsdk.operation.common.ServerDate;
import com.talletia.iptvclient.android.androidsdk.operation.login.IIPTVLogin;
import com.talletia.iptvclient.android.androidsdk.operation.login.IIPTVLoginCallback;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG61RspforTrueE1;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG63RspforTrueE2;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG75Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG89RspforTrueLoginOut;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPGHeartBeatRsp;
import com.talletia.iptvclient.android.androidsdk.uiframe.AndroidSDKMgr;
import com.talletia.iptvclient.android.androidsdk.uiframe.ConfigMgr;
import com.talletia.util.security.Base16;
import com.talletia.util.security.DES;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TrueIPTVLogin implements IIPTVLogin {
	
	/**
	 * Port used in heartbeat URLs and returned by getEPGPort; it stays "8080" until a successful
	 * 63 response overwrites it with getEpgport.
	 */
	private String mstrPort = "8080";
	
	/**
	 * Id returned by TimerMgr.start and handed back to TimerMgr.stop; it is null until
	 * startHeartbeat first runs.
	 */
	private String mHeartbeatID;
	/**
	 * Count of consecutive heartbeat failures: every failure path increments it before calling
	 * checkHeartBeatFail, and a success or startHeartbeat resets it to 0.
	 */
	private int mHeartbeatFailCnt;
	/**
	 * Default period in seconds; startHeartbeat multiplies it by 1000, so 15 * 60 = 900 becomes
	 * 900000 ms.
	 */
	private static int HEARTBEAT_INTERVAL = 15 * 60;
	/**
	 * With 3, the first and second consecutive failures each schedule a retry after 2 s, and the
	 * third stops the timer and notifies the saved callback.
	 */
	private static int HEARTBEAT_FAIL_THRESHOD = 3;
	/**
	 * Built in createHeartbeatTask only when config 1050 is found, so it stays null otherwise.
	 */
	private TimerMgr.ITimerMgr mHeartbeatTask;
	/**
	 * In seconds; setHeartInterval clamps negative values to 0.
	 */
	private int mHeartbeatInterval;
	
	private static final String LOG_TAG = TrueIPTVLogin.class.getSimpleName();
	
	/**
	 * Parameter names sent by the login stages; the two terminal OS type names differ only in case
	 * because 63 sends the lowercase one and 75 the mixed-case one.
	 */
	private static final String VAR_STBID = "STBID";
	private static final String VAR_STBMAC = "stbmac";
	
	private static final String VAR_STBCODE = "stbcode";
	
	private static final String VAR_TERMINALOSTYPE = "terminalostype";
	private static final String VAR_TERMINALOSTYPE75 = "TerminalOsType";
	private static final String VAR_TERMINALTYPE = "terminaltype";
	private static final String VAR_SYSTYPE = "thirdsystype";

	private static final String VAR_CLIENTID = "clientid";
	private static final String VAR_CLIENTSECRET = "clientsecret";
	private static final String VAR_TRUEUSERID = "trueid";
	private static final String VAR_TRUEPASSWORD = "password";

	private static final String VAR_DEVICEID = "deviceid";
	private static final String VAR_SSOID = "ssoid";
	private static final String VAR_USERTOKEN="UserToken";
	private static final String VAR_ACCESSTOKEN="accesstoken";
	
	private static final String VAR_EMGINFO = "emginfo";
	private static final String VAR_AUTHSTR = "authstr";
	private static final String VAR_USERID = "UserID";
	private static final String VAR_TERMINALFLAG = "TerminalFlag";

	/**
	 * Loaded from the body of the properties download; until that succeeds, getProperties returns
	 * null and setProperties returns 1.
	 */
	private Properties teamProperties;

	/**
	 * Host and port of this URL replace {ipadd:port} in the 61 and 63 request URLs; later stages
	 * use the EPG address from 63 instead.
	 */
	private URL mHomePage;
	/**
	 * Appended to the EPG IP from 63 to form the key that getEPGSessionId passes to SessionMgr.
	 */
	private String mEPGPath;
	/**
	 * Set by login and used by the heartbeat listener for onNotify; the login stages report to the
	 * callback passed down the chain instead.
	 */
	private IIPTVLoginCallback mCallback;
	
	
	
	/**
	 * Parsed 75 response; get75Info and set75Info act on it, and downloadProperties reads the
	 * properties URL from it.
	 */
	private EPG75Rsp epg75Rsp;
	private EPG89RspforTrueLoginOut epg89Rsp;
	public PreferenceHelper mPreference = null;
	
	
	/**
	 * Heartbeat request, its params and its config are built once and reused; sendHeartBeatRequest
	 * changes only the URL before each send.
	 */
	private HttpRequest req50;
	private ClientRequest config50;
	private HttpRequestParams httpRequestParams50;
	
    /**
     * Login input supplied through setBundle; relogin fails with "Login bundle is null." when it
     * has not been set.
     */
    private Bundle bundle;
    
	/**
	 * Each bean is assigned as soon as its response parses, before returncode is checked, so a
	 * rejected response is still readable through get61Info and get63Info.
	 */
	private EPG61RspforTrueE1 epg61Rsp;
	private EPG63RspforTrueE2 epg63Rsp;
	
	/**
	 * Builds the heartbeat objects at construction, so the 1050 config must already be loadable by
	 * RequestConfigParser for a heartbeat to exist.
	 */
	public TrueIPTVLogin(URL homePage, String epgPath) {
		mHomePage = homePage;
		mEPGPath = epgPath;
		mHeartbeatFailCnt = 0;
		mHeartbeatInterval = HEARTBEAT_INTERVAL;
		// The "LoginInfo" preferences persist the ssoid: startLogin75 writes it, and the 61 and 63
		// stages read it on later logins.
		mPreference = new PreferenceHelper(AndroidSDKMgr.context, "LoginInfo");
		createHeartbeatTask();
	}

	public void setHomePage(URL homePage) {
		mHomePage = homePage;
	}

	public void setEPGPath(String epgPath) {
		mEPGPath = epgPath;
	}

	@Override
	public void setHeartInterval(int interval) {
		mHeartbeatInterval = interval < 0 ? 0 : interval;
	}
	
	@Override
	public void setBundle(Bundle bundle2) {
		this.bundle = bundle2;
	}
	@Override
	public void login(IIPTVLoginCallback callback) {
		// Keeps the callback for later heartbeat notifications, then runs the same checks and
		// chain as relogin.
		mCallback =callback;
		relogin(callback);
	}
    /**
     * Validates the bundle for the given TerminalFlag and picks the first stage. For example, flag
     * "8" with accesstoken "abc" goes straight to startLogin63, flag "1" needs five non-empty
     * values and a home page before startLogin61, and any other flag fails with 1161/2.
     */
    public void relogin(IIPTVLoginCallback callback) {
        String uniqueid="";
        String terminalflag="";
        String mac;
        String userid;
        String password;
        String accesstoken;
        if (bundle == null) {
            loginfailed(callback, ErrCode.getErrCode(1161, 2), "Login bundle is null.");
            return;
        }else {
             // Each read defaults to "" so the isEmpty checks below never see null.
             uniqueid = bundle.getString("UniqueId", "");
             terminalflag = bundle.getString("TerminalFlag", "");
             mac = bundle.getString("MAC", "");
             userid = bundle.getString("UserID", "");
             password = bundle.getString("Password", "");
             accesstoken = bundle.getString("accesstoken", "");
            if (StringUtil.isSameString(terminalflag,"2")||StringUtil.isSameString(terminalflag,"8")) {
				if (accesstoken.isEmpty()) {
					callback.onLoginFailed(ErrCode.getErrCode(1161, 2), "accesstoken is invalid.");
		             return;
				} else {
					// Stops the previous session's timer before a new chain runs; startHeartbeat
					// starts it again only after 75 succeeds.
					stopHeartbeat();
					// 63鉴权登录请求
					startLogin63(callback);
				}
            }else if (StringUtil.isSameString(terminalflag,"1")) {
            	// Flag "1" does not need accesstoken here because the 61 response supplies it.
            	if (uniqueid.isEmpty()||terminalflag.isEmpty()||mac.isEmpty()||userid.isEmpty()||password.isEmpty()) {
            		loginfailed(callback, ErrCode.getErrCode(1161, 2), "param has null value");
    			}else if (mHomePage == null) {
    				LogEx.e(LOG_TAG, "HomePage is null");
    				loginfailed(callback, ErrCode.getErrCode(1161, 101), "HomePage is invalid!");
    				return;
    			}else{
    				stopHeartbeat();
					startLogin61(callback);
                }
            }else {
            	callback.onLoginFailed(ErrCode.getErrCode(1161, 2), "terminalflag is invalid.");
			    return;
			}
        }
    }


	@Override
	public void logout(IIPTVLoginCallback callback) {
	}

	@Override
	public void setLoginType(int iLoginType, boolean supprot60) {
		LogEx.d(LOG_TAG, "iLoginType=" + iLoginType);
	}

	@Override
	public void cancel() {
		
	}

	@Override
	public String getEPGIpAddr() {
		// Null until a 63 response has been parsed.
		return epg63Rsp == null ? null : epg63Rsp.getEpgip();
	}

	@Override
	public String getEPGPort() {
		return mstrPort;
	}

	@Override
	public String getEPGSessionId() {
		// The session key joins the EPG IP and path, e.g. "host" plus "/epg" gives "host/epg"; a
		// null or blank IP returns null.
		if (epg63Rsp != null) {
			String epgServer = epg63Rsp.getEpgip();
			if (epgServer != null && !"".equals(epgServer.trim())) {
				if (mEPGPath != null) {
					epgServer += mEPGPath;
				}

				return SessionMgr.getInstance().getSessionID(epgServer);
			}
		}
		return null;
	}

	/**
	 * This login type keeps no 80 or 60 data, so both readers return null.
	 */
	@Override
	public String get80Info(String key) {
		return null;
	}

	@Override
	public String get60Info(String key) {
		return null;
	}
	
	@Override
	public String get61Info(String key) {
		// Maps "EncryToken" to "accesstoken", lower-cases the whole key and upper-cases its first
		// letter, then calls the getter with that name. For example, "ACCESSTOKEN" becomes
		// "Accesstoken" and calls getAccesstoken. Reflection failures are printed and give null;
		// an empty key throws StringIndexOutOfBoundsException in substring.
		String result = null;
		
		if (epg61Rsp == null) {
			return null;
		}
		if (StringUtil.isSameString(key,"EncryToken")) {
			key = "accesstoken";
		}
		String firstChar = key.toLowerCase();
		String  firstChar2 = firstChar.substring(0, 1);
		key = firstChar.replaceFirst(firstChar.substring(0, 1), firstChar2.toUpperCase());
		
		try {
			Method get = EPG61RspforTrueE1.class.getDeclaredMethod("get" + key);
			result = (String) get.invoke(epg61Rsp);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
		
	}

	@Override
	public String get63Info(String key) {
		// Maps "SerIpAddress" to "epgip" and "SerPort" to "epgport", then normalizes the case as
		// get61Info does. For example, "SerPort" becomes "Epgport" and calls getEpgport, the same
		// value saved in mstrPort after 63 succeeds.
		String result = null;
		
		if (epg63Rsp == null) {
			return null;
		}
		if (StringUtil.isSameString(key,"SerIpAddress")) {
			key = "epgip";
		}
		if (StringUtil.isSameString(key,"SerPort")) {
			key = "epgport";
		}
		String firstChar = key.toLowerCase();
		String  firstChar2 = firstChar.substring(0, 1);
		key = firstChar.replaceFirst(firstChar.substring(0, 1), firstChar2.toUpperCase());
		
		try {
			Method get = EPG63RspforTrueE2.class.getDeclaredMethod("get" + key);
			result = (String) get.invoke(epg63Rsp);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	@Override
	public String get75Info(String key) {
		// Unlike the 61 and 63 readers, this keeps the caller's case. Only the five listed keys
		// get their first letter upper-cased, e.g. "paymode" becomes getPaymode, and any other key
		// must already match the getter suffix exactly, e.g. "StypeUrl" calls getStypeUrl.
		String result = null;

		if (epg75Rsp == null) {
			return null;
		}

		if (StringUtil.isSameString(key, "bandwidth")
				|| StringUtil.isSameString(key, "blocktitlelevel")
				|| StringUtil.isSameString(key, "privatesetting")
				|| StringUtil.isSameString(key, "isUTCTime")
				|| StringUtil.isSameString(key, "paymode")) {
			String firstChar = key.substring(0, 1);
			key = key.replaceFirst(firstChar, firstChar.toUpperCase());
		}

		try {
			Method get = EPG75Rsp.class.getDeclaredMethod("get" + key);
			result = (String) get.invoke(epg75Rsp);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int set75Info(String key, String val) {
		// Returns 1 when no 75 response exists yet, 0 after "set" + key(String) is invoked, and -1
		// when the reflective call fails; the key is used exactly as given.
		int ret = 1;

		if (epg75Rsp == null) {
			return ret;
		}

		try {
			Method set = EPG75Rsp.class.getDeclaredMethod("set" + key, String.class);
			set.invoke(epg75Rsp, val);
			return 0;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		ret = -1;

		return ret;
	}

	@Override
	public String getProperties(String key) {
		// Null when nothing has been loaded yet or when the key is null or blank.
		if (teamProperties == null) {
			return null;
		} else if (key == null || "".equals(key.trim())) {
			return null;
		} else {
			return teamProperties.getProperty(key);
		}
	}
	
	@Override
	public int setProperties(String key, String val) {
		// Returns 1 before the properties are loaded, -1 for a null key or value, and 0 after the
		// in-memory value is set.
		int ret = 1;
		
		if (teamProperties == null) {
			ret = 1;
		} else if (key == null || val == null) {
			ret = -1;
		} else {
			teamProperties.setProperty(key, val);
			ret = 0;
		}
		
		return ret;
	}
	
	

	private void createHeartbeatTask() {
		// The config timeouts are in seconds and are converted to milliseconds, e.g. 10 becomes
		// 10000; zero or negative keeps the HttpAttribute default. The method string is
		// normalized: null becomes "Get", anything containing "post" becomes "Post", otherwise
		// anything containing "get" becomes "Get", and any other value is left lower-cased. Each
		// login stage repeats this rule.
		config50 = RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1050));
		HttpAttribute httpAttr = new HttpAttribute();
		if (null != config50) {
			if (config50.getConnectTimeout() > 0)
				httpAttr.setConnectTimeout(config50.getConnectTimeout() * 1000);

			if (config50.getSocketTimeout() > 0)
				httpAttr.setSocketTimeout(config50.getSocketTimeout() * 1000);

			String requestMethod = config50.getRequestMethod();
			if (null == requestMethod) {
				requestMethod = "Get";
			} else {
				requestMethod = requestMethod.toLowerCase();
				if (-1 != requestMethod.indexOf("post")) {
					requestMethod = "Post";
				} else if (-1 != requestMethod.indexOf("get")) {
					requestMethod = "Get";
				}
			}

			req50 = new HttpRequest(requestMethod);

			// One listener serves every heartbeat, whether it comes from the timer, from
			// doHeartbeat or from a 2 s retry.
			httpRequestParams50 = new HttpRequestParams(null, httpAttr, req50, new IHttpDownloadListener() {
				// At or above the threshold, stops the timer and sends onNotify(1300, code,
				// message); below it, posts another heartbeat on SDKMgr.mhandler after 2000 ms,
				// and the periodic timer also keeps running.
				private void checkHeartBeatFail(final int currReturnCode, final String currErrMsg) {
					if (mHeartbeatFailCnt >= HEARTBEAT_FAIL_THRESHOD) {
						stopHeartbeat();
						if (null != mCallback)
							mCallback.onNotify(1300, currReturnCode, currErrMsg);
					} else {
						SDKMgr.mhandler.postDelayed(new Runnable() {
							public void run() {
								sendHeartBeatRequest();
							}
						}, 2000);
					}

				}

				@Override
				public void onError(Exception e) {
					// A transport exception counts as a failure with code 1050/103.
					mHeartbeatFailCnt++;
					checkHeartBeatFail(ErrCode.getErrCode(1050, 103), "Heartbeat exception!" + e.getMessage());
				}

				@Override
				public void onData(HttpRequest datareq, HttpResponse datarsp) {
					if (null == datareq) {
						LogEx.e(LOG_TAG, "HttpRequest is null");
						return;
					}

					LogEx.i(LOG_TAG, datareq.getUrl() + " back");
					// A canceled request returns without touching the failure count.
					if (datareq.isCanceled()) {
						LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
						return;
					}

					if (null == datarsp) {
						LogEx.i(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
						mHeartbeatFailCnt++;
						checkHeartBeatFail(ErrCode.getErrCode(1050, 99), datareq.getUrl() + " not response!");
						return;
					}
					if (HttpStatus.SC_OK == datarsp.getStatusCode()) {
						Map<String, String> headerMap = datarsp.getHeaderMap();
						if (null != headerMap) {
							// The server's Date header is passed to ServerDate.setEpgTimeOffset;
							// every stage's listener does the same on an HTTP 200.
							String epgTime = headerMap.get("Date");
							if (null != epgTime)
								ServerDate.setEpgTimeOffset(epgTime);
						}
						
						// 2、解析数据
						String content = datarsp.getBody();
						LogEx.i(LOG_TAG, "content=" + content);

						if (null == content || "".equals(content)) {
							LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
							mHeartbeatFailCnt++;
							checkHeartBeatFail(ErrCode.getErrCode(1050, 99), datareq.getUrl() + " response empty!");
						} else {
							try {
								EPGHeartBeatRsp heartbeatRsp = (EPGHeartBeatRsp)JsonObjectParser.reflectBean(content, EPGHeartBeatRsp.class);
								if (null == heartbeatRsp) {
									LogEx.d(LOG_TAG, "EPG heartbeat failed!" + content);
									mHeartbeatFailCnt++;
									checkHeartBeatFail(ErrCode.getErrCode(1050, 202), "EPG heartbeat response can not be parsed!");
								} else {
									// parseInt throws on a null or non-numeric returncode, and the
									// catch below counts that as a parse failure (1050/202).
									int returnCode = Integer.parseInt(heartbeatRsp.getReturncode());
									if (0 != returnCode) {
										String errMsg = heartbeatRsp.getErrormsg();
										LogEx.d(LOG_TAG, "EPG heartbeat failed!" + content);
										mHeartbeatFailCnt++;
										checkHeartBeatFail(returnCode, errMsg);
									} else {
										LogEx.i(LOG_TAG, "returnCode=" + returnCode + ",need waiting next timeout");
										// Resetting here means only consecutive failures can reach
										// the threshold.
										mHeartbeatFailCnt = 0;
									}
								}
							} catch (Exception e) {
								LogEx.d(LOG_TAG, "EPG heartbeat response can not be parsed!" + content);
								mHeartbeatFailCnt++;
								checkHeartBeatFail(ErrCode.getErrCode(1050, 202), "EPG heartbeat response can not be parsed!");
							}
						}

					} else {
						// A non-200 status is reported as 1050/202; the login stages wrap the
						// actual HTTP status instead.
						LogEx.d(LOG_TAG, "Http failed on EPG heartbeat!" + datarsp.getStatusCode());
						mHeartbeatFailCnt++;
						checkHeartBeatFail(ErrCode.getErrCode(1050, 202), "Http failed on EPG heartbeat!");
						return;
					}
				}

				@Override
				public void onCancel(HttpRequest datareq, HttpResponse datarsp) {

				}

			});

			mHeartbeatTask = new TimerMgr.ITimerMgr() {

				@Override
				public void onTimer(String strSessionID) {
					// The timer's session id argument is ignored; each tick simply sends a
					// heartbeat.
					sendHeartBeatRequest();
				}
			};
		}
	}

	private void sendHeartBeatRequest() {
        String epgDomain = getEPGIpAddr();
        String url = config50.getServerUrl();  
        epgDomain = epgDomain + ":" + mstrPort;
        if (url.contains("{ipadd:port}")) {
        	url = url.replace("{ipadd:port}", epgDomain);
        } 
        req50.setUrl(url);
		// With the proxy enabled, the request goes through the agent for the configured proxy
		// type; when no agent is returned, nothing is sent and no listener method runs.
		if (ConfigMgr.isProxyEnable()) {
			IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
			if (null != agent) {
				agent.send(config50, httpRequestParams50);
			}
		} else {
			DataDownload.getInstance().sendHttpRequest(httpRequestParams50);
		}
	}
	
	/**
	 * Encrypts the password with DESede using the bytes of the bundle's "3DESKey", Base16-encodes
	 * the result, and sends it with the user id and client credentials to request 1161.
	 */
	private void startLogin61(final IIPTVLoginCallback callback) {
		
		if (bundle != null) {
			String trurid = bundle.getString("UserID");
			String password = bundle.getString("Password");
			String strclientid = bundle.getString("clientid");
			String strclientsecret = bundle.getString("clientsecret");
			String deskey = bundle.getString("3DESKey");
			// A missing key fails with 1161/2 before any encryption is attempted.
			if (deskey == null) {
				loginfailed(callback, ErrCode.getErrCode(1161, 2), "3DESKey is null");
				return;
			}
			try { 
				password = Base16.encode(DES.encrypt(deskey.getBytes(), 
						password.getBytes("ASCII"), 
						"DESede"));
			} catch (UnsupportedEncodingException e) {
				LogEx.w(LOG_TAG, "Encrypt password failed!" + e.getMessage());
				loginfailed(callback, ErrCode.getErrCode(1161, 101), "Encrypt password failed!");
				return;
			} 
			// An empty encoded result is also treated as an encryption failure (1161/101).
			if (StringUtil.isEmptyString(password)) {
				loginfailed(callback, ErrCode.getErrCode(1161, 101), "Encrypt password failed!");
				return;
			} else {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair(VAR_TRUEUSERID, trurid));
				params.add(new BasicNameValuePair(VAR_TRUEPASSWORD, password));
				params.add(new BasicNameValuePair(VAR_CLIENTID, strclientid));
				params.add(new BasicNameValuePair(VAR_CLIENTSECRET, strclientsecret));
				
				ClientRequest config61 = RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1161));
				if (null == config61) {
					LogEx.e(LOG_TAG, "1161 request config not config.");
					loginfailed(callback, ErrCode.getErrCode(1161, 101), "1161 request config not config.");
					return;
				}

				HttpAttribute httpAttr = new HttpAttribute();
				if (config61.getConnectTimeout() > 0)
					httpAttr.setConnectTimeout(config61.getConnectTimeout() * 1000);

				if (config61.getSocketTimeout() > 0)
					httpAttr.setSocketTimeout(config61.getSocketTimeout() * 1000);

				String requestMethod = config61.getRequestMethod();
				if (null == requestMethod) {
					requestMethod = "Get";
				} else {
					requestMethod = requestMethod.toLowerCase();
					if (-1 != requestMethod.indexOf("post")) {
						requestMethod = "Post";
					} else if (-1 != requestMethod.indexOf("get")) {
						requestMethod = "Get";
					}
				}

        		String url = config61.getServerUrl();
        		if (url.contains("{ipadd:port}")) {
        			// {ipadd:port} is replaced with the home page host and the port from
        			// HttpUtil.portOf.
        			url = url.replace("{ipadd:port}", mHomePage.getHost() + ":" + HttpUtil.portOf(mHomePage));
        		}
        		LogEx.i(LOG_TAG,"url="+url);
				
				HttpRequest req = new HttpRequest(requestMethod, url, params);

				HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener() {
					@Override
					public void onError(Exception e) {
						e.printStackTrace();
						LogEx.e(LOG_TAG, "exception occured:" + e.getMessage());
                        LogEx.i(LOG_TAG, "Logout failed!");
						LogEx.exception(e);
						loginfailed(callback, ErrCode.getErrCode(1161, 103), "61 exception!");
					}

					@Override
					public void onData(HttpRequest datareq, HttpResponse datarsp) {
						if (null == datareq) {
							LogEx.e(LOG_TAG, "HttpRequest is null");
							loginfailed(callback, ErrCode.getErrCode(1161, 99), "Request is null!");
							return;
						}

						LogEx.d(LOG_TAG, datareq.getUrl() + " back");
						if (datareq.isCanceled()) {
							LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
							return;
						}
						if (null == datarsp) {
							LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
							loginfailed(callback, ErrCode.getErrCode(1161, 99), datareq.getUrl() + " not response!");
							return;
						}
						if (HttpStatus.SC_OK == datarsp.getStatusCode()) {
							Map<String, String> headerMap = datarsp.getHeaderMap();
							if (null != headerMap) {
								String epgTime = headerMap.get("Date");
								if (null != epgTime)
									ServerDate.setEpgTimeOffset(epgTime);
							}
							
							// 2、解析数据
							String content = datarsp.getBody();
							LogEx.i(LOG_TAG, "content =" + content);
							if (null == content || "".equals(content)) {
								LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
								loginfailed(callback, ErrCode.getErrCode(1161, 99), datareq.getUrl() + " response empty!");
							} else {
								try {
									epg61Rsp = (EPG61RspforTrueE1) JsonObjectParser.reflectBean(content,
											EPG61RspforTrueE1.class);
									if (null == epg61Rsp) {
										LogEx.d(LOG_TAG, "61 failed!" + content);
										loginfailed(callback, ErrCode.getErrCode(1161, 202), "61 response can not be parsed!");
									} else {
										// The raw server returncode and message go to the callback
										// unwrapped; only the local failures are wrapped by
										// ErrCode.
										int returnCode = Integer.parseInt(epg61Rsp.getReturncode());
										String ssoid = mPreference.getString("ssoid", "");
										if (returnCode == 0) {
				                            startLogin63(callback);
                                        } else if (50211001 == returnCode && !StringUtil.isEmptyString(ssoid)) {
                                            startLogin63(callback);
                                        } else {
											String errMsg = epg61Rsp.getErrormsg();
											LogEx.d(LOG_TAG, "61 failed!" + content);
											loginfailed(callback, returnCode, errMsg);
										}
									}
								} catch (Exception e) {
									LogEx.d(LOG_TAG, "61 response can not be parsed!" + content);
									loginfailed(callback, ErrCode.getErrCode(1161, 202), "61 response can not be parsed!");
								}
							}
						} else {
							LogEx.e(LOG_TAG, "datarsp.getStatusCode()=" + datarsp.getStatusCode());
							// The HTTP status is wrapped, e.g. a 500 status becomes
							// ErrCode.getErrCode(1161, 500).
							loginfailed(callback, ErrCode.getErrCode(1161, datarsp.getStatusCode()), "Request is null!");
						}
					}

					@Override
					public void onCancel(HttpRequest req, HttpResponse rsp) {

					}

				});

				if (ConfigMgr.isProxyEnable()) {
					IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
					if (null != agent) {
						agent.send(config61, httpRequestParams);
					}
				} else {
					DataDownload.getInstance().sendHttpRequest(httpRequestParams);
				}
			}
		}
	}
	

	/**
	 * For flag "1", uses the token from the 61 response with OS type "32"; for flags "2" and "8",
	 * uses the bundle token with "8". Also sends the MAC, UniqueId, a fixed system type "1" and
	 * the stored ssoid, which may be "". bundle must be non-null here, which relogin has already
	 * checked.
	 */
	private void startLogin63(final IIPTVLoginCallback callback) {
		String accesstoken = null;
		String terminalostype = null;
		String terminaltype = bundle.getString("TerminalFlag");
		String ssoid = mPreference.getString("ssoid","");
		// With flag "1" but no 61 response, the token and OS type stay null and are sent that way.
		if (epg61Rsp != null && StringUtil.isSameString(terminaltype, "1")) {
			accesstoken = epg61Rsp.getAccesstoken();
			terminalostype = "32";
		}else if (StringUtil.isSameString(terminaltype, "2")||StringUtil.isSameString(terminaltype, "8")) {
				accesstoken = bundle.getString("accesstoken");
				terminalostype = "8";
				// The token "88888888" is accepted only when a previous 75 has stored an ssoid;
				// otherwise the call fails with 1163/103.
				if (StringUtil.isSameString(accesstoken,"88888888")&&StringUtil.isEmptyString(ssoid)) {
					LogEx.e(LOG_TAG, "mobile pad ssoid is null");
					loginfailed(callback, ErrCode.getErrCode(1163,
							103),"ssoid is null!");
					return;
				}
		}
		String stbmac = bundle.getString("MAC");
		String stbcode = bundle.getString("UniqueId");
		String systype = "1";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(VAR_ACCESSTOKEN,accesstoken));
		params.add(new BasicNameValuePair(VAR_TERMINALTYPE, terminaltype));
		params.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, terminalostype));
		params.add(new BasicNameValuePair(VAR_STBMAC, stbmac));
		params.add(new BasicNameValuePair(VAR_STBCODE, stbcode));
		params.add(new BasicNameValuePair(VAR_SYSTYPE, systype));
		params.add(new BasicNameValuePair(VAR_SSOID, ssoid));

		ClientRequest config63 = RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1163));
		
		HttpAttribute httpAttr = new HttpAttribute();
		// When config 1163 is missing, nothing is sent and the callback is never called; the 75
		// stage behaves the same way.
		if (config63 != null) {
			if (config63.getConnectTimeout() > 0)
				httpAttr.setConnectTimeout(config63.getConnectTimeout() * 1000);

			if (config63.getSocketTimeout() > 0)
				httpAttr.setSocketTimeout(config63.getSocketTimeout() * 1000);

			String requestMethod = config63.getRequestMethod();
			if (null == requestMethod) {
				requestMethod = "Get";
			} else {
				requestMethod = requestMethod.toLowerCase();
				if (-1 != requestMethod.indexOf("post")) {
					requestMethod = "Post";
				} else if (-1 != requestMethod.indexOf("get")) {
					requestMethod = "Get";
				}
			}

			String url = config63.getServerUrl();
			if (url.contains("{ipadd:port}")) {
				url = url.replace("{ipadd:port}", mHomePage.getHost() + ":" + HttpUtil.portOf(mHomePage));
			}
			LogEx.i(LOG_TAG,"url="+url);	
			HttpRequest req = new HttpRequest(requestMethod, url, params);

			HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener() {
				@Override
				public void onError(Exception e) {
					LogEx.exception(e);
					loginfailed(callback, ErrCode.getErrCode(1163,
							103),
							"63 exception!");
				}

				@Override
				public void onData(HttpRequest datareq, HttpResponse datarsp) {
					if (null == datareq) {
						LogEx.e(LOG_TAG, "HttpRequest is null");
						loginfailed(callback, ErrCode.getErrCode(1163,
								99), "Request is null!");
						return;
					}

					LogEx.d(LOG_TAG, datareq.getUrl() + " back");
					if (datareq.isCanceled()) {
						LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
						return;
					}
					if (null == datarsp) {
						LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
						loginfailed(callback, ErrCode.getErrCode(1163,
								99),
								datareq.getUrl() + " not response!");
						return;
					}
					if (HttpStatus.SC_OK == datarsp.getStatusCode()) {
						Map<String, String> headerMap = datarsp.getHeaderMap();
						if (null != headerMap) {
							String epgTime = headerMap.get("Date");
							if (null != epgTime)
								ServerDate.setEpgTimeOffset(epgTime);
						}
						
						// 2、解析数据
						String content = datarsp.getBody();
						LogEx.i(LOG_TAG, "content =" + content);
						if (null == content || "".equals(content)) {
							LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
							loginfailed(callback, ErrCode.getErrCode(1163,
									99),
									datareq.getUrl() + " response empty!");
						} else {
							try {
								epg63Rsp = (EPG63RspforTrueE2) JsonObjectParser.reflectBean(content,
										EPG63RspforTrueE2.class);
								if (null == epg63Rsp) {
									LogEx.d(LOG_TAG, "63 failed!" + content);
									loginfailed(callback, ErrCode.getErrCode(1163,
											202),
											"63 response can not be parsed!");
								} else {
									int returnCode = Integer.parseInt(epg63Rsp.getReturncode());
									LogEx.d(LOG_TAG, "returnCode=" + returnCode);
									if (0 != returnCode) {
										String errMsg = epg63Rsp.getErrormsg();
										LogEx.d(LOG_TAG, "63 failed!" + content);
										loginfailed(callback, returnCode, errMsg);
									} else {
										 // The port is stored before 75 runs, so getEPGPort and
										 // the heartbeat URL use the port from 63.
										 mstrPort = epg63Rsp.getEpgport();

										//直接调用75
										startLogin75(callback);
									}
								}
							} catch (Exception e) {
								LogEx.d(LOG_TAG, "63 response can not be parsed!" + content);
								loginfailed(callback, ErrCode.getErrCode(1163,
										202),
										"63 response can not be parsed!");
							}
						}
					} else {
						LogEx.d(LOG_TAG, "Http failed on 63!" + datarsp.getStatusCode());
						loginfailed(callback, ErrCode.getErrCode(1163,
								datarsp.getStatusCode()), "Http failed on 63");
					}
				}

				@Override
				public void onCancel(HttpRequest req, HttpResponse rsp) {

				}

			});

			if (ConfigMgr.isProxyEnable()) {
				IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
				if (null != agent) {
					agent.send(config63, httpRequestParams);
				}
			} else {
				DataDownload.getInstance().sendHttpRequest(httpRequestParams);
			}
		}
	}
	
	/**
	 * Sends the 63 ssoid as UserID along with the user token, UniqueId as STBID, the terminal flag
	 * and the OS type, chosen by the same rule as in 63.
	 */
	private void startLogin75(final IIPTVLoginCallback callback) {
		String UserID = epg63Rsp.getSsoid();
		// The ssoid is stored before 75 is even sent, so a later 61 or 63 run sees it even when
		// this 75 request fails.
		mPreference.putString("ssoid", UserID);
		String UserToken = epg63Rsp.getUsertoken();
		String STBID = bundle.getString("UniqueId");
		String authstr = "";
		String emginfo = "";
		// authstr and emginfo are filled only when iemg is "1"; otherwise they are sent as empty
		// strings.
		if (StringUtil.isSameString(epg63Rsp.getIemg(),"1")) {
			authstr = epg63Rsp.getAuthstr();
			emginfo = epg63Rsp.getEmginfo();
		}
		String terminalostype = null;
		String TerminalFlag = bundle.getString("TerminalFlag");
		if (epg61Rsp != null && StringUtil.isSameString(TerminalFlag, "1")) {
			terminalostype = "32";
		}else if (StringUtil.isSameString(TerminalFlag, "2")||StringUtil.isSameString(TerminalFlag, "8")) {
			terminalostype = "8";
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(VAR_USERID, UserID));
		params.add(new BasicNameValuePair(VAR_USERTOKEN, UserToken));
		params.add(new BasicNameValuePair(VAR_STBID, STBID));
		params.add(new BasicNameValuePair(VAR_TERMINALFLAG, TerminalFlag));
		params.add(new BasicNameValuePair(VAR_TERMINALOSTYPE75, terminalostype));
		params.add(new BasicNameValuePair(VAR_AUTHSTR, authstr));
		params.add(new BasicNameValuePair(VAR_EMGINFO, emginfo));

		ClientRequest config75 = RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1175));
		
		HttpAttribute httpAttr = new HttpAttribute();
		if (config75 != null) {
			if (config75.getConnectTimeout() > 0)
				httpAttr.setConnectTimeout(config75.getConnectTimeout() * 1000);

			if (config75.getSocketTimeout() > 0)
				httpAttr.setSocketTimeout(config75.getSocketTimeout() * 1000);

			String requestMethod = config75.getRequestMethod();
			if (null == requestMethod) {
				requestMethod = "Get";
			} else {
				requestMethod = requestMethod.toLowerCase();
				if (-1 != requestMethod.indexOf("post")) {
					requestMethod = "Post";
				} else if (-1 != requestMethod.indexOf("get")) {
					requestMethod = "Get";
				}
			}

			String url = config75.getServerUrl();
			if (url.contains("{ipadd:port}")) {
				// From this stage on, {ipadd:port} is the EPG address returned by 63 rather than
				// the home page.
				url = url.replace("{ipadd:port}", epg63Rsp.getEpgip() + ":" + epg63Rsp.getEpgport());
			}
			LogEx.i(LOG_TAG,"url="+url);	
			HttpRequest req = new HttpRequest(requestMethod, url, params);

			HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener() {
				@Override
				public void onError(Exception e) {
					LogEx.exception(e);
					loginfailed(callback, ErrCode.getErrCode(1175,
							103),
							"75 exception!");
				}

				@Override
				public void onData(HttpRequest datareq, HttpResponse datarsp) {
					if (null == datareq) {
						LogEx.e(LOG_TAG, "HttpRequest is null");
						loginfailed(callback, ErrCode.getErrCode(1175,
								99), "Request is null!");
						return;
					}

					LogEx.d(LOG_TAG, datareq.getUrl() + " back");
					if (datareq.isCanceled()) {
						LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
						return;
					}
					if (null == datarsp) {
						LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
						loginfailed(callback, ErrCode.getErrCode(1175,
								99),
								datareq.getUrl() + " not response!");
						return;
					}
					if (HttpStatus.SC_OK == datarsp.getStatusCode()) {
						Map<String, String> headerMap = datarsp.getHeaderMap();
						if (null != headerMap) {
							String epgTime = headerMap.get("Date");
							if (null != epgTime)
								ServerDate.setEpgTimeOffset(epgTime);
						}
						
						// 2、解析数据
						String content = datarsp.getBody();
						LogEx.i(LOG_TAG, "content =" + content);
						if (null == content || "".equals(content)) {
							LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
							loginfailed(callback, ErrCode.getErrCode(1175,
									99),
									datareq.getUrl() + " response empty!");
						} else {
							try {
								epg75Rsp = (EPG75Rsp) JsonObjectParser.reflectBean(content,
										EPG75Rsp.class);
								if (null == epg75Rsp) {
									LogEx.d(LOG_TAG, "75 failed!" + content);
									loginfailed(callback, ErrCode.getErrCode(1175,
											202),
											"75 response can not be parsed!");
								} else {
									int returnCode = Integer.parseInt(epg75Rsp.getReturnCode());
									if (0 != returnCode) {
										String errMsg = epg75Rsp.getErrorMsg();
										LogEx.d(LOG_TAG, "75 failed!" + content);
										loginfailed(callback, returnCode, errMsg);
									} else {
										 // download portal properties
										downloadProperties(callback);
										 startHeartbeat();
									}
								}
							} catch (Exception e) {
								LogEx.d(LOG_TAG, "75 response can not be parsed!" + content);
								loginfailed(callback, ErrCode.getErrCode(1175,
										202),
										"75 response can not be parsed!");
							}
						}
					} else {
						LogEx.d(LOG_TAG, "Http failed on 75!" + datarsp.getStatusCode());
						loginfailed(callback, ErrCode.getErrCode(1175,
								datarsp.getStatusCode()), "Http failed on 75");
					}
				}

				@Override
				public void onCancel(HttpRequest req, HttpResponse rsp) {

				}
			});

			if (ConfigMgr.isProxyEnable()) {
				IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
				if (null != agent) {
					agent.send(config75, httpRequestParams);
				}
			} else {
				DataDownload.getInstance().sendHttpRequest(httpRequestParams);
			}
		}
	}
	
	/**
	 * Fetches the portal properties named by the 75 response's stypeUrl and loads them into
	 * teamProperties; only a successful load calls onLoginSuccess. The request is always a GET to
	 * the 1099 URL, with {ipadd:port} taken from 63.
	 */
	private void downloadProperties(final IIPTVLoginCallback callback) {
		if (epg75Rsp == null) {
			return;
		}
		String stypeUrl=epg75Rsp.getStypeUrl();
		// A missing properties URL fails with 1099/101 instead of ending silently.
		if (stypeUrl == null) {
			loginfailed(callback, ErrCode.getErrCode(1099, 101), "portal.properties url is null!");
			return;
		}else {
			ClientRequest config99 = RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1099));
			if (config99 == null) {
				loginfailed(callback, ErrCode.getErrCode(1099, 101), "1099 request config not config.");
				return;
			}else {
				HttpAttribute httpAttr = new HttpAttribute();
				if (config99.getConnectTimeout() > 0)
					httpAttr.setConnectTimeout(config99.getConnectTimeout() * 1000);

				if (config99.getSocketTimeout() > 0)
					httpAttr.setSocketTimeout(config99.getSocketTimeout() * 1000);

				String url = config99.getServerUrl();
				if (url.contains("{ipadd:port}")) {
					url = url.replace("{ipadd:port}", epg63Rsp.getEpgip() + ":" + epg63Rsp.getEpgport());
				}
				
				HttpRequest req = new HttpRequest("Get");
				// With the proxy enabled, the {frame} placeholder stays in the URL and stypeUrl
				// travels as a parameter named "{frame}"; without it, stypeUrl is put into the URL
				// directly.
				if (-1 != url.indexOf("{frame}")) {
					if (ConfigMgr.isProxyEnable()) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("{frame}",stypeUrl));
						req.setParams(params);
					}else {
						url = url.replace("{frame}", stypeUrl);
					}
				}
				req.setUrl(url);
				HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener() {
					@Override
					public void onError(Exception e) {
						LogEx.exception(e);
						loginfailed(callback, ErrCode.getErrCode(1099,
								103),
								"download protal.properteis exception!");
					}

					@Override
					public void onData(HttpRequest datareq, HttpResponse datarsp) {
						if (null == datareq) {
							LogEx.e(LOG_TAG, "HttpRequest is null");
							loginfailed(callback, ErrCode.getErrCode(1099,
									99), "Request is null!");
							return;
						}

						LogEx.d(LOG_TAG, datareq.getUrl() + " back");
						if (datareq.isCanceled()) {
							LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
							return;
						}
						if (null == datarsp) {
							LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
							loginfailed(callback, ErrCode.getErrCode(1099,
									99),
									datareq.getUrl() + " not response!");
							return;
						}
						if (HttpStatus.SC_OK == datarsp.getStatusCode()) {
							Map<String, String> headerMap = datarsp.getHeaderMap();
							if (null != headerMap) {
								String epgTime = headerMap.get("Date");
								if (null != epgTime)
									ServerDate.setEpgTimeOffset(epgTime);
							}
							
							// 2、解析数据
							String content = datarsp.getBody();
							if (null == content || "".equals(content)) {
								LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
								loginfailed(callback, ErrCode.getErrCode(1099,
										99),
										datareq.getUrl() + " response empty!");
							} else {
								// The body is turned into bytes with the platform charset, and
								// Properties.load(InputStream) reads those bytes as ISO 8859-1.
								teamProperties = new Properties();
								try {
									teamProperties.load(new ByteArrayInputStream(content.getBytes()));
									if (null != callback)
										callback.onLoginSuccess();
								} catch (IOException e) {
									LogEx.d(LOG_TAG, "Load portal.properteis failed! " + datareq.getUrl());
									loginfailed(callback, ErrCode.getErrCode(1099,
											103),
											datareq.getUrl() + " response error!");
								}
							}
						} else {
							LogEx.d(LOG_TAG, "Http failed on download portal.properties!" + datarsp.getStatusCode());
							loginfailed(callback, ErrCode.getErrCode(1099,
									datarsp.getStatusCode()),"Http failed on download portal.properties!");
						}
					}

					@Override
					public void onCancel(HttpRequest req, HttpResponse rsp) {

					}
				});
				
				if (ConfigMgr.isProxyEnable()) {
					IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
					if (null != agent) {
						agent.send(config99, httpRequestParams);
					}
				} else {
					DataDownload.getInstance().sendHttpRequest(httpRequestParams);
				}
			}
		}
	}
	/**
	 * Sends the bundle's UniqueId as deviceid to request 1089 at the 63 EPG address and only logs
	 * the outcome; no callback is involved, and it returns early without a bundle, a 63 response
	 * or a config.
	 */
	private void startLogin89() {
		if (bundle == null) {
			return;
		}
		if (epg63Rsp == null) {
			return;
		}
		String deviceid = bundle.getString("UniqueId");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(VAR_DEVICEID, deviceid));

		ClientRequest config89 = RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1089));
		if (null == config89) {
			LogEx.e(LOG_TAG, "1089 request config not config.");
			return;
		}

		HttpAttribute httpAttr = new HttpAttribute();
		if (config89.getConnectTimeout() > 0)
			httpAttr.setConnectTimeout(config89.getConnectTimeout() * 1000);

		if (config89.getSocketTimeout() > 0)
			httpAttr.setSocketTimeout(config89.getSocketTimeout() * 1000);

		String requestMethod = config89.getRequestMethod();
		if (null == requestMethod) {
			requestMethod = "Get";
		} else {
			requestMethod = requestMethod.toLowerCase();
			if (-1 != requestMethod.indexOf("post")) {
				requestMethod = "Post";
			} else if (-1 != requestMethod.indexOf("get")) {
				requestMethod = "Get";
			}
		}

		String url = config89.getServerUrl();
		if (url.contains("{ipadd:port}")) {
			url = url.replace("{ipadd:port}", epg63Rsp.getEpgip() + ":" + epg63Rsp.getEpgport());
		}
		LogEx.i(LOG_TAG,"url="+url);
		HttpRequest req = new HttpRequest(requestMethod, url, params);

		HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener() {
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				LogEx.e(LOG_TAG, "exception occured:" + e.getMessage());
				LogEx.i(LOG_TAG, "Logout failed!");
				LogEx.exception(e);
			}

			@Override
			public void onData(HttpRequest datareq, HttpResponse datarsp) {
				if (null == datareq) {
					LogEx.e(LOG_TAG, "HttpRequest is null");
					return;
				}

				LogEx.d(LOG_TAG, datareq.getUrl() + " back");
				if (datareq.isCanceled()) {
					LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
					return;
				}
				if (null == datarsp) {
					LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
					return;
				}

				if (HttpStatus.SC_OK == datarsp.getStatusCode()) {
					Map<String, String> headerMap = datarsp.getHeaderMap();
					if (null != headerMap) {
						String epgTime = headerMap.get("Date");
						if (null != epgTime)
							ServerDate.setEpgTimeOffset(epgTime);
					}
					
					// 2、解析数据
					String content = datarsp.getBody();

					if (null == content || "".equals(content)) {
						LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
					} else {
						try {
							epg89Rsp = (EPG89RspforTrueLoginOut) JsonObjectParser.reflectBean(content,
									EPG89RspforTrueLoginOut.class);
							if (epg89Rsp == null) {
								LogEx.d(LOG_TAG, "89 failed!" + content);
							} else {
								int returnCode = Integer.parseInt(epg89Rsp.getReturncode());
								if (0 == returnCode) {
									LogEx.d(LOG_TAG, "89 loginout succeed!");
								} else {
									String errMsg = epg61Rsp.getErrormsg();
									LogEx.d(LOG_TAG, "89 failed!" + errMsg);
								}
							}
						} catch (Exception e) {
							LogEx.d(LOG_TAG, "89 response can not be parsed!" + content);
						}
					}
				}
			}

			@Override
			public void onCancel(HttpRequest req, HttpResponse rsp) {

			}
		});

		if (ConfigMgr.isProxyEnable()) {
			IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
			if (null != agent) {
				agent.send(config89, httpRequestParams);
			}
		} else {
			DataDownload.getInstance().sendHttpRequest(httpRequestParams);
		}
	}

	private void startHeartbeat() {
		mHeartbeatFailCnt = 0;
        // The interval is used for both the first delay and the period, e.g. 900 s gives 900000 ms
        // for each; the failure count is cleared first.
        mHeartbeatID = TimerMgr.getInstance().start(mHeartbeatInterval * 1000, mHeartbeatInterval * 1000, mHeartbeatTask);
        LogEx.i(LOG_TAG,"startHeartbeat! mHeartbeatID ="+mHeartbeatID);
	}

    private void stopHeartbeat() {
        LogEx.i(LOG_TAG,"stopHeartbeat! mHeartbeatID ="+mHeartbeatID);
        // Before the first start this passes a null id; it does not clear mHeartbeatID.
        TimerMgr.getInstance().stop(mHeartbeatID);
	}

	/**
	 * Skips a null callback; the flag checks in relogin call onLoginFailed directly instead.
	 */
	private void loginfailed(IIPTVLoginCallback callback, long errorcode, String errmsg) {
		if (null != callback) {
			callback.onLoginFailed(errorcode, errmsg);
		}
	}

	/**
	 * Sends one heartbeat right away, outside the timer; its result goes through the same listener
	 * and failure count.
	 */
	@Override
	public void doHeartbeat() {
		LogEx.i(LOG_TAG, "sendHeartBeatRequest");
		sendHeartBeatRequest();
	}
}
