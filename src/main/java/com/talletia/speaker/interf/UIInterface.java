/*
 * Connects the app to a speaker device and a cloud service. A single static
 * networkcfgimplinterface instance, created by init, carries every device call. Those calls are
 * lifecycle steps (SDK init and uninit, connect, disconnect) and command methods that each build a
 * JSON object and hand its text, with a numeric message id, to JsonMsg2Native. queryAuth and
 * setAutoUpgrade instead send HTTP requests through OkHttp from a new thread and publish the
 * outcome as sticky EventBus events. init must run before any other device method, because each of
 * them dereferences the static instance.
 */
package com.talletia.speaker.interf;

import android.text.TextUtils;
import android.util.Log;

import com.talletia.speaker.bean.AuthResult;
import com.talletia.speaker.bean.CommonResult;
import com.talletia.speaker.callback.SdkCallback;
import com.talletia.speaker.utils.XUtils;
import com.talletia.speakersdk.networkcfgimplinterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UIInterface {
	private static final String TAG = UIInterface.class.getSimpleName();
	//default cloud platform url
	public static final String SMART_BASE_URL = "https://speaker-platform.example";
	/**
	 * Ends with "?", so setAutoUpgrade appends its query parameters directly after it.
	 */
	public static final String AUTO_UPGRADE_URL = "http://upgrade-service.example:8080/xiaoda/user/accountDevice/setUpgrade?";

	private static final String PLAT_URL = SMART_BASE_URL;
	/**
	 * Also ends with "?"; the queryAuth Runnable appends marketopt, thirdparty_id, user_code and
	 * authinfo to it in that order.
	 */
	private static final String AUTH_URL = PLAT_URL + "/xhsi/rest/deviceconfirm?";
	private static final String UPGRADE_URL = "";
	/**
	 * These two fields are shared between the launcher threads and the Runnables: they are written
	 * and then read inside the same UIInterface class lock.
	 */
	private static String mStrusercode;
	private static String mStrdeviceid;
	/**
	 * Empty by default. It is copied into the marketopt key of every device command and into the
	 * auth URL, so a caller must set it before those calls for the value to take effect.
	 */
	public static String Marketopt = "";
	public static String mstrVersionSource;
	
	public static  networkcfgimplinterface mnetworkcfgimplinterface;

	public static void init(SdkCallback sdkCallback) {
		mnetworkcfgimplinterface = new networkcfgimplinterface();
		mnetworkcfgimplinterface.SetLogLevel(4);
		//设置回调对象
		mnetworkcfgimplinterface.setCallBackObject(sdkCallback);
		//初始化JAVA回调通道
		mnetworkcfgimplinterface.InitJavaCallBack();
	}
	
	public static void initSpeakerSdk(String cloudPlatformUrl, String deviceId, String deviceName) {
		// A null or empty URL falls back to SMART_BASE_URL; for example, passing "" connects with
		// the default platform address.
		String cloudUrl = TextUtils.isEmpty(cloudPlatformUrl) ? SMART_BASE_URL : cloudPlatformUrl;
		mnetworkcfgimplinterface.InitSpeakerSdk(cloudUrl, deviceId, deviceName);
	}
	
	public static void unInitSpeakerSdk() {
		mnetworkcfgimplinterface.UnInitSpeakerSdk();
	}

	public static void connectSpeakerByDeviceId(String deviceId, String seq) {
		Log.i(TAG, "connectSpeakerByDeviceId: "+ deviceId + "seq: " + seq);
		mnetworkcfgimplinterface.ConnectSpeakerByDeviceId(deviceId, seq);
	}

	public static void disconnectSpeaker() {
		mnetworkcfgimplinterface.DisConnect();
	}



	/**
	 * 设置蓝牙
	 *
	 * @param isopen
	 */
	public static void setBlueTooth(boolean isopen) {
		JSONObject jsonObject = new JSONObject();
		// A JSONException is only printed, and the message is still sent with whatever keys were
		// put before the failure.
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "setbt");
			jsonObject.put("seq", "bluetooth");
			jsonObject.put("marketopt", Marketopt);
			// The flag maps to the string value "1" for open and "2" for close.
			if (isopen) {
				jsonObject.put("value", "1");
			} else {
				jsonObject.put("value", "2");
			}
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "setBlueTooth: "+ jsonObject.toString());
		// Each command method pairs its servicetype with its own message id. bind and unbind are
		// the exception: they share 10007.
		mnetworkcfgimplinterface.JsonMsg2Native(10006, jsonObject.toString());
	}

	/**
	 * 获取蓝牙信息
	 */
	public static void getBlueInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "getbtinfo");
			jsonObject.put("marketopt", Marketopt);
			// Every command carries a fixed seq tag. setUpgrade uses "upgrade", the same tag that
			// setAutoUpgrade puts on its CommonResult.
			jsonObject.put("seq", "bluetoothinfo");
			jsonObject.put("value", "");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getBlueInfo: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10010, jsonObject.toString());
	}
	
	public static void getAllInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "allinfo");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("seq", "allinfo");
			jsonObject.put("value", "");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getAllInfo: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10004, jsonObject.toString());
	}

	/**
	 * 获取当前定位信息
	 */
	public static void getLocation() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "getlocation");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("seq", "getlocation");
			jsonObject.put("value", "");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getLocation: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10011, jsonObject.toString());
	}

	/**
	 * 设置当前定位信息
	 */
	public static void setLocation(String location) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "setlocation");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("seq", "setlocation");
			// The location string is passed as given; android's JSONObject.put drops the key when
			// the value is null, so a null location sends no value field.
			jsonObject.put("value", location);
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "setlocation: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10012, jsonObject.toString());
	}
	
	//固件升级
	public static void setUpgrade() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "fwupgrade");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("seq", "upgrade");
			jsonObject.put("value", "");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "setUpgrade: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10005, jsonObject.toString());
	}
	
	
	public static void getDeviceVerision() {
		Log.d(TAG, "getDeviceVerision Marketopt: "+ Marketopt);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "getfwversion");
			jsonObject.put("seq", "device_version");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("value", "");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getDeviceVerision: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10002, jsonObject.toString());
	}
	
	
	public static void getDeviceModel() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "getmodel");
			jsonObject.put("seq", "device_model");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("value", "");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "getDeviceModel: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10003, jsonObject.toString());
	}
	
	/**
	 * 设备重启
	 */
	public static void setDeviceReboot() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("servicetype", "setreboot");
			jsonObject.put("seq", "reboot");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("value", "");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "setDeviceReboot: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10008, jsonObject.toString());
	}
	
	/**
	 * VOWIFI设置(绑定账号)
	 */
	public static void bind() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("seq", "vowifi");
			jsonObject.put("servicetype", "vowifi");
			jsonObject.put("marketopt", Marketopt);
			// bind and unbind send the same seq, servicetype and id, and differ only in this value
			// ("bind" or "unbind").
			jsonObject.put("value", "bind");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "bind: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10007, jsonObject.toString());
	}
	
	/**
	 * VOWIFI设置(解除绑定账号)
	 */
	public static void unbind() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("seq", "vowifi");
			jsonObject.put("servicetype", "vowifi");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("value", "unbind");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "unbind: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10007, jsonObject.toString());
	}
	
	public static void restore() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("cmd", "phonemsg");
			jsonObject.put("seq", "restore");
			jsonObject.put("servicetype", "factoryreset");
			jsonObject.put("marketopt", Marketopt);
			jsonObject.put("value", "");
			jsonObject.put("description", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "restore: "+ jsonObject.toString());
		mnetworkcfgimplinterface.JsonMsg2Native(10009, jsonObject.toString());
	}
	
	/**
	 * 获取认证信息
	 * @param usercode
	 * @param deviceid
	 */
	public static void queryAuth(final String usercode, final String deviceid) {
		// Each call starts its own thread. The class lock makes the field writes and the request
		// build happen as one step, so two concurrent calls cannot mix one call's user code with
		// another call's device id. The lock is held only until enqueue returns, not until the
		// response arrives.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (UIInterface.class) {
					mStrusercode = usercode;
					mStrdeviceid = deviceid;
					queryAuth.run();
				}
			}
		});
		mThread.start();
	}
	
	/**
	 * The fields mStrusercode and mStrdeviceid are read when this runs, not when queryAuth is
	 * called. Callers set them and run this while holding the UIInterface class lock.
	 */
	private static Runnable queryAuth = new Runnable() {
		
		@Override
		public void run() {
			// A new client is created for every request.
			OkHttpClient okHttpClient = new OkHttpClient();
			StringBuffer url = new StringBuffer(AUTH_URL);
			// Only authinfo is URL-encoded; Marketopt, device id and user code are appended raw.
			// With Marketopt "", device "D1" and user "U1", the URL ends
			// "?marketopt=&thirdparty_id=D1&user_code=U1&authinfo=" before the encoded value is
			// added.
			url.append("marketopt=").append(Marketopt).append("&")
					.append("thirdparty_id=").append(mStrdeviceid).append("&")
					.append("user_code=").append(mStrusercode).append("&")
					.append("authinfo=");
			
			// Builds the device id followed by five "$$" separators with four empty fields between
			// them. For device "D1" this gives "D1$$$$$$$$$$", which is then passed through
			// XUtils.getAuthInfo.
			StringBuffer strContent = new StringBuffer(mStrdeviceid);
			strContent.append("$$");
			strContent.append("").append("$$");
			strContent.append("").append("$$");
			strContent.append("").append("$$");
			strContent.append("").append("$$");
			
			String authInfo = XUtils.getAuthInfo(strContent.toString());
			//编码失败时使用未编码的认证信息
			String strAuthinfo = authInfo;
			// If UTF-8 encoding throws, strAuthinfo keeps the raw authInfo set above, so the
			// request is still sent.
			try {
				strAuthinfo = URLEncoder.encode(authInfo, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			url.append(strAuthinfo);
			
			Log.i(TAG, "queryAuth url: "+ url.toString());
			
			Request request = new Request.Builder()
					.url(url.toString())
					.build();
			
			Call call = okHttpClient.newCall(request);
			// enqueue returns at once. OkHttp runs the callbacks later on its own background
			// thread, not on the calling thread.
			call.enqueue(new Callback() {
				
				@Override
				public void onFailure(Call call, IOException e) {
					// A transport failure posts success false with the exception message. Because
					// the event is sticky, a subscriber that registers later still receives the
					// last result.
					AuthResult mResult = new AuthResult();
					mResult.setSuccess(false);
					mResult.setMessage(e.getMessage());
					EventBus.getDefault().postSticky(mResult);
				}
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// The whole body is read as text whatever the HTTP status, so an error page is
					// parsed like any other response.
					String strResponseData = response.body().string();
					Log.i(TAG, "responseData: "+ strResponseData);
					
					AuthResult mResult = new AuthResult();
					// The result starts as failure, and only a code of "0000" turns it into
					// success. For {"code":"1001","message":"x"}, the result is success false,
					// error code "1001" and message "x". A body that is not JSON leaves success
					// false with no code or message.
					mResult.setSuccess(false);
					try {
						JSONObject jsonObject = new JSONObject(strResponseData);
						if (jsonObject.has("code")) {
							String strcode = jsonObject.getString("code");
							if ("0000".equals(strcode)) {//如果为0000，则成功
								mResult.setSuccess(true);
							} else {
								mResult.setErrorCode(strcode);//设置返回错误码
							}
						}
						
						if (jsonObject.has("message")) {
							String strmsg = jsonObject.getString("message");
							mResult.setMessage(strmsg);//设置返回信息
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This is posted even after a parse error, so every response produces exactly
					// one AuthResult event.
					EventBus.getDefault().postSticky(mResult);
				}
			});
		}
	};
	
	//设置自动升级
		public static void setAutoUpgrade(final String deviceid) {
			// Same pattern as queryAuth, but only the device id is set. Both methods use the same
			// lock and the same mStrdeviceid, so auth and upgrade requests never build at the same
			// time.
			Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (UIInterface.class) {
						mStrdeviceid = deviceid;
						setAutoUpgrade.run();
					}
				}
			});
			mThread.start();
		}
		
		private static Runnable setAutoUpgrade = new Runnable() {
			
			@Override
			public void run() {
				OkHttpClient okHttpClient = new OkHttpClient();
				MediaType mediaType = MediaType.parse("application/json");
				
				StringBuffer url = new StringBuffer(AUTO_UPGRADE_URL);
				// isUpgrade is always 1; for device "D1" the query is "sn=D1&isUpgrade=1".
				url.append("sn=").append(mStrdeviceid)
						.append("&")
						.append("isUpgrade=").append(1);
				// The POST body is empty and typed as JSON; all data travels in the query string.
				RequestBody requestBody = RequestBody.create(mediaType, "");
				
				Log.i(TAG, "queryAuth url: "+ url.toString());
				
				Request request = new Request.Builder()
						.post(requestBody)
						.url(url.toString())
						.build();
				
				Call call = okHttpClient.newCall(request);
				call.enqueue(new Callback() {
					
					@Override
					public void onFailure(Call call, IOException e) {
						// A transport failure posts a CommonResult tagged "upgrade" with no return
						// code set.
						CommonResult mCommonResult = new CommonResult();
						mCommonResult.setSeq("upgrade");
						EventBus.getDefault().postSticky(mCommonResult);
					}
					
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						String strResponseData = response.body().string();
						Log.i(TAG, "responseData: "+ strResponseData);
						
						CommonResult mCommonResult = new CommonResult();
						mCommonResult.setSeq("upgrade");
						
						try {
							JSONObject jsonObject = new JSONObject(strResponseData);
							
							//只有状态为0时才设置返回码
							if (jsonObject.has("status")) {
								// getInt throws JSONException for a non-numeric status, and that
								// exception is caught below. Any status other than 0, or a missing
								// status, leaves the return code unset, the same as on failure, so
								// a return code of "0" is the only success marker.
								int strCode = jsonObject.getInt("status");
								if (strCode == 0) {
									mCommonResult.setReturncode(String.valueOf(strCode));
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Posted after every response, parsed or not, so each request yields one
						// sticky CommonResult event.
						EventBus.getDefault().postSticky(mCommonResult);
					}
				});
			}
		};
	
}
