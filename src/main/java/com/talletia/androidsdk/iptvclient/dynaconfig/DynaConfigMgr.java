/*
 * Builds a dynamic-configuration request, posts it asynchronously as JSON with OkHttp, and parses
 * the JSON reply into a list of DynaConfig entries. getDynaConfig picks the URL and has
 * getJsonString build the body: a version string, a key list, terminal and device ids, and an
 * AES-encrypted authinfo string made from the MAC, device id, a timestamp and a random string.
 * post sends the body, retries on network failure and, on a reply, parses it with Gson, stores the
 * entries when the return code means success, and reports through IDynaConfig. One lazily created
 * instance holds the stored list and the retry counter, which every request shares.
 */
package com.talletia.androidsdk.iptvclient.dynaconfig;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.download.HttpDownloadHelper;
import com.talletia.iptvclient.android.androidsdk.common.EncryptUtil;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.common.TimeUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DynaConfig Manager. Parse the responses of DYNACONFIG askes.
 */
public class DynaConfigMgr
{
    private static String STR_TAG = "DynaConfigMgr";
    /**
     * JSON field names of the request body that getJsonString fills in.
     */
    private static final String AUTHINFO_REQ = "authinfo";         
    private static final String KEY_REQ = "keylist";  
    private static final String TERMINALTYPE_REQ = "terminaltype";    
    private static final String DEVICEID_REQ = "deviceid";                       
    private static final String VERISON_REQ = "version";
    /**
     * Connect timeout in milliseconds (5 * 1000 = 5000) given to every OkHttp client built in
     * post.
     */
    private static final int INT_DEFAULT_CONNECTION_TIME = 5 * 1000;
    /**
     * Passed as the key argument to EncryptUtil.encodeAES256 when the authinfo field is encrypted.
     */
    private static final String KEY_OF_AES = "AES_KEY_16_CHARS";
    
    /**
     * Created on the first getInstance call and reused afterwards, so the stored configs and retry
     * counter are shared by all callers.
     */
    private static DynaConfigMgr mInstance;
    /**
     * Replaced wholesale, either by setDynaConfigs or by a successful response in post; starts as
     * an empty list.
     */
    private List<DynaConfig> mlstDynaConfigs = new ArrayList<DynaConfig>();
    /**
     * Number of resends made so far after network failures; reset to 0 on any response and when
     * retries give up.
     */
    private int miRetries = 0;
    
    public static final String STR_MOBILE_VERISON_TYPE = "2";
    public static final String STR_STB_VERSION_TYPE = "1";
    
    
    /**
     * 获取动态参数数组
     * 
     * @return
     */
    public List<DynaConfig> getDynaConfigs()
    {
        // Returns the stored list reference itself, so callers see whatever a later response puts
        // in its place only by calling again.
        return mlstDynaConfigs;
    }
    
    public void setDynaConfigs(List<DynaConfig> DynaConfigs)
    {
        this.mlstDynaConfigs = DynaConfigs;
    }
    
    /**
     * 获取实例
     * 
     * @return
     */
    public static DynaConfigMgr getInstance()
    {
        // The check and creation are not synchronized; the first caller creates the instance.
        if (mInstance == null)
        {
            mInstance = new DynaConfigMgr();
        }
        
        return mInstance;
    }
    
    private static final String STR_DYNACONFIG_REQUEST_URL = "http://203.0.113.10:8081/xhsi/rest/getsysconfig?isAuthifno=1";
    
    /**
     * This is the URL getDynaConfig falls back to when the request carries no URL of its own.
     */
    public String getConfigUrl()
    {
        return STR_DYNACONFIG_REQUEST_URL;
    }
        
