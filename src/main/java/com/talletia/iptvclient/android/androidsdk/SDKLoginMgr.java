/*
 * Runs the IPTV client's login on Android in two ways, as an eagerly created singleton. startLogin
 * builds a login implementation chosen by the login type and relays its callbacks to an
 * ISDKLoginReturnListener on SDKMgr's handler. doLoginCheck, getEncrytToken, getUserToken,
 * doPortalAuth and doLoadBalance each send one HTTP step (request configs 1060, 1061, 1063, 1075
 * and 1080) and keep the parsed reply. The getters read from the active implementation when there
 * is one, and otherwise from those stored replies. A successful portal auth downloads a properties
 * file and starts a timed heartbeat that stops after three consecutive failures. initLogin must
 * run before startLogin, because startLogin copies the values it stored into the login bundle.
 */
package com.talletia.iptvclient.android.androidsdk;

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
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.common.TimerMgr;
import com.talletia.iptvclient.android.androidsdk.configure.PortalConfig;
import com.talletia.iptvclient.android.androidsdk.operation.agent.AgentFactory;
import com.talletia.iptvclient.android.androidsdk.operation.agent.IAgent;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseRequest;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseResponse;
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
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EncryTokenReq;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.LoadBalanceReq;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.LoginCheckReq;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.PortalAuthReq;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.UserTokenReq;
import com.talletia.iptvclient.android.androidsdk.operation.login.impl.IPTVLogin;
import com.talletia.iptvclient.android.androidsdk.operation.login.impl.JsTelIPTVLogin;
import com.talletia.iptvclient.android.androidsdk.operation.login.impl.TrueIPTVLogin;
import com.talletia.iptvclient.android.androidsdk.operation.login.impl.UpdateUserToken;
import com.talletia.iptvclient.android.androidsdk.uiframe.ConfigMgr;
import com.talletia.util.security.Base16;
import com.talletia.util.security.DES;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import zenverix.MarkCode;

/**
 * Implements IIPTVLogin itself so that the same getters can answer from the stored single-step
 * replies when no login implementation exists. The lifecycle methods of the interface have empty
 * bodies here, and startLogin, startLogout and startStop hand that work to mLoginImpl.
 */
public class SDKLoginMgr implements IIPTVLogin
{
    private static final String LOG_TAG = "SDKLoginMgr";
    
    /**
     * Query parameter names used to build the BasicNameValuePair lists for steps 60, 61, 63, 75
     * and 80. The server reads parameters by these exact names, so changing one changes what the
     * request carries.
     */
    private static final String VAR_DEVIP = "UserIP"; // 对应字段UserIP
    
    private static final String VAR_DEVMAC = "Devmac"; // 对应字段Devmac
    
    private static final String VAR_USERID = "UserID"; // 对应字段UserID
    
    private static final String VAR_PASSWORD = "Password"; // 对应字段Password
    
    private static final String VAR_REALUSERID = "RealUserID"; // 对应字段RealUserID
    
    private static final String VAR_ACCOUNTTYPE = "AccountType"; // 对应字段AccountType
    
    private static final String VAR_AUTHENTICATOR = "Authenticator";
    
    private static final String VAR_DEVICEID = "DeviceID";
    
    private static final String VAR_TERMINALFLAG = "TerminalFlag";
    
    private static final String VAR_TERMINALOSTYPE = "TerminalOsType";

    private static final String VAR_AUTHSTR = "AuthStr";

    private static final String VAR_EMGINFO = "EmgInfo";

    private static final String VAR_ACTION = "Action";

    private static final String VAR_USERTOKEN = "UserToken";

    private static final String VAR_STBID = "STBID";

    /**
     * Login types set through setLoginType. startLogin maps TYPE_LOGIN_TRUE to TrueIPTVLogin and
     * TYPE_LOGIN_LINKAGE to JsTelIPTVLogin. Every other value, including TYPE_LOGIN_EPG,
     * TYPE_LOGIN_BMS and TYPE_LOGIN_AUTH_ONLY, builds an IPTVLogin that receives the type through
     * setLoginType.
     */
    public static final int TYPE_LOGIN_EPG = 0;

    public static final int TYPE_LOGIN_BMS = 1;

    public static final int TYPE_LOGIN_AUTH_ONLY = 2;

    public static final int TYPE_LOGIN_TRUE = 3; // true逻辑

    public static final int TYPE_LOGIN_LINKAGE = 4; // 联动逻辑

    /**
     * Handle returned by TimerMgr.start for the running portal heartbeat. startHeartbeat and
     * stopHeartbeat pass it back to TimerMgr to stop that timer.
     */
    private String mHeartbeatID;

    /**
     * Timer callback built by createHeartbeatTask; each tick sends one heartbeat request.
     * createHeartbeatTask leaves it unchanged when request config 1050 is absent.
     */
    private TimerMgr.ITimerMgr mHeartbeatTask;

    private static int HEARTBEAT_INTERVAL = 900; // 默认15分钟(秒为单位)

    /**
     * Heartbeat period in seconds, set through setHeartInterval. The value 0 means unset:
     * startHeartbeat then uses HEARTBEAT_INTERVAL, and startLogin uses 120 seconds for the linkage
     * type or the implementation's own default for the others.
     */
    private int mHeartbeatInterval = 0;

    private static int HEARTBEAT_FAIL_THRESHOD = 3; // 连续3次心跳失败则停止心跳并上报

    /**
     * Count of consecutive heartbeat failures. startHeartbeat resets it to 0, and so does any
     * reply whose return code is 0. After each failure it is compared with
     * HEARTBEAT_FAIL_THRESHOD.
     */
    private int mHeartbeatFailCnt;

    /**
     * Heartbeat request config, request and parameters, created together in createHeartbeatTask
     * and reused for every beat. sendHeartBeatRequest only rewrites the request URL before each
     * send.
     */
    private ClientRequest config50;

    private HttpRequest req50;

    private HttpRequestParams httpRequestParams50;

    /**
     * Created when the class loads, so the constructor reads the HomePage setting at that moment
     * and getInstance never returns null.
     */
    private static volatile SDKLoginMgr m_instanceSDKLoginMgr = new SDKLoginMgr();

    /**
     * Receives login, logout, heartbeat and other results from the callbacks of startLogin and
     * startLogout. The posted runnables call it directly, so it must be set before a login starts.
     */
    private ISDKLoginReturnListener m_instanceISDKLoginReturnListener = null;

    /**
     * Login implementation created anew by each startLogin call. While it is null, the getters
     * fall back to the replies stored by the single-step methods.
     */
    private IIPTVLogin mLoginImpl = null;

    /**
     * Client identity stored by initLogin and copied into the bundle by every startLogin call.
     */
    private String m_strAndroidId = null;

    private String m_strClientType = null;

    private String m_strIpAddr = null;

    private String m_strMacAddr = null;

    private String mCAID = "";

    private String mDRMID = "";

    /**
     * Selected login type, TYPE_LOGIN_EPG by default. It also decides whether setExtraParams keeps
     * its bundle and whether startLogin applies the SMS-mode input check.
     */
    private int miLoginType = TYPE_LOGIN_EPG;

    /**
     * Extra parameters handed to the login implementation. startLogin creates it when absent and
     * overwrites the client and credential keys on every call, so only keys added through
     * setExtraParams survive from the caller.
     */
    private Bundle mBundle = null;

    /**
     * Passed with the login type to the implementation's setLoginType.
     */
    private boolean mSupport60 = false;

    /**
     * First path segment of the home page URL, for example 'iptvepg' for the path
     * '/iptvepg/frame/index.jsp'. It is empty when the path has no second slash. It is used in
     * session-cache keys and passed to each login implementation.
     */
    private String mEPGPath;

    /**
     * Domain of the last portal-auth request. It is substituted for '{ipadd:port}' in the
     * heartbeat and properties URLs, which are built after doPortalAuth has returned.
     */
    private String mPortalDomain;

    /**
     * Port of the home page URL, or -1 when the URL names none, as URL.getPort reports. getEPGPort
     * may overwrite it with the port from the 63 reply's EPGDomain.
     */
    private int mEPGPort;

    private URL mHomePage;

    /**
     * Parsed bean and flat key/value map for each single-step reply: 60 from doLoginCheck, 61 from
     * getEncrytToken, 63 from getUserToken, 75 from doPortalAuth and 80 from doLoadBalance. Each
     * pair is replaced whenever that step's body is parsed. The getXXInfo methods read the beans
     * when no implementation exists.
     */
    private EPG60Rsp epg60Rsp;

    private Map<String, String> epg60RspMap;

    private EPG61Rsp epg61Rsp;

    private Map<String, String> epg61RspMap;

    private EPG63Rsp epg63Rsp;

    private Map<String, String> epg63RspMap;

    private EPG75Rsp epg75Rsp;

    private Map<String, String> epg75RspMap;

    private EPG80Rsp epg80Rsp;

    private Map<String, String> epg80RspMap;

    /**
     * Properties parsed from the file fetched by downloadProperties. They stay null until that
     * download succeeds, which setProperties reports as 1 and getProperties as null.
     */
    private Properties teamProperties;
    
    /**
     * Whether a successful startLogin starts TokenUpdateMgr. initUerTokenRefresh sets it together
     * with mUrl, mTokenUpdateMap and mUserTokenListener, the other refresh settings.
     */
    private boolean mUpdateToken = true;

    private String mUrl = "";

    private HashMap<String, String> mTokenUpdateMap = null;
    
    /**
     * Passed to the IPTVLogin constructor; set by setDownLoadPortal. It is read only when
     * startLogin builds an IPTVLogin.
     */
    private int mDownLoadProtal = 1;

    private String mSPid = "";

    /**
     * User id of the latest startLogin call, handed to TokenUpdateMgr when a token refresh is
     * started after login.
     */
    private String mUserId = "";

    private UserTokenUpdateListener mUserTokenListener = null;

    /**
     * Derives mHomePage, mEPGPort and mEPGPath from the HomePage setting in the same way as
     * setHomePage. A blank or malformed value only logs a warning and leaves mHomePage null, which
     * is then passed as-is to any login implementation built later.
     */
    private SDKLoginMgr()
    {
        String homePage = ConfigMgr.readPropertie("HomePage");
        if (homePage != null && !"".equals(homePage.trim()))
        {
            mEPGPath = "";
            try
            {
                mHomePage = new URL(homePage);
                mEPGPort = mHomePage.getPort();
                final String path = mHomePage.getPath();
                // Takes the text between the first and second slash as the EPG path. For the path
                // '/index.jsp' there is no second slash, so indexOf gives -1 and mEPGPath stays
                // empty.
                if (path.startsWith("/"))
                {
                    final int idx = path.indexOf("/", 1);
                    if (-1 != idx)
                    {
                        mEPGPath = path.substring(1, idx);
                    }
                }
            }
            catch (MalformedURLException e)
            {
                mHomePage = null;
                LogEx.w(LOG_TAG, "HomePage configuration invalid!Please check iptvclientsys.ini");
            }
        }
        else
        {
            LogEx.w(LOG_TAG, "HomePage configuration required!Please check iptvclientsys.ini");
        }
    }

    public static SDKLoginMgr getInstance()
    {
        return m_instanceSDKLoginMgr;
    }

    /**
     * A null listener is logged and ignored, so any listener set earlier stays in place.
     */
    public void setLoginReturnListener(ISDKLoginReturnListener listener)
    {
        LogEx.d(LOG_TAG, "do setLoginReturnListener.");
        if (listener == null)
        {
            LogEx.e(LOG_TAG, "listener is null");
        }
        else
        {
            m_instanceISDKLoginReturnListener = listener;
        }
    }

    @Override
    public void setLoginType(int iLoginType, boolean bNeed60)
    {
        miLoginType = iLoginType;
        mSupport60 = bNeed60;
    }
    
    /**
     * Forwards to the static setter of IPTVLogin rather than to the current mLoginImpl.
     */
    public void setUseEAS(boolean isUseEAS)
    {
        IPTVLogin.setUseEAS(isUseEAS);
    }

    public void setLoginType(int iLoginType)
    {
        setLoginType(iLoginType, false);
    }
    
