/*
 * Drives an IPTV login as a chain of HTTP requests whose settings come from RequestConfigParser
 * under keys such as 1060, 1061 and 1063, and then keeps the session alive with a periodic
 * heartbeat. A login reads the device fields from the Bundle and walks a callback-driven chain: an
 * optional 60 request, then 61, 63, an optional 80, then 75 and an optional properties download.
 * Each listener parses its JSON reply into a bean field and starts the next step. The stored reply
 * beans and the mstrPort string are shared state: later steps and the public getters read the
 * addresses, tokens and ports that earlier steps saved. setBundle must be called before login, and
 * the heartbeat timer starts only after a 75 reply succeeds; repeated heartbeat failures restart
 * the chain and are reported through the callback given to login.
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
import com.talletia.iptvclient.android.androidsdk.common.ClientNetworkInfo;
import com.talletia.iptvclient.android.androidsdk.common.HttpUtil;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.common.TimerMgr;
import com.talletia.iptvclient.android.androidsdk.operation.agent.AgentFactory;
import com.talletia.iptvclient.android.androidsdk.operation.agent.IAgent;
import com.talletia.iptvclient.android.androidsdk.operation.common.ErrCode;
import com.talletia.iptvclient.android.androidsdk.operation.common.ServerDate;
import com.talletia.iptvclient.android.androidsdk.operation.login.IIPTVLogin;
import com.talletia.iptvclient.android.androidsdk.operation.login.IIPTVLoginCallback;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG60Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG61Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG63Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG75Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG80Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPGHeartBeatRsp;
import com.talletia.iptvclient.android.androidsdk.uiframe.ConfigMgr;
import com.talletia.util.security.Base16;
import com.talletia.util.security.DES;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance carries one login session: the Bundle of device fields, the chosen login type, the
 * parsed reply of every step and the heartbeat timer all live in instance fields. mbUseEAS and the
 * heartbeat defaults are static, so every instance shares them.
 */
public class IPTVLogin implements IIPTVLogin
{
    private static final String LOG_TAG = IPTVLogin.class.getSimpleName();
    
    /**
     * Query parameter names placed into the NameValuePair lists; each step picks its own subset,
     * e.g. 61 sends UserID, Action, TerminalFlag and TerminalOsType, while 63 adds Authenticator,
     * AuthStr and EmgInfo.
     */
    private static final String VAR_ACCOUNTTYPE    = "AccountType";
    private static final String VAR_AUTHENTICATOR  = "Authenticator";
    private static final String VAR_STBID          = "STBID";
    private static final String VAR_DEVICEID       = "DeviceID";
    private static final String VAR_USERID         = "UserID";
    private static final String VAR_REALUSERID     = "RealUserID";
    private static final String VAR_USERTOKEN      = "UserToken";
    private static final String VAR_DEVMAC         = "Devmac";
    private static final String VAR_PASSWORD       = "Password";
    private static final String VAR_DEVIP          = "UserIP";
    private static final String VAR_ACTION         = "Action";      
    private static final String VAR_TERMINALFLAG   = "TerminalFlag";
    private static final String VAR_TERMINALOSTYPE = "TerminalOsType";
    private static final String VAR_AUTHSTR        = "AuthStr";
    private static final String VAR_EMGINFO        = "EmgInfo";
    //是否使用EAS服务器地址
    private static boolean mbUseEAS = false;
    
    /**默认心跳间隔*/
    private static int HEARTBEAT_INTERVAL = 15*60;
    
    //心跳失败阈值，超过该值，停止心跳后重新登录
    private static int HEARTBEAT_FAIL_THRESHOD = 3;
    
    /**登录类型*/
    private int miLoginType = 0;
    
    /**返回给EPG端的端口号*/
    private String mstrPort = "8080";
    
    /**
     * Compared with 1 after a successful 75 reply: 1 makes the chain download the properties file
     * before reporting success, and any other value reports success at once. Login type 1 skips
     * the download whatever this value is.
     */
    private int mDownLoadProtal = 1;
    
    /**
     * Source of the host and explicit port that fill {ipadd:port} in the 60 and 61 URLs, and the
     * fallback EPG host when 61 gives no address, login type 4 is set or mbUseEAS is on. A null
     * value makes relogin fail before any request is sent.
     */
    private URL mHomePage;
    private Bundle bundle;
    /**
     * Set by setLoginType; when true, relogin demands a 3DESKey in the Bundle and starts with the
     * 60 request instead of 61.
     */
    private boolean mbSupprot60;
    
    /**
     * Parsed replies of the steps, read by later steps and by the getXXInfo accessors. Each is
     * replaced only when its step parses a reply, and nothing in this class clears them, so a bean
     * from an earlier run stays visible until the same step parses a new one.
     */
    private EPG60Rsp epg60Rsp;
    private EPG61Rsp epg61Rsp;
    private EPG63Rsp epg63Rsp;
    private EPG75Rsp epg75Rsp;
    private EPG80Rsp epg80Rsp;
    
    /**
     * Built from the body of the 1099 download; it stays null until that download returns a 200
     * body, which is why getProperties and setProperties test it first.
     */
    private Properties teamProperties;
    
    /**
     * Appended to the 61 server address to form the key that getEPGSessionId hands to SessionMgr.
     */
    private String mEPGPath;
    
    /**
     * Callback given to login; kept so that the heartbeat, which runs outside any login call, can
     * report a forced relogin as onNotify message 1300. relogin and logout do not replace it.
     */
    private IIPTVLoginCallback mCallback;
    
    /**心跳请求配置*/
    private ClientRequest config50;
    /**心跳请求参数*/
    private HttpRequestParams httpRequestParams50;
    /**心跳请求*/
    private HttpRequest req50;
    /**心跳间隔(s)*/
    private int mHeartbeatInterval;
    
    /**心跳失败次数*/
    private int mHeartbeatFailCnt;
    
    /**心跳定时任务*/
    private TimerMgr.ITimerMgr mHeartbeatTask;
    
    /**心跳任务ID*/
    private String mHeartbeatID;
    
    /**
     * Stores the portal address, path and download flag and builds the heartbeat request once, so
     * every later heartbeat reuses the same request objects; the timer itself starts only after a
     * 75 reply succeeds.
     */
    public IPTVLogin(URL homePage, String strPath,int downLoadProtal)
    {
        mHomePage = homePage;
        mEPGPath = strPath;
        mHeartbeatFailCnt = 0;
        mHeartbeatInterval = HEARTBEAT_INTERVAL;
        mDownLoadProtal = downLoadProtal;
        // Built here rather than at each start so that setHeartInterval and doHeartbeat work with
        // the same listener and its shared failure counter.
        createHeartbeatTask();
    }
    
    /**
     * 设置是否使用EAS服务器地址
     * @param bUse
     */
    public static void setUseEAS(boolean bUse)
    {
        // Static, so the setting covers every instance; it is read when a 61 reply arrives and,
        // when true, replaces the EPG address from 61 with the portal host.
        mbUseEAS = bUse;
    }
    
    public void setHomePage(URL url)
    {
        mHomePage = url;
    }
    
    public void setEPGPath(String path)
    {
        mEPGPath = path;
    }
    
    @Override
    public void setHeartInterval(int i)
    {
        // Negative values are clamped to 0. The value is in seconds and is multiplied by 1000 only
        // when startHeartbeat arms the timer, so a change takes effect at the next start.
        mHeartbeatInterval = (i<0)?0:i;
    }
    