    /**
     * 通过http方式动态参数
     * 
     * @param req
     * @param callback
     */
    public void getDynaConfig(DynaConfigReq req, IDynaConfig callback)
    {
        // A null request is only logged; the callback is not invoked in that case.
        if (req == null)
        {
            LogEx.w(STR_TAG, "param null.");
            return;
        }
        
        String url = STR_DYNACONFIG_REQUEST_URL;
        // An empty request URL keeps the default URL instead of failing, and the warning records
        // the fallback.
        if (StringUtil.isEmptyString(req.getUrl()))
        {
            LogEx.w(STR_TAG, "null == req.getStrUrl()");
        }
        else
        {
            url = req.getUrl();
        }
        LogEx.i(STR_TAG, "url = " + url);
        // The body is built once here, so its timestamp and random string stay the same across
        // every retry that post makes.
        HttpRequest httpreq = new HttpRequest("Post", url, this.getJsonString(req));
        post(httpreq, callback);
    }
    
    
     /**
     * Http经由Post方式请求信息，并由回调返回
     * 
     * @param req
     * @param callback
     */
    private void post(final HttpRequest req, final IDynaConfig callback)
    {
        // Header values, when present and non-empty, override the defaults of application/json and
        // UTF-8.
        Map<String, String> headerMap = req.getHeaderMap();
        String mstrContentType = "application/json";
        String mstrEncode = "UTF-8";
        
        if (null != headerMap)
        {
            if (!StringUtil.isEmptyString(headerMap.get("Content-Type")))
            {
                mstrContentType = headerMap.get("Content-Type");
            }
            
            if (!StringUtil.isEmptyString(headerMap.get("charset")))
            {
                mstrEncode = headerMap.get("charset");
            }
        }
        
        LogEx.i(STR_TAG, "mstrContentType = " + mstrContentType + "; mstrEncode = " + mstrEncode);
        String url = req.getUrl();
        // An empty URL, or one that encodes to an empty string, is only logged: nothing is sent
        // and the callback is not invoked.
        if (StringUtil.isEmptyString(url))
        {
            LogEx.w(STR_TAG, "url is null!");
        }
        else
        {            
            // The URL is encoded with the chosen charset before OkHttp sees it, so the same
            // charset governs both the URL and the header choice.
            String encodeurl = HttpDownloadHelper.encodeURL(url, mstrEncode);
            LogEx.i(STR_TAG, "encodeurl = " + encodeurl);
            if (StringUtil.isEmptyString(encodeurl))
            {
                LogEx.w(STR_TAG, "encodeurl is null!");
            }
            else
            {
                MediaType JSON = MediaType.parse(mstrContentType);
                // A new client is built on every call, including retries, each with the 5000 ms
                // connect timeout; both branches below configure it the same way.
                OkHttpClient okhttpclient = new OkHttpClient();
                if (encodeurl.contains("https://"))
                {
                    okhttpclient = okhttpclient
                            .newBuilder()
                            .connectTimeout(INT_DEFAULT_CONNECTION_TIME, TimeUnit.MILLISECONDS).build();
                }
                else
                {
                    okhttpclient = okhttpclient.newBuilder()
                            .connectTimeout(INT_DEFAULT_CONNECTION_TIME, TimeUnit.MILLISECONDS).build();
                }
                
                // The media type comes from the Content-Type chosen above, so a header override
                // changes what the server is told the body is.
                RequestBody reqbody = RequestBody.create(JSON, req.getBody());
                Request request = new Request.Builder().url(encodeurl).post(reqbody).build();
                
                // enqueue returns at once; the handlers below run later on an OkHttp thread, so
                // the callback is not called on the caller's thread.
                okhttpclient.newCall(request).enqueue(new Callback()
                {
                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException
                    {
                        LogEx.d(STR_TAG, "onResponse back");
                        // Any HTTP response, even an error status, counts as reaching the server
                        // and clears the retry count.
                        miRetries = 0;
                        String content = response.body().string().trim();
                        LogEx.i(STR_TAG, "content is: " + content);
                        // A body that Gson cannot parse, or an empty body, gives null here and is
                        // reported to the callback as code -1 with message rsp null.
                        DynaConfigRsp rsp = process4Gson(content);
                        if (null == rsp)
                        {
                            LogEx.e(STR_TAG, "msgBean is null !!!");
                            if (null != callback)
                            {
                                callback.onDynaConfigReturn("-1", "rsp null");
                            }
                        }
                        else
                        {                            
                            String retcode = rsp.getReturncode();
                            // A missing return code counts as success for storing the data, but
                            // the callback below still receives the original value, which may be
                            // null.
                            if (null == retcode)
                            {
                                retcode = "0";
                            }
                            
                            // Only a success code replaces the stored list; any other code keeps
                            // the previous entries.
                            if ("0".equalsIgnoreCase(retcode))
                            {
                                mlstDynaConfigs = rsp.getData();
                            }
                            if(null != callback)
                            {
                                callback.onDynaConfigReturn(rsp.getReturncode(), rsp.getErrormsg());
                            }
                        }
                        
                        
                    }
                    
                    @Override
                    public void onFailure(Call call, IOException exception)
                    {
                        LogEx.w(STR_TAG,"onFailure back, errmsg: " + exception.toString());
                        // With the counter starting at 0 a request is resent up to three times, so
                        // four attempts in all before the callback is told -1.
                        if (3 > miRetries)
                        {
                            miRetries++;
                            // The resend reuses the same HttpRequest and callback, so the body and
                            // URL are unchanged.
                            post(req, callback);
                        }
                        else
                        {
                            // The counter is cleared after giving up so a later request gets its
                            // own three retries.
                            miRetries = 0;
                            
                            if (null != callback)
                            {
                                callback.onDynaConfigReturn("-1", "req dynaconfig failed");
                            }
                        }
                        
                        
                    }
                });
            }
        }
    }
    