    /**
     * Checks and stores the client identity that startLogin later puts into the login bundle. It
     * returns 0 on success. When any of the first four values is empty by
     * StringUtil.isEmptyString, it returns an ErrCode value and stores nothing, and the previous
     * values stay. CAID and DRMID are not checked.
     */
    public int initLogin(String strClientType, String strIpAddr, String strMacAddr, String strAndroidID,
            String CAID, String DRMID)
    {
        int errCode;
        final String strErrMsg = "input param is null";

        LogEx.d(LOG_TAG, "strClientType=" + strClientType + ", strIpAddr=" + strIpAddr + ", strMacAddr=" + strMacAddr
                + ", strAndroidID" + strAndroidID + ",CAID=" + CAID + ",DRMID=" + DRMID);

        if (StringUtil.isEmptyString(strClientType) || StringUtil.isEmptyString(strIpAddr)
                || StringUtil.isEmptyString(strMacAddr) || StringUtil.isEmptyString(strAndroidID))
        {
            LogEx.e(LOG_TAG, strErrMsg);
            errCode = ErrCode.getErrCode(1700000000, 1000, 1);
        }
        else
        {
            errCode = 0; // 成功的错误码为0

            // Clears extras from an earlier session so that keys not set again do not carry over.
            // A bundle passed to setExtraParams after this replaces the object completely.
            if(mBundle != null)
            {
                mBundle.clear();
            }
           
            m_strClientType = strClientType;
            m_strIpAddr = strIpAddr;
            m_strMacAddr = strMacAddr;
            m_strAndroidId = strAndroidID;
            mCAID = CAID;
            mDRMID = DRMID;
            
        }

        return errCode;
    }

    /**
     * Keeps the bundle only for TYPE_LOGIN_TRUE and TYPE_LOGIN_LINKAGE and ignores it for every
     * other type. startLogin then adds its own keys to this same object, so the caller's instance
     * is changed in place.
     */
    public void setExtraParams(Bundle bundle)
    {
        if (miLoginType == TYPE_LOGIN_TRUE || miLoginType == TYPE_LOGIN_LINKAGE)
        {
            mBundle = bundle;
        }
    }


    /**
     * Password login without a 3DES key; the three-argument form does the work and also records
     * mUserId.
     */
    public void startLogin(String strUserID, String strPassword)
    {
        mUserId = strUserID;
        startLogin(strUserID, strPassword, null);
    }

    /**
     * Builds the updateusertoken.jsp address from the scheme-and-host part of a base URL. When
     * config 1061's server URL contains 'datasource', the base is the 63 reply's EPGDomain; when
     * it contains 'launcher', the base is platformUrl. It returns an empty string when neither
     * word appears, or when platformUrl is empty in the launcher case.
     */
    private String getTokenUpdateUrl(String platformUrl)
    {
        // 获取updateusertoken地址
        ClientRequest config61 = RequestConfigParser.getInstance().getRequestCofig(
                Integer.toString(1061));
        String url = "";
        String serverUrl = config61.getServerUrl();
        String strDomain = getDomainInfo("EPGDomain");
        LogEx.i(LOG_TAG, "config61.url=" + serverUrl + ",strDomain=" + strDomain + ",platformUrl=" + platformUrl);
        int start = strDomain.indexOf("://");
        int end = strDomain.indexOf("/", start + 3);
        String strUrl = strDomain.substring(start, end);
        if (serverUrl.contains("datasource"))
        {
            url = "http" + strUrl + "/iptvepg/datasource/updateusertoken.jsp?";
            LogEx.i(LOG_TAG, "datasource.newUrl = " + url);
        }
        else if (serverUrl.contains("launcher"))
        {
            if (StringUtil.isEmptyString(platformUrl))
            {
                return "";
            }
            else
            {
                int start1 = platformUrl.indexOf("://");
                int end1 = platformUrl.indexOf("/", start1 + 3);
                String strIpPort = platformUrl.substring(start1, end1);
                url = "http" + strIpPort + "/iptvepg/launcher/updateusertoken.jsp?";
                LogEx.i(LOG_TAG, "launcher.newUrl = " + url);
            }
        }
        return url;
    }

    /**
     * Checks the input, fills the bundle, builds the implementation for the current login type and
     * starts its login. Results come back asynchronously through m_instanceISDKLoginReturnListener
     * on SDKMgr.mhandler. Each call replaces mLoginImpl, so all getters afterwards read from the
     * new implementation.
     */
    public void startLogin(final String strUserID, String strPassword, String str3DESKey)
    {
        mUserId = strUserID;
        // In linkage SMS mode only the user id is required; every other case needs both the user
        // id and the password. Missing input is reported at once through onLoginReturn, and no
        // implementation is built.
        if (miLoginType == TYPE_LOGIN_LINKAGE 
                && mBundle != null && mBundle.getBoolean("isSMSMode"))
        {
            if (StringUtil.isEmptyString(strUserID))
            {
                LogEx.e(LOG_TAG, "input param is null");
                if (m_instanceISDKLoginReturnListener != null)
                {
                    m_instanceISDKLoginReturnListener.onLoginReturn(Integer.toString(ErrCode
                            .getErrCode(1700000000, 1000, 1)), "input param is null");
                }
                return;
            }
        }
        else
        {
            if (StringUtil.isEmptyString(strUserID) || StringUtil.isEmptyString(strPassword))
            {
                LogEx.e(LOG_TAG, "input param is null");
                if (m_instanceISDKLoginReturnListener != null)
                {
                    m_instanceISDKLoginReturnListener.onLoginReturn(Integer.toString(ErrCode
                            .getErrCode(1700000000, 1000, 1)), "input param is null");
                }
                return;
            }
        }

        LogEx.i(LOG_TAG, "strUserID=" + strUserID + ",miLoginType=" + miLoginType);
        if (mBundle == null)
        {
            mBundle = new Bundle();
        }
        // These are the values stored by initLogin; if initLogin has not succeeded, they go in as
        // null. The 3DES key is null when the two-argument form was used.
        mBundle.putString("TerminalFlag", m_strClientType);
        mBundle.putString("UniqueId", m_strAndroidId);
        mBundle.putString("IPAddress", m_strIpAddr);
        mBundle.putString("MAC", m_strMacAddr);
        mBundle.putString("UserID", strUserID);
        mBundle.putString("Password", strPassword);
        mBundle.putString("3DESKey", str3DESKey);
        mBundle.putString("CAID", mCAID);
        mBundle.putString("DRMID", mDRMID);
        
        // Home page and EPG path are passed both to the constructor and again through setters, so
        // the current mHomePage and mEPGPath reach the implementation either way.
        if(miLoginType == TYPE_LOGIN_TRUE)
        {
            mLoginImpl = new TrueIPTVLogin(mHomePage, mEPGPath);
            ((TrueIPTVLogin) mLoginImpl).setHomePage(mHomePage);
            ((TrueIPTVLogin) mLoginImpl).setEPGPath(mEPGPath);
        }
        else if(miLoginType == TYPE_LOGIN_LINKAGE)
        {
            mLoginImpl = new JsTelIPTVLogin(mHomePage, mEPGPath);
            if (mBundle != null)
                ((JsTelIPTVLogin) mLoginImpl).setSMSMode(mBundle.getBoolean("isSMSMode"));
            ((JsTelIPTVLogin) mLoginImpl).setHomePage(mHomePage);
            ((JsTelIPTVLogin) mLoginImpl).setEPGPath(mEPGPath);
            // Linkage login uses the configured heartbeat interval when one is set, and otherwise
            // 2*60 = 120 seconds.
            if( mHeartbeatInterval>0 )
            {
                ((JsTelIPTVLogin)mLoginImpl).setHeartInterval(mHeartbeatInterval);
            }
            else
            {
                ((JsTelIPTVLogin)mLoginImpl).setHeartInterval(2*60);
            }
        }
        else
        {
            mLoginImpl = new IPTVLogin(mHomePage, mEPGPath,mDownLoadProtal);
            ((IPTVLogin) mLoginImpl).setHomePage(mHomePage);
            ((IPTVLogin) mLoginImpl).setEPGPath(mEPGPath);
            
            // Other types keep the implementation's own interval unless one was configured through
            // setHeartInterval.
            if( mHeartbeatInterval>0 )
            {
                ((IPTVLogin)mLoginImpl).setHeartInterval(mHeartbeatInterval);
            }
        }

        // Type and bundle are set before login so the implementation can read them when it starts.
        mLoginImpl.setLoginType(miLoginType, mSupport60);
        mLoginImpl.setBundle(mBundle);

        // Clears cached HTTP session ids so the new login does not reuse ids from a previous
        // session.
        SessionMgr.getInstance().clearSessionCache();
        // Every callback posts to SDKMgr.mhandler before touching the listener, so the listener
        // runs on that handler's thread whichever thread the implementation calls back on.
        mLoginImpl.login(new IIPTVLoginCallback()
        {

            @Override
            public void onLoginSuccess()
            {
                LogEx.i(LOG_TAG, "onLoginSuccess");

                PortalConfig.getInstance().configure(); // 获得domain后，读取业务配置

                SDKMgr.mhandler.post(new Runnable()
                {
                    public void run()
                    {
                        m_instanceISDKLoginReturnListener.onLoginReturn(Integer.toString(0),
                                strUserID + " logined.");
                        // Token refresh starts only when it is enabled and the login replies
                        // include UserTokenExpiredTime. The delay comes from getExpiredTime, the
                        // address from getTokenUpdateUrl with the platform URL given to
                        // initUerTokenRefresh, and the user is the one recorded by this startLogin
                        // call.
                        if (mUpdateToken)
                        {
                            final String strUserToken = getUserInfo("UserToken");
                            final String expiredtime = getUserInfo("UserTokenExpiredTime");
                            if (null != expiredtime)
                            {
                                long time = getExpiredTime(expiredtime);

                                TokenUpdateMgr.getInstance().initTokenUpdateInfo(mTokenUpdateMap);
                                // 激活要更新的Token
                                final String url = getTokenUpdateUrl(mUrl);
                                TokenUpdateMgr.getInstance()
                                        .startTokenUpdate(url, mUserId, strUserToken, time);
                            }
                        }
                    }
                });
            }

            @Override
            public void onCancel()
            {
                LogEx.i(LOG_TAG, "onCancel");
                SDKMgr.mhandler.post(new Runnable()
                {
                    public void run()
                    {
                        // A cancelled login is reported to the listener as result code 102.
                        m_instanceISDKLoginReturnListener.onLoginReturn(Integer.toString(102),
                                "User canceled.");
                    };
                });

            }

            @Override
            public void onLoginFailed(final long errCode, final String msg)
            {
                LogEx.i(LOG_TAG, "onLoginFailed");
                SDKMgr.mhandler.post(new Runnable()
                {
                    public void run()
                    {
                        m_instanceISDKLoginReturnListener.onLoginReturn(Long
                                .toString(errCode), msg);
                    }
                });

            }

            @Override
            public void onError(final int msgId, final long errCode, final String msg)
            {
                LogEx.i(LOG_TAG, "onError");
                SDKMgr.mhandler.post(new Runnable()
                {
                    public void run()
                    {
                        m_instanceISDKLoginReturnListener.onOtherRecvReturn(msgId, Long
                                .toString(errCode), msg);
                    }
                });
            }

            @Override
            public void onNotify(final int msgId, final long errCode, final String msg)
            {
                LogEx.i(LOG_TAG, "onNotify");
                SDKMgr.mhandler.post(new Runnable()
                {
                    public void run()
                    {
                        // Notification id 1300 goes to onHeartbeatReturn; every other id goes to
                        // onOtherRecvReturn.
                        if (1300 == msgId)
                        {
                            m_instanceISDKLoginReturnListener.onHeartbeatReturn(Long
                                    .toString(errCode), msg);
                        }
                        else
                        {
                            m_instanceISDKLoginReturnListener.onOtherRecvReturn(msgId, Long
                                    .toString(errCode), msg);
                        }
                    }
                });
            }

            @Override
            public void onLogout(final int errCode, final String msg)
            {

                SDKMgr.mhandler.post(new Runnable()
                {
                    public void run()
                    {
                        m_instanceISDKLoginReturnListener.onLogoutReturn(Integer
                                .toString(errCode), msg);
                    }
                });

            }

        });

    }

