/*
 * Runs an IPTV login as a chain of asynchronous HTTP steps. Each step is built from a numbered
 * ClientRequest config and sent either through a proxy agent or through DataDownload. In normal
 * mode, relogin sends 1261, checks its encryption token, sends 1263 with a 3DES authenticator,
 * then sends 1080 and 1075 to the EPG, and finally a properties download whose success fires
 * onLoginSuccess. SMS mode replaces 1261 and 1263 with a single 1214 call. Each parsed reply is
 * kept in a field that later steps and the get*Info accessors read, and isSMSMode picks which
 * linkage reply they use. After 1075 succeeds, a timer heartbeat (1050) runs and calls relogin
 * after repeated failures.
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
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.common.TimerMgr;
import com.talletia.iptvclient.android.androidsdk.operation.agent.AgentFactory;
import com.talletia.iptvclient.android.androidsdk.operation.agent.IAgent;
import com.talletia.iptvclient.android.androidsdk.operation.common.ErrCode;
import com.talletia.iptvclient.android.androidsdk.operation.common.ServerDate;
import com.talletia.iptvclient.android.androidsdk.operation.login.IIPTVLogin;
import com.talletia.iptvclient.android.androidsdk.operation.login.IIPTVLoginCallback;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG75Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPG80Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.EPGHeartBeatRsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.LINKAGE61Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.LINKAGE63Rsp;
import com.talletia.iptvclient.android.androidsdk.operation.login.bean.LINKAGEUserTokenRsp;
import com.talletia.iptvclient.android.androidsdk.uiframe.ConfigMgr;
import com.talletia.util.security.Base16;
import com.talletia.util.security.DES;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance holds one login session: the input bundle, the latest reply of each step and the
 * heartbeat timer. No step clears the reply fields, so during a relogin the accessors can still
 * return values from the previous login until each step overwrites its field.
 */
public class JsTelIPTVLogin implements IIPTVLogin
{
    private static final String LOG_TAG = "JsTelecomLogin";

    /**
     * Names of the request parameters built by the login steps. Each step sends its own subset;
     * for example, 1261 sends UserID, Action, TerminalFlag and transactionID, and 1075 sends
     * UserID, UserToken, STBID, TerminalFlag, AuthStr, EmgInfo and TerminalOsType.
     */
    private static final String VAR_USERID = "UserID";

    private static final String VAR_AUTHENTICATOR = "Authenticator";

    private static final String VAR_TERMINALFLAG = "TerminalFlag";

    private static final String VAR_TRANSACTIONID = "transactionID";

    private static final String VAR_ACTION = "Action";

    private static final String VAR_DEVIP = "UserIP";

    private static final String VAR_ACCOUNTTYPE = "AccountType";

    private static final String VAR_TERMINALOSTYPE = "TerminalOsType";

    private static final String VAR_USERTOKEN = "UserToken";

    private static final String VAR_STBID = "STBID";

    private static final String VAR_AUTHSTR = "AuthStr";

    private static final String VAR_EMGINFO = "EmgInfo";

    /**
     * Default heartbeat period: 15 * 60 = 900. startHeartbeat multiplies it by 1000, giving 900000
     * for TimerMgr. setHeartInterval can replace it per instance.
     */
    private static int HEARTBEAT_INTERVAL = 15 * 60;

    /**
     * Number of consecutive heartbeat failures that triggers relogin. With 3, the first two
     * failures each schedule a retry and the third stops the timer and logs in again.
     */
    private static int HEARTBEAT_FAIL_THRESHOD = 3;

    /**
     * Linkage server base URL. Its host and port (from HttpUtil.portOf) replace {ipadd:port} in
     * the 1214, 1261 and 1263 URLs, and each step reads it when it builds its request.
     */
    private URL mHomePage;

    private String mEPGPath;

    /**
     * Heartbeat period, multiplied by 1000 before it reaches TimerMgr. It is never negative,
     * because the constructor sets 900 and setHeartInterval clamps anything below zero to 0.
     */
    private int mHeartbeatInterval;

    /**
     * Callback given to login. The heartbeat's internal relogin reports its outcome to this
     * callback through onNotify. It stays null if relogin or logout was called without login
     * first, and in that case those notifications are skipped.
     */
    private IIPTVLoginCallback mCallback;

    /**
     * Consecutive heartbeat failures. startHeartbeat and each reply with a zero returncode reset
     * it to 0; every counted failure adds one before checkHeartBeatFail compares it with the
     * threshold.
     */
    private int mHeartbeatFailCnt;

    /**
     * Timer id returned by TimerMgr.start and passed to TimerMgr.stop. It keeps the last id after
     * stopping, so a repeated stopHeartbeat passes the same id again.
     */
    private String mHeartbeatID;

    /**
     * Timer callback that sends one heartbeat per tick. It is built once in createHeartbeatTask
     * and shared by every startHeartbeat call.
     */
    private TimerMgr.ITimerMgr mHeartbeatTask;

    /**
     * Last parsed 1080 reply. Its server address takes priority over the linkage EPG domain in
     * getEPGIpAddr, and it supplies the host for 1075, 1099 and the heartbeat, plus the AuthStr
     * and EmgInfo values for 1075.
     */
    private EPG80Rsp epg80Rsp;

    /**
     * Last parsed 1261 reply. In normal mode it supplies the encryption token for 1263 and backs
     * get61Info.
     */
    private LINKAGE61Rsp linkage61Rsp;

    /**
     * Last parsed 1214 reply, used in SMS mode wherever linkage63Rsp is used in normal mode: EPG
     * domain, user token and get63Info.
     */
    private LINKAGEUserTokenRsp linkageUserTokenRsp;

    /**
     * Last parsed 1263 reply in normal mode. It gives the EPG domain for 1080 and the user token
     * for 1075.
     */
    private LINKAGE63Rsp linkage63Rsp;

    /**
     * Last parsed 1075 reply. get75Info and set75Info read and change it through reflection, and
     * downloadProperties takes the stype URL fragment from it.
     */
    private EPG75Rsp epg75Rsp;

    /**
     * Input values that every step reads under fixed keys: UserID, TerminalFlag, transactionID,
     * charset, IPAddress, MAC, UniqueId, Password, authcode and encryptToken.
     */
    private Bundle bundle;

    /**
     * Port appended to the EPG address in the 1080, 1075, 1099 and heartbeat URLs, and returned by
     * getEPGPort. Nothing in this class changes it.
     */
    private String mstrPort = "8080";

    /**
     * Properties parsed from the downloaded properties file. It stays null until a properties
     * download returns a non-empty body, and setProperties and getProperties check for that.
     */
    private Properties teamProperties;

    //term50
    private HttpRequestParams httpRequestParams50;

    /**
     * Heartbeat request reused for every beat. Only its URL is reset, in sendHeartBeatRequest,
     * before each send.
     */
    private HttpRequest req50;

    /**
     * The 1050 config, read once at construction. Each beat takes the server URL template from it,
     * so later config changes are not picked up.
     */
    private ClientRequest config50;

    /**
     * Chooses the SMS path in relogin and decides which linkage reply the accessors, startLogin80
     * and startLogin75 read. It is false unless setSMSMode changes it.
     */
    private boolean isSMSMode = false;

    /**
     * Affects only linkage requests built after the call, because each step reads mHomePage when
     * it assembles its URL.
     */
    public void setHomePage(URL homePage)
    {
        mHomePage = homePage;
    }

    public void setEPGPath(String epgPath)
    {
        mEPGPath = epgPath;
    }

    /**
     * Builds the heartbeat request immediately, so the 1050 config must already be loaded in
     * RequestConfigParser when the instance is created.
     */
    public JsTelIPTVLogin(URL homePage, String epgPath)
    {
        mHomePage = homePage;
        mEPGPath = epgPath;
        mHeartbeatFailCnt = 0;
        mHeartbeatInterval = HEARTBEAT_INTERVAL;

        createHeartbeatTask();
    }

    /**
     * Only logs the type. Neither argument changes how this class logs in.
     */
    @Override
    public void setLoginType(int iLoginType, boolean supprot60)
    {
        LogEx.d(LOG_TAG, "iLoginType=" + iLoginType);
    }

    @Override
    public void setHeartInterval(int interval)
    {
        // Negative intervals become 0. A running timer keeps its old period; the new value applies
        // the next time startHeartbeat runs.
        mHeartbeatInterval = interval < 0 ? 0 : interval;
    }

    @Override
    public void setBundle(Bundle bundle)
    {
        // Must be set before login or logout. relogin fails with getErrCode(1161, 2) when it is
        // null, and startLogin61 returns without any callback.
        this.bundle = bundle;
    }

    @Override
    public void login(IIPTVLoginCallback callback)
    {
        // Stored so that a later relogin triggered by the heartbeat can notify the caller through
        // onNotify.
        mCallback = callback;
        relogin(callback);
    }