    @Override
    public void setBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }
    
    @Override
    public void login(IIPTVLoginCallback callback)
    {
        // Remembered before the chain starts so that heartbeat-triggered relogins can notify the
        // same caller.
        mCallback = callback;
        relogin(callback);
    }
    
    /**
     * Validates the Bundle fields and starts a new request chain. The heartbeat calls it with its
     * own callback, which is why it is kept apart from login and leaves mCallback alone. Each
     * failure here is reported through onLoginFailed and returns without sending anything.
     */
    public void relogin(IIPTVLoginCallback callback)
    {
        if (null == bundle)
        {
            if (null != callback)
            {
                // Error codes in relogin combine the step code 1060 with 2 for a missing Bundle or
                // field and with 101 for a missing 3DESKey; a missing home page uses 1061 with
                // 101.
                callback.onLoginFailed(ErrCode.getErrCode(1060, 2), 
                        "Login bundle is null.");
                LogEx.i(LOG_TAG, "bundle is null");
            }
            return;
        }
        
        String uniqueid = bundle.getString("UniqueId");
        String terminalflag = bundle.getString("TerminalFlag");
        String ip = bundle.getString("IPAddress");
        String mac = bundle.getString("MAC");
        String userid = bundle.getString("UserID");
        String password = bundle.getString("Password");
        LogEx.i(LOG_TAG, "uniqueid=" + uniqueid
                        + ",terminalflag=" + terminalflag
                        + ",ip=" + ip
                        + ",mac=" + mac
                        + ",userid=" + userid);
        
        // Checks run in a fixed order, TerminalFlag, UniqueId, IPAddress, then MAC, and the first
        // blank one is the one reported; a value made only of spaces counts as missing because of
        // the trim.
        if ((null == terminalflag) || ("".equals(terminalflag.trim())))
        {
            callback.onLoginFailed(ErrCode.getErrCode(1060, 2),
                    "TerminalFlag required.");
            LogEx.i(LOG_TAG, "terminalflag is null");
            return;
        }

        if ((null == uniqueid) || ("".equals(uniqueid.trim())))
        {
            callback.onLoginFailed(ErrCode.getErrCode(1060, 2), 
                    "Unique deviceid required.");
            LogEx.i(LOG_TAG, "uniqueid is null");
            return;
        }
        
        if ((null == ip) || ("".equals(ip.trim())))
        {
            callback.onLoginFailed(ErrCode.getErrCode(1060, 2), 
                    "Local ip required.");
            LogEx.i(LOG_TAG, "ip is null");
            return;
        }
        
        if ((null == mac) || ("".equals(mac.trim())))
        {
            callback.onLoginFailed(ErrCode.getErrCode(1060, 2), 
                    "Local mac required.");
            return;
        }
        
        LogEx.e(LOG_TAG,"HomePage=" + mHomePage+",mbSupprot60="+mbSupprot60);
        // The home page is tested after the device fields, so a missing field is reported first;
        // every URL built later from {ipadd:port} in 60 and 61 depends on it.
        if (null == mHomePage)
        {
            if (null != callback)
            {
                callback.onLoginFailed(ErrCode.getErrCode(1061, 101),
                        "HomePage is invalid!");
            }
            return;
        }

        // With 60 support the chain begins at 60, and the key is required because 60 uses it to
        // encrypt the password and to decrypt RealPassword. UserID and Password are not checked on
        // this path, since the 60 reply can supply RealUserID and RealPassword.
        if (mbSupprot60)
        {
            String key = bundle.getString("3DESKey");
            if ((null == key) || ("".equals(key)))
            {
                if (null != callback)
                {
                    callback.onLoginFailed(ErrCode.getErrCode(1060, 101),
                            "3DesKey required!");
                }
                return;
            }
            
            // The running heartbeat is stopped before a new chain starts, so only the timer
            // started after this chain's 75 reply stays active.
            stopHeartbeat();
             
            startLogin60(callback);
        }
        else
        {
            // Without 60 support the chain starts at 61 with Action Login, and UserID and Password
            // are mandatory because 61 and 63 take them from the Bundle when no RealPassword came
            // from 60.
            if ((null == userid) || ("".equals(userid.trim())))
            {
                callback.onLoginFailed(ErrCode.getErrCode(1060, 2),
                        "UserID required.");
                return;
            }
    
            if ((null == password) || ("".equals(password.trim())))
            {
                callback.onLoginFailed(ErrCode.getErrCode(1060, 2),
                        "Password required.");
                return;
            }
            
            stopHeartbeat();
            
            startLogin61("Login", callback);
        }
    }
    
    @Override
    public void setLoginType(int iLoginType, boolean supprot60)
    {
        LogEx.d(LOG_TAG, "iLoginType=" + iLoginType);
        
        // The 60 flag is stored even when the login type below is rejected.
        mbSupprot60 = supprot60;
        
        // Only 0, 1, 2 and 4 are accepted; any other value is logged and miLoginType keeps its
        // previous value, 0 if never set. The type steers the chain after 63: 2 stops there, 1
        // goes through 80 before 75, 4 takes addresses from the portal and from the 63 reply, and
        // 0 goes straight to 75.
        switch (iLoginType)
        {
            case 0:
            case 1:
            case 2:
            case 4:
            {
                miLoginType = iLoginType;
                
                break;
            }
            
            default:
            {
                LogEx.e(LOG_TAG, "Unsupported login type:" + iLoginType);
                
                break;
            }
        }
    }
    
    @Override
    public void logout(IIPTVLoginCallback callback)
    {
        // Logout stops the heartbeat first and then sends the 61 request with Action Logout. The
        // result comes back through onLogout: 0 with an empty reason on an HTTP 200, and 170000002
        // otherwise. With no Bundle set, startLogin61 returns and no callback fires.
        stopHeartbeat();
        startLogin61("Logout", callback);
    }
    
    @Override
    public void cancel()
    {
        
    }
    
    /**
     * The 80 reply wins over 61, e.g. with both present the 80 seripaddress is returned. The 61
     * address may have been rewritten by the 61 handler (portal host) or the 63 handler (EPGDomain
     * host), so it need not be what the server sent in 61.
     */
    @Override
    public String getEPGIpAddr()
    {
        // 80的信息优先
        if (null == epg80Rsp)
        {
            // 没有80时使用61
            if (null == epg61Rsp)
            {
                return null;
            }
            return this.epg61Rsp.getSerIpAddress();
        }

        return epg80Rsp.getSeripaddress();
    }
    
    @Override
    public String getEPGPort()
    {
        // Starts at 8080 and is overwritten by the 61 handler when it falls back to the portal,
        // and by the 63 handler from EPGDomain; 75, 80, the properties download and the heartbeat
        // all build their URLs with it.
        return this.mstrPort;
    }
    
    @Override
    public String getEPGSessionId()
    {
        // Returns null unless a 61 reply exists with a non-blank server address. The key is that
        // address followed by mEPGPath, e.g. server "epghost" and path "/EPG" give "epghost/EPG";
        // with a null path the address alone is used.
        String res = null;
        
        if (null != epg61Rsp)
        {
            String server = epg61Rsp.getSerIpAddress();
            if ((null != server) && ! "".equals(server.trim()))
            {
                if (null != mEPGPath)
                {
                    server += mEPGPath;
                }
                res = SessionMgr.getInstance().getSessionID(server);
            }
        }
        
        return res;
    }
    
    @Override
    public String get60Info(String key)
    {
        if (null == epg60Rsp)
        {
            return null;
        }
        
        String val = null;
        
        try
        {
            // The key names a getter on EPG60Rsp: "RealUserID" looks up getRealUserID().
            // getDeclaredMethod sees only no-argument methods declared on EPG60Rsp itself, and any
            // lookup or invocation failure is printed and leaves the result null.
            Method method = EPG60Rsp.class.getDeclaredMethod("get"+key);
            
            val = (String)method.invoke(epg60Rsp);
        } 
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        
        return val;
    }
    
    @Override
    public String get61Info(String key)
    {
        if (null == epg61Rsp)
        {
            return null;
        }
        
        String val = null;
        try
        {
            // Same reflective lookup as get60Info, against the stored 61 reply; its address may
            // already carry the rewrites made by the 61 and 63 handlers.
            Method method = EPG61Rsp.class.getDeclaredMethod("get"+key);
            
            val = (String)method.invoke(epg61Rsp);
        } 
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        
        return val;
    }
    
    @Override
    public String get63Info(String key)
    {
        if (null == epg63Rsp)
        {
            return null;
        }
        
        String val = null;
        try
        {
            // Same reflective lookup against the 63 reply; a key with no matching no-argument
            // getter declared on EPG63Rsp yields null.
            Method method = EPG63Rsp.class.getDeclaredMethod("get"+key);
            
            val = (String)method.invoke(epg63Rsp);
        } 
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        
        return val;
    }
    
    @Override
    public String get75Info(String key)
    {
        if (null == epg75Rsp)
        {
            return null;
        }
        
        String val = null;
        
        try
        {
            // Same reflective lookup against the stored 75 reply; values changed through set75Info
            // are what this returns afterwards.
            Method method = EPG75Rsp.class.getDeclaredMethod("get"+key);
            
            val = (String)method.invoke(epg75Rsp);
        } 
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        
        return val;
    }
    
    @Override
    public int set75Info(String key, String val)
    {
        // Status codes: 1 when no 75 reply is stored, -1 when the setter is missing or throws, 0
        // once the value is written. The setter must be declared on EPG75Rsp and take exactly one
        // String, e.g. key "Abc" calls setAbc(String).
        int iStatus = 1;
        if (null != epg75Rsp)
        {
            iStatus = -1;
            try
            {
                Method method = EPG75Rsp.class.getDeclaredMethod("set" + key, String.class);
                
                method.invoke(epg75Rsp, val);
                
                iStatus = 0;
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
        return iStatus;
    }
    
    @Override
    public String getProperties(String key)
    {
        // Returns null before the properties file has loaded and for a null or blank key;
        // otherwise Properties.getProperty gives null for an unknown key.
        if (null == teamProperties || key == null || "".equals(key.trim()))
        {
            return null;
        }
        return teamProperties.getProperty(key);
    }
    
    @Override
    public String get80Info(String key)
    {
        return null;
    }
    
    @Override
    public int setProperties(String key, String val)
    {
        // Return codes match set75Info: 1 before the properties file has loaded, -1 for a null key
        // or value, which Properties would reject, and 0 after storing. The value lives only in
        // memory and is lost when the next download replaces teamProperties.
        if (null == teamProperties)
        {
            return 1;
        }
        
        if (null == key || null == val)
        {
            return -1;
        }
        
        teamProperties.setProperty(key, val);
        return 0;
    }
    
    /**
     * 生成认证值
     * @param strEncryToken
     * @param strUserID
     * @param strDeviceId
     * @param strUserIP
     * @param strDevMac
     * @param strPassword
     * @param strCAID
     * @param strDrmID
     */
    private String generateAuthenticator(
            final String strEncryToken,
            final String strUserID,
            final String strDeviceId,
            final String strUserIP,
            final String strDevMac,
            final String strPassword,
            final String strCAID,
            final String strDrmID)
    {
        // The Reserved slot carries the device ID, so the ID appears twice in the plain text.
        final String strReserved = strDeviceId;//Reserved字段传入设备ID
        StringBuilder strbEncode = new StringBuilder();
        //8位随机数
        long lRandomNum = new SecureRandom().nextInt(100000000);
        // Fields are joined with $ in a fixed order: random, token, user, device, IP, MAC, CAID,
        // reserved, DRM ID, then the literal CTC. The random number lies in 0 to 99999999 and is
        // not zero padded, e.g. 4711 with token T and user U starts "4711$T$U$". A null field is
        // appended as the text null by StringBuilder.
        strbEncode.append(lRandomNum).append("$")
                  .append(strEncryToken).append("$")
                  .append(strUserID).append("$")
                  .append(strDeviceId).append("$")
                  .append(strUserIP).append("$")
                  .append(strDevMac).append("$")
                  .append(strCAID).append("$")
                  .append(strReserved).append("$")
                  .append(strDrmID).append("$")
                  .append("CTC");
        LogEx.i(LOG_TAG, "EncodeKey: " + strbEncode);
        
        // The password serves as the triple DES key, which takes 24 bytes: a null password becomes
        // empty and a short one is right-padded with the character 0, e.g. "abc123" gains 18
        // zeros; a longer one is passed unchanged.
        String password = (null == strPassword) ? "" : strPassword;
        //如果密码长度不够则后面补零
        while (password.length() < 24)
        {
            password = password + "0";
        }
        byte[] desbyte = null;
        try
        {
            // Key bytes are taken as ASCII while the plain text uses the platform default charset.
            // Only an unknown charset is caught here, leaving desbyte null.
            desbyte = DES.encrypt(password.getBytes("ASCII"), strbEncode.toString().getBytes(), "DESede");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // A null result makes startLogin63 report a 3DES failure; otherwise the cipher bytes are
        // Base16 encoded for the query string.
        return (null == desbyte) ? null : Base16.encode(desbyte);
    }
    
    /**
     * 心跳任务
     */
    private void createHeartbeatTask()
    {
        // Everything here hangs on the 1050 config: without it req50, httpRequestParams50 and
        // mHeartbeatTask stay null, and sendHeartBeatRequest reads config50 directly.
        config50 = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1050));
        HttpAttribute httpAttr = new HttpAttribute();
        if (null != config50)
        {
            // Timeouts are configured in seconds and converted to milliseconds, e.g. 10 becomes
            // 10000; zero or negative leaves the HttpAttribute default. The same block recurs in
            // each request builder below.
            if (config50.getConnectTimeout() > 0)
            {
                httpAttr.setConnectTimeout(config50.getConnectTimeout()*1000);
            }
            
            if (config50.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(config50.getSocketTimeout()*1000);
            }
            
            // The configured method is lower-cased and searched for post first, then get:
            // "HTTP_POST" becomes Post, "GET" becomes Get, null becomes Get, and a value
            // containing neither, such as "PUT", is passed on lower-cased. Each request builder
            // below repeats this mapping.
            String strRequestMethod = config50.getRequestMethod();
            if (null == strRequestMethod)
            {
                strRequestMethod = "Get";
            }
            else
            {
                strRequestMethod = strRequestMethod.toLowerCase();
                if (-1 != strRequestMethod.indexOf("post"))
                {
                    strRequestMethod = "Post";
                }
                else if (-1 != strRequestMethod.indexOf("get"))
                {
                    strRequestMethod = "Get";
                }
            }
            // One request object is built once and reused; each heartbeat only swaps its URL.
            req50 = new HttpRequest(strRequestMethod);            

            // One listener serves every heartbeat. Each failure kind (exception, no response,
            // empty body, unparsable body, non-zero returncode, non-200 status) raises
            // mHeartbeatFailCnt before calling checkHeartBeatFail, and only a parsed returncode of
            // 0 resets it.
            httpRequestParams50 = new HttpRequestParams(null, httpAttr, req50, new IHttpDownloadListener()
            {
                // Runs after the counter has been raised. With the threshold of 3, the first and
                // second failures schedule a retry 2 s later on SDKMgr.mhandler, while the timer
                // keeps running; the third stops the timer and starts relogin.
                private void checkHeartBeatFail(final int currReturnCode,
                        final String currErrMsg)
                {
                    if (mHeartbeatFailCnt >= HEARTBEAT_FAIL_THRESHOD)
                    {
                        stopHeartbeat();
                        // The restart goes through relogin, not login, so mCallback stays the
                        // caller's callback. The new chain's outcome is passed on as message 1300:
                        // 0 on success, and on failure the heartbeat's own failing code and
                        // message rather than the relogin's error. The counter keeps its value
                        // until a successful 75 reply calls startHeartbeat.
                        relogin(new IIPTVLoginCallback()
                        {

                            @Override
                            public void onError(int msgId, long errCode,
                                    String reason)
                            {
                                if (null != mCallback)
                                {
                                    mCallback.onNotify(1300, currReturnCode, currErrMsg);
                                }

                            }

                            @Override
                            public void onLoginSuccess()
                            {
                                if (null != mCallback)
                                {
                                    mCallback.onNotify(1300, 0, "relogin success");
                                }

                            }

                            @Override
                            public void onLoginFailed(long errCode, String reason)
                            {
                                if (null != mCallback)
                                {
                                    mCallback.onNotify(1300, currReturnCode, currErrMsg);
                                }

                            }

                            @Override
                            public void onCancel()
                            {

                            }

                            @Override
                            public void onNotify(int msgId, long errCode,
                                    String reason)
                            {

                            }

                            @Override
                            public void onLogout(int result, String reason)
                            {
                                
                            }
                        });
                    }
                    else
                    {
                        //延迟2秒后再发一次心跳
                        SDKMgr.mhandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sendHeartBeatRequest();
                            }
                        }, 2000);
                    }
                }
                
                @Override
                public void onError(Exception ex)
                {
                    // Transport exceptions count as failures; the exception message is appended to
                    // the reason that checkHeartBeatFail may pass on.
                    mHeartbeatFailCnt++;
                    checkHeartBeatFail(ErrCode.getErrCode(1050, 103),
                            "Heartbeat exception!" + ex.getMessage());
                }
                
                @Override
                public void onData(HttpRequest datareq, HttpResponse response)
                {
                    if (null == datareq)
                    {
                        LogEx.e(LOG_TAG, "HttpRequest is null");
                        return;
                    }

                    LogEx.d(LOG_TAG, datareq.getUrl() + " back");

                    // A cancelled request returns without touching the counter, so cancellation
                    // counts as neither success nor failure.
                    if (datareq.isCanceled())
                    {
                        LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                        return;
                    }
                    
                    if (null == response)
                    {
                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                        mHeartbeatFailCnt++;
                        checkHeartBeatFail(ErrCode.getErrCode(1050, 99), datareq.getUrl() + " not response!");
                        return;
                    }
                    
                    // Each 200 reply, even one whose body later fails, updates the EPG time offset
                    // from the Date header before the body is inspected; every step below does the
                    // same.
                    if (200 == response.getStatusCode())
                    {
                        //处理Response-Header Date:Tue, 29 Jul 2014 09:05:08 GMT
                        Map<String, String> headerMap = response.getHeaderMap();
                        if (null != headerMap)
                        {
                            String strServerTime = headerMap.get("Date");
                            if (null != strServerTime)
                            {
                                ServerDate.setEpgTimeOffset(strServerTime);
                            }
                        }
                        
                        String strResponse = response.getBody();
                        if ((null == strResponse) || "".equals(strResponse))
                        {
                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                            mHeartbeatFailCnt++;
                            checkHeartBeatFail(ErrCode.getErrCode(1050, 99), datareq.getUrl() + " response empty!");
                            return;
                        }
                        
                        try
                        {
                            EPGHeartBeatRsp epgHeartBeatRsp =
                                    (EPGHeartBeatRsp)JsonObjectParser.reflectBean(strResponse, EPGHeartBeatRsp.class);

                            if (null == epgHeartBeatRsp)
                            {
                                LogEx.d(LOG_TAG, "EPG heartbeat failed!" + strResponse);
                                mHeartbeatFailCnt++;
                                checkHeartBeatFail(ErrCode.getErrCode(1050, 202),
                                        "EPG heartbeat response can not be parsed!");
                                
                                return;
                            }
                            
                            // A missing or non-numeric returncode throws NumberFormatException,
                            // caught below and counted as a parse failure; a non-zero code is
                            // passed to checkHeartBeatFail as the server's own value.
                            int iStatus = Integer.parseInt(epgHeartBeatRsp.getReturncode());
                            if (0 != iStatus)
                            {
                                String strErrorMsg = epgHeartBeatRsp.getErrormsg();
                                LogEx.d(LOG_TAG, "EPG heartbeat failed!" + strResponse);
                                mHeartbeatFailCnt++;
                                checkHeartBeatFail(iStatus, strErrorMsg);
                                return;
                            }
                            
                            // Only a parsed returncode of 0 clears the streak, so failures have to
                            // be consecutive to reach the threshold.
                            mHeartbeatFailCnt = 0;
                        }
                        catch (Exception e)
                        {
                            LogEx.d(LOG_TAG, "EPG heartbeat response can not be parsed!" + strResponse);
                            mHeartbeatFailCnt++;
                            checkHeartBeatFail(ErrCode.getErrCode(1050, 202),
                                    "EPG heartbeat response can not be parsed!");
                        }
                    }
                    else
                    {
                        LogEx.d(LOG_TAG, "Http failed on EPG heartbeat!" + response.getStatusCode());
                        mHeartbeatFailCnt++;
                        checkHeartBeatFail(ErrCode.getErrCode(1050, 202),
                                "Http failed on EPG heartbeat!");
                    }
                }

                @Override
                public void onCancel(HttpRequest datareq, HttpResponse response)
                {
                    //Canceled
                }
            });
            
            // The timer calls back with a session ID that is ignored; each tick sends one
            // heartbeat through the shared request.
            mHeartbeatTask = new TimerMgr.ITimerMgr()
            {
                @Override
                public void onTimer(String sessionid)
                {
                    sendHeartBeatRequest();
                }
            };
        }
    }
    
    /**
     * Sends one heartbeat to the current EPG address (80 reply, else 61) with mstrPort appended,
     * e.g. "epghost:8080" replaces {ipadd:port}. It relies on the objects built by
     * createHeartbeatTask. The URL is rebuilt each time, so address or port changes from a relogin
     * are picked up.
     */
    private void sendHeartBeatRequest()
    {
        String strIP = getEPGIpAddr();
        String strUrl = config50.getServerUrl();

        // 使用EPG端返回的端口
        strIP = strIP + ":" + mstrPort;

        if (strUrl.contains("{ipadd:port}"))
        {
            strUrl = strUrl.replace("{ipadd:port}", strIP);
        }
        
        req50.setUrl(strUrl);
        
        // Each request in this class is sent the same way: through the configured proxy agent when
        // proxying is enabled, otherwise straight through DataDownload. When the factory returns
        // no agent, nothing is sent and the listener is never called.
        if (ConfigMgr.isProxyEnable())
        {
            IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
            if (agent != null)
            {
                agent.send(config50, httpRequestParams50);
            }
        }
        else
        {
            DataDownload.getInstance().sendHttpRequest(httpRequestParams50);
        }
    }
    
    /**
     * 60请求
     * @param callback
     */
    private void startLogin60(final IIPTVLoginCallback callback)
    {
        // Reads the device fields from the Bundle again instead of reusing relogin's locals;
        // relogin has already checked the key and the device fields, while UserID and RealUserID
        // may still be null here.
        String strUniqueid = bundle.getString("UniqueId");
        String strTerminalflag = bundle.getString("TerminalFlag");
        String strMac = bundle.getString("MAC");
        String strUserid = bundle.getString("UserID");
        String strPassword = bundle.getString("Password");
        String strRealUserid = bundle.getString("RealUserID");
        String key = bundle.getString("3DESKey");
        
        if (null == strPassword)
        {
            strPassword = "";
        }
        
        if (null == strRealUserid)
        {
            strRealUserid = "";
        }
        
        // A non-empty password is triple DES encrypted with the 3DESKey bytes and Base16 encoded;
        // an empty one is sent as empty. Only an unknown charset is caught, and it is reported as
        // an encryption failure.
        if (!"".equals(strPassword))
        {
            try
            {
                strPassword = Base16.encode(DES.encrypt(key.getBytes(), 
                        strPassword.getBytes("ASCII"), "DESede"));
            }
            catch (UnsupportedEncodingException e)
            {
                LogEx.w(LOG_TAG, "Encrypt password failed!" + e.getMessage());
                
                if (null != callback)
                {
                    callback.onLoginFailed(ErrCode.getErrCode(1060, 101), 
                            "Encrypt password failed!");
                }
                return;
            }
        }
        
        if (null == strPassword)
        {
            if (null != callback)
            {
                callback.onLoginFailed(ErrCode.getErrCode(1060, 101), 
                        "Encrypt password failed!");
            }
            return;
        }
        
        // Parameters for the 60 request; RealUserID is sent as an empty string when absent, and
        // TerminalOsType is always 8, as in every step.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(VAR_USERID, strUserid));
        params.add(new BasicNameValuePair(VAR_PASSWORD, strPassword));
        params.add(new BasicNameValuePair(VAR_REALUSERID, strRealUserid));
        params.add(new BasicNameValuePair(VAR_DEVMAC, strMac));
        params.add(new BasicNameValuePair(VAR_DEVICEID, strUniqueid));
        params.add(new BasicNameValuePair(VAR_TERMINALFLAG, strTerminalflag));
        params.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, "8"));
        
        ClientRequest config60 = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1060));
        
        HttpAttribute httpAttr = new HttpAttribute();
        // The request is built and sent only when the 1060 config exists; otherwise the method
        // returns without calling the callback.
        if (null != config60)
        {
            if (config60.getConnectTimeout() > 0)
            {
                httpAttr.setConnectTimeout(config60.getConnectTimeout()*1000);
            }
            
            if (config60.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(config60.getSocketTimeout()*1000);
            }
            
            String strRequestMethod = config60.getRequestMethod();
            if (null == strRequestMethod)
            {
                strRequestMethod = "Get";
            }
            else
            {
                strRequestMethod = strRequestMethod.toLowerCase();
                if (-1 != strRequestMethod.indexOf("post"))
                {
                    strRequestMethod = "Post";
                }
                else if (-1 != strRequestMethod.indexOf("get"))
                {
                    strRequestMethod = "Get";
                }
            }
            
            // {ipadd:port} is filled from the portal URL: the host alone when no port is given,
            // e.g. port -1 gives "portal", and host:port otherwise, e.g. "portal:8082". A URL
            // without the placeholder is used as configured.
            String strUrl = config60.getServerUrl();
            //将Authurl中的占位符替换成真实地址
            if (strUrl.contains("{ipadd:port}"))
            {
                String strIP = mHomePage.getHost();
                int iPort = mHomePage.getPort();
                if (-1 != iPort)
                {
                    strIP = strIP + ":" + iPort;
                }
                strUrl = strUrl.replace("{ipadd:port}", strIP);
            }            
            LogEx.i(LOG_TAG, "url=" + strUrl);
            
            HttpRequest req = new HttpRequest(strRequestMethod, strUrl, params);      
            HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
            {
                @Override
                public void onError(Exception ex)
                {
                    LogEx.exception(ex);
                    if (null != callback)
                    {
                        // Failures use ErrCode.getErrCode with the step code, 1060 here, and a
                        // second value by case: 103 for an exception, 99 for a missing request,
                        // response or body, 202 for an unparsable reply. A server-side error
                        // passes its own ReturnCode instead.
                        callback.onLoginFailed(ErrCode.getErrCode(1060, 103), "login check exception!");
                    }

                }
                
                @Override
                public void onData(HttpRequest datareq, HttpResponse response)
                {
                    if (null == datareq)
                    {
                        LogEx.e(LOG_TAG, "HttpRequest is null");
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(ErrCode.getErrCode(1060, 99), "Request is null!");
                        }
                        
                        return;
                    }
                    
                    LogEx.d(LOG_TAG, datareq.getUrl() + " back");

                    // A cancelled request ends the chain silently; no callback is called.
                    if (datareq.isCanceled())
                    {
                        LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                        return;
                    }
                    
                    if (null == response)
                    {
                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(ErrCode.getErrCode(1060, 99), datareq.getUrl() + " not response!");
                        }
                        
                        return;
                    }
                    
                    if (200 == response.getStatusCode())
                    {
                        //处理Response-Header Date:Tue, 29 Jul 2014 09:05:08 GMT
                        Map<String, String> headerMap = response.getHeaderMap();
                        if (null != headerMap)
                        {
                            String strServerTime = headerMap.get("Date");
                            if (null != strServerTime)
                            {
                                ServerDate.setEpgTimeOffset(strServerTime);
                            }
                        }
                        
                        String strResponse = response.getBody();
                        if ((null == strResponse) || "".equals(strResponse))
                        {
                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1060, 99), datareq.getUrl() + " response empty!");
                            }
                            
                            return;
                        }
                        
                        try
                        {
                            // The parsed bean is stored before its ReturnCode is checked, so even
                            // a failed 60 reply replaces the previous one.
                            epg60Rsp = (EPG60Rsp)JsonObjectParser.reflectBean(strResponse, EPG60Rsp.class);
                            
                            if (null == epg60Rsp)
                            {
                                LogEx.d(LOG_TAG, "60 failed!" + strResponse);
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1060, 202), 
                                            "60 response can not be parsed!");
                                }
                                
                                return;
                            }
                            
                            // A missing or non-numeric ReturnCode throws and is reported by the
                            // catch below as an unparsable reply.
                            int iStatus = Integer.parseInt(epg60Rsp.getReturnCode());
                            if (0 != iStatus)
                            {
                                String strErrorMsg = epg60Rsp.getErrorMsg();
                                LogEx.d(LOG_TAG, "60 failed!" + strResponse);
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(iStatus, strErrorMsg);
                                }
                                
                                return;
                            }
                            //RealPassword是使用DES加密过的密码，如果不为空，则进行解密
                            String realpwd = epg60Rsp.getRealPassword();
                            // RealPassword arrives encrypted with the same 3DESKey and Base16
                            // encoded; it is decrypted in place so that 61 and 63 can use it
                            // directly as the password. An exception while decrypting lands in the
                            // catch and is reported as unparsable.
                            if (null != realpwd && !"".equals(realpwd))
                            {
                                String realpwd1 = new String(DES.decrypt(key.getBytes(), Base16.decode(realpwd), "DESede"));
                                epg60Rsp.setRealPassword(realpwd1);
                            }
                            // AuthStr为"1"时跳过61，直接进行63
                            String iemg=epg60Rsp.getAuthStr();     
                            
                            // AuthStr equal to "1" skips 61 and goes to 63, which then sends the
                            // 60 reply's AuthStr and EmgInfo; anything else, including null,
                            // continues with 61 Login.
                            if("1".equals(iemg)){
                                startLogin63(callback);
                            }
                            else{
                                startLogin61("Login", callback);
                                                        
                            }
                        }
                        catch (Exception e)
                        {
                            LogEx.d(LOG_TAG, "60 response can not be parsed!" + strResponse);
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1060, 202), 
                                        "60 response can not be parsed!");
                            }
                            
                        }
                    }
                    else
                    {
                        // A non-200 status is reported with the raw HTTP status as the error code,
                        // not through ErrCode.
                        if (null != callback)
                        {
                            callback.onLoginFailed(response.getStatusCode(), "60 service fail");
                        }
                    }
                }

                @Override
                public void onCancel(HttpRequest datareq, HttpResponse response)
                {
                    //Canceled
                }
            });
            
            if (ConfigMgr.isProxyEnable())
            {
                IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                if (agent != null)
                {
                    agent.send(config60, httpRequestParams);
                }
            }
            else
            {
                DataDownload.getInstance().sendHttpRequest(httpRequestParams);
            }
        }
    }
    
    /**
     * 61请求
     * @param callback
     */
    private void startLogin61(final String action, final IIPTVLoginCallback callback)
    {
        // Serves both login and logout, chosen by action. Without a Bundle it returns without
        // calling the callback.
        if (null == bundle)
        {
            return;
        }
        
        String terminalflag = bundle.getString("TerminalFlag");
        String userid = null;
        String strPassword  = null;
        // Credentials come from the 60 reply when it carries a non-empty RealPassword; otherwise
        // both UserID and Password are taken from the Bundle, even if 60 supplied a RealUserID.
        // The password only decides which user ID is used; it is not sent in this request.
        if (epg60Rsp != null)
        {
            userid = this.epg60Rsp.getRealUserID();
            strPassword = epg60Rsp.getRealPassword();
        }
        
        //如果服务有没有返回RealPassword，则使用UserID  Password登录
        if ((strPassword == null) || ("".equals(strPassword)))
        {
            userid = bundle.getString("UserID");
            strPassword = bundle.getString("Password");
        }
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(VAR_USERID, userid));
        // Action is the given string, Login or Logout, so the same 1061 endpoint handles both.
        params.add(new BasicNameValuePair(VAR_ACTION, action));
        params.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, "8"));
        
        ClientRequest config61 = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1061));
        
        // Unlike the other steps, a missing config is logged here; no callback is called.
        if (null == config61)
        {
            LogEx.e(LOG_TAG, "1061 request config not config.");
            return;
        }
        
        HttpAttribute httpAttr = new HttpAttribute();
        if (config61.getConnectTimeout() > 0)
        {
            httpAttr.setConnectTimeout(config61.getConnectTimeout()*1000);
        }
        
        if (config61.getSocketTimeout() > 0)
        {
            httpAttr.setSocketTimeout(config61.getSocketTimeout()*1000);
        }
        
        String strRequestMethod = config61.getRequestMethod();
        if (null == strRequestMethod)
        {
            strRequestMethod = "Get";
        }
        else
        {
            strRequestMethod = strRequestMethod.toLowerCase();
            if (-1 != strRequestMethod.indexOf("post"))
            {
                strRequestMethod = "Post";
            }
            else if (-1 != strRequestMethod.indexOf("get"))
            {
                strRequestMethod = "Get";
            }
        }
        
        String strUrl = config61.getServerUrl();
        
        // Same placeholder filling as in 60: host alone for an implicit port, host:port otherwise.
        if (strUrl.contains("{ipadd:port}"))
        {
        	int iPort = mHomePage.getPort();
        	String strPort = null;
			if(-1 == iPort)
			{
				strPort = "";
			}
			else
			{
				strPort = ":" + iPort;
			}
        	
            String strIP = mHomePage.getHost() + strPort;
            strUrl = strUrl.replace("{ipadd:port}", strIP);
        }
        LogEx.i(LOG_TAG, "url=" + strUrl);
        
        HttpRequest req = new HttpRequest(strRequestMethod, strUrl, params);      
        HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
        {
            @Override
            public void onError(Exception ex)
            {
                ex.printStackTrace();
                
                LogEx.e(LOG_TAG, "exception occured:" + ex.getMessage());
                
                // For Logout any exception is reported through onLogout with 170000002; for Login
                // through onLoginFailed.
                if ("Logout".equals(action))
                {
                    LogEx.i(LOG_TAG, "Logout failed!");
                    callback.onLogout(170000002, "Logout failed!");
                }
                else if (null != callback)
                {
                    callback.onLoginFailed(ErrCode.getErrCode(1061, 103), "61 exception!");
                }
                LogEx.exception(ex);
            }
            
            @Override
            public void onData(HttpRequest datareq, HttpResponse response)
            {
                if (null == datareq)
                {
                    LogEx.e(LOG_TAG, "HttpRequest is null");
                    
                    if (null != callback)
                    {
                        callback.onLoginFailed(ErrCode.getErrCode(1061, 99), "Request is null!");
                    }
                    
                    return;
                }
                
                LogEx.d(LOG_TAG, datareq.getUrl() + " back");

                // Logout ignores the body: a non-cancelled HTTP 200 is success (onLogout 0), and a
                // cancelled request, no response or any other status gives 170000002. The Logout
                // path ends here and never reaches the parsing below.
                if ("Logout".equals(action))
                {
                    if (datareq.isCanceled() || (null == response) || (200 != response.getStatusCode()))
                    {
                        LogEx.i(LOG_TAG, "Logout failed!");
                        callback.onLogout(170000002, "Logout failed!");
                        return;
                    }
                    LogEx.i(LOG_TAG, "Logout sucessfully!");
                    callback.onLogout(0, "");
                    return;
                }

                if (datareq.isCanceled())
                {
                    LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                    return;
                }
                
                if (null == response)
                {
                    LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                    
                    if (null != callback)
                    {
                        callback.onLoginFailed(ErrCode.getErrCode(1061, 99), datareq.getUrl() + " not response!");
                    }
                    
                    return;
                }
                
                if (200 == response.getStatusCode())
                {
                    //处理Response-Header Date:Tue, 29 Jul 2014 09:05:08 GMT
                    Map<String, String> headerMap = response.getHeaderMap();
                    if (null != headerMap)
                    {
                        String strServerTime = headerMap.get("Date");
                        if (null != strServerTime)
                        {
                            ServerDate.setEpgTimeOffset(strServerTime);
                        }
                    }
                    
                    String strResponse = response.getBody();
                    if ((null == strResponse) || "".equals(strResponse))
                    {
                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(ErrCode.getErrCode(1061, 99), datareq.getUrl() + " response empty!");
                        }
                        
                        return;
                    }
                    
                    try
                    {
                        // As with 60, the bean is stored before its ReturnCode is checked.
                        epg61Rsp = (EPG61Rsp)JsonObjectParser.reflectBean(strResponse, EPG61Rsp.class);
                        
                        if (null == epg61Rsp)
                        {
                            LogEx.d(LOG_TAG, "61 failed!" + strResponse);
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1061, 202), 
                                        "61 response can not be parsed!");
                            }
                            
                            return;
                        }
                        
                        // A non-zero ReturnCode is passed to onLoginFailed unchanged, without an
                        // ErrCode wrapper.
                        int iStatus = Integer.parseInt(epg61Rsp.getReturnCode());
                        if (0 != iStatus)
                        {
                            String strErrorMsg = epg61Rsp.getErrorMsg();
                            LogEx.d(LOG_TAG, "61 failed!" + strResponse);
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(iStatus, strErrorMsg);
                            }
                            
                            return;
                        }
                        
                        // 登录类型为4、61未返回EPG地址或使用EAS时，用主服务器地址代替
                        String serIp = epg61Rsp.getSerIpAddress();
                        // The portal host replaces the 61 EPG address when login type is 4, when
                        // 61 returned no address, or when mbUseEAS is set; mstrPort then becomes
                        // the portal port from HttpUtil.portOf. Otherwise the server's address is
                        // kept and mstrPort keeps its current value.
                        if ((4 == miLoginType) 
                                || StringUtil.isEmptyString(serIp)
                                || mbUseEAS)
                        {
                            //用主服务器代替EPG IP
                            serIp = mHomePage.getHost();
                            epg61Rsp.setSerIpAddress(serIp);
                            mstrPort = String.valueOf(HttpUtil.portOf(mHomePage));
                            LogEx.w(LOG_TAG, "EPG IP not found!Use main server ip " + serIp + " instead!");
                        }
                        
                        // Success hands over to 63, which reads EncryToken, SerIpAddress, AuthStr
                        // and EmgInfo from the 61 reply just stored.
                        startLogin63(callback); 
                    }
                    catch (Exception e)
                    {
                        LogEx.d(LOG_TAG, "61 response can not be parsed!" + strResponse);
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(ErrCode.getErrCode(1061, 202), 
                                    "61 response can not be parsed!");
                        }
                        
                        return;
                    }
                }
                else
                {
                    if (null != callback)
                    {
                        callback.onLoginFailed(response.getStatusCode(), "61 service fail");
                    }
                }
            }

            @Override
            public void onCancel(HttpRequest datareq, HttpResponse response)
            {
                //Canceled
            }
        });
        
        if (ConfigMgr.isProxyEnable())
        {
            IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
            if (agent != null)
            {
                agent.send(config61, httpRequestParams);
            }
        }
        else
        {
            DataDownload.getInstance().sendHttpRequest(httpRequestParams);
        }
    }

    /**
     * 63请求
     * @param callback
     */
    private void startLogin63(final IIPTVLoginCallback callback)
    {
        // CAID and DRMID default to empty strings when absent from the Bundle; they only feed the
        // authenticator.
        String strUniqueid = bundle.getString("UniqueId");
        String terminalflag = bundle.getString("TerminalFlag");
        String ip = bundle.getString("IPAddress");
        String strMac  = bundle.getString("MAC");
        String CAID = bundle.getString("CAID","");
        String strDrmID = bundle.getString("DRMID","");
        
        String userid = null;
        String strPassword = null;
        String strEncryToken = null;
        String strServIp = null;
        String strAuthStr = "";
        String emgInfo="";
        
        // The 60 reply seeds user, password and server address; its AuthStr and EmgInfo are taken
        // only when AuthStr is "1", the case where 61 was skipped.
        if (null != epg60Rsp)
        {
            userid = this.epg60Rsp.getRealUserID();
            strPassword = epg60Rsp.getRealPassword();
            strServIp = epg60Rsp.getSerIpAddress();
                String iemg=epg60Rsp.getAuthStr();      
                if("1".equals(iemg)){
                    strAuthStr = epg60Rsp.getAuthStr();
                    emgInfo=epg60Rsp.getEmgInfo();
                }
        }
        
      //如果服务有没有返回RealPassword，则使用UserID  Password登录
        if (null == strPassword || ("".equals(strPassword)))
        {
            // Same fallback as 61: without a non-empty RealPassword, the Bundle UserID and
            // Password are used together.
            userid = bundle.getString("UserID");
            strPassword = bundle.getString("Password");
        }
        
        // A stored 61 reply overrides the server address, AuthStr and EmgInfo from 60 and supplies
        // the EncryToken; without it the token stays null and enters the authenticator as the text
        // null.
        if (null != epg61Rsp)
        {
            strEncryToken = epg61Rsp.getEncryToken();
                strServIp = this.epg61Rsp.getSerIpAddress();
                    strAuthStr = this.epg61Rsp.getAuthStr();
                    emgInfo=epg61Rsp.getEmgInfo();
        }
        
        // The authenticator is the only place the password is used in this step: it serves as the
        // encryption key and is never a query parameter.
        String strAuthenticator = generateAuthenticator(strEncryToken, userid, strUniqueid, ip,
                                                        strMac, strPassword, CAID, strDrmID);
        if (null == strAuthenticator)
        {
            LogEx.d(LOG_TAG, "3DES failed!");

            if (null != callback)
            {
                callback.onLoginFailed(ErrCode.getErrCode(1061, 2), "3DES failed!");
                return;
            }
        }
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(VAR_USERID, userid));
        params.add(new BasicNameValuePair(VAR_AUTHENTICATOR, strAuthenticator));
        params.add(new BasicNameValuePair(VAR_TERMINALFLAG,terminalflag));
        params.add(new BasicNameValuePair(VAR_AUTHSTR, strAuthStr));
        params.add(new BasicNameValuePair(VAR_EMGINFO, emgInfo));
        params.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, "8"));
        
        ClientRequest config63 = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1063));
        HttpAttribute httpAttr = new HttpAttribute();
        if (null != config63)
        {
            if (config63.getConnectTimeout() > 0)
            {
                httpAttr.setConnectTimeout(config63.getConnectTimeout()*1000);
            }
            
            if (config63.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(config63.getSocketTimeout()*1000);
            }
            
            String strRequestMethod = config63.getRequestMethod();
            if (null == strRequestMethod)
            {
                strRequestMethod = "Get";
            }
            else
            {
                strRequestMethod = strRequestMethod.toLowerCase();
                if (-1 != strRequestMethod.indexOf("post"))
                {
                    strRequestMethod = "Post";
                }
                else if (-1 != strRequestMethod.indexOf("get"))
                {
                    strRequestMethod = "Get";
                }
            }
            
            // The EPG host comes from 61 when present, else from 60.
            String epgIP = strServIp;
            String strUrl = config63.getServerUrl();
            
            // 端口优先取Serport，其次serport，都没有则用mstrPort
            String serport = (null == epg61Rsp) ? null : epg61Rsp.getserport();
            String Serport = (null == epg61Rsp) ? null : epg61Rsp.getSerport();//大写字母S
            // Port choice: Serport first, then serport, then mstrPort, where an empty string
            // counts as missing, e.g. Serport "" and serport "9090" give 9090; with no 61 reply
            // mstrPort is used.
            String port = Serport;
            LogEx.i(LOG_TAG,"Serport=" + Serport
                    + ",serport=" + serport);
            if ((port == null) || (port.isEmpty()))
            {
                port = serport;
            }
            if ((port == null) || (port.isEmpty()))
            {
                port = mstrPort;
            }
            
            // Host and port are joined even when the URL has no placeholder, in which case they go
            // unused.
            epgIP = epgIP + ":" + port;
            if (strUrl.contains("{ipadd:port}"))
            {
                strUrl = strUrl.replace("{ipadd:port}", epgIP);
            }
            LogEx.i(LOG_TAG, "url=" + strUrl);
            
            HttpRequest req = new HttpRequest(strRequestMethod, strUrl, params);      
            HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                
            {
                @Override
                public void onError(Exception ex)
                {
                    LogEx.exception(ex);
                    
                    if (null != callback)
                    {
                        callback.onLoginFailed(ErrCode.getErrCode(1063, 103), "63 exception!");
                    }
                }
                
                @Override
                public void onData(HttpRequest datareq, HttpResponse response)
                {
                    if (null == datareq)
                    {
                        LogEx.e(LOG_TAG, "HttpRequest is null");
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(ErrCode.getErrCode(1063, 99), "Request is null!");
                        }
                        
                        return;
                    }
                    
                    LogEx.d(LOG_TAG, datareq.getUrl() + " back");

                    if (datareq.isCanceled())
                    {
                        LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                        return;
                    }
                    
                    if (null == response)
                    {
                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(ErrCode.getErrCode(1063, 99), datareq.getUrl() + " not response!");
                        }
                        
                        return;
                    }
                    
                    if (200 == response.getStatusCode())
                    {
                        //处理Response-Header Date:Tue, 29 Jul 2014 09:05:08 GMT
                        Map<String, String> headerMap = response.getHeaderMap();
                        if (null != headerMap)
                        {
                            String strServerTime = headerMap.get("Date");
                            if (null != strServerTime)
                            {
                                ServerDate.setEpgTimeOffset(strServerTime);
                            }
                        }
                        
                        String strResponse = response.getBody();
                        if ((null == strResponse) || "".equals(strResponse))
                        {
                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1063, 99), datareq.getUrl() + " response empty!");
                            }
                            
                            return;
                        }
                        
                        try
                        {
                            // Stored before its ReturnCode is checked; its UserToken feeds 75 and
                            // its EPGDomain sets the address and port for the rest of the chain.
                            epg63Rsp = (EPG63Rsp)JsonObjectParser.reflectBean(strResponse, EPG63Rsp.class);
                            
                            if (null == epg63Rsp)
                            {
                                LogEx.d(LOG_TAG, "63 failed!" + strResponse);
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1063, 202), 
                                            "63 response can not be parsed!");
                                }
                                
                                return;
                            }
                            
                            int iStatus = Integer.parseInt(epg63Rsp.getReturnCode());
                            if (0 != iStatus)
                            {
                                String strErrorMsg = epg63Rsp.getErrorMsg();
                                LogEx.d(LOG_TAG, "63 failed!" + strResponse);
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(iStatus, strErrorMsg);
                                }
                                
                                return;
                            }
                            
                            // Login type 2 reports success right after 63; no 75, properties
                            // download or heartbeat follows, and mstrPort and the 61 address stay
                            // as 61 left them.
                            if (2 == miLoginType)
                            {
                                if (null != callback)
                                {
                                    callback.onLoginSuccess();
                                }
                                return;
                            }
                            
                            try
                            {
                                //从EPGDomain中取EPG地址和端口
                                URL url = new URL(epg63Rsp.getEPGDomain());
                                int port = url.getPort();
                                if (-1 == port)
                                {
                                    port = url.getDefaultPort();
                                }
                                mstrPort = Integer.toString(port);
                                String strIP = url.getHost();
                                // The host is written into the stored 61 reply, so getEPGIpAddr
                                // and get61Info report it from now on.
                                epg61Rsp.setSerIpAddress(strIP);
                            }
                            catch (MalformedURLException e)
                            {
                                e.printStackTrace();
                                mstrPort = "8080";
                            }
                            
                            // Type 1 puts the 80 request before 75; type 4 first replaces the
                            // address with the 63 reply's SerIpAddress when that is non-blank;
                            // type 0 goes straight to 75.
                            if (1 == miLoginType)
                            {
                                startLogin80(callback);
                            }
                            else
                            {
                                if (4 == miLoginType)//http login ip from 63's response
                                {
                                    String strIP = epg63Rsp.getSerIpAddress();
                                    if ((null != strIP) && ! "".equals(strIP.trim()))
                                    {
                                        epg61Rsp.setSerIpAddress(strIP);
                                    }
                                }
                                startLogin75(callback);
                            }
                        }
                        catch (Exception e)
                        {
                            LogEx.d(LOG_TAG, "63 response can not be parsed!" + strResponse);
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1063, 202), 
                                        "63 response can not be parsed!");
                            }
                            
                            return;
                        }
                    }
                    else
                    {
                        LogEx.d(LOG_TAG, "Http failed on 63!" + response.getStatusCode());
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(response.getStatusCode(), "63 service fail");
                        }
                    }
                }

                @Override
                public void onCancel(HttpRequest datareq, HttpResponse response)
                {
                    //Canceled
                }
            });
            
            if (ConfigMgr.isProxyEnable())
            {
                IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                if (agent != null)
                {
                    agent.send(config63, httpRequestParams);
                }
            }
            else
            {
                DataDownload.getInstance().sendHttpRequest(httpRequestParams);
            }
        }
    }
    
    /**
     * 75请求
     * @param callback
     */
    private void startLogin75(final IIPTVLoginCallback callback)
    {
        // The server address is taken in rising priority from 60, 61 and 80, each later one
        // overwriting the earlier; the user ID is 60's RealUserID, else the Bundle UserID.
        String userid = null;
        String strServIp = null;
        String strAuthStr = "";
        String emgInfo="";
        if (null != epg60Rsp)
        {
            userid = this.epg60Rsp.getRealUserID();
            strServIp = this.epg60Rsp.getSerIpAddress();
        }
        
        if ((null == userid) || ("".equals(userid)))
        {
            userid = bundle.getString("UserID");
        }
        
        if (null != epg61Rsp)
        {
            strServIp = this.epg61Rsp.getSerIpAddress();
        }
        
        if (null != epg80Rsp)
        {
            strServIp = epg80Rsp.getSeripaddress();
        }
        
        // Nothing is sent without a 63 reply, and no callback is called in that case.
        if (null != epg63Rsp)
        {
            //用户令牌ID
            String userToken = epg63Rsp.getUserToken();
            String terminalflag = bundle.getString("TerminalFlag");
            // STBID取UniqueId，没有则取MAC
            String strUniqueId = bundle.getString("UniqueId");
            String strDefaultId = (null == strUniqueId) ?  bundle.getString("MAC") : strUniqueId;
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(VAR_USERID, userid));
            //UserToken来自63的返回
            params.add(new BasicNameValuePair(VAR_USERTOKEN, userToken));
            params.add(new BasicNameValuePair(VAR_STBID, strDefaultId));
            params.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
            // AuthStr and EmgInfo are always sent empty in 75, whatever route the chain took.
            params.add(new BasicNameValuePair(VAR_AUTHSTR, strAuthStr));
            params.add(new BasicNameValuePair(VAR_EMGINFO, emgInfo));
            params.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, "8"));
            
            ClientRequest config75 = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1075));

            HttpAttribute httpAttr = new HttpAttribute();
            if (null != config75)
            {
                if (config75.getConnectTimeout() > 0)
                {
                    httpAttr.setConnectTimeout(config75.getConnectTimeout()*1000);
                }
                
                if (config75.getSocketTimeout() > 0)
                {
                    httpAttr.setSocketTimeout(config75.getSocketTimeout()*1000);
                }
                
                String strRequestMethod = config75.getRequestMethod();
                if (null == strRequestMethod)
                {
                    strRequestMethod = "Get";
                }
                else
                {
                    strRequestMethod = strRequestMethod.toLowerCase();
                    if (-1 != strRequestMethod.indexOf("post"))
                    {
                        strRequestMethod = "Post";
                    }
                    else if (-1 != strRequestMethod.indexOf("get"))
                    {
                        strRequestMethod = "Get";
                    }
                }
                String epgIP = strServIp;
                String strUrl = config75.getServerUrl();
                // Unlike 63, no Serport lookup happens here; the port is mstrPort as 61 or 63 last
                // set it.
                epgIP = epgIP + ":" + mstrPort;
                
                if (strUrl.contains("{ipadd:port}"))
                {
                    strUrl = strUrl.replace("{ipadd:port}", epgIP);
                }
                LogEx.i(LOG_TAG, "url=" + strUrl);
                
                HttpRequest req = new HttpRequest(strRequestMethod, strUrl, params);      
                HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                {
                    @Override
                    public void onError(Exception ex)
                    {
                        LogEx.exception(ex);
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(ErrCode.getErrCode(1075, 103), "75 exception!");
                        }
                    }
                    
                    @Override
                    public void onData(HttpRequest datareq, HttpResponse response)
                    {
                        if (null == datareq)
                        {
                            LogEx.e(LOG_TAG, "HttpRequest is null");
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1075, 99), "Request is null!");
                            }
                            
                            return;
                        }
                        
                        LogEx.d(LOG_TAG, datareq.getUrl() + " back");

                        if (datareq.isCanceled())
                        {
                            LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                            return;
                        }
                        
                        if (null == response)
                        {
                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1075, 99), datareq.getUrl() + " not response!");
                            }
                            
                            return;
                        }
                        
                        if (200 == response.getStatusCode())
                        {
                            //处理Response-Header Date:Tue, 29 Jul 2014 09:05:08 GMT
                            Map<String, String> headerMap = response.getHeaderMap();
                            if (null != headerMap)
                            {
                                String strServerTime = headerMap.get("Date");
                                if (null != strServerTime)
                                {
                                    ServerDate.setEpgTimeOffset(strServerTime);
                                }
                            }
                            
                            String strResponse = response.getBody();
                            if ((null == strResponse) || "".equals(strResponse))
                            {
                                LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1075, 99), datareq.getUrl() + " response empty!");
                                }
                                
                                return;
                            }
                            
                            try
                            {
                                // Stored before its ReturnCode is checked; get75Info and set75Info
                                // work on this bean, and downloadProperties reads StypeUrl from
                                // it.
                                epg75Rsp = (EPG75Rsp)JsonObjectParser.reflectBean(strResponse, EPG75Rsp.class);
                                
                                if (null == epg75Rsp)
                                {
                                    LogEx.d(LOG_TAG, "75 failed!" + strResponse);
                                    
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(ErrCode.getErrCode(1075, 202), 
                                                "75 response can not be parsed!");
                                    }
                                    
                                    return;
                                }
                                
                                int iStatus = Integer.parseInt(epg75Rsp.getReturnCode());
                                if (0 != iStatus)
                                {
                                    String strErrorMsg = epg75Rsp.getErrorMsg();
                                    LogEx.d(LOG_TAG, "75 failed!" + strResponse);
                                    
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(iStatus, strErrorMsg);
                                    }
                                    
                                    return;
                                }
                                
                                //不下载属性文件或登录类型为1时直接返回成功
                                if ((1 == miLoginType) || (1 != mDownLoadProtal))
                                {
                                    if (null != callback)
                                    {
                                        callback.onLoginSuccess();
                                    }
                                }
                                else
                                {
                                    // Properties are downloaded only for login types other than 1
                                    // when mDownLoadProtal is 1; the success callback then waits
                                    // for that download.
                                    downloadProperties(callback);
                                }
                                // The heartbeat starts as soon as 75 succeeds, without waiting for
                                // the properties download, so a failed download still leaves the
                                // timer running.
                                startHeartbeat();
                            }
                            catch (Exception e)
                            {
                                LogEx.d(LOG_TAG, "75 response can not be parsed!" + strResponse);
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1075, 202), "75 service fail");
                                }
                            }
                        }
                        else
                        {
                            LogEx.d(LOG_TAG, "Http failed on 75!" + response.getStatusCode());
                            
                            if (null != callback)
                            {
                                // A non-200 status is reported through the callback with step code
                                // 1075 and the HTTP status.
                                callback.onLoginFailed(ErrCode.getErrCode(1075, response.getStatusCode()), "Http failed on 75");
                                return;
                            }
                            
                            //下载属性文件
                            downloadProperties(callback);
                        }
                    }

                    @Override
                    public void onCancel(HttpRequest datareq, HttpResponse response)
                    {
                        //Canceled
                    }
                });
                
                if (ConfigMgr.isProxyEnable())
                {
                    IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                    if (agent != null)
                    {
                        agent.send(config75, httpRequestParams);
                    }
                }
                else
                {
                    DataDownload.getInstance().sendHttpRequest(httpRequestParams);
                }
            }
        }
    }
    
    /**
     * 80请求
     * @param callback
     */
    private void startLogin80(final IIPTVLoginCallback callback)
    {
        // Address and user ID follow the same order as 75, except that no 80 reply is consulted
        // yet; nothing is sent without a 63 reply.
        String userid = null;
        String strServIp = null;
        if (null != epg60Rsp)
        {
            userid = this.epg60Rsp.getRealUserID();
            strServIp = this.epg60Rsp.getSerIpAddress();
        }
        
        if ((null == userid) || ("".equals(userid)))
        {
            userid = bundle.getString("UserID");
        }
        
        if (null != epg61Rsp)
        {
            strServIp = this.epg61Rsp.getSerIpAddress();
        }
        
        if (null != epg63Rsp)
        {
            String terminalflag = bundle.getString("TerminalFlag");
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(VAR_USERID, userid));
            ClientNetworkInfo clientNetwork = new ClientNetworkInfo();
            String strIP = bundle.getString("IPAddress");
            params.add(new BasicNameValuePair(VAR_DEVIP, strIP));
            // AccountType is always 1, and UserIP is the Bundle IPAddress.
            params.add(new BasicNameValuePair(VAR_ACCOUNTTYPE, "1"));
            params.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
            
            ClientRequest config80 = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1080));
            
            HttpAttribute httpAttr = new HttpAttribute();
            if (null != config80)
            {
                if (config80.getConnectTimeout() > 0)
                {
                    httpAttr.setConnectTimeout(config80.getConnectTimeout()*1000);
                }
                
                if (config80.getSocketTimeout() > 0)
                {
                    httpAttr.setSocketTimeout(config80.getSocketTimeout()*1000);
                }
                
                String strRequestMethod = config80.getRequestMethod();
                if (null == strRequestMethod)
                {
                    strRequestMethod = "Get";
                }
                else
                {
                    strRequestMethod = strRequestMethod.toLowerCase();
                    if (-1 != strRequestMethod.indexOf("post"))
                    {
                        strRequestMethod = "Post";
                    }
                    else if (-1 != strRequestMethod.indexOf("get"))
                    {
                        strRequestMethod = "Get";
                    }
                }
                
                String epgIP = strServIp;
                String strUrl = config80.getServerUrl();
                // As in 75, the port is mstrPort, normally taken from the 63 EPGDomain.
                epgIP = epgIP + ":" + mstrPort;
                
                if (strUrl.contains("{ipadd:port}"))
                {
                    strUrl = strUrl.replace("{ipadd:port}", epgIP);
                }
                LogEx.i(LOG_TAG, "url=" + strUrl);
                
                HttpRequest req = new HttpRequest(strRequestMethod, strUrl, params);      
                HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                {
                    @Override
                    public void onError(Exception ex)
                    {
                        LogEx.exception(ex);
                        
                        if (null != callback)
                        {
                            callback.onLoginFailed(ErrCode.getErrCode(1080, 103), "80 exception!");
                        }
                    }
                    
                    @Override
                    public void onData(HttpRequest datareq, HttpResponse response)
                    {
                        if (null == datareq)
                        {
                            LogEx.e(LOG_TAG, "HttpRequest is null");
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1080, 99), "Request is null!");
                            }
                            
                            return;
                        }
                        
                        LogEx.d(LOG_TAG, datareq.getUrl() + " back");

                        if (datareq.isCanceled())
                        {
                            LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                            return;
                        }
                        
                        if (null == response)
                        {
                            LogEx.w(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1080, 99), datareq.getUrl() + " not response!");
                            }
                            
                            return;
                        }
                        
                        if (200 == response.getStatusCode())
                        {
                            //处理Response-Header Date:Tue, 29 Jul 2014 09:05:08 GMT
                            Map<String, String> headerMap = response.getHeaderMap();
                            if (null != headerMap)
                            {
                                String strServerTime = headerMap.get("Date");
                                if (null != strServerTime)
                                {
                                    ServerDate.setEpgTimeOffset(strServerTime);
                                }
                            }
                            
                            String strResponse = response.getBody();
                            if ((null == strResponse) || "".equals(strResponse))
                            {
                                LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1080, 99), datareq.getUrl() + " response empty!");
                                }
                                
                                return;
                            }
                            
                            try
                            {
                                // Storing the 80 reply changes later lookups: 75, getEPGIpAddr and
                                // the heartbeat prefer its seripaddress over the 61 address.
                                epg80Rsp = (EPG80Rsp)JsonObjectParser.reflectBean(strResponse, EPG80Rsp.class);
                                
                                if (null == epg80Rsp)
                                {
                                    LogEx.w(LOG_TAG, "80 failed!" + strResponse);
                                    
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(ErrCode.getErrCode(1080, 202), 
                                                "80 response can not be parsed!");
                                    }
                                    
                                    return;
                                }
                                
                                int iStatus = Integer.parseInt(epg80Rsp.getReturncode());
                                if (0 != iStatus)
                                {
                                    String strErrorMsg = epg80Rsp.getErrormsg();
                                    LogEx.d(LOG_TAG, "80 failed!" + strResponse);
                                    
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(iStatus, strErrorMsg);
                                    }
                                    
                                    return;
                                }
                                
                                // Success continues with 75, which now uses the 80 address.
                                startLogin75(callback);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                LogEx.d(LOG_TAG, "80 response can not be parsed!" + strResponse);
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1080, 202), 
                                            "80 response can not be parsed!");
                                }
                                
                                return;
                            }
                        }
                        else
                        {
                            LogEx.d(LOG_TAG, "Http failed on 80!" + response.getStatusCode());
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1080, response.getStatusCode()), "Http failed on 80");
                            }
                        }
                    }

                    @Override
                    public void onCancel(HttpRequest datareq, HttpResponse response)
                    {
                        //Canceled
                    }
                });
                
                if (ConfigMgr.isProxyEnable())
                {
                    IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                    if (agent != null)
                    {
                        agent.send(config80, httpRequestParams);
                    }
                }
                else
                {
                    DataDownload.getInstance().sendHttpRequest(httpRequestParams);
                }
            }
        }
    }
    
    /**
     * Fetches the properties file that ends the full login. Nothing happens, not even a callback,
     * when no 75 reply is stored.
     */
    private void downloadProperties(final IIPTVLoginCallback callback)
    {
        String strServIp = null;
        if (null != epg75Rsp)
        {
            // The host comes from 61, else 60, and is joined with mstrPort.
            if (null != epg61Rsp)
            {
                strServIp = this.epg61Rsp.getSerIpAddress();
            }
            else if (null != epg60Rsp)
            {
                strServIp = this.epg60Rsp.getSerIpAddress();
            }
            
            // A null StypeUrl and a missing 1099 config are the two cases reported with code 101.
            String strStypeUrl = epg75Rsp.getStypeUrl();
            if (null != strStypeUrl)
            {
                ClientRequest config99 = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1099));
                HttpAttribute httpAttr = new HttpAttribute();
                if (null != config99)
                {
                    if (config99.getConnectTimeout() > 0)
                    {
                        httpAttr.setConnectTimeout(config99.getConnectTimeout()*1000);
                    }
                    
                    if (config99.getSocketTimeout() > 0)
                    {
                        httpAttr.setSocketTimeout(config99.getSocketTimeout()*1000);
                    }
                    
                    String epgIP = strServIp;
                    String strUrl = config99.getServerUrl();
                    epgIP = epgIP + ":" + mstrPort;
                    if (strUrl.contains("{ipadd:port}"))
                    {
                        strUrl = strUrl.replace("{ipadd:port}", epgIP);
                    }
                    
                    // The download is always a GET, whatever method the config names.
                    HttpRequest req = new HttpRequest("Get");          
                    
                    // A {frame} placeholder takes the StypeUrl: substituted into the URL directly,
                    // or, with proxying on, passed as a parameter named {frame} while the URL
                    // keeps the placeholder.
                    if (-1 != strUrl.indexOf("{frame}"))
                    {
                        if (ConfigMgr.isProxyEnable())
                        {
                            List<NameValuePair> params = new ArrayList<NameValuePair>();
                            params.add(new BasicNameValuePair("{frame}", strStypeUrl));
                            req.setParams(params);
                        }
                        else
                        {
                            strUrl = strUrl.replace("{frame}", strStypeUrl);
                        }
                        
                    }
                    req.setUrl(strUrl);
                    
                    HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                            
                    {
                        @Override
                        public void onError(Exception ex)
                        {
                            LogEx.exception(ex);
                            
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1099, 103), "download protal.properteis exception!");
                            }
                        }
                        
                        @Override
                        public void onData(HttpRequest datareq, HttpResponse response)
                        {
                            if (null == datareq)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1099, 99), "Request is null!");
                                }
                                
                                return;
                            }
                            
                            LogEx.d(LOG_TAG, datareq.getUrl() + " back");

                            if (datareq.isCanceled())
                            {
                                LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                                return;
                            }
                            
                            if (null == response)
                            {
                                LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1099, 99), datareq.getUrl() + " not response!");
                                }
                                
                                return;
                            }
                            
                            if (200 == response.getStatusCode())
                            {
                                //处理Response-Header Date:Tue, 29 Jul 2014 09:05:08 GMT
                                Map<String, String> headerMap = response.getHeaderMap();
                                if (null != headerMap)
                                {
                                    String strServerTime = headerMap.get("Date");
                                    if (null != strServerTime)
                                    {
                                        ServerDate.setEpgTimeOffset(strServerTime);
                                    }
                                }
                                
                                String strResponse = response.getBody();
                                if ((null == strResponse) || "".equals(strResponse))
                                {
                                    LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                    
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(ErrCode.getErrCode(1099, 99), datareq.getUrl() + " response empty!");
                                    }
                                    
                                    return;
                                }
                                
                                // A fresh Properties object replaces the old one before loading,
                                // so earlier values, including those set through setProperties,
                                // are dropped even if loading fails.
                                teamProperties = new Properties();
                                try
                                {
                                    // Properties.load reads the bytes as ISO 8859-1 with backslash
                                    // escapes, while getBytes encodes with the platform default;
                                    // success is reported only after loading completes.
                                    teamProperties.load(new ByteArrayInputStream(strResponse.getBytes()));
                                    if (null != callback)
                                    {
                                        callback.onLoginSuccess();
                                    }
                                }
                                catch (IOException e)
                                {
                                    LogEx.d(LOG_TAG, "Load portal.properteis failed! " + datareq.getUrl());
                                    
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(ErrCode.getErrCode(1099, 103), datareq.getUrl() + " response error!");
                                    }
                                }
                            }
                            else
                            {
                                LogEx.d(LOG_TAG, "Http failed on download portal.properties!" + response.getStatusCode());
                                
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1099, response.getStatusCode()), "Http failed on download portal.properties!");
                                }
                            }
                        }
    
                        @Override
                        public void onCancel(HttpRequest datareq, HttpResponse response)
                        {
                            //Canceled
                        }
                    });
                    
                    if (ConfigMgr.isProxyEnable())
                    {
                        IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                        if (agent != null)
                        {
                            agent.send(config99, httpRequestParams);
                        }
                    }
                    else
                    {
                        DataDownload.getInstance().sendHttpRequest(httpRequestParams);
                    }
                }
                else if (null != callback)
                {
                    callback.onLoginFailed(ErrCode.getErrCode(1099, 101), "1099 request config not config.");
                }
            }
            else if (null != callback)
            {
                callback.onLoginFailed(ErrCode.getErrCode(1099, 101), "portal.properties url is null!");
            }
        }
    }
    
    private void startHeartbeat()
    {
        // The failure counter is reset each time a chain completes 75. Both timer values passed
        // are the interval in milliseconds, e.g. the default 900 s gives 900000 for each.
        mHeartbeatFailCnt = 0;
        //开启心跳定时器，n秒钟一次
        mHeartbeatID = TimerMgr.getInstance().start(mHeartbeatInterval * 1000,
                mHeartbeatInterval * 1000, mHeartbeatTask);
        LogEx.i(LOG_TAG, "startHeartbeat! mHeartbeatID =" + mHeartbeatID);
    }
    
    /**
     * Stops the timer under the last ID from startHeartbeat; a relogin stops it before its first
     * request and restarts it after 75.
     */
    private void stopHeartbeat()
    {
        //停止心跳定时器
        TimerMgr.getInstance().stop(mHeartbeatID);
    }

    /**
     * Sends one heartbeat at once, outside the timer; its result feeds the same failure counter
     * and may start a relogin.
     */
    @Override
    public void doHeartbeat()
    {
        LogEx.i(LOG_TAG, "sendHeartBeatRequest");
        sendHeartBeatRequest();
    }
}