    /**
     * Returns null instead of throwing when Gson rejects the content, which post treats as a
     * failed response.
     */
    private DynaConfigRsp process4Gson(String content)
    {
        LogEx.i(STR_TAG, "content = " + content);
        Gson gson = new Gson();
        DynaConfigRsp rsp = null;
        try
        {
            rsp = gson.fromJson(content, DynaConfigRsp.class);    
        }
        catch (Exception e)
        {
            LogEx.e(STR_TAG, "gson fail, errmsg = " + e.toString());
        }
        
        return rsp;
    }
    
    private String getJsonString(DynaConfigReq req)
    {
        // If a JSONException occurs, the catch below logs it and the object is returned with
        // whatever fields were already put.
        JSONObject jsonObject = new JSONObject();
        JSONArray keyArray = new JSONArray();
        try
        {
            /** version */
            StringBuffer strbufVerison = new StringBuffer();
            // The version joins four request fields with underscores; for example appName tv,
            // market m1, system android, version 1.0 give tv_m1_android_1.0, and a null part
            // appears as the text null.
            strbufVerison.append(req.getAppName());
            strbufVerison.append("_");
            strbufVerison.append(req.getMarketType());
            strbufVerison.append("_");
            strbufVerison.append(req.getSystemtype());
            strbufVerison.append("_");
            strbufVerison.append(req.getVersion());
            String verison = strbufVerison.toString();
            LogEx.i(STR_TAG, "version = " + verison);
            
            /** keylist */
            List<String> mlstKey = req.getKey();
            // The key list must be non-null; null or empty keys are skipped, so a b after an empty
            // entry gives only two objects, each shaped as key mapped to the value.
            for(int j=0; j<mlstKey.size(); j++)
            {
                String mstrKey = mlstKey.get(j);
                JSONObject keyObject = new JSONObject();
                if(!TextUtils.isEmpty(mstrKey))
                {
                    keyObject.put("key", mstrKey);
                    keyArray.put(keyObject);
                }
            }
            
            jsonObject.put(VERISON_REQ, verison);
            jsonObject.put(KEY_REQ, keyArray);
            jsonObject.put(TERMINALTYPE_REQ, req.getTerminaltype());
            jsonObject.put(DEVICEID_REQ, req.getDeviceid());
            
            // Timestamp of the current time as 14 digits in the pattern yyyyMMddHHmmss.
            String timestamp = TimeUtil.format(TimeUtil.getNow(), "yyyyMMddHHmmss");
            LogEx.i(STR_TAG, "timestamp = " + timestamp);
            
            String randomstring = getRandomString(10);//get a random string of 10 characters
            
            /*plain authinfo: $$mac$$deviceid$$$$$$timestamp$$randomstring*/
            StringBuffer strbuf = new StringBuffer();
            // A missing MAC or device id leaves an empty slot between its separators rather than
            // dropping the separator, so field positions stay fixed.
            strbuf.append("$$");
            if(!TextUtils.isEmpty(req.getMac()))
            {
                strbuf.append(req.getMac());
            }
            
            strbuf.append("$$");
            if(!TextUtils.isEmpty(req.getDeviceid()))
            {
                strbuf.append(req.getDeviceid());
            }
            // These four appends put eight dollar signs before the timestamp; with empty MAC and
            // device id the plain text is 12 dollar signs, 14 timestamp digits, 2 dollar signs and
            // 10 random characters, 38 in total.
            strbuf.append("$$");
            strbuf.append("$$");
            strbuf.append("$$");
            strbuf.append("$$");
            strbuf.append(timestamp);
            strbuf.append("$$");
            strbuf.append(randomstring);
            
            String strEnctypt = strbuf.toString();
            LogEx.i(STR_TAG, "strEnctypt = " + strEnctypt);
            // The encrypted string, not the plain text, is what goes into the authinfo field.
            String strAES = EncryptUtil.encodeAES256(strEnctypt, KEY_OF_AES);
            
            LogEx.i(STR_TAG, "strAES = " + strAES);
            jsonObject.put(AUTHINFO_REQ, strAES);
            
            
            
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        LogEx.i(STR_TAG, "json:" + jsonObject.toString());
        return jsonObject.toString();
    }
    
    
    /**
     * get the random string of user-specified length
     * @param len is the length of needed random string
     * @return the random string
     */
    private String getRandomString(int len)
    { 
       // The alphabet has 62 characters: 26 lowercase, 26 uppercase and 10 digits.
       String keyString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
       StringBuffer sb = new StringBuffer();
       
       int len_key = keyString.length();
       for(int i = 0; i < len; i++)
       {
           // Math.random in [0,1) times 61, rounded, gives an index from 0 to 61; for example 0.5
           // gives 30.5, rounded to 31, which is F. A len of 0 returns an empty string.
           sb.append(keyString.charAt((int)Math.round(Math.random()*(len_key - 1))));    
       }
       return sb.toString();
    }

    
    /**
     * Builds an SSL socket factory whose trust decisions go to TrustAllCerts, which hands them to
     * the platform default trust manager.
     */
    public static SSLSocketFactory createSSLSocketFactory()
    {
        SSLSocketFactory ssfFactory = null;
        
        try
        {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[] { new TrustAllCerts() },
                    new SecureRandom());
            
            ssfFactory = sc.getSocketFactory();
        }
        catch (Exception e)
        {
            
        }
        
        // Any exception during setup is swallowed, so callers get null and must check for it.
        return ssfFactory;
    }
    