    /**
     * Returns milliseconds until the token should be refreshed: expiry time minus current EPG time
     * plus 1000, less ten minutes. For an expiry 2000 s after EPG time, res = 2000000 + 1000 -
     * 600000 = 1401000. When either date is unavailable, the base stays 2000, giving 2000 - 600000
     * = -598000. Any exception is logged and returns the value reached so far.
     */
    private long getExpiredTime(String time)
    {
        Date date = null;
        Date dtEPG = null;
        long res = 2 * 1000; // 误差充修正2000ms
        try
        {
            date = fromStrToDate(time);
            dtEPG = ServerDate.getEpgTime();
            LogEx.i(LOG_TAG, "time=" + time + ",date=" + date + ",dtEPG=" + dtEPG + ",markcode="
                    + MarkCode.markcode);
            if (null != date && null != dtEPG)
            {
                long liEpgTime = date.getTime();
                long liCurrTime = dtEPG.getTime();
                res = liEpgTime - liCurrTime + 1000;
            }
            // 提前10min
            res = res - 600 * 1000;
        }
        catch (Exception e)
        {
            LogEx.i(LOG_TAG, "e=" + e.getMessage());
            e.printStackTrace();
        }
        LogEx.i(LOG_TAG, "res=" + res);

        return res;
    }

