/*
 * Fetches a QR code image from a server and shows it in caller-supplied views, then refreshes it
 * on a timer. getWXQRCode builds a JSON body with an AES-then-Base64 authinfo token and posts it
 * with OkHttp. The qrcode URL from the reply goes through the UI Handler to a worker thread, which
 * downloads and decodes the bitmap. The Handler then switches the wait, failed and image views.
 * The first successful display starts a Timer that repeats getWXQRCode with the stored request and
 * callback, so destroy must be called to stop it.
 */
package com.talletia.androidsdk.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.download.HttpDownloadHelper;
import com.talletia.iptvclient.android.androidsdk.common.EncryptUtil;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.common.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeMgr {
	private static QRCodeMgr mInstance = null;
	private static String STR_TAG = QRCodeMgr.class.getSimpleName();
	/**
	 * Key passed unchanged to EncryptUtil.encodeAES when building authinfo in getJsonString.
	 */
	private static final String KEY_OF_AES = "YOUR_AES_KEY_16B";	// AES加密Key
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/**
	 * Endpoint used only when the request's own URL is empty.
	 */
	private static final String STR_WXQRCODE_REQUEST_URL = "http://203.0.113.10:80/xhsi/rest/getqrcode?isAuthifno=1";
	private static final String AUTHINFO_REQ = "authinfo";
	private static final String STBID_REQ = "stbid";
	private static final String SOURCE_REQ = "source";
	private static final String STBUSERID_REQ = "stbuserid";
	
	/**
	 * Handler codes. 1001 and 2001 also reach the callback as text, so a caller sees "1001" for
	 * body, network or parse failures and "2001" for image failures.
	 */
	private static final int MSG_PICURLGOT = 1000; //获取到微信图片url信息
	private static final int MSG_PICURLGOTFAIL = 1001; //获取微信图片url信息失败
	private static final int MSG_PICIMGGOT = 2000; //获取到微信图片信息
	private static final int MSG_PICIMGGOTFAIL = 2001; //获取微信图片信息失败
	private static final int MSG_PICGOTRETRY = 2002; //程序需要获取微信图片
	
	/**
	 * Used as both the first delay and the period of the refresh Timer; it starts at one hour.
	 */
	private long mlWXQRCodeUpdateTime = 3600*1000; //微信二维码更新时间，单位：毫秒
	
	private ImageView mivewWXQRCode; //微信二维码承载图片的view指针
	private View mvewWxWait;
	private View mvewWxFailed;
	private Bitmap mWXQRCodeBmp; //微信二维码图片本地bitmap格式
	private String mstrWXPicUrl; //微信二维码图片url地址
	private Timer mTimer; //微信二维码刷新定时器
	private TimerTask mTimerTask = null;
	private IWXQRCodeCallBack mWXQRCodeCallBack;
	/**
	 * Kept so the timer task can repeat the same request with the same callback.
	 */
	private WXQRCodeReq mWXQRCodeReq;
	
	//回调接口
	public interface IWXQRCodeCallBack {  
        /**
         * strReturnCode is "0" only after the image is decoded; otherwise it is 1001, 2001 or the
         * server's own code. Apart from the empty-body case, it is called from OkHttp or download
         * threads, not the UI thread.
         */
        void onWXQRCodeReturn(String strReturnCode, String strError); 
    }
	
	//使用单例模式
    public static QRCodeMgr getInstance() {
    	// Created lazily. The Handler field is built with the instance, so it attaches to the
    	// Looper of the thread making the first call.
    	if (mInstance == null){
    		mInstance = new QRCodeMgr();
    	}
		return mInstance;
    }
    
    /**
     * 功能销毁
     * 本功能内调用QRCodeMgr.getInstance()生成的对象需主动调用该函数来进行销毁释放
     */
    public void destroy () {
    	if(null != mTimer){
    		// Nulling both lets the next successful display create a fresh timer and task; without
    		// cancelling, the Timer thread would keep calling getWXQRCode.
    		mTimer.cancel();
    		mTimer = null;
    	}
    	
    	if(null != mTimerTask){
    		mTimerTask.cancel();
    		mTimerTask = null;
    	}
    }
	
	/**
     * UIHandler
     */
    private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			LogEx.i(STR_TAG, "msg what is " + msg.what);
			switch (msg.what){
			case MSG_PICURLGOT: //获取到微信图片url信息
				// msg.obj carries the callback from post, so the download reports to the same
				// caller; it may be null, which getWXQRCodeImage tolerates.
				final IWXQRCodeCallBack callback = (IWXQRCodeCallBack)msg.obj;
				if(!StringUtil.isEmptyString(mstrWXPicUrl)){
					//获取微信二维码图片
					Thread t = new Thread(new Runnable() {
			            @Override
			            public void run() {
			            	getWXQRCodeImage(mstrWXPicUrl, callback);
			            }
					});
					t.start();
				}
				break;
				
			case MSG_PICURLGOTFAIL: //获取微信图片url信息失败
				showWXQRCodeFailedImage();
				break;
				
			case MSG_PICIMGGOT: //获取到微信图片信息
				showWXQRCodeImage();
				break;
			case MSG_PICIMGGOTFAIL: //获取微信图片信息失败
				showWXQRCodeFailedImage();
				break;
				
			default:
				break;
			}
		}
	};
	
	public Bitmap getmWXQRCodeBmp() {
		return mWXQRCodeBmp;
	}
	
	public void setmWXQRCodeBmp(Bitmap mWXQRCodeBmp) {
		this.mWXQRCodeBmp = mWXQRCodeBmp;
	}
	
	/**
     * 获取微信二维码
     * @param WXQRCodeReq req
     * @param IWXQRCodeCallBack callback
     */
	public void getWXQRCode (WXQRCodeReq req, IWXQRCodeCallBack callback) {
		if (null == req) {
			LogEx.w(STR_TAG, "param null.");
			return;
		}
		
		mWXQRCodeReq = req;
		mWXQRCodeCallBack = callback;
		
		//生成微信二维码的view指针及更新时间
		mivewWXQRCode = req.getiVewWXQRCode();
		mvewWxWait = req.getVewWait();
		mvewWxFailed = req.getVewFailed();
		// Example: 600000 gives a ten-minute refresh; 0, negatives or 3600000 and above keep the
		// current value, which is one hour or whatever an earlier request set.
		if(0 < req.getQRCodeUpdateTime() && 3600*1000 > req.getQRCodeUpdateTime()){
			mlWXQRCodeUpdateTime = req.getQRCodeUpdateTime(); 
		}
		LogEx.i(STR_TAG, "mlWXQRCodeUpdateTime = " + mlWXQRCodeUpdateTime);
		
		String url;
		if(StringUtil.isEmptyString(req.getStrUrl())){
			LogEx.w(STR_TAG, "null == req.getStrUrl()");
			url = STR_WXQRCODE_REQUEST_URL;
		}else{
			url = req.getStrUrl();
		}
		LogEx.i(STR_TAG, "url = " + url);
		
		// Null only when the STB id is empty; then the failed view is shown and nothing is sent.
		String body = getJsonString(req);
		if (null == body) {
			LogEx.w(STR_TAG, "request body is null.");
			mHandler.sendEmptyMessage(MSG_PICURLGOTFAIL);
			if (null != callback) {
				Integer gotFailed = MSG_PICURLGOTFAIL;
				callback.onWXQRCodeReturn(String.valueOf(gotFailed), "request body is null.");
			}
			return;
		}
		HttpRequest httpreq = new HttpRequest("Post", url, body);
		post(httpreq, callback);
	}
	
	/**
     * post
     * @param HttpRequest req
     */
	private void post (HttpRequest req, final IWXQRCodeCallBack callback) {
		Map<String, String> headerMap = req.getHeaderMap();
		//默认字符集 UTF-8
        String mstrContentType = "application/json";
        String mstrEncode = "UTF-8";
        // Content-Type and charset from the request's header map override the JSON and UTF-8
        // defaults; the charset is used only to encode the URL.
        if (headerMap != null
                && !StringUtil
                        .isEmptyString(headerMap
                                .get("Content-Type"))) {
        	mstrContentType = headerMap.get("Content-Type");
        }
        if (headerMap != null
                && !StringUtil.isEmptyString(headerMap
                        .get("charset"))) {
        	mstrEncode = headerMap
                    .get("charset");
        }
        
        LogEx.i(STR_TAG, "mstrContentType = " + mstrContentType
                + "; mstrEncode = " + mstrEncode);
        String url = req.getUrl();
        // An empty URL or encoded URL returns without a message or callback, so the views stay as
        // they were.
        if (StringUtil.isEmptyString(url)) {
        	LogEx.w(STR_TAG, "url is null!");
            return;
        }
        String encodeurl = HttpDownloadHelper.encodeURL(url, mstrEncode);
        LogEx.i(STR_TAG, "encodeurl = " + encodeurl);
        if (StringUtil.isEmptyString(encodeurl)) {
        	LogEx.w(STR_TAG, "encodeurl is null!");
        	return;
        }
        MediaType JSON = MediaType.parse(mstrContentType);
        
        OkHttpClient okhttpclient = new OkHttpClient();
        
        RequestBody reqbody = RequestBody.create(JSON, req.getBody());
		Request request = new Request.Builder().url(encodeurl).post(reqbody).build();
		
		// enqueue runs the call on OkHttp's threads; both callbacks below run there, so views are
		// touched only through mHandler.
		okhttpclient.newCall(request).enqueue(
                new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        LogEx.d(STR_TAG, "onResponse back");
                        String content = response.body().string().trim();
                        LogEx.i(STR_TAG, "content is: " + content);

                        WXQRCodeRsp rsp = process4Gson(content);
                        if (null == rsp) {
                            LogEx.e(STR_TAG, "msgBean is null !!!");
                            mHandler.sendEmptyMessage(MSG_PICURLGOTFAIL);
                            if (null != callback) {
                            	Integer gotFailed = MSG_PICURLGOTFAIL;
                            	callback.onWXQRCodeReturn(String.valueOf(gotFailed), "response parse failed.");
                            }
                        } else {
                        	String strCode = "0";
                        	// A missing returncode counts as success, so a reply holding only
                        	// qrcode is accepted.
                        	if(null == rsp.getReturncode()){
                        		strCode = "0";
                        	}else{
                        		strCode = rsp.getReturncode();
                        	}
                        	if("0".equalsIgnoreCase(strCode)){
                        		//请求成功，获取微信二维码图片url信息
                        		mstrWXPicUrl = rsp.getQrcode();
                        		if(StringUtil.isEmptyString(mstrWXPicUrl)){
                        			mHandler.sendEmptyMessage(MSG_PICURLGOTFAIL);
                        			if (null != callback) {
	                                	Integer gotFailed = MSG_PICURLGOTFAIL;
	                                	callback.onWXQRCodeReturn(String.valueOf(gotFailed), rsp.getErrormsg());
	                                }
                        		}else{
                        			//https修改为http
                        			if(mstrWXPicUrl.contains("https")){
                        				mstrWXPicUrl = mstrWXPicUrl.replace("https", "http");
                        			}
                        			LogEx.i(STR_TAG, "mstrWXPicUrl = " + mstrWXPicUrl);
                        			//通知UI线程获取微信二维码图片
                        			Message msg = new Message();
                        			msg.what = MSG_PICURLGOT;
                        			msg.obj = callback;
                        			mHandler.sendMessage(msg);
                        		}
                        		
                        	}else{
                        		mHandler.sendEmptyMessage(MSG_PICURLGOTFAIL);
                        		if (null != callback) {
                                    callback.onWXQRCodeReturn(String.valueOf(rsp.getReturncode()), rsp.getErrormsg());
                                }
                        	}
                        }    
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                    	LogEx.w(STR_TAG, "onFailure back, errmsg: " + e.toString());
                    	mHandler.sendEmptyMessage(MSG_PICURLGOTFAIL);
                        if (null != callback) {
                        	Integer gotFailed = MSG_PICURLGOTFAIL;
                            callback.onWXQRCodeReturn(String.valueOf(gotFailed), e.toString());
                        }
                    }
                });
	}
	
	/**
     * process4Gson
     * @param String content
     * @return 
     */
	private WXQRCodeRsp process4Gson (String content) {
		WXQRCodeRsp rsp = null;
        LogEx.i(STR_TAG, "content = " + content);
        Gson gson = new Gson();
        try {
            // Any parse exception is logged and yields null, which post treats as a failure.
            rsp = gson.fromJson(content,
                    WXQRCodeRsp.class);
        } catch (Exception e) {
        	LogEx.e(STR_TAG,
                    "gson fail, errmsg = " + e.toString());
        }
        return rsp;
	}
	
	/**
     * 将请求参数拼装成json格式
     * @param req
     * @return 
     */
	private String getJsonString(WXQRCodeReq req) {
		JSONObject jsonObject = new JSONObject();
        try {
            String stbid, source, stbuserid;
            
            stbid = req.getStrSTBId();
            source = req.getStrSource();
            stbuserid = req.getStrSTBUserId();
            
            // stbid is required; source defaults to "2" and stbuserid to stbid. Example: stbid
            // "A1" alone gives stbid "A1", source "2", stbuserid "A1" plus authinfo.
            if (StringUtil.isEmptyString(stbid)) {
            	LogEx.w(STR_TAG, "stbid is empty.");
            	return null;
            }
            jsonObject.put(STBID_REQ, stbid);
            
            if (StringUtil.isEmptyString(source)) {
            	source = "2";
            }
            jsonObject.put(SOURCE_REQ, source);
            
            if (StringUtil.isEmptyString(stbuserid)) {
            	stbuserid = stbid;
            }
            jsonObject.put(STBUSERID_REQ, stbuserid);
            
            /*
             * 【authinfo】字段：以“$$”进行连接后经过AES加密,然后采用Base64进行加密的字符串
        								source$$stbid$$yyyyMMddHHmmss$$randomString 
             */
            //source$$stbid$$yyyyMMddHHmmss$$randomString 
            String timestamp = TimeUtil.format(TimeUtil.getNow(), "yyyyMMddHHmmss");
            // Ten random characters plus the current timestamp make each token differ. The
            // plaintext has the form "2$$A1$$<yyyyMMddHHmmss>$$<10 chars>".
            String randomstring = getRandomString(10);
            StringBuffer strbuf = new StringBuffer();
            strbuf.append(source);
            strbuf.append("$$");
            strbuf.append(stbid);
            strbuf.append("$$");
            strbuf.append(timestamp);
            strbuf.append("$$");
            strbuf.append(randomstring);
            String strEnctypt = strbuf.toString();
            LogEx.i(STR_TAG, "strEnctypt = " + strEnctypt);
            //AES加密
            String strAES = EncryptUtil.encodeAES(strEnctypt, KEY_OF_AES);
            LogEx.i(STR_TAG, "strAES = " + strAES);
            //然后采用Base64进行加密
            String StrBase64 = null;
            // If AES yields null, StrBase64 stays null, and org.json's put with a null value
            // removes authinfo from the body.
            if(null != strAES){
            	StrBase64 = EncryptUtil.encodeBase64(strAES);
            }
            LogEx.i(STR_TAG, "StrBase64 = " + StrBase64);
            jsonObject.put(AUTHINFO_REQ, StrBase64);
        } catch (JSONException e) {
            // Only logged; the fields put so far are still returned as JSON.
            e.printStackTrace();
        }
        return jsonObject.toString();
	}
	
	/**
     * 获取长度为length个字符的随机字符串
     * @param length
     * @return 
     */
	private String getRandomString(int length) { 
        String keyString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";    //源字符串
        StringBuffer sb = new StringBuffer();  
        int len = keyString.length();  
        for (int i = 0; i < length; i++) {  
            // nextInt(len) picks an index 0..61 uniformly from the 62-character alphabet.
            sb.append(keyString.charAt(RANDOM.nextInt(len)));  
        }  
        return sb.toString();  
    } 
	
	/**    
     * 获取微信二维码图片
     * @param   String picurl 
     * @param   IWXQRCodeCallBack callback
     */ 
	private void getWXQRCodeImage(String picurl, final IWXQRCodeCallBack callback) {
		try{
			//获取微信二维码图片
			URL wxUrl = new URL(picurl);
			HttpURLConnection connection = (HttpURLConnection)wxUrl.openConnection();
			// Timeouts in milliseconds: 10 s read, 5 s connect. This runs on the worker thread
			// started by the Handler.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(5000);
			connection.addRequestProperty("charset", "utf-8"); 
			InputStream inStream = connection.getInputStream();
			// decodeStream returns null for bytes that are not an image, which leads to the 2001
			// branch; the bitmap is kept in the shared field for showWXQRCodeImage.
			mWXQRCodeBmp = BitmapFactory.decodeStream(inStream);
			inStream.close();
			//刷新图片
			if(null != mWXQRCodeBmp){
				mHandler.sendEmptyMessage(MSG_PICIMGGOT);
				if (null != callback) {
                    callback.onWXQRCodeReturn("0", "WXQRCode image got success.");
                }
			}else{
				mHandler.sendEmptyMessage(MSG_PICIMGGOTFAIL);
        		if (null != callback) {
        			Integer gotFailed = MSG_PICIMGGOTFAIL;
                    callback.onWXQRCodeReturn(String.valueOf(gotFailed), "WXQRCode image got failed.");
                }
			}
        }catch (Exception e) {
        	e.printStackTrace();  
        	LogEx.e(STR_TAG, "getWXQRCodeImage exception:" + e.toString());
        	mHandler.sendEmptyMessage(MSG_PICIMGGOTFAIL);
    		if (null != callback) {
    			Integer gotFailed = MSG_PICIMGGOTFAIL;
                callback.onWXQRCodeReturn(String.valueOf(gotFailed), "WXQRCode image got failed.");
            }
        } 
	}
	
	private void showWXQRCodeImage() {
		//等待图片消失
		if(null != mvewWxWait){
			mvewWxWait.setVisibility(View.GONE);
		}
		//错误信息消失
		if(null != mvewWxFailed){
			mvewWxFailed.setVisibility(View.GONE);
		}
		//显示微信二维码图片
		if(null != mivewWXQRCode && null != mWXQRCodeBmp){
			mivewWXQRCode.setImageBitmap(mWXQRCodeBmp);
		}
		
		//启动定时器刷新微信图片
		startUpdateWXQRCodeTimer();
	}
	
	private void startUpdateWXQRCodeTimer() {
		if(null == mTimerTask){
			mTimerTask = new TimerTask() {
		        @Override
		        public void run() {
		        	// Runs on the Timer's own thread and starts a whole new round with the stored
		        	// request.
		        	getWXQRCode(mWXQRCodeReq, mWXQRCodeCallBack);
		        }
			};
		}
		
		if(null == mTimer){
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, mlWXQRCodeUpdateTime, mlWXQRCodeUpdateTime);
		}
	}
	
	/**
	 * Only a success starts the timer, so if the first round fails no refresh is scheduled; once
	 * running, later failures leave it running.
	 */
	private void showWXQRCodeFailedImage() {
		//错误信息显示
		if(null != mvewWxFailed){
			mvewWxFailed.setVisibility(View.VISIBLE);
		}
		//等待图片消失
		if(null != mvewWxWait){
			mvewWxWait.setVisibility(View.GONE);
		}
		//微信二维码图片Null
		if(null != mivewWXQRCode){
			mivewWXQRCode.setImageBitmap(null);
		}
	}
}