    @Override
    public void logout(IIPTVLoginCallback callback)
    {
        // The heartbeat stops before the logout request; otherwise a failing beat could trigger
        // relogin for a session that is being ended.
        stopHeartbeat();
        // Reuses the 1261 request with Action=Logout. The result arrives through callback.onLogout
        // instead of the login callbacks.
        startLogin61("Logout", callback);
    }

    @Override
    public void cancel()
    {
    }

    /**
     * The 1080 reply's server address is used in both modes. Only when no 1080 reply is held does
     * it fall back to the EPG domain of the mode's linkage reply (1214 in SMS mode, 1263
     * otherwise). It returns null when neither reply exists.
     */
    @Override
    public String getEPGIpAddr()
    {
        String strEPGIpAddr = null;
        if (isSMSMode)
        {
            if (epg80Rsp == null)
            {
                if (linkageUserTokenRsp != null)
                {
                    strEPGIpAddr = linkageUserTokenRsp.getEPGDomain();
                }
            }
            else
            {
                strEPGIpAddr = epg80Rsp.getSeripaddress();
            }
        }
        else
        {
            if (epg80Rsp == null)
            {
                if (null != linkage63Rsp)
                {
                    strEPGIpAddr = linkage63Rsp.getEPGDomain();
                }
            }
            else
            {
                strEPGIpAddr = epg80Rsp.getSeripaddress();
            }
        }
        return strEPGIpAddr;
    }

    /**
     * Returns the fixed mstrPort, the same port joined to the EPG address in every EPG URL here.
     */
    @Override
    public String getEPGPort()
    {
        return mstrPort;
    }

    /**
     * Returns null when the mode's linkage reply is missing or its EPG domain is null or blank.
     * Otherwise the result is whatever session id SessionMgr holds under the key epgServer, so the
     * domain only decides whether an id is returned.
     */
    @Override
    public String getEPGSessionId()
    {
        String strEPGdomain = null;
        if (isSMSMode)
        {
            if (null == linkageUserTokenRsp)
            {
                return null;
            }
            else
            {
                strEPGdomain = linkageUserTokenRsp.getEPGDomain();
            }
        }
        else
        {
            if (null == linkage63Rsp)
            {
                return null;
            }
            else
            {
                strEPGdomain = linkage63Rsp.getEPGDomain();
            }
        }
        if (null == strEPGdomain || "".equals(strEPGdomain.trim()))
        {
            return null;
        }
        else if (null != mEPGPath)
        {
            strEPGdomain += mEPGPath;
        }
        return SessionMgr.getInstance().getSessionID("epgServer");
    }

    /**
     * No 60-step data is kept, so the result is null for every key.
     */
    @Override
    public String get60Info(String key)
    {
        return null;
    }