    public static class TrustAllCerts implements X509TrustManager
    {
        /**
         * Looked up once per TrustAllCerts instance; null when no default X509 trust manager could
         * be found.
         */
        private final X509TrustManager mDefaultTrustManager = getDefaultTrustManager();
        
        private static X509TrustManager getDefaultTrustManager()
        {
            try
            {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform default trust store; the
                // first X509TrustManager it offers is returned.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers())
                {
                    if (tm instanceof X509TrustManager)
                    {
                        return (X509TrustManager) tm;
                    }
                }
            }
            catch (GeneralSecurityException e)
            {
                LogEx.e(STR_TAG, "trust manager init fail, errmsg = " + e.toString());
            }
            // Reached when the factory fails to initialise or offers no X509TrustManager.
            return null;
        }
        
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            // Without a default trust manager every client chain is rejected instead of accepted.
            if (null == mDefaultTrustManager)
            {
                throw new CertificateException("no trust manager");
            }
            mDefaultTrustManager.checkClientTrusted(chain, authType);
        }
        
        public void checkServerTrusted(X509Certificate[] chain,
                String authType) throws CertificateException
        {
            // Without a default trust manager every server chain is rejected; otherwise the
            // default manager decides.
            if (null == mDefaultTrustManager)
            {
                throw new CertificateException("no trust manager");
            }
            mDefaultTrustManager.checkServerTrusted(chain, authType);
        }
        
        public X509Certificate[] getAcceptedIssuers()
        {
            if (null == mDefaultTrustManager)
            {
                // With no default trust manager there are no accepted issuers, so an empty array
                // is returned rather than null.
                return new X509Certificate[0];
            }
            return mDefaultTrustManager.getAcceptedIssuers();
        }
    }
    
    /**
     * 按平台默认规则校验Host名
     */
    public static class TrustAllHostnameVerifier implements HostnameVerifier
    {
        public boolean verify(String hostname, SSLSession session)
        {
            // Hands each check to the default hostname verifier of HttpsURLConnection, so the
            // result is whatever that verifier decides.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
    
    public interface IDynaConfig
    {
        /**
         * Called with -1 and a short message for local failures, such as an unparsable reply or
         * exhausted retries, and with the server's return code and error message otherwise.
         */
        void onDynaConfigReturn(String returncode, String errormsg);
    }
}