    /**
     * Parses with 'yyyy.MM.dd HH:mm:ss' when the text contains a colon and with 'yyyyMMddHHmmss'
     * otherwise, in the default time zone. A parse error, or a null string failing inside the try,
     * returns null, which getExpiredTime treats as no date.
     */
    private static Date fromStrToDate(String dateString)
    {
        Date date = null;
        LogEx.i(LOG_TAG, "dateString=" + dateString);
        try
        {
            String pattern = "yyyy.MM.dd HH:mm:ss";
            if (!dateString.contains(":"))
            {
                pattern = "yyyyMMddHHmmss";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            date = sdf.parse(dateString);
        }
        catch (Exception e)
        {
            System.out.println(e.getMessage());

        }
        return date;
    }

    /**
     * Acts only on onLogout from the implementation, which is posted to the handler as
     * onLogoutReturn; the other callbacks from the logout are dropped. Does nothing before
     * startLogin.
     */
    public void startLogout()
    {
        if (mLoginImpl != null)
        {
            mLoginImpl.logout(new IIPTVLoginCallback()
            {

                @Override
                public void onLoginSuccess()
                {}

                @Override
                public void onLoginFailed(long errCode, String msg)
                {}

                @Override
                public void onLogout(final int errCode, final String msg)
                {

                    SDKMgr.mhandler.post(new Runnable()
                    {
                        public void run()
                        {
                            m_instanceISDKLoginReturnListener.onLogoutReturn(Integer
                                    .toString(errCode), msg);
                        }
                    });

                }

                @Override
                public void onCancel()
                {}

                @Override
                public void onError(int msgId, long errCode, String reason)
                {}

                @Override
                public void onNotify(int msgId, long errCode, String msg)
                {}
            });
        }
    }

    /**
     * Cancels the current implementation's login; does nothing before startLogin. Any result comes
     * from the implementation's callbacks.
     */
    public void startStop()
    {
        if (mLoginImpl != null)
        {
            mLoginImpl.cancel();
        }
    }

    /**
     * Reads a field of the 60 reply through the implementation; returns null before startLogin
     * even if doLoginCheck stored a reply.
     */
    public String getCheckInfo(String strKey)
    {
        String val = null;
        if (mLoginImpl == null)
        {
            val = null;
        }
        else
        {
            val = mLoginImpl.get60Info(strKey);
        }

        return val;
    }

    /**
     * Reads a field of the 63 reply through the implementation; returns null before startLogin.
     * getTokenUpdateUrl uses this for EPGDomain.
     */
    public String getDomainInfo(String strKey)
    {
        String val = null;
        if (mLoginImpl == null)
        {
            val = null;
        }
        else
        {
            val = mLoginImpl.get63Info(strKey);
        }

        return val;
    }

    /**
     * Returns -1 before startLogin, and otherwise the implementation's set75Info result.
     */
    public int setUserInfo(String strKey, String val)
    {
        int res = 0;
        if (mLoginImpl == null)
        {
            res = -1;
        }
        else
        {
            res = mLoginImpl.set75Info(strKey, val);
        }

        return res;
    }

    /**
     * Looks the key up in several replies and returns the first non-null value. Without an
     * implementation, the order is 75, 63, 61, 60 from the stored replies. With one, 75 comes
     * first; then the linkage type tries 80, 63, 61 and the two special keys, and other types try
     * 63, 61, 60.
     */
    public String getUserInfo(String strKey)
    {
        String val = null;
        if (mLoginImpl == null)
        {
            val = get75Info(strKey);
            LogEx.d(LOG_TAG, "get75Info(strKey) strKey: "+strKey);
            if (val == null)
            {
                val = get63Info(strKey);
            }
            if (val == null)
            {
                val = get61Info(strKey);
            }
            if (val == null)
            {
                val = get60Info(strKey);
            }
  
        }
        else
        {
            val = mLoginImpl.get75Info(strKey);
            LogEx.d(LOG_TAG, "mLoginImpl.get75Info(strKey) strKey: "+strKey);
            if (miLoginType == TYPE_LOGIN_LINKAGE)
            {
                if (val == null)
                {
                    val = mLoginImpl.get80Info(strKey);
                }
                if (val == null)
                {
                    val = mLoginImpl.get63Info(strKey);
                }
                if (val == null)
                {
                    val = mLoginImpl.get61Info(strKey);
                }
                if (val == null)
                {
                    // Only when all lookups above gave null are these two keys answered from the
                    // implementation's EPG port and address.
                    if ("SerPort".equals(strKey))
                    {
                        val = mLoginImpl.getEPGPort();
                    }
                }
                if (val == null)
                {
                    if ("SerIpAddress".equals(strKey))
                    {
                        val = mLoginImpl.getEPGIpAddr();
                    }
                }
            }
            else
            {
                if (val == null)
                {
                    val = mLoginImpl.get63Info(strKey);
                }
                
                if (val == null)
                {
                    val = mLoginImpl.get61Info(strKey);
                }
                
                if (val == null)
                {
                    val = mLoginImpl.get60Info(strKey);
                }
                
            }
        }

        return val;
    }
    
    /**
     * Returns -1 before startLogin, and otherwise the implementation's setProperties result.
     */
    public int setPropertiesInfo(String strKey,String val)
    {
        int res = 0;
        if (mLoginImpl == null)
        {
            res = -1;
        }
        else
        {
            res = mLoginImpl.setProperties(strKey, val);
        }
        
        return res;
    }
    
    /**
     * Returns null before startLogin, and otherwise the implementation's value for the key.
     */
    public String getPropertiesInfo(String strKey)
    {
        String val = null;
        if (mLoginImpl == null)
        {
            val = null;
        }
        else
        {
            val = mLoginImpl.getProperties(strKey);
        }
        
        return val;
    }
    

    /**
     * Stores the session id in SessionMgr under the key host[:port][/path]. For example, host H,
     * port 8080 and path 'iptvepg' give 'H:8080/iptvepg'; a port of -1 and a blank path are left
     * out. A null or blank id is stored as an empty string. When no server address is known, the
     * whole session cache is cleared instead.
     */
    public void setHTTPSessionID(String sessionid)
    {
        String epgDomain = getSerIpAddress();
        if (epgDomain == null)
        {
            SessionMgr.getInstance().clearSessionCache();
        }
        else
        {
            if (-1 != mEPGPort)
            {
                epgDomain = epgDomain + ":" + mEPGPort;
            }
            if (mEPGPath != null && !"".equals(mEPGPath.trim()))
            {
                epgDomain = epgDomain + "/" + mEPGPath.trim();
            }
            if (sessionid == null || "".equals(sessionid.trim()))
            {
                sessionid = "";
            }

            SessionMgr.getInstance().putSessionID(epgDomain, sessionid);
        }
    }

    /**
     * Reads the id under the same key that setHTTPSessionID writes. It returns null when no server
     * address is known, and the result may be empty when neither key has an id.
     */
    public String getHTTPSessionID()
    {
        String strSessionID = null;
        String epgDomain = getSerIpAddress();
        if (epgDomain == null)
        {
            strSessionID = null;
        }
        else
        {
            if (-1 != mEPGPort)
            {
                epgDomain = epgDomain + ":" + mEPGPort;
            }
            if (mEPGPath != null && !"".equals(mEPGPath.trim()))
            {
                epgDomain = epgDomain + "/" + mEPGPath.trim();
            }

            strSessionID = SessionMgr.getInstance().getSessionID(epgDomain);
            // 安卓EPG误差，鉴权是使用IP+PORT,而该接口是IP
            if (StringUtil.isEmptyString(strSessionID))
            {
                // Second try with host:port and no path, where the port comes from getEPGPort.
                // That port can differ from mEPGPort, so this key may match ids stored by the
                // login implementation under its own address.
                epgDomain = getSerIpAddress() + ":" + getEPGPort();
                strSessionID = SessionMgr.getInstance().getSessionID(epgDomain);
            }

        }
        return strSessionID;
    }

    /**
     * Returns the implementation's EPG address when a login exists. Otherwise it prefers a
     * non-empty address from the 80 reply and falls back to the 61 reply's SerIpAddress, giving
     * null when neither reply is stored.
     */
    public String getSerIpAddress()
    {
        String serIpAddress = null;

        if (mLoginImpl == null)
        {
            if (epg80Rsp == null)
            {
                if (epg61Rsp != null)
                    serIpAddress = epg61Rsp.getSerIpAddress();
            }
            else
            {
                if (StringUtil.isEmptyString(epg80Rsp.getSeripaddress()))
                {
                    if (epg61Rsp != null)
                        serIpAddress = epg61Rsp.getSerIpAddress();
                }
                else
                    serIpAddress = epg80Rsp.getSeripaddress();
            }

        }
        else
            serIpAddress = mLoginImpl.getEPGIpAddr();

        return serIpAddress;
    }

    /**
     * Returns mEPGPort as a number: -1 when the home page has no explicit port and getEPGPort has
     * not replaced it.
     */
    public int getSerPort()
    {
        return mEPGPort;
    }

    public IIPTVLogin getLoginImpl()
    {
        return mLoginImpl;
    }

    public void setAndroidID(String strAndroidID)
    {
        this.m_strAndroidId = strAndroidID;
    }

    public String getAndroidID()
    {
        return m_strAndroidId;
    }

    /**
     * Replaces the home page, port and EPG path together. On a malformed URL the constructor
     * throws before any field is assigned, so it returns false and leaves all three unchanged.
     */
    public boolean setHomePage(String strHomePage)
    {
        boolean res = true;
        URL homeURL;
        try
        {
            homeURL = new URL(strHomePage);
            mHomePage = homeURL;
            mEPGPort = mHomePage.getPort();
            mEPGPath = "";
            final String path = mHomePage.getPath();
            if (path.startsWith("/"))
            {
                final int idx = path.indexOf("/", 1);
                if (-1 != idx)
                {
                    mEPGPath = path.substring(1, idx);
                }
            }
        }
        catch (MalformedURLException e)
        {
            res = false;
            LogEx.w(LOG_TAG, "HomePage configuration invalid!Please check iptvclientsys.ini");
        }

        return res;

    }

    public URL getHomePage()
    {
        return mHomePage;
    }

    @Override
    public String getEPGPort()
    {
        String epgPort = "8080";

        if (mLoginImpl == null)
        {
            try
            {
                if (epg63Rsp != null)
                {
                    URL homeURL;
                    homeURL = new URL(epg63Rsp.getEPGDomain());
                    int port = homeURL.getPort();
                    if (-1 == port)
                    {
                        port = homeURL.getDefaultPort();

                    }

                    mEPGPort = port;
                    epgPort = Integer.toString(mEPGPort);

                }
            }
            catch (MalformedURLException e)
            {

            }
        }
        else
        {
            epgPort = mLoginImpl.getEPGPort();
        }

        return epgPort;

    }

    /**
     * Always null here; getSerIpAddress supplies the address from stored replies instead.
     */
    @Override
    public String getEPGIpAddr()
    {
        return null;
    }

    /**
     * Looks up the session id by the 61 reply's SerIpAddress with mEPGPath appended. It returns
     * null when there is no 61 reply or the address is blank, and does not consult mLoginImpl.
     */
    @Override
    public String getEPGSessionId()
    {
        String strSessionId = null;

        if (epg61Rsp != null)
        {
            String epgServer = epg61Rsp.getSerIpAddress();
            if (epgServer == null || "".equals(epgServer.trim()))
            {
                strSessionId = null;
            }
            else
            {
                if (mEPGPath != null)
                {
                    epgServer += mEPGPath;
                }

                strSessionId = SessionMgr.getInstance().getSessionID(epgServer);
            }

        }

        return strSessionId;
    }

    /**
     * Calls the stored reply's getter named 'get' + key by reflection, so the key must match the
     * getter's name exactly; a key 'X' calls getX. An unknown key prints a stack trace and returns
     * null, the same result as when no reply is stored.
     */
    @Override
    public String get60Info(String key)
    {
        String val = null;
        if (epg60Rsp == null)
        {
            val = null;
        }
        else
        {
            try
            {
                Method m = EPG60Rsp.class.getDeclaredMethod("get" + key);
                val = (String) m.invoke(epg60Rsp);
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

        return val;
    }

    /**
     * Same reflective getter lookup on the stored 61 reply, filled by getEncrytToken.
     */
    @Override
    public String get61Info(String key)
    {
        String val = null;
        if (epg61Rsp == null)
        {
            val = null;
        }
        else
        {
            try
            {
                Method m = EPG61Rsp.class.getDeclaredMethod("get" + key);
                val = (String) m.invoke(epg61Rsp);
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
        return val;
    }

    /**
     * Same reflective getter lookup on the stored 63 reply, filled by getUserToken; getEPGPort and
     * getUserInfo rely on it when no implementation exists.
     */
    @Override
    public String get63Info(String key)
    {
        String val = null;
        if (epg63Rsp == null)
        {
            val = null;
        }
        else
        {
            try
            {
                Method m = EPG63Rsp.class.getDeclaredMethod("get" + key);
                val = (String) m.invoke(epg63Rsp);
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
        return val;
    }

    /**
     * Always null here; stored 80 data is read by getSerIpAddress directly from epg80Rsp instead.
     */
    @Override
    public String get80Info(String key)
    {
        return null;
    }

    /**
     * Writes a field of the 75 reply through its one-String setter 'set' + key. Returns 1 when no
     * 75 reply is stored, 0 on success, and -1 when the setter is missing or fails. getUserInfo
     * and get75Info then see the new value.
     */
    @Override
    public int set75Info(String key, String val)
    {
        int res = 1;
        if (epg75Rsp != null)
        {
            try
            {
                Method m = EPG75Rsp.class.getDeclaredMethod("set" + key,String.class);
                m.invoke(epg75Rsp, val);
                res = 0;
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
                res = -1;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                res = -1;
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
                res = -1;
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
                res = -1;
            }
            
        }
        
        return res;
    }

    /**
     * Reflective getter lookup on the stored 75 reply, the first source getUserInfo tries when no
     * implementation exists.
     */
    @Override
    public String get75Info(String key)
    {
        String val = null;
        if (epg75Rsp == null)
        {
            val = null;
        }
        else
        {
            try
            {
                Method m = EPG75Rsp.class.getDeclaredMethod("get" + key);
                val = (String) m.invoke(epg75Rsp);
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

        return val;
    }

 
    /**
     * Returns 1 when no properties file has been loaded, -1 for a null key or value, and 0 after
     * storing. Values live only in memory until the next download replaces teamProperties.
     */
    @Override
    public int setProperties(String key, String val)
    {
        int res = 0;
        if(teamProperties== null)
        {
            res = 1;
        }
        else if ((key == null)||(val == null))
        {
            res = -1;
        }
        else
        {
            teamProperties.setProperty(key, val);
            res = 0;
        }
        
        return res;
    }

    /**
     * Returns null when nothing is loaded, the key is null or blank, or the key is absent.
     */
    @Override
    public String getProperties(String key)
    {
        String res = null;
        if(teamProperties == null)
        {
            res = null;
        }
        else if (key == null||("".equals(key.trim())))
        {
            res = null;
        }
        else
        {
            res = teamProperties.getProperty(key);
        }
        
        return res;
    }
    
    /**
     * Flattens the top level of a JSON object into strings. Arrays become their elements joined by
     * commas, so {"a":[1,2],"b":true} gives a='1,2' and b='true'; an empty array gives ''. Nested
     * objects become their JSON text, and JSON null becomes 'null'. Invalid JSON prints a stack
     * trace and returns the entries read so far.
     */
    private static HashMap<String, String> toHashMap(String jsonStr)
    {
        HashMap<String, String> data = new HashMap<String, String>();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject != null)
            {
                @SuppressWarnings("rawtypes")
                Iterator it = jsonObject.keys();
                while (it.hasNext())
                {
                    String key = String.valueOf(it.next());
                    String value = "";
                    if (jsonObject.get(key) instanceof JSONArray)
                    {
                        JSONArray array = jsonObject.getJSONArray(key);
                        if (null != array && 0 != array.length())
                        {
                            for (int i = 0; i < array.length(); i++)
                            {
                                value += array.get(i) + ","; // 将子键解析成字符串，由“，”分隔开
                            }
                        }
                        // Drops the trailing comma the loop leaves after the last element.
                        if (value.endsWith(","))
                        {
                            value = value.substring(0, value.length() - 1);
                        }
                    }
                    else
                    {
                        value = String.valueOf(jsonObject.get(key));
                    }
                    data.put(key, value);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * Builds an ordered map from each declared field's name to the String its getter returns.
     * Fields without a matching getter print a stack trace and are skipped.
     */
    private static Map<String,String> transBean2Map(Object obj) {  
        Map<String, String> map = new LinkedHashMap<String, String>();  
        Method getMethod;  
        Class clazz = obj.getClass();  
        Field[] fields = clazz.getDeclaredFields();  
        for (int i = 0; i < fields.length; i++) { //获得属性  
            String keyName = "";  
            // Field.toString ends with the qualified field name, so the last dot-separated part is
            // the bare name.
            String[] field_name = fields[i].toString().split("\\.");  
            keyName = field_name[field_name.length-1];  
            char first = keyName.charAt(0); 
            // Subtracting 32 turns a lowercase ASCII letter into its capital, for example 'u'
            // (117) into 'U' (85), to build the getter name.
            first = (char) (first - 32);
            String keyUpper = keyName.replace(keyName.charAt(0), first);
            try {  
                getMethod = obj.getClass().getDeclaredMethod("get"+keyUpper);  
                //如果有需要，可以设置value的类型  
                String value = (String)getMethod.invoke(obj);  
                //把键值存到map  
                map.put(keyName, value);  
            } catch (NoSuchMethodException e) {  
                e.printStackTrace();  
            }catch(SecurityException e){  
                e.printStackTrace();  
            }catch(IllegalAccessException e){  
                e.printStackTrace();  
            }catch(IllegalArgumentException e){  
                e.printStackTrace();  
            }catch(InvocationTargetException e){  
                e.printStackTrace();  
            }  
        }  
        return map;  
    }
    
    /**
     * Non-positive values are ignored and the earlier interval is kept. The next startLogin and
     * startHeartbeat read the value; a timer that is already running keeps its period.
     */
    @Override
    public void setHeartInterval(int interval)
    {
        if( interval>0 )
            mHeartbeatInterval=interval;
    }

    /**
     * Delegates to the implementation; does nothing before startLogin. This is separate from the
     * timed portal heartbeat that doPortalAuth starts.
     */
    @Override
    public void doHeartbeat()
    {
        if (mLoginImpl != null)
        {
            mLoginImpl.doHeartbeat();
        }
    }

    // 保持注册后初始化refresh必须先注册回调函数，回调函数应该有监听器接口
    public void initUerTokenRefresh(boolean isUerTokenRefresh, String url, HashMap<String, String> map,
            UserTokenUpdateListener lis)
    {
        // Stores the refresh settings; they are read after the next successful startLogin, not
        // applied to a login already done.
        mUrl = url;
        mUpdateToken = isUerTokenRefresh;
        mTokenUpdateMap = map;
        mUserTokenListener = lis;
        // The relay reads mUserTokenListener when TokenUpdateMgr calls back, so a later call to
        // this method redirects results to the new listener.
        TokenUpdateMgr.getInstance().setUserTokenListener(new TokenUpdateMgr.UserTokenListener()
        {

            @Override
            public void TokenOndata(boolean sucess, String errorcode, String errormsg,
                    String expiredtime, String newToken, Object object)
            {
                if (mUserTokenListener != null)
                {
                    mUserTokenListener.TokenOndata(sucess, errorcode, errormsg, expiredtime,
                            newToken, object);
                }
            }
        });
    }

    /**
     * @param strTransactionID
     * @param strSPID
     * @param strUserID
     * @param strUserToken
     * @param listener
     */
    public void refreshUserToken(String strTransactionID, String strSPID, String strUserID,
            String strUserToken, final ISDKLoginReturnListener listener)
    {
        // Anonymous UpdateUserToken whose showView hands the result straight to the given
        // listener. The first response item is read as a map holding NewUserToken and
        // TokenExpiredTime; with no items both come back empty. A null response is only logged,
        // and the listener is not called.
        UpdateUserToken updateUserToken = new UpdateUserToken(strTransactionID, strSPID, strUserID,
                strUserToken, "")
        {

            @Override
            public void showView(BaseRequest request, BaseResponse rsp)
            {
                if (rsp == null)
                {
                    LogEx.w(LOG_TAG, "UpdateUserToken rsp is null");
                }
                else
                {
                    if (rsp.getResponseDataList().size() > 0
                            && rsp.getResponseDataList().get(0) != null)
                    {
                        listener.onRefreshUserTokeReturn(rsp.getResultCode(),
                                (String) ((Map) rsp.getResponseDataList().get(0)).get("NewUserToken"),
                                (String) ((Map) rsp.getResponseDataList().get(0)).get("TokenExpiredTime"));
                    }
                    else
                    {
                        listener.onRefreshUserTokeReturn(rsp.getResultCode(), "", "");
                    }
                }
            }
        };
        // Raw mode is set before load so that it applies to this request; the result arrives
        // through showView above.
        updateUserToken.setRawMode(true);
        updateUserToken.load();
    }

    /**
     * 登录检查
     * 
     * @param loginCheckReq
     * @param listener
     */
    public void doLoginCheck(LoginCheckReq loginCheckReq, final OnLoginCheckReturnListener listener)
    {
        // Sends step 60 with the user's credentials and stores the parsed reply in epg60Rsp and
        // epg60RspMap. A null request is answered at once with code 1710000001. The other outcomes
        // reach the listener from the HTTP callback; the data map is passed only when ReturnCode
        // is '0'.
        if (null == loginCheckReq)
        {
            if (listener != null)
            {
                listener.onLoginCheckReturn("1710000001", "params invalid", null);
            }
            return;
        }
        String uniqueid = loginCheckReq.getDeviceID();
        String terminalflag = loginCheckReq.getTerminalFlag();
        String mac = loginCheckReq.getDevmac();

        String userid = loginCheckReq.getUserID();
        String password = loginCheckReq.getPassword();
        String realuserid = loginCheckReq.getRealUserID();
        String des3password;
        String deskey = loginCheckReq.get3DESKey();
        if (password == null)
        {
            password = "";
        }
        if (realuserid == null)
        {
            realuserid = "";
        }
        // An empty password is sent as-is. Otherwise it is encrypted with DESede using the
        // caller's key bytes and sent as Base16 text, so a non-null 3DES key is needed whenever a
        // password is given.
        if ("".equals(password))
        {
            des3password = password;
        }
        else
        {
            try
            {
                des3password = Base16.encode(DES.encrypt(deskey.getBytes(), password.getBytes("ASCII"), "DESede"));
            }
            catch (UnsupportedEncodingException e)
            {

                LogEx.w(LOG_TAG, "Encrypt password failed!" + e.getMessage());
                if (listener != null)
                {
                    listener.onLoginCheckReturn(String.valueOf(ErrCode.getErrCode(1060, 101)),
                            "Encrypt password failed!", null);
                }
                return;
            }
        }
        // Catches encryption helpers that return null instead of throwing, reporting it as an
        // encryption failure.
        if (des3password == null)
        {
            if (listener != null)
            {
                listener.onLoginCheckReturn(String.valueOf(ErrCode.getErrCode(1060, 101)),
                        "Encrypt password failed!", null);
            }
            return;
        }

        // TerminalOsType is fixed to '8' for this step, whatever the request holds.
        List<NameValuePair> params60 = new ArrayList<NameValuePair>();
        params60.add(new BasicNameValuePair(VAR_USERID, userid));
        params60.add(new BasicNameValuePair(VAR_PASSWORD, des3password));
        params60.add(new BasicNameValuePair(VAR_REALUSERID, realuserid));
        params60.add(new BasicNameValuePair(VAR_DEVMAC, mac));
        params60.add(new BasicNameValuePair(VAR_DEVICEID, uniqueid));
        params60.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params60.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, "8"));

        ClientRequest config60 = RequestConfigParser.getInstance().getRequestCofig(
                Integer.toString(1060));
        HttpAttribute httpAttr = new HttpAttribute();
        // When config 1060 is missing, nothing is sent and the listener is never called.
        if (config60 != null)
        {
            if (config60.getConnectTimeout() > 0)
            {
                // Config timeouts are in seconds and converted to milliseconds, so 10 becomes
                // 10000. Zero or negative keeps HttpAttribute's default.
                httpAttr.setConnectTimeout(config60.getConnectTimeout() * 1000);
            }
            if (config60.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(config60.getSocketTimeout() * 1000);
            }

            // Maps the configured method to 'Post' or 'Get' by substring, so 'HTTP_POST' gives
            // 'Post'. A null value gives 'Get', and a value containing neither word is kept in
            // lower case. Each step below repeats this mapping.
            String requestmethod = config60.getRequestMethod();
            if (null == requestmethod)
            {
                requestmethod = "Get";
            }
            else
            {
                requestmethod = requestmethod.toLowerCase();
                if (-1 != requestmethod.indexOf("post"))
                {
                    requestmethod = "Post";
                }
                else if (-1 != requestmethod.indexOf("get"))
                {
                    requestmethod = "Get";
                }
            }
            String url = config60.getServerUrl();
            // '{ipadd:port}' in the configured URL is replaced by the request's domain; a URL
            // without the placeholder is used unchanged.
            if (url.contains("{ipadd:port}"))
            {
                String domain = loginCheckReq.getDomain();
                url = url.replace("{ipadd:port}", domain);
            }
            LogEx.i(LOG_TAG, "url=" + url);
            HttpRequest req = new HttpRequest(requestmethod, url, params60);
            HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req,
                    new IHttpDownloadListener()
                    {

                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);
                            if (listener != null)
                            {
                                listener.onLoginCheckReturn(String.valueOf(ErrCode.getErrCode(1060,
                                        103)), "Encrypt password failed!", null);
                            }
                            return;
                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            String returnCode;
                            String errMsg;

                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (listener != null)
                                {
                                    listener.onLoginCheckReturn(String.valueOf(ErrCode.getErrCode(
                                            1060, 99)), "Encrypt password failed!", null);
                                }
                                return;
                            }

                            LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                            // A cancelled request is only logged, and the listener is not called.
                            if (datareq.isCanceled())
                            {
                                LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                            }
                            else if (datarsp == null)
                            {
                                LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                if (listener != null)
                                {
                                    listener.onLoginCheckReturn(String.valueOf(ErrCode.getErrCode(
                                            1060, 99)), "Encrypt password failed!", null);
                                }
                            }
                            else
                            {
                                if (200 == datarsp.getStatusCode())
                                {
                                    // 获取时间偏差
                                    Map<String, String> headerMap = datarsp.getHeaderMap();
                                    if (headerMap != null)
                                    {
                                        // The server's Date header updates ServerDate's EPG time
                                        // offset, which getExpiredTime later reads through
                                        // ServerDate.getEpgTime.
                                        String epgTime = headerMap.get("Date");
                                        if (epgTime != null)
                                        {
                                            ServerDate.setEpgTimeOffset(epgTime);
                                        }
                                    }
                                    String content = datarsp.getBody();
                                    if (null == content || "".equals(content))
                                    {
                                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl()
                                                + " response empty!");
                                        if (listener != null)
                                        {
                                            listener.onLoginCheckReturn(String.valueOf(ErrCode
                                                    .getErrCode(1060, 99)),
                                                    "Encrypt password failed!", null);
                                        }
                                        return;
                                    }

                                    try
                                    {
                                        // The body is parsed twice: into the bean kept for
                                        // get60Info, and into the flat map handed to the listener.
                                        epg60Rsp = (EPG60Rsp) JsonObjectParser.reflectBean(
                                                content, EPG60Rsp.class);
                                        epg60RspMap = toHashMap(content);
                                        if (epg60RspMap != null && epg60Rsp != null)
                                        {
                                            returnCode = (String) epg60RspMap
                                                    .get("ReturnCode");
                                            errMsg = (String) epg60RspMap
                                                    .get("ErrorMsg");

                                            // When ReturnCode is absent from the body, returnCode
                                            // is null and equals throws. The catch below then
                                            // reports the HTTP status, 200, with the exception
                                            // message.
                                            if (!returnCode.equals("0"))
                                            {
                                                LogEx.d(LOG_TAG, "60 failed!" + content);
                                                if (listener != null)
                                                {
                                                    listener.onLoginCheckReturn(
                                                            String.valueOf(returnCode), errMsg,
                                                            null);
                                                }
                                                return;
                                            }
                                            else
                                            {
                                                if (listener != null)
                                                {
                                                    listener.onLoginCheckReturn(
                                                            String.valueOf(returnCode), errMsg,
                                                            epg60RspMap);
                                                }
                                                return;
                                            }

                                        }
                                        else
                                        {
                                            LogEx.d(LOG_TAG, "60 failed!" + content);
                                            if (listener != null)
                                            {
                                                listener.onLoginCheckReturn(String.valueOf(ErrCode
                                                        .getErrCode(1060, 202)),
                                                        "Encrypt password failed!", null);
                                            }
                                            return;
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        if (listener != null)
                                        {
                                            listener.onLoginCheckReturn(String.valueOf(datarsp
                                                    .getStatusCode()), e.getMessage(), null);
                                        }
                                        return;
                                    }

                                }
                                else
                                {
                                    LogEx.d(LOG_TAG, "60 rsp is wrong");
                                    if (listener != null)
                                    {
                                        listener.onLoginCheckReturn(String.valueOf(datarsp
                                                .getStatusCode()), "", null);
                                    }
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest req, HttpResponse rsp)
                        {

                        }

                    });

            // With the proxy enabled, the agent for the configured type sends the request. If
            // AgentFactory returns none, nothing is sent and the listener is never called.
            if (ConfigMgr.isProxyEnable())
            {
                IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                if (null != agent)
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
     * 获取认证串
     * 
     * @param encryTokenReq
     * @param listener
     */
    public void getEncrytToken(EncryTokenReq encryTokenReq, final OnEncryTokenReturnListener listener)
    {
        // Sends step 61 and stores the parsed reply in epg61Rsp and epg61RspMap. A null request or
        // a missing config 1061 returns without calling the listener. For the Logout action only
        // the HTTP outcome is reported.
        if (null == encryTokenReq)
        {
            return;
        }

        String terminalflag = encryTokenReq.getTerminalFlag();
        String userid = encryTokenReq.getUserID();
        final String action = encryTokenReq.getAction();
        String terminalOsType = encryTokenReq.getTerminalOsType();

        List<NameValuePair> params61 = new ArrayList<NameValuePair>();

        params61.add(new BasicNameValuePair(VAR_USERID, userid));
        params61.add(new BasicNameValuePair(VAR_ACTION, action));
        params61.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params61.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, terminalOsType));

        ClientRequest config61 = RequestConfigParser.getInstance().getRequestCofig(
                Integer.toString(1061));
        if (null == config61)
        {
            LogEx.e(LOG_TAG, "1061 request config not config.");
            return;
        }
        HttpAttribute httpAttr = new HttpAttribute();
        if (config61.getConnectTimeout() > 0)
        {
            httpAttr.setConnectTimeout(config61.getConnectTimeout() * 1000);
        }
        if (config61.getSocketTimeout() > 0)
        {
            httpAttr.setSocketTimeout(config61.getSocketTimeout() * 1000);
        }

        String requestmethod = config61
                .getRequestMethod();
        if (null == requestmethod)
        {
            requestmethod = "Get";
        }
        else
        {
            requestmethod = requestmethod.toLowerCase();
            if (-1 != requestmethod.indexOf("post"))
            {
                requestmethod = "Post";
            }
            else if (-1 != requestmethod.indexOf("get"))
            {
                requestmethod = "Get";
            }
        }

        String url = config61.getServerUrl();
        if (url.contains("{ipadd:port}"))
        {
            final String domain = encryTokenReq.getDomain();
            url=url.replace("{ipadd:port}", domain);
        }
        LogEx.i(LOG_TAG, "url=" + url);
        HttpRequest req = new HttpRequest(requestmethod, url, params61);
        HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req,
                new IHttpDownloadListener()
                {

                    @Override
                    public void onError(Exception e)
                    {
                        e.printStackTrace();
                        String errMsg = e.getMessage();
                        LogEx.e(LOG_TAG, "exception occured:" + errMsg);
                        listener.onEncryTokenReturn("", e.getMessage(), null);
                        return;
                    }

                    @Override
                    public void onData(HttpRequest datareq, HttpResponse datarsp)
                    {
                        String returnCode;
                        String errMsg;

                        if (datareq == null)
                        {
                            LogEx.e(LOG_TAG, "HttpRequest is null");
                            if (listener != null)
                            {
                                listener.onEncryTokenReturn(String.valueOf(ErrCode.getErrCode(1061, 99)),
                                        "Request is null!", null);
                            }
                            return;
                        }

                        LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                        // For Logout the body is not parsed. HTTP 200 on a request that was not
                        // cancelled is reported as '0', and anything else as a 1061-based failure
                        // code.
                        if ("Logout".equals(action))
                        {
                            if (!datareq.isCanceled() && datarsp != null && 200 == datarsp.getStatusCode())
                            {
                                LogEx.i(LOG_TAG, "Logout sucessfully!");
                                listener.onEncryTokenReturn("0", "sucess", null);
                            }
                            else
                            {
                                LogEx.i(LOG_TAG, "Logout failed!");
                                listener.onEncryTokenReturn(String.valueOf(ErrCode.getErrCode(1061, 99)), "Logout failed!", null);
                            }
                            return;
                        }

                        if (datareq.isCanceled())
                        {
                            LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                        }
                        else if (datarsp == null)
                        {
                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                            if (listener != null)
                            {
                                listener.onEncryTokenReturn(String.valueOf(ErrCode.getErrCode(
                                        1061, 99)), datareq.getUrl() + " not response!", null);
                            }
                        }
                        else
                        {
                            if (200 == datarsp.getStatusCode())
                            {
                                // 获取时间偏差
                                Map<String, String> headerMap = datarsp.getHeaderMap();
                                if (headerMap != null)
                                {
                                    String epgTime = headerMap.get("Date");
                                    if (epgTime != null)
                                    {
                                        ServerDate.setEpgTimeOffset(epgTime);
                                    }
                                }

                                String content = datarsp.getBody();
                                if (null == content || "".equals(content))
                                {
                                    LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl()
                                            + " response empty!");
                                    if (listener != null)
                                    {
                                        listener.onEncryTokenReturn(String.valueOf(ErrCode
                                                .getErrCode(1061, 99)), datareq.getUrl()
                                                + " not response!", null);
                                    }
                                    return;
                                }

                                try
                                {
                                    // The map reaches the listener only when ReturnCode is '0';
                                    // any other code is passed through with null data.
                                    epg61Rsp = (EPG61Rsp) JsonObjectParser.reflectBean(content,
                                            EPG61Rsp.class);
                                    epg61RspMap = toHashMap(content);
                                    if ("Logout".equals(action))
                                    {
                                        if (listener != null)
                                        {
                                            listener.onEncryTokenReturn(epg61RspMap
                                                    .get("ReturnCode"), epg61RspMap
                                                    .get("ErrorMsg"), null);
                                        }
                                        return;
                                    }
                                    
                                    if (epg61RspMap != null && epg61Rsp != null)
                                    {
                                        returnCode =((String) epg61RspMap.get("ReturnCode"));
                                        errMsg = (String) epg61RspMap.get("ErrorMsg");
                                        if ("0".equals(returnCode))
                                        {
                                            listener.onEncryTokenReturn(returnCode, errMsg, epg61RspMap);
                                            return;
                                        }
                                        else
                                        {
                                            LogEx.d(LOG_TAG, "61 failed!" + content);
                                            if (listener != null)
                                            {
                                                listener.onEncryTokenReturn(returnCode, errMsg, null);
                                                return;
                                            }
                                        }

                                    }
                                    else
                                    {
                                        LogEx.d(LOG_TAG, "61 failed!" + content);
                                        if (listener != null)
                                        {
                                            listener.onEncryTokenReturn(
                                                    String.valueOf(ErrCode.getErrCode(1061, 99)),
                                                    "61 response can not be parsed!", null);
                                            return;
                                        }
                                    }

                                }
                                catch (Exception e)
                                {// 解析失败也是正常情况，伪码61也会调用该方法
                                    LogEx.d(LOG_TAG, "61 response can not be parsed!" + content);
                                    if (listener != null)
                                    {
                                        listener.onEncryTokenReturn(String.valueOf(ErrCode
                                                .getErrCode(1061, 202)),
                                                "61 response can not be parsed!", null);
                                        return;
                                    }

                                }
                            }
                            else
                            {
                                LogEx.d(LOG_TAG, "Http failed on 61!" + datarsp.getStatusCode());
                                if (listener != null)
                                {
                                    // A non-200 status builds the error code from 1061 and the
                                    // HTTP status itself.
                                    listener.onEncryTokenReturn(String.valueOf(ErrCode
                                            .getErrCode(1061, datarsp.getStatusCode())), "Http failed on 61", null);
                                }
                            }

                        }
                    }

                    @Override
                    public void onCancel(HttpRequest req, HttpResponse rsp)
                    {

                    }

                });
        // Sent through the proxy agent or DataDownload as in doLoginCheck; with no agent
        // available, nothing is sent.
        if (ConfigMgr.isProxyEnable())
        {
            IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
            if (null != agent)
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
     * 获取UserToken
     * 
     * @param userTokenReq
     * @param listener
     */
    public void getUserToken(UserTokenReq userTokenReq, final OnUserTokenReturnListener listener)
    {
        // Sends step 63 and stores the reply in epg63Rsp and epg63RspMap, which getEPGPort,
        // getTokenUpdateUrl and getUserInfo read later. A null listener returns before anything is
        // sent, and a null request is answered with 1710000001.
        if (null == listener)
        {
            return;
        }
        if (null == userTokenReq)
        {
            listener.onUserTokenReturn("1710000001", "params invalid", null);
        }
        else
        {
            String terminalflag = "";
            String userid = "";
            String emgInfo = "";
            String authStr = "";
            String authenticator = "";
            String TerminalOsType = "";

            terminalflag = userTokenReq.getTerminalFlag();
            userid = userTokenReq.getUserID();
            emgInfo = userTokenReq.getEmgInfo();
            authStr = userTokenReq.getAuthString();
            authenticator = userTokenReq.getAuthenticator();
            TerminalOsType = userTokenReq.getTerminalOsType();
            // A null authenticator is reported with a 1061-based code before any request is built.
            if (null == authenticator)
            {
                LogEx.d(LOG_TAG, "3DES failed!");
                if (listener != null)
                {
                    listener.onUserTokenReturn(String.valueOf(ErrCode.getErrCode(1061, 2)),
                            "3DES failed!", null);
                }

                return;
            }

            List<NameValuePair> params63 = new ArrayList<NameValuePair>();

            params63.add(new BasicNameValuePair(VAR_USERID, userid));
            params63.add(new BasicNameValuePair(VAR_AUTHENTICATOR, authenticator));
            params63.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
            params63.add(new BasicNameValuePair(VAR_AUTHSTR, authStr));
            params63.add(new BasicNameValuePair(VAR_EMGINFO, emgInfo));
            params63.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, TerminalOsType));

            ClientRequest config63 = RequestConfigParser.getInstance().getRequestCofig(
                    Integer.toString(1063));
            HttpAttribute httpAttr = new HttpAttribute();
            // When config 1063 is missing, nothing is sent and the listener is not called.
            if (config63 != null)
            {
                if (config63.getConnectTimeout() > 0)
                {
                    httpAttr.setConnectTimeout(config63.getConnectTimeout() * 1000);
                }
                if (config63.getSocketTimeout() > 0)
                {
                    httpAttr.setSocketTimeout(config63.getSocketTimeout() * 1000);
                }

                String requestmethod = config63.getRequestMethod();
                if (null == requestmethod)
                {
                    requestmethod = "Get";
                }
                else
                {
                    requestmethod = requestmethod.toLowerCase();
                    if (-1 != requestmethod.indexOf("post"))
                    {
                        requestmethod = "Post";
                    }
                    else if (-1 != requestmethod.indexOf("get"))
                    {
                        requestmethod = "Get";
                    }
                }

                String epgDomain = userTokenReq
                        .getDomain();
                String url = config63.getServerUrl();
                if (url.contains("{ipadd:port}"))
                {
                    url = url.replace("{ipadd:port}", epgDomain);
                }
                LogEx.i(LOG_TAG, "url=" + url);
                HttpRequest req = new HttpRequest(requestmethod, url, params63);
                HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req,
                        new IHttpDownloadListener()
                        {

                            @Override
                            public void onError(Exception e)
                            {
                                LogEx.exception(e);
                                if (listener != null)
                                {
                                    listener.onUserTokenReturn(String.valueOf(ErrCode.getErrCode(
                                            1063, 103)), "63 exception!", null);
                                }
                                return;
                            }

                            @Override
                            public void onData(HttpRequest datareq, HttpResponse datarsp)
                            {
                                String returnCode;
                                String errMsg;

                                if (datareq == null)
                                {
                                    LogEx.e(LOG_TAG, "HttpRequest is null");
                                    if (listener != null)
                                    {
                                        listener.onUserTokenReturn(String.valueOf(ErrCode
                                                .getErrCode(1063, 99)), "63 exception!", null);
                                    }
                                    return;
                                }

                                LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                                if (datareq.isCanceled())
                                {
                                    LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                                }
                                else if (datarsp == null)
                                {
                                    LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl()
                                            + " not response!");
                                    if (listener != null)
                                    {
                                        listener.onUserTokenReturn(String.valueOf(ErrCode
                                                .getErrCode(1063, 99)), "63 exception!", null);
                                    }

                                }
                                else
                                {
                                    if (200 == datarsp.getStatusCode())
                                    {
                                        // 获取时间偏差
                                        Map<String, String> headerMap = datarsp.getHeaderMap();
                                        if (headerMap != null)
                                        {
                                            String epgTime = headerMap.get("Date");
                                            if (epgTime != null)
                                            {
                                                ServerDate.setEpgTimeOffset(epgTime);
                                            }
                                        }

                                        String content = datarsp.getBody();
                                        if (null == content || "".equals(content))
                                        {
                                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl()
                                                    + " response empty!");
                                            if (listener != null)
                                            {
                                                listener.onUserTokenReturn(String.valueOf(ErrCode
                                                        .getErrCode(1063, 99)), "63 exception!",
                                                        null);
                                            }
                                            return;
                                        }

                                        try
                                        {
                                            epg63Rsp = (EPG63Rsp) JsonObjectParser.reflectBean(
                                                    content, EPG63Rsp.class);
                                            epg63RspMap = toHashMap(content);
                                            if (epg63RspMap != null && epg63Rsp != null)
                                            {
                                                returnCode = (String) epg63RspMap
                                                        .get("ReturnCode");
                                                errMsg = (String) epg63RspMap.get("ErrorMsg");
                                                if ("0".equals(returnCode))
                                                {
                                                    if (listener != null)
                                                    {
                                                        listener.onUserTokenReturn(returnCode,
                                                                errMsg, epg63RspMap);
                                                    }
                                                    return;
                                                    
                                                }
                                                else
                                                {
                                                    LogEx.d(LOG_TAG, "63 failed!" + content);
                                                    if (listener != null)
                                                    {
                                                        listener.onUserTokenReturn(returnCode,
                                                                errMsg, null);
                                                    }
                                                    return;
                                                }

                                            }
                                            else
                                            {
                                                LogEx.d(LOG_TAG, "63 failed!" + content);
                                                if (listener != null)
                                                {
                                                    listener.onUserTokenReturn(String
                                                            .valueOf(ErrCode.getErrCode(1063, 202)),
                                                            "63 response can not be parsed!", null);
                                                }

                                                return;
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            LogEx.d(LOG_TAG, "63 response can not be parsed!"
                                                    + content);
                                            if (listener != null)
                                            {
                                                listener.onUserTokenReturn(String.valueOf(ErrCode
                                                        .getErrCode(1063, 202)),
                                                        "63 response can not be parsed!", null);
                                            }
                                            return;
                                        }

                                    }
                                    else
                                    {
                                        // A non-200 status is reported with the fixed code built
                                        // from 1063 and 202, not with the HTTP status.
                                        LogEx.d(LOG_TAG, "Http failed on 63!" + datarsp.getStatusCode());
                                        if (listener != null)
                                        {
                                            listener.onUserTokenReturn(String.valueOf(ErrCode
                                                    .getErrCode(1063, 202)), "Http failed on 63", null);
                                        }
                                        return;
                                    }
                                    
                                }
                            }

                            @Override
                            public void onCancel(HttpRequest req, HttpResponse rsp)
                            {

                            }

                        });

                if (ConfigMgr.isProxyEnable())
                {
                    IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                    if (null != agent)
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
    }

    /**
     * 门户认证
     */
    public void doPortalAuth(PortalAuthReq portalAuthReq, final OnPortalAuthReturnListener listener)
    {
        // Sends step 75 with the user token and STBID. On ReturnCode '0' it calls the listener,
        // downloads the properties file and starts the heartbeat. The same listener later receives
        // properties-download failures and the heartbeat's final failure, so it can be called more
        // than once per auth.
        String uniqueid = "";
        String userid = null;
        String terminalflag = "";
        String userToken = "";
        String terminalOsType = "";
        String servIpAddr = (null == portalAuthReq) ? null : portalAuthReq.getDomain();

        // The task must exist before startHeartbeat, which schedules mHeartbeatTask. This runs
        // even when the request is null.
        createHeartbeatTask(listener); // 先创建心跳任务
        if (null == portalAuthReq)
        {
            if (listener != null)
            {
                listener.onPortalAuthReturn("1710000001", "params invalid", null);
            }
            return;
        }
        else
        {
            if (null != portalAuthReq)
            {
                userid = portalAuthReq.getUserID();
                userToken = portalAuthReq.getUserToken();
                uniqueid = portalAuthReq.getSTBID();
                terminalflag = portalAuthReq.getTerminalFlag();
                terminalOsType = portalAuthReq.getTerminalOsType();
                // Kept for the heartbeat and properties URLs, which are built after this method
                // returns.
                mPortalDomain = portalAuthReq.getDomain();
            }

        }
        List<NameValuePair> params75 = new ArrayList<NameValuePair>();
        params75.add(new BasicNameValuePair(VAR_USERID, userid));
        params75.add(new BasicNameValuePair(VAR_USERTOKEN, userToken));
        params75.add(new BasicNameValuePair(VAR_STBID, uniqueid));
        params75.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params75.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, terminalOsType));

        ClientRequest config75 = RequestConfigParser.getInstance()
                .getRequestCofig(Integer.toString(1075));
        HttpAttribute httpAttr = new HttpAttribute();
        if (config75 != null)
        {
            if (config75.getConnectTimeout() > 0)
            {
                httpAttr.setConnectTimeout(config75.getConnectTimeout() * 1000);
            }
            if (config75.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(config75.getSocketTimeout() * 1000);
            }

            String requestmethod = config75.getRequestMethod();
            if (null == requestmethod)
            {
                requestmethod = "Get";
            }
            else
            {
                requestmethod = requestmethod.toLowerCase();
                if (-1 != requestmethod.indexOf("post"))
                {
                    requestmethod = "Post";
                }
                else if (-1 != requestmethod.indexOf("get"))
                {
                    requestmethod = "Get";
                }
            }
            // servIpAddr is the request's domain, read before the null check.
            final String epgDomain = servIpAddr;
            String url = config75.getServerUrl();
            if (url.contains("{ipadd:port}"))
            {
                url = url.replace("{ipadd:port}", epgDomain);
            }
            LogEx.i(LOG_TAG, "url=" + url);
            HttpRequest req = new HttpRequest(requestmethod, url, params75);
            HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req,
                    new IHttpDownloadListener()
                    {

                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);
                            if (listener != null)
                            {
                                listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(1075,
                                        103)), "75 exception!", null);
                            }
                            return;
                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            String returnCode;
                            String errMsg;
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (listener != null)
                                {
                                    listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(
                                            1075, 99)), "Request is null!", null);
                                }
                                return;
                            }

                            LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                            if (datareq.isCanceled())
                            {
                                LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                            }
                            else if (datarsp == null)
                            {
                                LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                if (listener != null)
                                {
                                    listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(
                                            1075, 99)), datareq.getUrl() + " not response!", null);
                                }
                            }
                            else
                            {
                                if (200 == datarsp.getStatusCode())
                                {
                                    // 获取时间偏差
                                    Map<String, String> headerMap = datarsp.getHeaderMap();
                                    if (headerMap != null)
                                    {
                                        String epgTime = headerMap.get("Date");
                                        if (epgTime != null)
                                        {
                                            ServerDate.setEpgTimeOffset(epgTime);
                                        }
                                    }

                                    String content = datarsp.getBody();

                                    if (null == content || "".equals(content))
                                    {
                                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl()
                                                + " response empty!");
                                        if (listener != null)
                                        {
                                            listener.onPortalAuthReturn(String.valueOf(ErrCode
                                                    .getErrCode(1075, 99)), datareq.getUrl()
                                                    + " response empty!", null);
                                        }
                                        return;
                                    }

                                    try
                                    {
                                        epg75Rsp = (EPG75Rsp) JsonObjectParser.reflectBean(
                                                content, EPG75Rsp.class);
                                        epg75RspMap = toHashMap(content);
                                        if (epg75RspMap != null && epg75Rsp != null)
                                        {
                                            returnCode = (String) epg75RspMap.get("ReturnCode");
                                            errMsg = (String) epg75RspMap.get("ErrorMsg");
                                            // Order matters here: the listener is called first,
                                            // then the properties download reads the epg75RspMap
                                            // just stored, and then the heartbeat starts.
                                            if ("0".equals(returnCode))
                                            {
                                                if (listener != null)
                                                {
                                                    listener.onPortalAuthReturn(
                                                            String.valueOf(returnCode), errMsg,
                                                            epg75RspMap);
                                                }
                                                // 下载其他配置项
                                                downloadProperties(listener);
                                                // 开启心跳
                                                startHeartbeat();
                                                return;
                                            }
                                            else
                                            {
                                                LogEx.d(LOG_TAG, "75 failed!" + content);
                                                if (listener != null)
                                                {
                                                    listener.onPortalAuthReturn(
                                                            String.valueOf(returnCode), errMsg,
                                                            null);
                                                }

                                                return;
                                            }

                                        }
                                        else
                                        {
                                            LogEx.d(LOG_TAG, "75 failed!" + content);
                                            if (listener != null)
                                            {
                                                listener.onPortalAuthReturn(String
                                                        .valueOf(ErrCode.getErrCode(1075, 202)),
                                                        "75 response can not be parsed!", null);
                                            }
                                            return;
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        LogEx.d(LOG_TAG, "75 response can not be parsed!" + content);
                                        if (listener != null)
                                        {
                                            listener.onPortalAuthReturn(String.valueOf(ErrCode
                                                    .getErrCode(1075, 202)),
                                                    "75 response can not be parsed!", null);
                                        }
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                                else
                                {
                                    // The properties download also runs after a non-200 reply. It
                                    // uses whatever epg75RspMap holds from an earlier reply, and
                                    // returns at once when there is none.
                                    LogEx.d(LOG_TAG, "Http failed on 75!" + datarsp.getStatusCode());

                                    if (listener != null)
                                    {
                                        listener.onPortalAuthReturn(String.valueOf(ErrCode
                                                .getErrCode(1075, datarsp.getStatusCode())),
                                                "Http failed on 75", null);
                                    }

                                    // 下载其他配置项
                                    downloadProperties(listener);
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest req, HttpResponse rsp)
                        {

                        }

                    });

            if (ConfigMgr.isProxyEnable())
            {
                IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                if (null != agent)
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

    /**
     * 负载均衡
     */
    public void doLoadBalance(LoadBalanceReq loadBalanceReq, final OnLoadBalanceReturnListener listener)
    {
        // Sends step 80 and stores the reply in epg80Rsp and epg80RspMap, which getSerIpAddress
        // prefers when no implementation exists. A null request returns without calling the
        // listener, and a missing config 1080 sends nothing.
        String terminalflag = "";
        String userid = "";
        String userip = "";
        String accounttype = "";
        String terminalOsType = "";
        
        if (null == loadBalanceReq)
        {
            return;
        }

        userid = loadBalanceReq.getUserID();
        userip = loadBalanceReq.getUserIP();
        accounttype = loadBalanceReq.getAccountType();
        terminalflag = loadBalanceReq.getTerminalFlag();
        terminalOsType = loadBalanceReq.getTerminalOsType();

        List<NameValuePair> params80 = new ArrayList<NameValuePair>();
        params80.add(new BasicNameValuePair(VAR_USERID, userid));
        params80.add(new BasicNameValuePair(VAR_DEVIP, userip));
        params80.add(new BasicNameValuePair(VAR_ACCOUNTTYPE, accounttype));
        params80.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params80.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, terminalOsType));

        ClientRequest config80 = RequestConfigParser.getInstance().getRequestCofig(
                Integer.toString(1080));
        HttpAttribute httpAttr = new HttpAttribute();
        if (config80 != null)
        {
            if (config80.getConnectTimeout() > 0)
            {
                httpAttr.setConnectTimeout(config80.getConnectTimeout() * 1000);
            }
            if (config80.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(config80.getSocketTimeout() * 1000);
            }

            String requestmethod = config80.getRequestMethod();
            if (null == requestmethod)
            {
                requestmethod = "Get";
            }
            else
            {
                requestmethod = requestmethod.toLowerCase();
                if (-1 != requestmethod.indexOf("post"))
                {
                    requestmethod = "Post";
                }
                else if (-1 != requestmethod.indexOf("get"))
                {
                    requestmethod = "Get";
                }
            }
            String urlStr = config80.getServerUrl();
            if(urlStr.contains("{ipadd:port}"))
            {
                urlStr = urlStr.replace("{ipadd:port}", loadBalanceReq.getDomain());
            }
            LogEx.i(LOG_TAG, "url=" + urlStr);
            HttpRequest req = new HttpRequest(requestmethod, urlStr, params80);
            HttpRequestParams httpRequestParams = new HttpRequestParams(null, httpAttr, req,
                    new IHttpDownloadListener()
                    {

                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);
                            if (listener != null)
                            {
                                listener.onLoadBalanceReturn(String.valueOf(ErrCode.getErrCode(
                                        1080, 103)), "80 exception!", null);
                            }
                            return;
                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            String returnCode;
                            String errMsg;

                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (listener != null)
                                {
                                    listener.onLoadBalanceReturn(String.valueOf(ErrCode.getErrCode(
                                            1080, 99)), "Request is null!", null);
                                }
                                return;
                            }

                            LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                            if (datareq.isCanceled())
                            {
                                LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);

                            }
                            else if (datarsp == null)
                            {
                                LogEx.w(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                if (listener != null)
                                {
                                    listener.onLoadBalanceReturn(String.valueOf(ErrCode.getErrCode(
                                            1080, 99)), datareq.getUrl() + " not response!", null);
                                }
                            }
                            else
                            {
                                if (200 == datarsp.getStatusCode())
                                {
                                    // 获取时间偏差
                                    Map<String, String> headerMap = datarsp.getHeaderMap();
                                    if (headerMap != null)
                                    {
                                        String epgTime = headerMap.get("Date");
                                        if (epgTime != null)
                                        {
                                            ServerDate.setEpgTimeOffset(epgTime);
                                        }
                                    }
                                    if (null == datarsp.getBody() ||
                                            "".equals(datarsp.getBody()))
                                    {
                                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                        if (listener != null)
                                        {
                                            listener.onLoadBalanceReturn(String.valueOf(ErrCode.getErrCode
                                                    (1080, 99)), datareq.getUrl() 
                                                    + " response empty!", null);
                                        }
                                        return;
                                    }

                                    try
                                    {
                                        String content = datarsp.getBody();
                                        epg80Rsp = (EPG80Rsp) JsonObjectParser.reflectBean(content,
                                                EPG80Rsp.class);
                                        epg80RspMap = toHashMap(content);
                                        if (epg80RspMap != null && epg80Rsp != null)
                                        {
                                            // This step reads the lowercase keys 'returncode' and
                                            // 'errormsg', where the other steps use 'ReturnCode'
                                            // and 'ErrorMsg'.
                                            returnCode = (String) epg80RspMap.get("returncode");
                                            errMsg = (String) epg80RspMap.get("errormsg");

                                            if (returnCode.equals("0"))
                                            {
                                                if (listener != null)
                                                {
                                                    listener.onLoadBalanceReturn(returnCode,
                                                            errMsg, epg80RspMap);
                                                }
                                                return;
                                            }
                                            else
                                            {
                                                LogEx.d(LOG_TAG, "80 failed!" + content);
                                                if (listener != null)
                                                {
                                                    listener.onLoadBalanceReturn(returnCode,
                                                            errMsg, null);
                                                }
                                                return;
                                            }

                                        }
                                        else
                                        {
                                            LogEx.w(LOG_TAG, "80 failed!" + content);
                                            if (listener != null)
                                            {
                                                listener.onLoadBalanceReturn(String.valueOf(ErrCode
                                                        .getErrCode(1080, 202)),
                                                        datareq.getUrl() + "80 response can not be parsed!", null);
                                            }
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        LogEx.d(LOG_TAG, "80 response can not be parsed!" + datarsp.getBody());
                                        if (listener != null)
                                        {
                                            listener.onLoadBalanceReturn(String.valueOf(ErrCode
                                                    .getErrCode(1080, 202)),
                                                    "80 response can not be parsed!", null);
                                        }
                                        return;
                                    }

                                }
                                else
                                {
                                    LogEx.d(LOG_TAG, "Http failed on 80!" +
                                            datarsp.getStatusCode());
                                    if (listener != null)
                                    {
                                        listener.onLoadBalanceReturn(String.valueOf(ErrCode
                                                .getErrCode(1080, datarsp.getStatusCode())),
                                                "Http failed on 80", null);
                                    }
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest req, HttpResponse rsp)
                        {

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

    /**
     * Lifecycle methods of IIPTVLogin with empty bodies; the login itself goes through mLoginImpl
     * via startLogin, startLogout and startStop.
     */
    @Override
    public void setBundle(Bundle bundle)
    {}

    @Override
    public void login(IIPTVLoginCallback callback)
    {}

    @Override
    public void logout(IIPTVLoginCallback callback)
    {}

    @Override
    public void cancel()
    {}
    
    /**
     * Resets the failure count, stops any earlier timer, and starts a repeating timer.
     */
    private void startHeartbeat()
    {
        mHeartbeatFailCnt = 0;
        if (null != mHeartbeatID)
        {
            stopHeartbeat();
        }
        // The first tick and the period are both the interval in milliseconds. When no interval is
        // set this gives 900 * 1000 = 900000 ms; a configured 120 gives 120000.
        int interval = (mHeartbeatInterval > 0) ? mHeartbeatInterval : HEARTBEAT_INTERVAL;
        mHeartbeatID = TimerMgr.getInstance().start(interval * 1000, interval * 1000, mHeartbeatTask);
        LogEx.i(LOG_TAG,"startHeartbeat! mHeartbeatID ="+mHeartbeatID);
    }

    /**
     * Builds the reusable heartbeat request from config 1050 and the timer task that sends it. The
     * URL is filled in per send, because mPortalDomain is set later in doPortalAuth. The listener
     * hears only the final failure, once the threshold is reached.
     */
    private void createHeartbeatTask(final OnPortalAuthReturnListener listener)
    {
        // 创建请求配置
        config50 = RequestConfigParser.getInstance().getRequestCofig(
                Integer.toString(1050));
        HttpAttribute httpAttr = new HttpAttribute();
        if (config50 != null)
        {
            if (config50.getConnectTimeout() > 0)
            {
                httpAttr.setConnectTimeout(config50.getConnectTimeout() * 1000);
            }
            if (config50.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(config50.getSocketTimeout() * 1000);
            }

            String requestmethod = config50.getRequestMethod();
            if (null == requestmethod)
            {
                requestmethod = "Get";
            }
            else
            {
                requestmethod = requestmethod.toLowerCase();
                if (-1 != requestmethod.indexOf("post"))
                {
                    requestmethod = "Post";
                }
                else if (-1 != requestmethod.indexOf("get"))
                {
                    requestmethod = "Get";
                }
            }
            req50 = new HttpRequest(requestmethod);
            httpRequestParams50 = new HttpRequestParams(null, httpAttr, req50,
                    new IHttpDownloadListener()
                    {

                        // Called after each failure has already increased mHeartbeatFailCnt. A
                        // timer tick that fails gives a count of 1 and a retry 2 s later; if that
                        // retry fails (2) and the next one fails (3), the timer is stopped. The
                        // listener then gets the current code and message.
                        private void checkHeartBeatFail(final int currReturnCode, final String currErrMsg)
                        {
                            if (mHeartbeatFailCnt >= HEARTBEAT_FAIL_THRESHOD)
                            { // 停止心跳，并上报OnPortalAuthReturnListener
                                stopHeartbeat();
                                
                                if (null != listener)
                                {
                                    listener.onPortalAuthReturn(String.valueOf(currReturnCode), currErrMsg, null);
                                }
                            }
                            else
                            {
                                // The retry runs on SDKMgr.mhandler, independent of the timer, and
                                // goes through the same listener so that its outcome is counted
                                // too.
                                SDKMgr.mhandler.postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        sendHeartBeatRequest();
                                    }
                                }, 2000); // 2s后重试
                            }
                        }

                        @Override
                        public void onError(Exception e)
                        {
                            mHeartbeatFailCnt++;
                            checkHeartBeatFail(ErrCode.getErrCode(1050, 103),
                                    "Heartbeat exception!" + e.getMessage());
                            return;
                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            String errMsg;

                            // A null request is only logged and is not counted as a failure.
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null"); // 异常
                                return;
                            }

                            LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                            if (datareq.isCanceled())
                            {
                                LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                            }
                            else if (datarsp == null)
                            {
                                LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                mHeartbeatFailCnt++;
                                checkHeartBeatFail(ErrCode.getErrCode(1050, 99), datareq.getUrl()
                                        + " not response!");
                            }
                            else
                            {
                                if (200 == datarsp.getStatusCode())
                                {
                                    // 获取时间偏差
                                    Map<String, String> headerMap = datarsp.getHeaderMap();
                                    if (headerMap != null)
                                    {
                                        String epgTime = headerMap.get("Date");
                                        if (epgTime != null)
                                        {
                                            ServerDate.setEpgTimeOffset(epgTime);
                                        }
                                    }
                                    String content = datarsp.getBody();
                                    if (null == content || "".equals(content))
                                    {
                                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl()
                                                + " response empty!");
                                        mHeartbeatFailCnt++;
                                        checkHeartBeatFail(ErrCode.getErrCode(1050, 99),
                                                datareq.getUrl() + " response empty!");
                                        return;
                                    }

                                    try
                                    {
                                        EPGHeartBeatRsp heartbeatRsp = (EPGHeartBeatRsp) JsonObjectParser
                                                .reflectBean(content, EPGHeartBeatRsp.class);
                                        if (heartbeatRsp != null)
                                        {
                                            // The return code must be numeric text. A non-number
                                            // throws and is counted below as an unparsable reply.
                                            int returnRspCode = Integer.parseInt(heartbeatRsp.getReturncode());
                                            if (returnRspCode == 0)
                                            {
                                                // A success resets the count, so only consecutive
                                                // failures reach the threshold.
                                                mHeartbeatFailCnt = 0;
                                                return;
                                            }
                                            else
                                            {
                                                errMsg = heartbeatRsp.getErrormsg();
                                                LogEx.d(LOG_TAG, "EPG heartbeat failed!" + content);
                                                mHeartbeatFailCnt++;
                                                checkHeartBeatFail(returnRspCode, errMsg);
                                                return;
                                            }

                                        }
                                        else
                                        {
                                            LogEx.d(LOG_TAG, "EPG heartbeat failed!" + content);
                                            mHeartbeatFailCnt++;
                                            checkHeartBeatFail(ErrCode
                                                    .getErrCode(1050, 202),
                                                    "EPG heartbeat response can not be parsed!");
                                            return;
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        LogEx.d(LOG_TAG, "EPG heartbeat response can not be parsed!"
                                                + content);
                                        mHeartbeatFailCnt++;
                                        checkHeartBeatFail(ErrCode
                                                .getErrCode(1050, 202),
                                                "EPG heartbeat response can not be parsed!");
                                        return;
                                    }
                                }
                                else
                                {
                                    LogEx.d(LOG_TAG, "Http failed on EPG heartbeat!"
                                            +datarsp.getStatusCode());
                                    mHeartbeatFailCnt++;
                                    checkHeartBeatFail(ErrCode.getErrCode(1050, 202), "Http failed on EPG heartbeat!");
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest req, HttpResponse rsp)
                        {

                        }

                    });

            // The timer callback ignores the session id it receives and always sends the shared
            // heartbeat request.
            mHeartbeatTask = new TimerMgr.ITimerMgr()
            {
                @Override
                public void onTimer(String strSessionID)
                {
                    sendHeartBeatRequest();
                }
            };
        }
    }

    /**
     * Rewrites the shared request's URL from config 1050 and mPortalDomain before each send. A
     * later doPortalAuth with another domain therefore redirects the following beats.
     */
    private void sendHeartBeatRequest()
    {
        String url = config50.getServerUrl();
        if(url.contains("{ipadd:port}"))
        {
            url = url.replace("{ipadd:port}", mPortalDomain);
        }
        
        req50.setUrl(url);

        if (ConfigMgr.isProxyEnable())
        {
            IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
            if (null != agent)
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
     * Stops the timer recorded in mHeartbeatID; retries already posted to the handler still run
     * once.
     */
    private void stopHeartbeat()
    {
        TimerMgr.getInstance().stop(mHeartbeatID);
    }
    
    /**
     * Fetches the properties file named by StypeUrl in the 75 reply using config 1099, and loads
     * it into teamProperties for getProperties and setProperties. It returns quietly when there is
     * no 75 map, no StypeUrl or no config 1099. Failures go to the portal-auth listener with
     * 1099-based codes, and success is not reported.
     */
    private void downloadProperties(final OnPortalAuthReturnListener listener)
    {
        if (epg75RspMap == null)
        {
            return;
        }
        
        String stypeUrl = epg75RspMap.get("StypeUrl");
        if (null == stypeUrl)
        {
            return;
        }
        
        ClientRequest config99 = RequestConfigParser.getInstance().getRequestCofig(
                Integer.toString(1099));

        HttpAttribute httpAttr = new HttpAttribute();
        if (config99 != null)
        {
            if (config99.getConnectTimeout() > 0)
            {
                httpAttr.setConnectTimeout(config99.getConnectTimeout() * 1000);
            }
            if (config99.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(config99.getSocketTimeout() * 1000);
            }
            String urlStr = config99.getServerUrl();
            if(urlStr.contains("{ipadd:port}"))
            {
                urlStr = urlStr.replace("{ipadd:port}", mPortalDomain);
            }
            final HttpRequest req = new HttpRequest("Get");
            HttpRequestParams httpRequestParams;
            String url = urlStr;
            // '{frame}' is filled with StypeUrl. For direct calls it is substituted into the URL;
            // with the proxy enabled the URL is left unchanged and StypeUrl is passed as a
            // parameter named '{frame}'.
            if(urlStr.indexOf("{frame}")!=-1)
            {
                if( ConfigMgr.isProxyEnable() )
                {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("{frame}",stypeUrl));
                    req.setParams(params); 
                }
                else
                {
                    url = urlStr.replace("{frame}", stypeUrl);
                }
            }
            req.setUrl(url);
            httpRequestParams = new HttpRequestParams(null, httpAttr, req,
                    new IHttpDownloadListener()
                    {

                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);
                            if (listener != null)
                            {
                                listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(1099, 103)),
                                        "download protal.properteis exception!", null);
                            }
                            return;
                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (listener != null)
                                {
                                    listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(1099, 99)),
                                            "Request is null!", null);
                                }
                                return;
                            }

                            LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                            if (datareq.isCanceled())
                            {
                                LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                            }
                            else if (datarsp == null)
                            {
                                LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                if (listener != null)
                                {
                                    listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(1099, 99)),
                                            datareq.getUrl() + " not response!", null);
                                }
                            }
                            else
                            {
                                if (200 == datarsp.getStatusCode())
                                {
                                    // 获取时间偏差
                                    Map<String, String> headerMap = datarsp.getHeaderMap();
                                    if (headerMap != null)
                                    {
                                        String epgTime = headerMap.get("Date");
                                        if (epgTime != null)
                                        {
                                            ServerDate.setEpgTimeOffset(epgTime);
                                        }
                                    }
                                    String content = datarsp.getBody();
                                    if (null == content || "".equals(content))
                                    {
                                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl()
                                                + " response empty!");
                                        if (listener != null)
                                        {
                                            listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(1099, 99)), 
                                                    datareq.getUrl() + " response empty!", null);
                                        }
                                        return;
                                    }
    
                                    // A new Properties object replaces the old one before loading,
                                    // so a load error leaves it empty rather than keeping the
                                    // previous values. String.getBytes uses the platform charset,
                                    // while Properties.load reads the bytes as ISO 8859-1.
                                    teamProperties = new Properties();
                                    try
                                    {
                                        teamProperties.load(new ByteArrayInputStream(content
                                                .getBytes()));
                                    }
                                    catch (IOException e)
                                    {
                                        LogEx.d(LOG_TAG, "Load portal.properteis failed! "+datareq.getUrl());

                                        if (listener != null)
                                        {
                                            listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(1099, 103)), 
                                                    datareq.getUrl()+" response error!", null);
                                        }
                                    } 
                                }
                                else
                                {
                                    LogEx.d(LOG_TAG, "Http failed on download portal.properties!" + datarsp.getStatusCode());
                                    if (listener != null)
                                    {
                                        listener.onPortalAuthReturn(String.valueOf(ErrCode.getErrCode(1099, datarsp.getStatusCode())),
                                                "Http failed on download portal.properties!", null);
                                    }

                                    return;
                                }

                            }
                        }

                        @Override
                        public void onCancel(HttpRequest req, HttpResponse rsp)
                        {

                        }

                    });

            if (ConfigMgr.isProxyEnable())
            {
                IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                if (null != agent)
                {
                    agent.send(config99, httpRequestParams);
                }
            }
            else
            {
                DataDownload.getInstance().sendHttpRequest(httpRequestParams);
            }
        }
    }

    /**
     * Takes effect on the next startLogin that builds an IPTVLogin.
     */
    public void setDownLoadPortal(int isvalue){
        mDownLoadProtal = isvalue;
    }

    /**
     * 处理结果回调接口
     */
    public interface OnLoginCheckReturnListener
    {
        /**
         * returnCode is the server's return code. For local and HTTP failures it is an ErrCode
         * value, or the HTTP status as text when parsing throws. data is the flat reply map and is
         * given only when the code is '0'.
         */
        public void onLoginCheckReturn(String returnCode, String errMsg,
                Map<String, String> data);
    }

    public interface OnEncryTokenReturnListener
    {
        /**
         * Logout calls receive '0' or a 1061-based code with null data. An HTTP exception gives an
         * empty code with the exception message.
         */
        public void onEncryTokenReturn(String returnCode, String errMsg,
                Map<String, String> data);
    }

    public interface OnUserTokenReturnListener
    {
        /**
         * Result of step 63; data is the flat reply map, given only when ReturnCode is '0'.
         */
        public void onUserTokenReturn(String returnCode, String errMsg,
                Map<String, String> data);
    }

    public interface OnPortalAuthReturnListener
    {
        /**
         * Besides the step 75 result, receives properties-download failures and the heartbeat's
         * final failure, so it can be called several times for one doPortalAuth.
         */
        public void onPortalAuthReturn(String returnCode, String errMsg,
                Map<String, String> data);
    }

    public interface OnLoadBalanceReturnListener
    {
        /**
         * Result of step 80; codes and messages come from the lowercase 'returncode' and
         * 'errormsg' keys.
         */
        public void onLoadBalanceReturn(String returnCode, String errMsg,
                Map<String, String> data);
    }

    public interface ISDKLoginReturnListener
    {
        /**
         * Login result: '0' on success, '102' on cancel, and otherwise the implementation's error
         * code or the input-check ErrCode.
         */
        void onLoginReturn(String errCode, String msg);

        /**
         * Implementation notifications with id 1300, posted on SDKMgr.mhandler.
         */
        void onHeartbeatReturn(String errCode, String msg);

        void onLogoutReturn(String errCode, String msg);

        /**
         * Called by refreshUserToken with the first response item's NewUserToken and
         * TokenExpiredTime, or with two empty strings when the response has no items.
         */
        void onRefreshUserTokeReturn(int resultCode, String newUserToken, String expiredTime);

        /**
         * Errors and notifications other than id 1300, carrying the implementation's message id.
         */
        void onOtherRecvReturn(int nRetType, String errCode, String msg);

    }

    public interface UserTokenUpdateListener
    {
        /**
         * Relayed from TokenUpdateMgr through the listener registered in initUerTokenRefresh.
         */
        public void TokenOndata(boolean sucess, String errorcode, String errormsg,
                String expiredtime, String newToken, Object object);
    }

}