    /**
     * Looks up a getter on LINKAGE61Rsp by prefixing get to the key exactly as given, so the key
     * must already match the getter's capitalization; for example, EncryToken calls getEncryToken.
     * In SMS mode, or before a 1261 reply exists, the result is null. A missing getter or a
     * failing invoke prints a stack trace and also yields null.
     */
    @Override
    public String get61Info(String key)
    {
        try
        {
            if (!isSMSMode)
            {
                if (null == linkage61Rsp)
                {
                    return null;
                }
                Method m = LINKAGE61Rsp.class.getDeclaredMethod("get" + key);
                return (String) m.invoke(linkage61Rsp);
            }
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
        return null;
    }

    /**
     * SMS mode reads the 1214 reply and normal mode reads the 1263 reply. Both look up a getter
     * named get plus the key with its first letter upper-cased, and a missing reply or any
     * reflection failure yields null.
     */
    @Override
    public String get63Info(String key)
    {
        try
        {
            if (isSMSMode)
            {
                if (null == linkageUserTokenRsp)
                {
                    return null;
                }
                Class c = LINKAGEUserTokenRsp.class;
                // For example, userToken becomes UserToken and calls getUserToken. The key must be
                // non-empty, because substring(0, 1) throws on an empty string.
                String s = key.substring(0, 1).toUpperCase() + key.substring(1);
                Method m = c.getDeclaredMethod("get" + s);
                return (String) m.invoke(linkageUserTokenRsp);
            }
            else
            {
                if (null == linkage63Rsp)
                {
                    return null;
                }
                Class c = LINKAGE63Rsp.class;
                String s = key.substring(0, 1).toUpperCase() + key.substring(1);
                Method m = c.getDeclaredMethod("get" + s);
                return (String) m.invoke(linkage63Rsp);
            }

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
        return null;
    }

    /**
     * Returns 1 when no 1075 reply is held yet, 0 after the setter ran, and -1 when no String
     * setter matches or the call fails. The key is used verbatim, so "set" + key must match the
     * setter name exactly, unlike get75Info, which capitalizes it.
     */
    @Override
    public int set75Info(String key, String value)
    {
        if (epg75Rsp != null)
        {
            try
            {
                Method m = EPG75Rsp.class.getDeclaredMethod("set" + key, String.class);
                m.invoke(epg75Rsp, value);
                return 0;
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
            return -1;
        }
        return 1;
    }

    /**
     * Returns null before any 1075 reply exists. Otherwise it calls the getter named after the key
     * with its first letter upper-cased, and returns null on any reflection failure.
     */
    @Override
    public String get75Info(String key)
    {
        if (null == epg75Rsp)
        {
            return null;
        }
        else
        {
            // These five keys get their first letter upper-cased here, for example bandwidth
            // becomes Bandwidth and isUTCTime becomes IsUTCTime. replaceFirst treats the first
            // character as a regex, and for all five that character is a plain letter.
            if (StringUtil.isSameString(key, "bandwidth")
                    || StringUtil.isSameString(key, "blocktitlelevel")
                    || StringUtil.isSameString(key, "privatesetting")
                    || StringUtil.isSameString(key, "isUTCTime")
                    || StringUtil.isSameString(key, "paymode"))
            {
                key = key.replaceFirst(key.substring(0, 1), key.substring(0, 1).toUpperCase());
            }

            try
            {
                Class c = EPG75Rsp.class;
                // Every key then has its first character upper-cased, so isUTCTime ends up calling
                // getIsUTCTime and an already capitalized key is unchanged.
                key = key.substring(0, 1).toUpperCase() + key.substring(1);
                Method m = c.getDeclaredMethod("get" + key);
                // Reflection failures print a stack trace and fall through to null, the same
                // result as when no 1075 reply is held.
                return (String) m.invoke(epg75Rsp);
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
            return null;
        }
    }

    /**
     * Returns 1 when no properties file has been loaded, -1 for a null key or value, and 0 once
     * the value is stored. The change lives only in the in-memory Properties and is lost when the
     * next download replaces it.
     */
    @Override
    public int setProperties(String key, String value)
    {
        if (teamProperties == null)
        {
            return 1;
        }
        if (key == null || value == null)
        {
            return -1;
        }
        teamProperties.setProperty(key, value);
        return 0;
    }

    /**
     * A null or blank key gives null, and so does a key that the loaded file doesn't contain.
     */
    @Override
    public String getProperties(String key)
    {
        if (teamProperties == null || key == null || "".equals(key.trim()))
        {
            return null;
        }
        return teamProperties.getProperty(key);
    }

    private void startHeartbeat()
    {
        // Resets the failure count so failures from an earlier session don't count toward the
        // threshold. The first tick and the period both equal the interval times 1000; for
        // example, 900 becomes 900000.
        mHeartbeatFailCnt = 0;
        mHeartbeatID =
                TimerMgr.getInstance().start(mHeartbeatInterval * 1000, mHeartbeatInterval * 1000, mHeartbeatTask);

        LogEx.i(LOG_TAG, "startHeartbeat! mHeartbeatID =" + mHeartbeatID);
    }

    private void stopHeartbeat()
    {
        LogEx.i(LOG_TAG, "stopHeartbeat! mHeartbeatID =" + mHeartbeatID);
        // Stops the timer with the last started id. relogin and logout call it so the previous
        // timer ends before a new login starts another one.
        TimerMgr.getInstance().stop(mHeartbeatID);
    }

    @Override
    public void doHeartbeat()
    {
        // Sends one beat immediately, outside the timer. Its outcome feeds the same failure count
        // as timed beats.
        LogEx.i(LOG_TAG, "sendHeartBeatRequest");
        sendHeartBeatRequest();
    }

    private void createHeartbeatTask()
    {
        // Without a 1050 config, none of req50, httpRequestParams50 or mHeartbeatTask is built,
        // and all three stay null.
        config50 = RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1050));
        HttpAttribute httpAttr = new HttpAttribute();
        // Config timeouts are multiplied by 1000 before use, so 30 becomes 30000. Zero or negative
        // values leave the HttpAttribute defaults in place.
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
            // Normalizes the method name: null becomes Get, any text containing post in any case
            // becomes Post, and otherwise text containing get becomes Get. Anything else stays
            // lower-cased, so PUT is passed on as put.
            String requestMethod = config50.getRequestMethod();
            if (null == requestMethod)
            {
                requestMethod = "Get";
            }
            else
            {
                requestMethod = requestMethod.toLowerCase();
                if (-1 != requestMethod.indexOf("post"))
                {
                    requestMethod = "Post";
                }
                else if (-1 != requestMethod.indexOf("get"))
                {
                    requestMethod = "Get";
                }
            }

            // The request is created without a URL. sendHeartBeatRequest sets it on each beat,
            // because the EPG address is known only after login.
            req50 = new HttpRequest(requestMethod);
            httpRequestParams50 =
                    new HttpRequestParams(null, httpAttr, req50, new IHttpDownloadListener()
                    {
                        // Runs after each counted failure. At the threshold it stops the timer and
                        // logs in again; below it, it resends one beat two seconds later while the
                        // timer keeps ticking.
                        private void checkHeartBeatFail(final int currReturnCode, final String currErrMsg)
                        {
                            if (mHeartbeatFailCnt >= HEARTBEAT_FAIL_THRESHOD)
                            {
                                stopHeartbeat();
                                // This relogin has its own callback, which turns the outcome into
                                // onNotify(1300, ...) on mCallback. On success it sends code 0. On
                                // failure or error it reports the heartbeat's failing code and
                                // message, not the relogin's, and it never calls mCallback's login
                                // methods.
                                relogin(new IIPTVLoginCallback() {
                                    
                                    @Override
                                    public void onNotify(int msgId, long errCode, String msg) {}
                                    
                                    @Override
                                    public void onLogout(int errCode, String msg) {}
                                    
                                    @Override
                                    public void onLoginSuccess() {
                                        if (mCallback != null) {
                                            mCallback.onNotify(1300, 0, "relogin success"); 
                                        }
                                    }
                                    
                                    @Override
                                    public void onLoginFailed(long errCode, String msg) {
                                        if (mCallback != null) {
                                            mCallback.onNotify(1300, currReturnCode, currErrMsg);
                                        }
                                    }
                                    
                                    @Override
                                    public void onError(int msgId, long errCode, String reason) {
                                        if (mCallback != null) {
                                            mCallback.onNotify(1300, currReturnCode, currErrMsg);
                                        }     
                                    }
                                    
                                    @Override
                                    public void onCancel() {}
                                });
                            }
                            else
                            {
                                Runnable runnable = new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        sendHeartBeatRequest();
                                    }
                                };
                                // Posted on SDKMgr.mhandler with a delay of 2000. A retry that
                                // fails increments the count again, so three failed beats in a
                                // row, timed or retried, reach the threshold.
                                SDKMgr.mhandler.postDelayed(runnable, 2000);
                            }
                        }

                        @Override
                        public void onError(Exception e)
                        {
                            // Transport exceptions count as a failure, with the code built from
                            // 1050 and 103 and the exception message appended.
                            mHeartbeatFailCnt++;
                            checkHeartBeatFail(
                                    ErrCode.getErrCode(1050, 103),
                                    "Heartbeat exception!" + e.getMessage());
                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            // A null request returns without counting, so it neither resets nor
                            // advances the failure count.
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                return;
                            }

                            LogEx.i(LOG_TAG, datareq.getUrl() + " back");
                            // A canceled beat is only logged; it is neither counted as a failure
                            // nor treated as success.
                            if (datareq.isCanceled())
                            {
                                LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                            }
                            else if (datarsp == null)
                            {
                                LogEx.i(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                mHeartbeatFailCnt++;
                                checkHeartBeatFail(ErrCode.getErrCode(1050, 99), datareq.getUrl() + " not response!");
                            }
                            else
                            {
                                if (200 == datarsp.getStatusCode())
                                {
                                    Map<String, String> headerMap = datarsp.getHeaderMap();
                                    if (headerMap != null)
                                    {
                                        // The Date header of each 200 reply updates the EPG clock
                                        // offset in ServerDate, as every login step does.
                                        String epgTime = headerMap.get("Date");
                                        if (epgTime != null)
                                        {
                                            ServerDate.setEpgTimeOffset(epgTime);
                                        }
                                    }
                                    String content = datarsp.getBody();
                                    LogEx.i(LOG_TAG, "content=" + content);
                                    // An empty body counts as a failure. Unlike the login steps,
                                    // the heartbeat sets no charset before reading the body.
                                    if ((content == null) || ("".equals(content)))
                                    {
                                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                        mHeartbeatFailCnt++;
                                        checkHeartBeatFail(ErrCode.getErrCode(1050, 99), datareq.getUrl()
                                                + " response empty!");
                                    }
                                    else
                                    {
                                        try
                                        {
                                            // A null bean is reported through the branch below. A
                                            // non-numeric returncode makes parseInt throw
                                            // NumberFormatException, which reaches the catch. Both
                                            // cases count as a failure with the 202 sub-code.
                                            EPGHeartBeatRsp heartbeatRsp =
                                                    (EPGHeartBeatRsp) JsonObjectParser.reflectBean(content,
                                                            EPGHeartBeatRsp.class);
                                            if (null == heartbeatRsp)
                                            {
                                                LogEx.d(LOG_TAG, "EPG heartbeat failed!" + content);
                                                mHeartbeatFailCnt++;
                                                checkHeartBeatFail(
                                                        ErrCode.getErrCode(1050, 202),
                                                        "EPG heartbeat response can not be parsed!");
                                            }
                                            else
                                            {
                                                int returnCode =
                                                        Integer.parseInt(heartbeatRsp.getReturncode());
                                                // A non-zero returncode counts as a failure and
                                                // passes the server's own code and message to
                                                // checkHeartBeatFail, which may forward them through
                                                // onNotify if the threshold is reached.
                                                if (returnCode != 0)
                                                {
                                                    String errMsg = heartbeatRsp.getErrormsg();
                                                    LogEx.d(LOG_TAG, "EPG heartbeat failed!" + content);
                                                    mHeartbeatFailCnt++;
                                                    checkHeartBeatFail(returnCode, errMsg);
                                                }
                                                else
                                                {
                                                    LogEx.i(LOG_TAG, "returnCode=" + returnCode
                                                            + ",need waiting next timeout");
                                                    // Only a zero returncode clears the failure count.
                                                    // The next beat then waits for the timer.
                                                    mHeartbeatFailCnt = 0;
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            LogEx.d(LOG_TAG, "EPG heartbeat response can not be parsed!"
                                                    + content);
                                            mHeartbeatFailCnt++;
                                            checkHeartBeatFail(ErrCode.getErrCode(1050, 202),
                                                    "EPG heartbeat response can not be parsed!");
                                        }
                                    }
                                }
                                else
                                {
                                    // Any status other than 200 counts as a failure. The status is
                                    // only logged; the reported code uses the 202 sub-code.
                                    LogEx.d(LOG_TAG,
                                            "Http failed on EPG heartbeat!" + datarsp.getStatusCode());
                                    mHeartbeatFailCnt++;
                                    checkHeartBeatFail(ErrCode.getErrCode(1050, 202), "Http failed on EPG heartbeat!");
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest datareq, HttpResponse datarsp)
                        {
                        }
                    });

            // Each timer tick sends one beat. The session id argument is ignored.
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

    private void sendHeartBeatRequest()
    {
        // Resolved on every beat through getEPGIpAddr, so an EPG address changed by a relogin
        // reaches the next beat. It is then joined with mstrPort; for example, epghost becomes
        // epghost:8080.
        String epgDomain = getEPGIpAddr();
        String url = config50.getServerUrl();

        epgDomain += ":" + mstrPort;
        // Only the {ipadd:port} placeholder is replaced. A URL without it is sent as configured.
        if (url.contains("{ipadd:port}"))
        {
            url = url.replace("{ipadd:port}", epgDomain);
        }

        req50.setUrl(url);
        // With a proxy enabled, the agent for ConfigMgr's proxy type sends the request. If the
        // factory gives no agent, nothing is sent and no listener callback runs for this beat.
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
            // 默认处理
            DataDownload.getInstance().sendHttpRequest(httpRequestParams50);
        }
    }

    /**
     * Public entry used by login and by the heartbeat after repeated failures. With no bundle it
     * fails with getErrCode(1161, 2) and sends nothing. Otherwise it stops any running heartbeat
     * so no beat hits the EPG while the session is rebuilt, then starts the first step for the
     * current mode.
     */
    public void relogin(IIPTVLoginCallback callback)
    {
        if (null == bundle)
        {
            // 输入bundle为空
            loginfailed(callback,
                    ErrCode.getErrCode(1161, 2),
                    "Login bundle is null.");
            return;
        }

        stopHeartbeat();
        // 判断登录模式，1061 或者短信认证
        if (isSMSMode)
        {
            startSMSUserToken(callback);
        }
        else
        {
            // send login action
            startLogin61("Login", callback);
        }
    }

    /**
     * Null-checked wrapper for onLoginFailed, used where the callback may be null, as in
     * downloadProperties(null).
     */
    private void loginfailed(IIPTVLoginCallback callback, long errorcode, String errmsg)
    {
        if (null != callback)
        {
            callback.onLoginFailed(errorcode, errmsg);
        }
    }

    /**
     * First step in SMS mode. It builds the authenticator from the bundle's own encryptToken and
     * authcode, unlike startLogin63, which uses the 1261 token and Password. It then sends 1214 to
     * the home page server and, on a zero result, continues straight to startLogin80.
     */
    private void startSMSUserToken(final IIPTVLoginCallback callback)
    {
        // 解析bundle信息
        String uniqueid = bundle.getString("UniqueId");
        String terminalflag = bundle.getString("TerminalFlag");
        String transactionID = bundle.getString("transactionID");
        final String encoding = bundle.getString("charset");

        // 获取用户认证信息，用于生产3DES加密密钥
        String ip = bundle.getString("IPAddress");
        String mac = bundle.getString("MAC");

        String userid = bundle.getString("UserID");
        String password = bundle.getString("authcode");
        String encryToken = bundle.getString("encryptToken");

        // 生成认证串
        String authenticator = generateAuthenticator(encryToken, userid, uniqueid, ip, mac, password);
        // A null authenticator means the encryption produced nothing. The step then reports
        // getErrCode(1214, 2) and ends when a callback is given.
        if (null == authenticator)
        {
            LogEx.d(LOG_TAG, "3DES failed!");
            if (null != callback)
            {
                callback.onLoginFailed(
                        ErrCode.getErrCode(1214, 2),
                        "3DES failed!");
                return;
            }
        }

        // 生成http请求
        final List<NameValuePair> paramsUserToken = new ArrayList<NameValuePair>();
        // Parameters sent: UserID, Authenticator, TerminalFlag and transactionID. The bundle's
        // charset goes in a header, not as a parameter.
        paramsUserToken.add(new BasicNameValuePair(VAR_USERID, userid));
        paramsUserToken.add(new BasicNameValuePair(VAR_AUTHENTICATOR, authenticator));
        paramsUserToken.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        paramsUserToken.add(new BasicNameValuePair(VAR_TRANSACTIONID, transactionID));

        ClientRequest configUserToken =
                RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1214));
        HttpAttribute httpAttr = new HttpAttribute();
        // When no 1214 config exists, nothing is sent and no callback runs.
        if (configUserToken != null)
        {
            if (configUserToken.getConnectTimeout() > 0)
            {
                httpAttr.setConnectTimeout(configUserToken.getConnectTimeout() * 1000);
            }
            if (configUserToken.getSocketTimeout() > 0)
            {
                httpAttr.setSocketTimeout(configUserToken.getSocketTimeout() * 1000);
            }
            String requestMethod = configUserToken.getRequestMethod();
            if (null == requestMethod)
            {
                requestMethod = "Get";
            }
            else
            {
                requestMethod = requestMethod.toLowerCase();
                if (-1 != requestMethod.indexOf("post"))
                {
                    requestMethod = "Post";
                }
                else if (-1 != requestMethod.indexOf("get"))
                {
                    requestMethod = "Get";
                }
            }
            // {ipadd:port} is replaced with the home page host and port, so this request goes to
            // the linkage server rather than the EPG.
            String url = configUserToken.getServerUrl();
            if (url.contains("{ipadd:port}"))
            {
                url =
                        url.replace("{ipadd:port}", mHomePage.getHost() + ":"
                                + HttpUtil.portOf(mHomePage));
            }

            LogEx.i(LOG_TAG, "url=" + url);
            HttpRequest req = new HttpRequest(requestMethod, url, paramsUserToken);
            Map<String, String> headerMap = new HashMap<String, String>();
            // The bundle's charset is sent as a request header and is later used to decode the
            // reply body.
            headerMap.put("charset", encoding);
            req.setHeaderMap(headerMap);
            HttpRequestParams httpRequestParams =
                    new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                    {
                        // Network exceptions fail the login with getErrCode(1214, 103).
                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);

                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1214, 103), "configUserToken exception!");
                            }

                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (null != callback)
                                {
                                    callback.onLoginFailed(
                                            ErrCode.getErrCode(1214, 99), "Request is null!");
                                }
                            }
                            else
                            {
                                LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                                // A canceled request ends the chain with no success or failure
                                // callback.
                                if (datareq.isCanceled())
                                {
                                    LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                                }
                                else if (datarsp == null)
                                {
                                    LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(ErrCode.getErrCode(1214, 99), datareq.getUrl()
                                                + " not response!");
                                    }
                                }
                                else
                                {
                                    if (200 == datarsp.getStatusCode())
                                    {
                                        Map<String, String> headerMap = datarsp.getHeaderMap();
                                        if (headerMap != null)
                                        {
                                            String epgTime = headerMap.get("Date");
                                            if (epgTime != null)
                                            {
                                                ServerDate.setEpgTimeOffset(epgTime);
                                            }
                                        }
                                        // The body is decoded with the bundle charset before it is
                                        // read.
                                        datarsp.setCharset(encoding);
                                        String content = datarsp.getBody();
                                        if ((content == null) || ("".equals(content)))
                                        {
                                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                            if (null != callback)
                                            {
                                                callback.onLoginFailed(ErrCode.getErrCode(1214, 99),
                                                        datareq.getUrl() + " response empty!");
                                            }
                                        }
                                        else
                                        {
                                            try
                                            {
                                                // The parsed reply replaces the stored one before
                                                // its result is checked. A rejected attempt
                                                // therefore still leaves its reply visible to
                                                // getEPGIpAddr and get63Info.
                                                linkageUserTokenRsp =
                                                        (LINKAGEUserTokenRsp) JsonObjectParser.reflectBean(
                                                                content, LINKAGEUserTokenRsp.class);
                                                if (null == linkageUserTokenRsp)
                                                {
                                                    LogEx.d(LOG_TAG, "linkageUserTokenRsp failed!" + content);
                                                    if (null != callback)
                                                    {
                                                        callback.onLoginFailed(
                                                                ErrCode.getErrCode(1214, 202),
                                                                "63 response can not be parsed!");
                                                    }
                                                }
                                                else
                                                {
                                                    // A non-numeric result makes parseInt throw. The
                                                    // catch below reports that as a 202 parse failure.
                                                    int returnCode =
                                                            Integer.parseInt(linkageUserTokenRsp.getResult());
                                                    if (returnCode != 0)
                                                    {
                                                        String errMsg =
                                                                linkageUserTokenRsp.getDescription();
                                                        LogEx.d(LOG_TAG, "linkageUserTokenRsp failed!"
                                                                + content);
                                                        if (null != callback)
                                                        {
                                                            callback.onLoginFailed(returnCode, errMsg);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // A zero result continues to the EPG login, whose
                                                        // URL uses this reply's EPG domain.
                                                        startLogin80(callback);
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                LogEx.d(LOG_TAG, "63 response can not be parsed!"
                                                        + content);
                                                if (null != callback)
                                                {
                                                    callback.onLoginFailed(
                                                            ErrCode.getErrCode(1214, 202),
                                                            "63 response can not be parsed!");
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        LogEx.d(LOG_TAG,
                                                "Http failed on linkageUserTokenRsp!"
                                                        + datarsp.getStatusCode());
                                        if (null != callback)
                                        {
                                            // Statuses other than 200 are reported with the HTTP
                                            // status as the sub-code; for example, 404 gives
                                            // getErrCode(1214, 404).
                                            callback.onLoginFailed(ErrCode.getErrCode(1214,
                                                    datarsp.getStatusCode()), "Http failed on linkageUserTokenRsp");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest datareq, HttpResponse datarsp)
                        {
                        }
                    });
            // Dispatch follows the same rule as the heartbeat: a proxy agent when one is enabled
            // and available, DataDownload otherwise.
            if (ConfigMgr.isProxyEnable())
            {
                IAgent agent = AgentFactory.getAgent(ConfigMgr.getProxyType());
                if (agent != null)
                {
                    agent.send(configUserToken, httpRequestParams);
                }
            }
            else
            {
                // 默认处理
                DataDownload.getInstance().sendHttpRequest(httpRequestParams);
            }
        }
    }

    /**
     * Sends 1261 with Action set to Login or Logout. It returns without any callback when no
     * bundle or no 1261 config exists. For Login, a zero result with a non-empty encryption token
     * continues to startLogin63; for Logout, only the HTTP outcome matters.
     */
    private void startLogin61(final String action, final IIPTVLoginCallback callback)
    {
        if (null == bundle)
        {
            return;
        }
        // 解析bundle信息
        String terminalflag = bundle.getString("TerminalFlag");
        String userid = bundle.getString("UserID");
        String transactionID = bundle.getString("transactionID");
        final String encoding = bundle.getString("charset");
        // 生成http请求
        final List<NameValuePair> params61 = new ArrayList<NameValuePair>();
        // Parameters sent: UserID, Action, TerminalFlag and transactionID. The same builder serves
        // both login and logout.
        params61.add(new BasicNameValuePair(VAR_USERID, userid));
        params61.add(new BasicNameValuePair(VAR_ACTION, action));
        params61.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params61.add(new BasicNameValuePair(VAR_TRANSACTIONID, transactionID));

        ClientRequest config61 =
                RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1261));
        if (config61 == null)
        {
            LogEx.e(LOG_TAG, "1061 request config not config.");
            return;
        }
        // This step checks its config before building anything, so the timeouts, method and URL
        // below can use config61 directly.
        HttpAttribute httpAttr = new HttpAttribute();
        if (config61.getConnectTimeout() > 0)
        {
            httpAttr.setConnectTimeout(config61.getConnectTimeout() * 1000);
        }
        if (config61.getSocketTimeout() > 0)
        {
            httpAttr.setSocketTimeout(config61.getSocketTimeout() * 1000);
        }
        String requestMethod = config61.getRequestMethod();
        if (null == requestMethod)
        {
            requestMethod = "Get";
        }
        else
        {
            requestMethod = requestMethod.toLowerCase();
            if (-1 != requestMethod.indexOf("post"))
            {
                requestMethod = "Post";
            }
            else if (-1 != requestMethod.indexOf("get"))
            {
                requestMethod = "Get";
            }
        }
        String url = config61.getServerUrl();
        if (url.contains("{ipadd:port}"))
        {
            // The request targets the home page host and port, as 1214 and 1263 do.
            url = url.replace("{ipadd:port}", mHomePage.getHost() + ":" + HttpUtil.portOf(mHomePage));
        }

        LogEx.i(LOG_TAG, "url=" + url);
        HttpRequest req = new HttpRequest(requestMethod, url, params61);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("charset", encoding);
        req.setHeaderMap(headerMap);
        HttpRequestParams httpRequestParams =
                new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                {
                    // For Logout, a transport exception becomes onLogout with the failure code.
                    // For Login, it becomes getErrCode(1261, 103).
                    @Override
                    public void onError(Exception e)
                    {
                        e.printStackTrace();

                        LogEx.e(LOG_TAG, "exception occured:" + e.getMessage());
                        // For Logout the callback must be non-null, because onLogout is called
                        // here and below without a null check.
                        if ("Logout".equals(action))
                        {
                            LogEx.i(LOG_TAG, "Logout failed!");
                            callback.onLogout(1710000002, "Logout failed!");
                        }
                        else
                        {
                            loginfailed(callback, ErrCode.getErrCode(1261, 103), "61 exception!");
                        }
                        LogEx.exception(e);


                    }

                    @Override
                    public void onData(HttpRequest datareq, HttpResponse datarsp)
                    {
                        if (datareq == null)
                        {
                            LogEx.e(LOG_TAG, "HttpRequest is null");
                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1061, 99), "Request is null!");
                            }
                        }
                        else
                        {
                            LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                            // Logout succeeds only for a request that was not canceled and got a
                            // 200 reply. The body isn't parsed, and the stored login replies stay
                            // as they were.
                            if ("Logout".equals(action))
                            {
                                if (!datareq.isCanceled() && datarsp != null && 200 == datarsp.getStatusCode())
                                {
                                    LogEx.i(LOG_TAG, "Logout sucessfully!");
                                    callback.onLogout(0, "");
                                }
                                else
                                {
                                    LogEx.i(LOG_TAG, "Logout failed!");
                                    callback.onLogout(1710000002, "Logout failed!");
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
                                if (null != callback)
                                {
                                    callback.onLoginFailed(
                                            ErrCode.getErrCode(1061, 99), datareq.getUrl()
                                                    + " not response!");
                                }
                            }
                            else
                            {
                                if (200 == datarsp.getStatusCode())
                                {
                                    Map<String, String> headerMap = datarsp.getHeaderMap();
                                    if (headerMap != null)
                                    {
                                        String epgTime = headerMap.get("Date");
                                        if (epgTime != null)
                                        {
                                            ServerDate.setEpgTimeOffset(epgTime);
                                        }
                                    }
                                    // The body is decoded with the bundle charset before parsing.
                                    datarsp.setCharset(encoding);
                                    String content = datarsp.getBody();
                                    if ((content == null) || ("".equals(content)))
                                    {
                                        LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                        if (null != callback)
                                        {
                                            callback.onLoginFailed(
                                                    ErrCode.getErrCode(1061, 99), datareq.getUrl()
                                                            + " response empty!");
                                        }
                                    }
                                    else
                                    {
                                        try
                                        {
                                            // Stored before validation, so get61Info can read it
                                            // even when the result is non-zero.
                                            linkage61Rsp =
                                                    (LINKAGE61Rsp) JsonObjectParser.reflectBean(content,
                                                            LINKAGE61Rsp.class);
                                            if (null == linkage61Rsp)
                                            {
                                                LogEx.d(LOG_TAG, "61 failed!" + content);
                                                if (null != callback)
                                                {
                                                    callback.onLoginFailed(ErrCode.getErrCode(1261, 202),
                                                            "61 response can not be parsed!");
                                                }
                                            }
                                            else
                                            {
                                                int returnCode = Integer.parseInt(linkage61Rsp.getResult());
                                                if (returnCode != 0)
                                                {
                                                    String errMsg = linkage61Rsp.getDescription();
                                                    LogEx.d(LOG_TAG, "61 failed!" + content);
                                                    if (null != callback)
                                                    {
                                                        callback.onLoginFailed(returnCode, errMsg);
                                                    }
                                                }
                                                else
                                                {

                                                    // The token is required because startLogin63 builds
                                                    // its authenticator from it. An empty token fails
                                                    // with getErrCode(1261, 202) instead of sending
                                                    // 1263.
                                                    String encryptToken = linkage61Rsp.getEncryToken();

                                                    if (StringUtil.isEmptyString(encryptToken))
                                                    {
                                                        LogEx.w(LOG_TAG, "encryptToken is empty");
                                                        loginfailed(callback, ErrCode.getErrCode(1261, 202),
                                                                "encryptToken is empty");
                                                    }
                                                    else
                                                    {
                                                        startLogin63(callback);
                                                    }
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            LogEx.d(LOG_TAG, "61 response can not be parsed!" + content);
                                            if (null != callback)
                                            {
                                                callback.onLoginFailed(
                                                        ErrCode.getErrCode(1261, 202),
                                                        "61 response can not be parsed!");
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    LogEx.d(LOG_TAG, "Http failed on 61!" + datarsp.getStatusCode());
                                    // Reports the HTTP status as the sub-code through the
                                    // null-checked loginfailed.
                                    loginfailed(callback, ErrCode.getErrCode(1261,
                                            datarsp.getStatusCode()), "Http failed on 61");
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel(HttpRequest datareq, HttpResponse datarsp)
                    {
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
            // 默认处理
            DataDownload.getInstance().sendHttpRequest(httpRequestParams);
        }
    }

    /**
     * Second linkage step in normal mode. It builds an authenticator from the 1261 token, UserID
     * and Password, sends 1263 to the home page server, and on a zero result continues to
     * startLogin80. With no 1263 config, nothing is sent and no callback runs.
     */
    private void startLogin63(final IIPTVLoginCallback callback)
    {
        // 解析bundle信息
        String uniqueid = bundle.getString("UniqueId");
        String terminalflag = bundle.getString("TerminalFlag");
        String transactionID = bundle.getString("transactionID");
        final String encoding = bundle.getString("charset");

        // 获取用户认证信息，用于生产3DES加密密钥
        String ip = bundle.getString("IPAddress");
        String mac = bundle.getString("MAC");

        String encryToken = null;
        String userid = bundle.getString("UserID");
        String password = bundle.getString("Password");
        // linkage61Rsp comes from the 1261 reply that led to this step, whose token has already
        // been checked for emptiness there.
        if (null != linkage61Rsp)
        {
            encryToken = linkage61Rsp.getEncryToken();
        }

        // 生成认证串
        String authenticator = generateAuthenticator(encryToken, userid, uniqueid, ip, mac, password);
        if (null == authenticator)
        {
            LogEx.d(LOG_TAG, "3DES failed!");
            if (null != callback)
            {
                callback.onLoginFailed(ErrCode.getErrCode(1263, 2),
                        "3DES failed!");
                return;
            }
        }

        // 生成http请求
        final List<NameValuePair> params63 = new ArrayList<NameValuePair>();
        // Parameters sent: UserID, Authenticator, TerminalFlag and transactionID, the same names
        // that 1214 uses.
        params63.add(new BasicNameValuePair(VAR_USERID, userid));
        params63.add(new BasicNameValuePair(VAR_AUTHENTICATOR, authenticator));
        params63.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params63.add(new BasicNameValuePair(VAR_TRANSACTIONID, transactionID));

        ClientRequest config63 =
                RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1263));
        HttpAttribute httpAttr = new HttpAttribute();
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
            String requestMethod = config63.getRequestMethod();
            if (null == requestMethod)
            {
                requestMethod = "Get";
            }
            else
            {
                requestMethod = requestMethod.toLowerCase();
                if (-1 != requestMethod.indexOf("post"))
                {
                    requestMethod = "Post";
                }
                else if (-1 != requestMethod.indexOf("get"))
                {
                    requestMethod = "Get";
                }
            }
            String url = config63.getServerUrl();
            if (url.contains("{ipadd:port}"))
            {
                url =
                        url.replace("{ipadd:port}", mHomePage.getHost() + ":"
                                + HttpUtil.portOf(mHomePage));
            }

            LogEx.i(LOG_TAG, "url=" + url);
            HttpRequest req = new HttpRequest(requestMethod, url, params63);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("charset", encoding);
            req.setHeaderMap(headerMap);
            HttpRequestParams httpRequestParams =
                    new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                    {
                        // Transport exceptions fail the login with getErrCode(1263, 103).
                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);

                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1263, 103), "63 exception!");
                            }

                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (null != callback)
                                {
                                    callback.onLoginFailed(ErrCode.getErrCode(1263, 99), "Request is null!");
                                }
                            }
                            else
                            {
                                LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                                // A canceled request ends the chain silently.
                                if (datareq.isCanceled())
                                {
                                    LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                                }
                                else if (datarsp == null)
                                {
                                    LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(ErrCode.getErrCode(1263, 99), datareq.getUrl()
                                                + " not response!");
                                    }
                                }
                                else
                                {
                                    if (200 == datarsp.getStatusCode())
                                    {
                                        Map<String, String> headerMap = datarsp.getHeaderMap();
                                        if (headerMap != null)
                                        {
                                            String epgTime = headerMap.get("Date");
                                            if (epgTime != null)
                                            {
                                                ServerDate.setEpgTimeOffset(epgTime);
                                            }
                                        }
                                        // The body is decoded with the bundle charset before
                                        // parsing.
                                        datarsp.setCharset(encoding);
                                        String content = datarsp.getBody();
                                        if ((content == null) || ("".equals(content)))
                                        {
                                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                            if (null != callback)
                                            {
                                                callback.onLoginFailed(
                                                        ErrCode.getErrCode(1263, 99), datareq.getUrl()
                                                                + " response empty!");
                                            }
                                        }
                                        else
                                        {
                                            try
                                            {
                                                // The reply is stored before its result is checked.
                                                // Its EPG domain and user token then drive
                                                // startLogin80 and startLogin75.
                                                linkage63Rsp =
                                                        (LINKAGE63Rsp) JsonObjectParser.reflectBean(content,
                                                                LINKAGE63Rsp.class);
                                                if (null == linkage63Rsp)
                                                {
                                                    LogEx.d(LOG_TAG, "63 failed!" + content);
                                                    if (null != callback)
                                                    {
                                                        callback.onLoginFailed(
                                                                ErrCode.getErrCode(1263, 202),
                                                                "63 response can not be parsed!");
                                                    }
                                                }
                                                else
                                                {
                                                    // A non-numeric result makes parseInt throw, and the
                                                    // catch reports it with the 202 sub-code.
                                                    int returnCode = Integer.parseInt(linkage63Rsp.getResult());
                                                    if (returnCode != 0)
                                                    {
                                                        String errMsg = linkage63Rsp.getDescription();
                                                        LogEx.d(LOG_TAG, "63 failed!" + content);
                                                        if (null != callback)
                                                        {
                                                            callback.onLoginFailed(returnCode, errMsg);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // A zero result continues to the EPG login with the
                                                        // same callback, which fires only at the end of the
                                                        // chain or on a failure.
                                                        startLogin80(callback);
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                LogEx.d(LOG_TAG, "63 response can not be parsed!" + content);
                                                if (null != callback)
                                                {
                                                    callback.onLoginFailed(
                                                            ErrCode.getErrCode(1263, 202),
                                                            "63 response can not be parsed!");
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        LogEx.d(LOG_TAG, "Http failed on 63!" + datarsp.getStatusCode());
                                        if (null != callback)
                                        {
                                            callback.onLoginFailed(ErrCode.getErrCode(1263,
                                                    datarsp.getStatusCode()), "Http failed on 63");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest datareq, HttpResponse datarsp)
                        {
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
                // 默认处理
                DataDownload.getInstance().sendHttpRequest(httpRequestParams);
            }
        }
    }

    /**
     * Builds a string of eight '$'-separated parts, encrypts it with the zero-padded password
     * through DES.encrypt under DESede, and returns the bytes as Base16 text. It returns null when
     * encryption yields no bytes.
     */
    private String generateAuthenticator(String encryToken, String userid, String uniqueid, String ip,
            String mac, String password)
    {
        String authenticator;
        // The reserved field repeats uniqueid, so the unique id appears twice in the string.
        String reserved = uniqueid;
        StringBuilder key = new StringBuilder();

        // Math.round gives a value from 0 to 100000000, so two calls with equal inputs produce
        // different authenticators. Example string: 12345678$tok$u1$id$ip$mac$id$CTC. Null inputs
        // appear as the text null, because StringBuilder appends it that way.
        long randomNum = Math.round(Math.random() * 100000000);
        key.append(randomNum);
        key.append("$");
        key.append(encryToken);
        key.append("$");
        key.append(userid);
        key.append("$");
        key.append(uniqueid);
        key.append("$");
        key.append(ip);
        key.append("$");
        key.append(mac);
        key.append("$");
        key.append(reserved);
        key.append("$");
        key.append("CTC");
        LogEx.d(LOG_TAG, "EncodeKey built");

        // 带的密钥位数应该小于或等于24。需要用0补到24位
        while (password.length() < 24)
        {
            // Each pass appends one zero; for example, a 6-character password gains 18 zeros.
            // Passwords of 24 or more characters are used unchanged.
            password += "0";
        }
        byte[] desbyte = null;
        try
        {
            // The password bytes use ASCII. The built string uses the platform default charset
            // through getBytes(). An UnsupportedEncodingException leaves desbyte null, and the
            // method then returns null.
            desbyte = DES.encrypt(password.getBytes("ASCII"), key.toString().getBytes(), "DESede");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        if (null == desbyte)
        {
            return null;
        }

        // 转为16进制字符串形式
        authenticator = Base16.encode(desbyte);
        // Base16 uses two characters per encrypted byte, so 24 bytes become 48 characters.
        return authenticator;
    }

    /**
     * First EPG step for both modes. It sends UserID, IPAddress, AccountType 0, TerminalFlag and
     * TerminalOsType 8 to the mode's EPG domain at mstrPort. A zero returncode stores epg80Rsp and
     * continues to startLogin75. Without a 1080 config, nothing is sent and no callback runs.
     */
    private void startLogin80(final IIPTVLoginCallback callback)
    {
        String userid = null, servIpAddr = null;
        if (null == userid || "".equals(userid))
        {
            userid = bundle.getString("UserID");
        }
        // SMS mode takes the EPG domain from the 1214 reply; normal mode takes it from the 1263
        // reply.
        if (isSMSMode)
        {
            if (null != linkageUserTokenRsp)
            {
                servIpAddr = linkageUserTokenRsp.getEPGDomain();
            }
        }
        else
        {
            if (null != linkage63Rsp)
            {
                servIpAddr = linkage63Rsp.getEPGDomain();
            }
        }
        final String terminalflag = bundle.getString("TerminalFlag");
        final String encoding = bundle.getString("charset");
        // 生成http请求
        final List<NameValuePair> params80 = new ArrayList<NameValuePair>();
        // Unlike the linkage steps, no transactionID is sent. UserIP comes from the bundle's
        // IPAddress.
        params80.add(new BasicNameValuePair(VAR_USERID, userid));
        params80.add(new BasicNameValuePair(VAR_DEVIP, bundle.getString("IPAddress")));
        params80.add(new BasicNameValuePair(VAR_ACCOUNTTYPE, "0"));
        params80.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params80.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, "8"));

        ClientRequest config80 =
                RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1080));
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
            String requestMethod = config80.getRequestMethod();
            if (null == requestMethod)
            {
                requestMethod = "Get";
            }
            else
            {
                requestMethod = requestMethod.toLowerCase();
                if (-1 != requestMethod.indexOf("post"))
                {
                    requestMethod = "Post";
                }
                else if (-1 != requestMethod.indexOf("get"))
                {
                    requestMethod = "Get";
                }
            }
            String epgDomain = servIpAddr;
            String url = config80.getServerUrl();

            // Joins the domain and port, so epghost becomes epghost:8080, then substitutes the
            // result for {ipadd:port}.
            epgDomain += ":" + mstrPort;
            if (url.contains("{ipadd:port}"))
            {
                url = url.replace("{ipadd:port}", epgDomain);
            }

            LogEx.i(LOG_TAG, "url=" + url);
            HttpRequest req = new HttpRequest(requestMethod, url, params80);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("charset", encoding);
            req.setHeaderMap(headerMap);
            HttpRequestParams httpRequestParams =
                    new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                    {
                        // Transport exceptions fail the login with getErrCode(1080, 103).
                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);

                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1080, 103), "80 exception!");
                            }

                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (null != callback)
                                {
                                    callback.onLoginFailed(
                                            ErrCode.getErrCode(1080, 99), "Request is null!");
                                }
                            }
                            else
                            {
                                LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                                if (datareq.isCanceled())
                                {
                                    LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                                }
                                else if (datarsp == null)
                                {
                                    LogEx.w(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(
                                                ErrCode.getErrCode(1080, 99), datareq.getUrl()
                                                        + " not response!");
                                    }
                                }
                                else
                                {
                                    if (200 == datarsp.getStatusCode())
                                    {
                                        Map<String, String> headerMap = datarsp.getHeaderMap();
                                        if (headerMap != null)
                                        {
                                            String epgTime = headerMap.get("Date");
                                            if (epgTime != null)
                                            {
                                                ServerDate.setEpgTimeOffset(epgTime);
                                            }
                                        }
                                        // The body is decoded with the bundle charset before
                                        // parsing.
                                        datarsp.setCharset(encoding);
                                        String content = datarsp.getBody();
                                        if ((content == null) || ("".equals(content)))
                                        {
                                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                            if (null != callback)
                                            {
                                                callback.onLoginFailed(
                                                        ErrCode.getErrCode(1080, 99), datareq.getUrl()
                                                                + " response empty!");
                                            }
                                        }
                                        else
                                        {
                                            try
                                            {
                                                // Once stored, this reply's server address overrides
                                                // the linkage domain in getEPGIpAddr, so 1075, 1099
                                                // and every later heartbeat use it.
                                                epg80Rsp =
                                                        (EPG80Rsp) JsonObjectParser.reflectBean(content,
                                                                EPG80Rsp.class);
                                                if (null == epg80Rsp)
                                                {
                                                    LogEx.w(LOG_TAG, "80 failed!" + content);
                                                    if (null != callback)
                                                    {
                                                        callback.onLoginFailed(ErrCode.getErrCode(1080, 202),
                                                                "80 response can not be parsed!");
                                                    }
                                                }
                                                else
                                                {
                                                    // A non-numeric returncode throws inside the try and
                                                    // is reported with the 202 sub-code. The stack trace
                                                    // is also printed.
                                                    int returnCode =
                                                            Integer.parseInt(epg80Rsp.getReturncode());
                                                    if (returnCode != 0)
                                                    {
                                                        String errMsg = epg80Rsp.getErrormsg();
                                                        LogEx.d(LOG_TAG, "80 failed!" + content);
                                                        if (null != callback)
                                                        {
                                                            callback.onLoginFailed(returnCode, errMsg);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // A zero returncode continues to 1075, passing the
                                                        // callback along.
                                                        startLogin75(callback);
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                                LogEx.d(LOG_TAG, "80 response can not be parsed!" + content);
                                                if (null != callback)
                                                {
                                                    callback.onLoginFailed(ErrCode.getErrCode(1080, 202),
                                                            "80 response can not be parsed!");
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        LogEx.d(LOG_TAG, "Http failed on 80!" + datarsp.getStatusCode());
                                        if (null != callback)
                                        {
                                            // Statuses other than 200 use the status as the
                                            // sub-code, as in the other steps.
                                            callback.onLoginFailed(ErrCode.getErrCode(
                                                    1080, datarsp.getStatusCode()),
                                                    "Http failed on 80");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest datareq, HttpResponse datarsp)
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
     * Final login request. It sends UserID, the mode's UserToken, an STB id, TerminalFlag,
     * AuthStr, EmgInfo and TerminalOsType 8 to the 1080 server address. On a zero returnCode it
     * queues the properties download, which decides onLoginSuccess, and starts the heartbeat. It
     * returns silently if the mode's linkage reply is missing.
     */
    private void startLogin75(final IIPTVLoginCallback callback)
    {
        String servIpAddr = null;
        String userid = null, userToken = null, uniqueid = null;
        String authstr = "", emginfo = "";

        if (null == userid || "".equals(userid))
        {
            userid = bundle.getString("UserID");
        }
        if (null != epg80Rsp)
        {
            servIpAddr = epg80Rsp.getSeripaddress();
            // AuthStr and EmgInfo are copied only when the 1080 reply's Iemg is exactly 1.
            // Otherwise both are sent as empty strings.
            if (epg80Rsp.getIemg() != null && epg80Rsp.getIemg().equals("1"))
            {
                authstr = epg80Rsp.getAuthStr();
                emginfo = epg80Rsp.getEmgInfo();
            }
        }
        if (isSMSMode)
        {
            if (null == linkageUserTokenRsp)
            {
                return;
            }
            userToken = linkageUserTokenRsp.getUserToken();
        }
        else
        {
            if (null == linkage63Rsp)
            {
                return;
            }
            userToken = linkage63Rsp.getUserToken();
        }
        uniqueid = bundle.getString("UniqueId");
        final String terminalflag = bundle.getString("TerminalFlag");
        final String encoding = bundle.getString("charset");
        // STBID falls back to the MAC when the bundle has no UniqueId.
        if (null == uniqueid)
        {
            uniqueid = bundle.getString("MAC");
        }
        // 生成http请求
        final List<NameValuePair> params75 = new ArrayList<NameValuePair>();
        // Seven parameters go out. The empty AuthStr and EmgInfo are still included, not dropped.
        params75.add(new BasicNameValuePair(VAR_USERID, userid));
        params75.add(new BasicNameValuePair(VAR_USERTOKEN, userToken));
        params75.add(new BasicNameValuePair(VAR_STBID, uniqueid));
        params75.add(new BasicNameValuePair(VAR_TERMINALFLAG, terminalflag));
        params75.add(new BasicNameValuePair(VAR_AUTHSTR, authstr));
        params75.add(new BasicNameValuePair(VAR_EMGINFO, emginfo));
        params75.add(new BasicNameValuePair(VAR_TERMINALOSTYPE, "8"));

        ClientRequest config75 =
                RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1075));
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
            String requestMethod = config75.getRequestMethod();
            if (null == requestMethod)
            {
                requestMethod = "Get";
            }
            else
            {
                requestMethod = requestMethod.toLowerCase();
                if (-1 != requestMethod.indexOf("post"))
                {
                    requestMethod = "Post";
                }
                else if (-1 != requestMethod.indexOf("get"))
                {
                    requestMethod = "Get";
                }
            }
            String url = config75.getServerUrl();

            // The host is the 1080 server address plus mstrPort, not the linkage domain.
            servIpAddr += ":" + mstrPort;
            if (url.contains("{ipadd:port}"))
            {
                url = url.replace("{ipadd:port}", servIpAddr);
            }

            LogEx.i(LOG_TAG, "url=" + url);
            HttpRequest req = new HttpRequest(requestMethod, url, params75);
            Map<String, String> headerMap = new HashMap<String, String>();
            headerMap.put("charset", encoding);
            req.setHeaderMap(headerMap);

            HttpRequestParams httpRequestParams =
                    new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                    {
                        // Transport exceptions fail the login with getErrCode(1075, 103).
                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);

                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1075, 103), "75 exception!");
                            }

                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (null != callback)
                                {
                                    callback.onLoginFailed(
                                            ErrCode.getErrCode(1075, 99), "Request is null!");
                                }
                            }
                            else
                            {
                                LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                                if (datareq.isCanceled())
                                {
                                    LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                                }
                                else if (datarsp == null)
                                {
                                    LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(
                                                ErrCode.getErrCode(1075, 99), datareq.getUrl()
                                                        + " not response!");
                                    }
                                }
                                else
                                {
                                    if (200 == datarsp.getStatusCode())
                                    {
                                        Map<String, String> headerMap = datarsp.getHeaderMap();
                                        if (headerMap != null)
                                        {
                                            String epgTime = headerMap.get("Date");
                                            if (epgTime != null)
                                            {
                                                ServerDate.setEpgTimeOffset(epgTime);
                                            }
                                        }
                                        // The body is decoded with the bundle charset before
                                        // parsing.
                                        datarsp.setCharset(encoding);
                                        String content = datarsp.getBody();
                                        if ((content == null) || ("".equals(content)))
                                        {
                                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                            if (null != callback)
                                            {
                                                callback.onLoginFailed(ErrCode.getErrCode(1075, 99), datareq.getUrl()
                                                        + " response empty!");
                                            }
                                        }
                                        else
                                        {
                                            try
                                            {
                                                // Stored before its returnCode is checked, so
                                                // get75Info and set75Info can see a rejected reply.
                                                epg75Rsp =
                                                        (EPG75Rsp) JsonObjectParser.reflectBean(content,
                                                                EPG75Rsp.class);
                                                if (null == epg75Rsp)
                                                {
                                                    LogEx.d(LOG_TAG, "75 failed!" + content);
                                                    if (null != callback)
                                                    {
                                                        callback.onLoginFailed(ErrCode.getErrCode(1075, 202),
                                                                "75 response can not be parsed!");
                                                    }
                                                }
                                                else
                                                {
                                                    // The getters here are getReturnCode and
                                                    // getErrorMsg, spelled differently from the 1080
                                                    // reply's getReturncode and getErrormsg.
                                                    int returnCode =
                                                            Integer.parseInt(epg75Rsp.getReturnCode());
                                                    if (returnCode != 0)
                                                    {
                                                        String errMsg = epg75Rsp.getErrorMsg();
                                                        LogEx.d(LOG_TAG, "75 failed!" + content);
                                                        if (null != callback)
                                                        {
                                                            callback.onLoginFailed(returnCode, errMsg);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // The heartbeat starts as soon as the download is
                                                        // queued, before onLoginSuccess arrives, and it
                                                        // keeps running even if the download later fails.
                                                        downloadProperties(callback);
                                                        startHeartbeat();
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                LogEx.d(LOG_TAG, "75 response can not be parsed!" + content);
                                                if (null != callback)
                                                {
                                                    callback.onLoginFailed(
                                                            ErrCode.getErrCode(1075, 202),
                                                            "75 response can not be parsed!");
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        LogEx.d(LOG_TAG, "Http failed on 75!" + datarsp.getStatusCode());
                                        if (null != callback)
                                        {
                                            callback.onLoginFailed(
                                                    ErrCode.getErrCode(1075,
                                                            datarsp.getStatusCode()), "Http failed on 75");
                                        }

                                        // After a non-200 reply, the properties download is still
                                        // attempted with no callback, so its outcome is not
                                        // reported. It proceeds only if a 1075 reply from an
                                        // earlier login is still held, because downloadProperties
                                        // returns when epg75Rsp is null.
                                        downloadProperties(null);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest datareq, HttpResponse datarsp)
                        {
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
                // 默认处理
                DataDownload.getInstance().sendHttpRequest(httpRequestParams);
            }
        }
    }

    /**
     * Fetches the properties file named by the 1075 reply's stype URL from the 1080 server and
     * loads it into teamProperties. A successful load is the only place onLoginSuccess is called.
     * It returns silently without a 1075 reply; a null stype URL or a missing 1099 config is
     * reported as getErrCode(1099, 2).
     */
    private void downloadProperties(final IIPTVLoginCallback callback)
    {
        String servIpAddr = null;
        if (null == epg75Rsp)
        {
            return;
        }
        if (null != epg80Rsp)
        {
            servIpAddr = epg80Rsp.getSeripaddress();
        }
        final String stypeUrl = epg75Rsp.getStypeUrl();
        if (null == stypeUrl)
        {
            loginfailed(callback, ErrCode.getErrCode(1099, 2), "stypeUrl is null.");
            return;
        }

        // 下载portal.properties
        ClientRequest config99 =
                RequestConfigParser.getInstance().getRequestCofig(Integer.toString(1099));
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
            // Uses the 1080 server address joined with mstrPort in place of {ipadd:port}, as the
            // other EPG steps do.
            String epgDomain = servIpAddr;
            String url = config99.getServerUrl();

            epgDomain += ":" + mstrPort;
            if (url.contains("{ipadd:port}"))
            {
                url = url.replace("{ipadd:port}", epgDomain);
            }

            // The method is always GET here. The 1099 config's request method is not consulted.
            HttpRequest req = new HttpRequest("Get");
            // Without a proxy, the stype URL is written into the URL text in place of {frame}.
            // With a proxy, it goes as a parameter named {frame}. A URL without {frame} gets
            // neither.
            if (-1 != url.indexOf("{frame}"))
            {
                if (ConfigMgr.isProxyEnable()) // 使用提速器需要带参数
                {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("{frame}", stypeUrl));
                    req.setParams(params);
                }
                else
                {
                    url = url.replace("{frame}", stypeUrl);
                }
            }
            req.setUrl(url);
            HttpRequestParams httpRequestParams =
                    new HttpRequestParams(null, httpAttr, req, new IHttpDownloadListener()
                    {
                        // Transport exceptions fail with getErrCode(1099, 103) when a callback is
                        // given.
                        @Override
                        public void onError(Exception e)
                        {
                            LogEx.exception(e);

                            if (null != callback)
                            {
                                callback.onLoginFailed(ErrCode.getErrCode(1099, 103),
                                        "download protal.properteis exception!");
                            }

                        }

                        @Override
                        public void onData(HttpRequest datareq, HttpResponse datarsp)
                        {
                            if (datareq == null)
                            {
                                LogEx.e(LOG_TAG, "HttpRequest is null");
                                if (null != callback)
                                {
                                    callback.onLoginFailed(
                                            ErrCode.getErrCode(1099, 99), "Request is null!");
                                }
                            }
                            else
                            {
                                LogEx.d(LOG_TAG, datareq.getUrl() + " back");
                                if (datareq.isCanceled())
                                {
                                    LogEx.d(LOG_TAG, "HttpRequest canceled:" + datareq);
                                }
                                else if (datarsp == null)
                                {
                                    LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " not response!");
                                    if (null != callback)
                                    {
                                        callback.onLoginFailed(
                                                ErrCode.getErrCode(1099, 99), datareq.getUrl()
                                                        + " not response!");
                                    }
                                }
                                else
                                {
                                    if (200 == datarsp.getStatusCode())
                                    {
                                        // bundle can be null here, because this method can run
                                        // after a failed 1075 step. Without it, the response keeps
                                        // its default charset.
                                        if (bundle != null)
                                        {
                                            final String encoding = bundle.getString("charset");
                                            datarsp.setCharset(encoding);
                                        }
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
                                        LogEx.d(LOG_TAG, "content is: " + content);
                                        if ((content == null) || ("".equals(content)))
                                        {
                                            LogEx.d(LOG_TAG, "HomePage " + datareq.getUrl() + " response empty!");
                                            if (null != callback)
                                            {
                                                callback.onLoginFailed(
                                                        ErrCode.getErrCode(1099, 99), datareq.getUrl()
                                                                + " response empty!");
                                            }
                                        }
                                        else
                                        {
                                            // A new Properties replaces the old one before
                                            // loading. A failed load therefore leaves an empty or
                                            // partly filled object, and setProperties returns 0
                                            // rather than 1 afterwards.
                                            teamProperties = new Properties();
                                            try
                                            {
                                                // The body is converted back to bytes and read
                                                // through a reader, both with the platform default
                                                // charset. Properties.load(Reader) then parses the
                                                // key=value lines.
                                                InputStream inputStream =
                                                        new ByteArrayInputStream(content.getBytes());
                                                BufferedReader bf =
                                                        new BufferedReader(new InputStreamReader(inputStream));
                                                teamProperties.load(bf);
                                                if (null != callback)
                                                {
                                                    // Only here does the login chain report success.
                                                    callback.onLoginSuccess();
                                                }
                                            }
                                            catch (IOException e)
                                            {
                                                // A load failure is reported with the 103 sub-code,
                                                // the same one used for transport exceptions.
                                                LogEx.d(LOG_TAG, "Load portal.properteis failed! "
                                                        + datareq.getUrl());
                                                if (null != callback)
                                                {
                                                    callback.onLoginFailed(
                                                            ErrCode.getErrCode(1099, 103),
                                                            datareq.getUrl() + " response error!");
                                                }
                                            }
                                        }
                                    }
                                    else
                                    {
                                        LogEx.d(LOG_TAG,
                                                "Http failed on download portal.properties!"
                                                        + datarsp.getStatusCode());
                                        if (null != callback)
                                        {
                                            callback.onLoginFailed(
                                                    ErrCode.getErrCode(1099,
                                                            datarsp.getStatusCode()),
                                                    "Http failed on download portal.properties!");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(HttpRequest datareq, HttpResponse datarsp)
                        {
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
                // 默认处理
                DataDownload.getInstance().sendHttpRequest(httpRequestParams);
            }
        }
        else
        {
            // A missing 1099 config fails with the 2 sub-code through loginfailed, so a null
            // callback gets nothing.
            loginfailed(callback, ErrCode.getErrCode(1099, 2), "1099 request config not config.");
        }
    }

    /**
     * Upper-cases the key's first character and calls that getter on the 1080 reply; for example,
     * seripaddress becomes getSeripaddress. It returns null when no reply is held or reflection
     * fails. The key must be non-empty.
     */
    @Override
    public String get80Info(String key)
    {
        if (null == epg80Rsp)
        {
            return null;
        }
        else
        {
            try
            {
                Class c = EPG80Rsp.class;
                String s = key.substring(0, 1).toUpperCase() + key.substring(1);
                Method m = c.getDeclaredMethod("get" + s);
                return (String) m.invoke(epg80Rsp);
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
            return null;
        }
    }

    /**
     * Reports the mode that relogin and the accessors currently use.
     */
    public boolean isSMSMode()
    {
        return isSMSMode;
    }

    /**
     * Takes effect immediately for the accessors, which switch to the other linkage reply, and for
     * login at the next relogin.
     */
    public void setSMSMode(boolean isSMSMode)
    {
        this.isSMSMode = isSMSMode;
    }
}
