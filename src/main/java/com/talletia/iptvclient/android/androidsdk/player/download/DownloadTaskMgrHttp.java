/*
 * Manages video downloads through a local HTTP proxy. A singleton starts the proxy's HTTP server
 * and runs DRM and proxy initialisation on background tasks. It forwards download, stop, delete
 * and query commands to mHttpProxyManager. Results arrive later as Handler messages; mHandler's
 * cases update two in-memory lists (tasks still downloading and tasks finished) and notify the UI
 * callback. A connectivity receiver keeps currentNetwork up to date and stops or restarts all
 * downloads according to DownloadSettingVo settings. mProxyStatus moves from NOT_READY through
 * INITING to READY or FAIL, and checkProxyStatus and the receiver read it to decide whether to run
 * DRM init again.
 */
package com.talletia.iptvclient.android.androidsdk.player.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drmproxy.ProxyInterface;
import com.talletia.iptvclient.android.androidsdk.common.AndroidUniqueCode;
import com.talletia.iptvclient.android.androidsdk.common.ClientNetworkInfo;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.common.TimeUtil;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.HttpProxyManager;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDownloadTaskErrorReport;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDownloadTaskPictureReport;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDownloadTaskSelfReport;
import com.talletia.iptvclient.android.androidsdk.operation.nativesdk.AccessLocalInfo;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Report* methods at the end implement the callback interface; mProxy calls them after
 * setCallBackObject(this) has been run in init(Context, int) or startDownloadProxy.
 */
public class DownloadTaskMgrHttp implements ProxyInterface.ClientToProxyCallBack {
    public static final String LOG_TAG = "DownloadTaskMgr";
    /**
     * Holds one of the NET_* values. It is written by initNetworkStatus and
     * NetworkBroadcastfilter. startAllDownload and ReInitProxyTask read it without refreshing it,
     * so they see whatever value the last update left.
     */
    private int currentNetwork = NET_NONE; //当前网络环境
    //TaskList
    private ArrayList<DownloadTaskBeanHttp> m_listDownloading = new ArrayList<DownloadTaskBeanHttp>(); //正在下载队列
    /**
     * Holds tasks reported with status TASK_DONE, plus tasks that updateTask moves here from
     * m_listDownloading when their state string equals FINISH.
     */
    private ArrayList<DownloadTaskBeanHttp> m_listDownloaded = new ArrayList<DownloadTaskBeanHttp>(); //下载完成队列
    /**
     * Maps a task id to the latest non-empty video name seen in a video-info reply;
     * getVideoNameByTaskId reads it.
     */
    private Map<String, String> m_mapVideoName = new HashMap<String, String>();
    /**
     * Selector values for getDownloadList; any other value makes it log an error and return null.
     */
    public static final int LIST_DOWNLOADING = 0;
    public static final int LIST_DOWNLOADED = 1;
    //Proxy
    private ProxyInterface mProxy = new ProxyInterface();
    /**
     * Holds the port returned by StartHttpProxyServer or ReStartHttpServer. It stays -1 until a
     * start has run, and startDownloadProxy also stores -1 when its single start attempt fails.
     */
    private int iPorxyPort = -1;
    //DrmProxy Status
    public static final int PROXY_STATUS_NOT_READY = 1;
    public static final int PROXY_STATUS_INITING = 2;
    public static final int PROXY_STATUS_READY = 3;
    public static final int PROXY_STATUS_FAIL = 4;
    /**
     * Written by InitDrmTask, InitProxyTask and ReInitProxyTask (in doInBackground on the worker
     * thread and in onPostExecute) and reset by destory. checkProxyStatus and the network receiver
     * read it.
     */
    private int mProxyStatus = PROXY_STATUS_NOT_READY;
    //Network Status
    public static final int NET_NONE = 1;
    public static final int NET_MOBILE = 2;
    public static final int NET_WIFI = 3;
    public static final int NET_CABEL = 4;
    //State
    public static final int TASK_DOWNLOADING = 0;
    public static final int TASK_STOPPED = 1;
    public static final int TASK_DONE = 4;
    public static final int TASK_WAITING = 3;
    //Network Filters
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    //上下文句柄
    private Context mContext;
    //单例句柄
    private static DownloadTaskMgrHttp instance;

    //返回码
    public static final String FINISH = "0";
    /**
     * Together with FINISH these are state strings. updateTask compares a reported state with
     * FINISH to move a task to the downloaded list, and resumeTask passes WAITFORLOAD as the first
     * downloadVideo argument.
     */
    public static final String LOADING = "1";
    public static final String WAITFORLOAD = "2";
    public static final String URLNULL = "3";
    public static final String ERROR = "-1";
    /**
     * Holds ids for which handleAddTask has asked for video info. Entries are appended and nothing
     * in this class removes them.
     */
    private List<String> m_listRequreid = new ArrayList<String>();

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private DownloadTaskMgrHttp() {

    }
    ;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * mHandler is built during that first construction, so its thread is set by whichever thread
     * calls first.
     */
    public static DownloadTaskMgrHttp getInstance() {
        if (instance == null) {
            instance = new DownloadTaskMgrHttp();
        }
        return instance;
    }

    /**
     * Chooses which reconnect path dealNetdiscnnect takes when the handler receives code 11001.
     */
    private boolean isDongleDevice = false;

    private String mIp;
    private int mPort;
    /**
     * Address used to log in again on a dongle after a disconnect. It defaults to "" and -1 until
     * setLoginIpAndPort is called.
     */
    private  String loginIpforDongle = "";
    private int loginPortforDongle = -1;
    public void setIsDongleDevice(boolean is) {
        this.isDongleDevice = is;
    }
    public void setLoginIpAndPort(String ip, int port) {
        this.loginIpforDongle = ip;
        this.loginPortforDongle = port;
    }

    private void dealNetdiscnnect() {
        if (isDongleDevice) {
            Thread thread = new Thread() {
                int returncode = -1;

                @Override
                public void run() {

                    // Sleeps before each attempt, so the first login try happens 3 s after the
                    // disconnect. The loop has no attempt limit and ends only when setHC100Addr
                    // returns 0.
                    do {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        returncode = DownloadTaskMgrHttp.getInstance().setHC100Addr(loginIpforDongle, loginPortforDongle);
                        LogEx.w(LOG_TAG, "returncode =   " + returncode);
                    } while (returncode != 0);


                }


            };
            thread.start();
        } else {

            Thread thread = new Thread() {
                @Override
                public void run() {

                    int ret = 1;
                    int result = -2;
                    // Each pass stops the server, waits 3 s and starts it again.
                    // StartHttpProxyServer returns the port, or -1, which repeats the pass.
                    do {
                        mProxy.StopHttpProxyServer();
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        result = mProxy.StartHttpProxyServer();
                        LogEx.w(LOG_TAG, "result =   " + result);

                    } while (result == -1);
                    iPorxyPort = result;
                    ret = setHC100Addr("127.0.0.1", iPorxyPort);
                    LogEx.w(LOG_TAG, "ret =   " + ret);
                }
            };
            thread.start();
        }

    }

    /**
     * Loads settings for the given path and sets log level 4 on both mProxy and mHttpProxyManager.
     * When the module is on, it registers the callbacks and starts a thread that restarts the HTTP
     * server every 3 s until it gets a port. Only after that does the thread call initProxy, so
     * the InitProxyTask is started from that thread, not from the caller.
     */
    public void init(Context context, int path) {
        mContext = context;
        Log.e(LOG_TAG, "DownloadTaskMgr Begin to init");
        //加载配置信息
        DownloadSettingVo.getInstance().loadSetting(context,path);
        Log.d(LOG_TAG, "DownloadSetting Loaded");
        //设置Proxy Logger级别
        String httpProxyLog = "4";
        // Integer.valueOf("4") gives 4; the same string goes to mHttpProxyManager unparsed.
        mProxy.SetLogLevel(Integer.valueOf(httpProxyLog));
        mHttpProxyManager.setLogLevel(httpProxyLog);
        //模块关闭
        if (!DownloadSettingVo.getInstance().isModuleOn()) {
            Log.e(LOG_TAG, "Download Module is off, init give up");
        }
        //模块开启
        else {
            /*
             * 初始化回调
             */
            mProxy.InitJavaCallBack();
            // The callbacks are registered before the server starts, so any Report* callback from
            // the proxy reaches this object.
            mProxy.setCallBackObject(this);
            /*
             * 启动下载 Proxy http服务器,失败则重试
             */
            Thread thread = new Thread() {
                @Override
                public void run() {

                    int result = -2;
                    do {
                        mProxy.StopHttpProxyServer();
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        result = mProxy.StartHttpProxyServer();
                        LogEx.w(LOG_TAG, "result =   " + result);

                    } while (result == -1);
                    // The port is stored before initProxy starts, so getPorxyPort is already valid
                    // while DRM initialisation is still running.
                    iPorxyPort = result;

                    initProxy(context);

                }
            };
            thread.start();

        }
    }

    /**
     * Returns -1 until a server start has stored a port.
     */
    public int getPorxyPort() {
        return iPorxyPort;
    }

    /**
     * Unlike the overload that takes a path, this version reports all storage paths first and sets
     * the log level only on mHttpProxyManager. It also starts the HTTP server once with no retry,
     * and it calls initProxy whatever the start result was.
     */
    public void init(Context context) {
        mContext = context;
        Log.e(LOG_TAG, "DownloadTaskMgr Begin to init");
        reportAllStoragePath(context);
        //加载配置信息
        DownloadSettingVo.getInstance().loadSetting(context);
        Log.d(LOG_TAG, "DownloadSetting Loaded");
        //设置Proxy Logger级别
        String httpProxyLog = "4";
        mHttpProxyManager.setLogLevel(httpProxyLog);

        //模块关闭
        if (!DownloadSettingVo.getInstance().isModuleOn()) {
            Log.e(LOG_TAG, "Download Module is off, init give up");
        }
        //模块开启
        else {
            //启动下载Proxy
            int result = startDownloadProxy(context);

            // startDownloadProxy returns 0 when a port was obtained and -1 otherwise.
            if (result != 0) {
                LogEx.e(LOG_TAG, "Download Proxy start failed");
            } else {
                LogEx.d(LOG_TAG, "Download Proxy started");
            }
            // Runs even after a failed start, so InitProxyTask and its follow-up steps (list fill,
            // receiver, auto start) still happen.
            initProxy(context);
        }
    }

    /**
     * Stores the address that getPlayURL* build URLs from, then returns LoginByAddr's result. The
     * dongle reconnect loop treats 0 as success and retries on any other value.
     */
    public int setHC100Addr(String ip, int port) {
        LogEx.d(LOG_TAG, "ip = " + ip + ", port = " + port);
        this.mPort = port;
        this.mIp = ip;
        return mHttpProxyManager.LoginByAddr(ip, port);
    }

    /**
     * Stops and uninitialises the proxy and marks it NOT_READY. unregisterReceiver throws
     * IllegalArgumentException when the receiver was never registered (module off, or
     * initialisation not yet finished), and that exception is deliberately swallowed here.
     */
    public void destory(Context context) {
        LogEx.d(LOG_TAG, "Download Proxy begin to stop");
        mProxy.StopHttpProxyServer();
        mProxy.UnInitProxyServer();
        mProxyStatus = PROXY_STATUS_NOT_READY;
        try {
            context.unregisterReceiver(mNetWorkReceiver);
        } catch (IllegalArgumentException e) {

        }
        LogEx.d(LOG_TAG, "Download Proxy finish to stop");
    }

    //登录流程结束，刷新DrmInfo
    public void procedureAfterLogin(String username) {
        if (username.equals("guestphone")) {
        } else if (username.equals("guestpad")) {

        }
        //获取配置中旧的Drm信息
        String oldDrmIP = DownloadSettingVo.getInstance().getDrmIP();
        String oldDrmCompany = DownloadSettingVo.getInstance().getDrmCompany();
        int oldDrmPort = DownloadSettingVo.getInstance().getDrmPort();
        //检查旧DrmInfo
        if (oldDrmIP == null || oldDrmCompany == null || oldDrmPort == 0) {
            LogEx.d(LOG_TAG, "Old Drm info is null, return");
            return;
        }
        //获取最新的Drm信息
        String newDrmIP = AccessLocalInfo.getPortalPropertyValueDirectly("DRM_Server_IP");
        String newDrmCompany = AccessLocalInfo.getPortalPropertyValueDirectly("DRM_Company_Name");
        String newDRMPortStr = AccessLocalInfo.getPortalPropertyValueDirectly("DRM_Server_Port");
        //检查新DrmInfo
        if (newDrmIP == null || newDrmCompany == null || newDRMPortStr == null) {
            LogEx.d(LOG_TAG, "New Drm info is null, return");
            return;
        }
        //portal.properties中DrmServerPort为非数字
        int newDrmPort = 0;
        try {
            newDrmPort = Integer.parseInt(newDRMPortStr);
        } catch (NumberFormatException e) {
            LogEx.d(LOG_TAG, "Server_Port is not a Nunber, return");
            return;
        }
        //portal.properties中的drm信息为空
        if (newDrmIP.equals("") || newDrmCompany.equals("")) {
            LogEx.d(LOG_TAG, "Drm info got from portal.properties is null");
            return;
        }
        //比较新旧两个drm信息是否相同，如果相同，下载Proxy不需要重新初始化，直接返回
        if (oldDrmIP.equals(newDrmIP) &&
                oldDrmCompany.equals(newDrmCompany) &&
                oldDrmPort == newDrmPort) {
            LogEx.d(LOG_TAG, "Drm info not changed, no need to reinit download proxy");
            return;
        }
        //比较新旧两个drm信息不同，旧信息被替换成新信息
        else {
            LogEx.d(LOG_TAG, "Drm info changed, update drm info into preference");
            LogEx.d(LOG_TAG, "New Drm IP:" + newDrmIP);
            LogEx.d(LOG_TAG, "New Drm Company:" + newDrmCompany);
            LogEx.d(LOG_TAG, "New Drm Port:" + newDrmPort);
            DownloadSettingVo.getInstance().setDrmIP(newDrmIP);
            DownloadSettingVo.getInstance().setDrmCompany(newDrmCompany);
            DownloadSettingVo.getInstance().setDrmPort(newDrmPort);
            //已经初始化了Proxy，需要将其销毁，重新初始化
            LogEx.d(LOG_TAG, "Drm info changed, reinit download proxy ");
            // The MAC address is read on the calling thread and passed as the task's only
            // parameter, params[0].
            String mac = AndroidUniqueCode.getDeviceMacAddress(mContext);
            ReInitProxyTask task = new ReInitProxyTask();
            task.execute(mac);
        }
    }

    /**
     * Runs mProxy.InitDrm on an AsyncTask. Status becomes INITING in the background and then READY
     * or FAIL in onPostExecute.
     */
    public void initDrm() {
        InitDrmTask task = new InitDrmTask();
        task.execute();
    }

    public int getDownloadProxyInitStatus() {
        return mProxyStatus;
    }

    /**
     * Does nothing while the status is READY or INITING. For NOT_READY or FAIL, it restarts the
     * HTTP server if QueryProxyState reports a problem, then reruns DRM init only when the cached
     * currentNetwork is not NET_NONE. currentNetwork is not refreshed here.
     */
    public void checkProxyStatus() {
        if (mProxy == null) {
            LogEx.w(LOG_TAG, "In checkProxyStatus,mProxy is null!");
            return;
        }
        LogEx.d(LOG_TAG, "Begin to check download proxy status");
        if (mProxyStatus == PROXY_STATUS_READY) {
            LogEx.d(LOG_TAG, "download proxy is normal, return");

        } else if (mProxyStatus == PROXY_STATUS_INITING) {
            LogEx.d(LOG_TAG, "download proxy is initing, return");
        } else {
            if (!mProxy.QueryProxyState()) {
                // The restarted server's port replaces both mPort and iPorxyPort, so play URLs
                // built afterwards point at the new port.
                mPort = mProxy.ReStartHttpServer();
                iPorxyPort = mPort;
                LogEx.d(LOG_TAG, "HTTP SERVER IS UNNORMAl, RESTART");
            }
            if (currentNetwork != NET_NONE) {
                initDrm();
            }
        }

    }

    /**
     * Only one UI listener is kept; setCallback replaces any earlier one, and notifyUI drops
     * messages while it is null.
     */
    private UICallBackInterface mCallback;

    public void setCallback(UICallBackInterface call) {
        mCallback = call;
    }

    public void removeCallback() {

        mCallback = null;
    }

    /**
     * Receives the error text from ReportPlayError; while it is null, play errors are only logged.
     */
    private ProxyPlayerMsgCallbackInterface mPlayerCallback;

    public void setPlayerCallback(ProxyPlayerMsgCallbackInterface call) {
        mPlayerCallback = call;
    }

    public void removePlayerCallback() {
        mPlayerCallback = null;
    }

    /**
     * Both this method and setRealStoragePath forward to changeVideoStorePath; this one also logs.
     * Failure is reported later by handler case 50012 as a toast.
     */
    public void changeDownloadPath(String path) {

        mHttpProxyManager.changeVideoStorePath(path);
        LogEx.d(LOG_TAG, "Download Path Changed:" + path);
    }

    public void setRealStoragePath(String path) {
        mHttpProxyManager.changeVideoStorePath(path);
    }

    /**
     * Returns the live list object, not a copy, so callers see updates from the handler, and any
     * changes they make alter the manager's state.
     */
    public ArrayList<DownloadTaskBeanHttp> getDownloadList(int whichList) {
        ArrayList<DownloadTaskBeanHttp> list = null;
        switch (whichList) {
            case LIST_DOWNLOADING:
                list = m_listDownloading;
                break;
            case LIST_DOWNLOADED:
                list = m_listDownloaded;
                break;
            default:
                list = null;
                LogEx.e(LOG_TAG, "getDownloadList Error,whichList is not known:" + whichList);
                break;
        }
        return list;
    }

    /**
     * Returns -1 for a null task, -91 with no network, -92 on mobile when getPremitNet is 1, and
     * -93 when storage setting 1 is chosen but the SD card is not mounted. 0 means the request was
     * sent; the real outcome arrives later in handler case 50001.
     */
    public int resumeTask(DownloadTaskBeanHttp task) {
        //下载流程1：校验命令
        if (task == null) {
            return -1;
        }
        //下载流程2：检查网络是否可用
        initNetworkStatus();
        // currentNetwork is refreshed just before this check, so a stale value from the receiver
        // does not decide the outcome.
        if (currentNetwork == NET_NONE) {
            return -91;
        }
        //下载流程3：检查GPRS,1为不允许移动网络下载
        else if (currentNetwork == NET_MOBILE &&
                DownloadSettingVo.getInstance().getPremitNet() == 1) {
            return -92;
        }
        //下载流程4：检查SD卡是否挂载
        else if (DownloadSettingVo.getInstance().getStorePath() == 1 &&
                !DownloadPathUtil.isSDMounted()) {
            return -93;
        }
        //下载流程5：提交后台执行
        initNetworkStatus();
        String id = task.getTaskID();
        LogEx.d(LOG_TAG, "task begin to resume, task id:" + id);

        // Sent as Date.toString() text, or null when the task has no expiry date.
        String date = null;
        if (task.getExpiredDate() != null) {

            date = task.getExpiredDate().toString();

        }
        // The argument order is state, URL, task id, head id, the task as JSON, and expiry date;
        // the proxy receives the whole bean as JSON as well as the separate fields.
        mHttpProxyManager.downloadVideo(WAITFORLOAD, task.getDownloadUrl(), id, task.getVideoheadid(), DownloadJsonToolHttp.getJsonStrFromBean(task), date);

        return 0;
    }

    /**
     * for video playing:If current video is downloading or not downloaded,
     * resume all
     */
    public int resumeAllDownload4Playing() {
        //下载流程2：检查网络是否可用
        initNetworkStatus();
        if (currentNetwork == NET_NONE) {
            return -91;
        }
        //下载流程3：检查GPRS,1为不允许移动网络下载
        else if (currentNetwork == NET_MOBILE &&
                DownloadSettingVo.getInstance().getPremitNet() == 1) {
            return -92;
        }
        //下载流程4：检查SD卡是否挂载
        else if (DownloadSettingVo.getInstance().getStorePath() == 1 &&
                !DownloadPathUtil.isSDMounted()) {
            return -93;
        }
        //STEP5:提交下载内容
        mHttpProxyManager.downloadVideo(WAITFORLOAD, "", "", "", "", "");

        return 0;
    }

    /**
     * deleteTime is recorded before the stop request, so updateTask keeps this task TASK_STOPPED
     * for 7 s of progress reports even if the proxy still reports it as active.
     */
    public void stopTask(DownloadTaskBeanHttp task) {
        if (task == null) {
            return;
        }
        String id = task.getTaskID();
        LogEx.d(LOG_TAG, "task begin to stop, task id:" + id);
        deleteTime = System.currentTimeMillis();

        mHttpProxyManager.stopVideoDownload(id);

        LogEx.d(LOG_TAG, "task stopped, task id:" + id);
    }

    /**
     * Joins ids and head ids with "&" in list order: tasks "a" and "b" with heads "h1" and "h2"
     * give "a&b" and "h1&h2". A null or empty list sends nothing. The local lists are not changed
     * here; handler case 50021 removes the entries once the delete succeeds.
     */
    public void removeTask(ArrayList<DownloadTaskBeanHttp> list) {
        if (list == null) {
            return;
        }
        int i = 0;
        int count = list.size();
        if (count == 0) {
            return;
        }
        String delIdStr = "";
        String id = "";
        String delHeadIdStr = "";
        String headid = "";
        for (; i < count; i++) {
            id = list.get(i).getTaskID();
            headid = list.get(i).getVideoheadid();
            if (i == 0) {
                delIdStr = id;
                delHeadIdStr = headid;
            } else {
                delIdStr = delIdStr + "&" + id;
                delHeadIdStr = delHeadIdStr + "&" + headid;
            }

        }

        LogEx.d(LOG_TAG, "tasks begin to delete, task id:" + delIdStr);
        mHttpProxyManager.deleteFile(delIdStr, delHeadIdStr);
    }

    /**
     * The answer comes back in handler case 50033, which maps the proxy's code to "0", "-1", "-2"
     * or "-3" for MSG_QUERYVIDEOEXPIRATION_RESULT.
     */
    public void quereyDrmStatus(DownloadTaskBeanHttp task) {
        if (task == null) {
            return;
        }
        String id = task.getTaskID();

        mHttpProxyManager.queryVideoExpiration(id);
    }

    /**
     * Sets the date on the given bean and on the stored bean with the same id, which may be the
     * same object. It then sends the given bean's JSON, so the proxy gets the caller's copy of
     * every other field.
     */
    public void updateVideoExpiredTime(DownloadTaskBeanHttp task, Date newTime) {
        String id = task.getTaskID();
        task.setExpiredDate(newTime);
        DownloadTaskBeanHttp taskSelf = getTaskByID(id);
        if (taskSelf != null) {
            taskSelf.setExpiredDate(newTime);
        }
        String newJsonStr = DownloadJsonToolHttp.getJsonStrFromBean(task);
        mHttpProxyManager.updateVideoInfo(id, newJsonStr);
    }

    /**
     * Does nothing when the id is in neither list; otherwise it updates the stored bean and sends
     * its JSON.
     */
    public void updateVideoExpiredTime(String id, Date newTime) {

        DownloadTaskBeanHttp task = getTaskByID(id);
        if (task != null) {
            task.setExpiredDate(newTime);
            String newJsonStr = DownloadJsonToolHttp.getJsonStrFromBean(task);

            mHttpProxyManager.updateVideoInfo(id, newJsonStr);
        }

    }

    //更新Drm
    public void updateDrm(DownloadTaskBeanHttp task) {
        if (task == null) {
            return;
        }
        mHttpProxyManager.updateKey(task.getTaskID());

    }

    public String getPlayURLForOnline(String videoID, String m3u8URL) {
        String urlHead = "http://" + mIp + ":" + mPort + "/";
        String urlEnd = "/ZteOnLinePlay/index.m3u8?playurl=" + m3u8URL;

        return urlHead + videoID + urlEnd;
    }


    /**
     * Builds the same head as the online form, but uses the local index path with no query string.
     */
    public String getPlayURLForOffline(String identifier) {
        String urlHead = "http://" + mIp + ":" + mPort + "/";
        String urlEnd = "/ZteLocalPlay/index.m3u8";
        return urlHead + identifier + urlEnd;
    }

    //生成最终给Player播放的URL
    public String getPlayURL(DownloadTaskBeanHttp bean, Boolean isOnline) {
        String urlHead = "http://" + mIp + ":" + mPort + "/";
        String videoID = bean.getTaskID();
        String urlEnd;
        if (isOnline) {
            urlEnd = "/ZteOnLinePlay/index.m3u8?playurl=" + bean.getDownloadUrl();
        } else {
            urlEnd = "/ZteLocalPlay/index.m3u8";
        }
        return urlHead + videoID + urlEnd;
    }

    //检查Video是否过期
    public Boolean isVideoOverTime(DownloadTaskBeanHttp taskSelf) {
        Date dateCurrent = TimeUtil.getNow();
        Date dateExpired = taskSelf.getExpiredDate();
        if (dateCurrent.after(dateExpired))
            return true;
        return false;
    }

    /**
     * Needs mContext, so it must not run before an init method has stored the context. Type names
     * are compared against "mobile" and "WIFI", ignoring case. No active network gives NET_NONE.
     */
    public void initNetworkStatus() {
        ConnectivityManager conMan = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conMan.getActiveNetworkInfo();
        boolean isconnected = ClientNetworkInfo.isNetworkAvailable(conMan);
        if (info != null) {
            String type = info.getTypeName();
            if (type.equalsIgnoreCase("mobile")) {
                currentNetwork = NET_MOBILE;
            } else if (type.equalsIgnoreCase("WIFI")) {
                currentNetwork = NET_WIFI;
            }
            // An active network whose type is neither mobile nor WIFI leaves currentNetwork
            // unchanged by the checks above. This line then sets it to NET_WIFI if
            // isNetworkAvailable reports a connection and the value is not NET_MOBILE.
            if (isconnected && currentNetwork != NET_MOBILE) {
                currentNetwork = NET_WIFI;
            }
        } else {
            currentNetwork = NET_NONE;
        }
    }

    public int getNetworkStatus() {
        return currentNetwork;
    }

    //获取任务
    public DownloadTaskBeanHttp getTaskByID(String id) {
        if (id == null || "".equals(id)) {
            return null;
        }

        int totaldownloading = m_listDownloading.size();

        int i = 0;
        for (i = 0; i < totaldownloading; i++) {
            if (id.equals(m_listDownloading.get(i).getTaskID())) {
                return m_listDownloading.get(i);
            }
        }
        int sizeFinish = m_listDownloaded.size();
        for (i = 0; i < sizeFinish; i++) {
            if (id.equals(m_listDownloaded.get(i).getTaskID())) {
                return m_listDownloaded.get(i);
            }
        }
        return null;
    }

    //启动所有下载内容
    private void startAllDownload() {
        //当前网络为空，不必进行后续操作
        if (currentNetwork == NET_NONE) {
            LogEx.d(LOG_TAG, "current network is none, give up start all download");
            return;
        }

        //当前为2/3G，且不允许移动网络下载，不必进行后续操作
        if (currentNetwork == NET_MOBILE
                && (DownloadSettingVo.getInstance().getPremitNet() == 1)) {
            LogEx.d(LOG_TAG, "download in mobile network is not permitted, give up start all download");
            return;
        }

        // When nothing is in the downloading list, no request is sent, even on a permitted
        // network.
        if (m_listDownloading.size() == 0) {
            return;
        }

        LogEx.d(LOG_TAG, "Start All Download");

        mHttpProxyManager.downloadVideo("", "", "", "", "", "");
    }

    /**
     * An empty id stops every task, and case 50004 then marks all downloading tasks TASK_STOPPED.
     * deleteTime is set so updateTask keeps them stopped for 7 s.
     */
    private void stopAllDownload() {
        if (m_listDownloading.size() == 0) {
            return;
        }
        LogEx.d(LOG_TAG, "Stop All Download");
        deleteTime = System.currentTimeMillis();
        mHttpProxyManager.stopVideoDownload("");
    }

    /**
     * Same request as stopAllDownload, made public so callers can stop all downloads before
     * playback.
     */
    public void stopAllDownload4Playing() {
        if (m_listDownloading.size() == 0) {
            return;
        }
        LogEx.d(LOG_TAG, "Stop All Download");
        deleteTime = System.currentTimeMillis();

        mHttpProxyManager.stopVideoDownload("");
    }

    private void initTestData() {
        m_listDownloading.clear();
        int i = 0;
        for (; i < 10; i++) {
            DownloadTaskBeanHttp task = new DownloadTaskBeanHttp();
            task.setTaskStatus(TASK_DOWNLOADING);
            task.setTaskDefinition("HD");
            task.setVideoName("Program Name" + (i + 1));
            task.setSizeAlreadyDownloaded(50);
            task.setVideoSize(100);
            m_listDownloading.add(task);
        }

        m_listDownloaded.clear();
        for (i = 0; i < 5; i++) {
            DownloadTaskBeanHttp task = new DownloadTaskBeanHttp();
            task.setTaskStatus(TASK_DONE);
            task.setTaskDefinition("HD");
            task.setVideoName("Program Name" + (i + 1));
            task.setSizeAlreadyDownloaded(100);
            task.setVideoSize(100);
            m_listDownloaded.add(task);
        }
    }

    /**
     * Registers callbacks, then starts the HTTP server once. It returns 0 when a port is obtained;
     * when StartHttpProxyServer returns -1, it stops the server and returns -1. The port is stored
     * in both mPort and iPorxyPort, including -1.
     */
    private int startDownloadProxy(Context context) {
        Log.d(LOG_TAG, "DownloadProxy begin to init!");
        /*
         * 1,初始化回调
         */
        mProxy.InitJavaCallBack();
        mProxy.setCallBackObject(this);
        /*
         * 2,启动下载 Proxy http服务器
         */
        mPort = mProxy.StartHttpProxyServer();
        iPorxyPort = mPort;
        Log.d(LOG_TAG, "Download Proxy http server Start succeefully! port=" + mPort);
        if (mPort == -1) {
            LogEx.e(LOG_TAG, "Download Proxy http server Start failed!");
            mProxy.StopHttpProxyServer();
            return -1;
        }
        return 0;
    }

    /**
     * Passes seven values as strings in a fixed order that InitProxyTask reads back by index (0
     * IP, 1 port, 2 company, 3 MAC, 4 DRM path, 5 download path, 6 network flag). Adding or
     * reordering values means changing both places. initNetworkStatus also refreshes
     * currentNetwork for the code that runs later.
     */
    private void initProxy(Context context) {
        String drmIP = DownloadSettingVo.getInstance().getDrmIP();
        int drmPort = DownloadSettingVo.getInstance().getDrmPort();
        String drmCompany = DownloadSettingVo.getInstance().getDrmCompany();
        String mac = AndroidUniqueCode.getDeviceMacAddress(context);
        String drmPath = DownloadSettingVo.getInstance().getDrmStorePath();
        String downloadPath =DownloadSettingVo.getInstance().getRealStorePath();
        Boolean networkAvailable = isNetworkAvailbe(context);
        initNetworkStatus();
        InitProxyTask task = new InitProxyTask();
        task.execute(drmIP, String.valueOf(drmPort), drmCompany, mac, drmPath, downloadPath, String.valueOf(networkAvailable));

    }

    /**
     * Called from InitProxyTask.onPostExecute and initDongleAfterLongin. Priority 1000 is set on
     * the filter; destory removes the receiver.
     */
    private void initBoradCastReceiver(Context context) {
        LogEx.d(LOG_TAG, "register receiver " + CONNECTIVITY_CHANGE_ACTION);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CONNECTIVITY_CHANGE_ACTION);
        filter.setPriority(1000);
        context.registerReceiver(mNetWorkReceiver, filter);
    }

    /**
     * Calls the callback on the current thread; with no callback the message is lost, not queued.
     */
    private void notifyUI(int notifyType, String msg) {
        LogEx.d(LOG_TAG, "Prepare to notify UI");
        if (mCallback != null) {
            mCallback.onUINotify(notifyType, msg);
            LogEx.d(LOG_TAG, "UI is notified, type=" + notifyType + "msg=" + msg);
        } else {
            LogEx.d(LOG_TAG, "UI is null, no need to notify");
        }
    }

    /**
     * True only when an active network exists and reports isAvailable.
     */
    private boolean isNetworkAvailbe(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * Only non-empty paths for locations 0, 1 and 3 are sent, and the count string equals the list
     * size. For example, ROM plus external SD only gives two paths and "2".
     */
    private void reportAllStoragePath(Context context) {
        List<String> lststorepath = new ArrayList<String>();
        //0:ROM
        String romPath = DownloadPathUtil.getRealPath(context, 0);
        if (!StringUtil.isEmptyString(romPath)) {
            lststorepath.add(romPath);
        }

        //1:内置SD卡
        String inSDPath = DownloadPathUtil.getRealPath(context, 1);
        if (!StringUtil.isEmptyString(inSDPath)) {
            lststorepath.add(inSDPath);
        }

        //3:外置SD卡
        String outSDPath = DownloadPathUtil.getRealPath(context, 3);
        if (!StringUtil.isEmptyString(outSDPath)) {
            lststorepath.add(outSDPath);
        }

        mHttpProxyManager.setAllStorePath(lststorepath, Integer.toString(lststorepath.size()));
    }

    /**
     * Both lists stay empty from this point until handler case 50031 delivers the proxy's full
     * report and refills them through addToList.
     */
    public void fillDataIntoList() {
        m_listDownloaded.clear();
        m_listDownloading.clear();
        mHttpProxyManager.reportAllDownloadInfo("2", "");
    }


    /**
     * Requires a non-null id, because id.equals is called on it. Only the downloading list is
     * searched.
     */
    public boolean checkIsDownloading(String id) {
        int i = 0;
        int size = m_listDownloading.size();
        for (i = 0; i < size; i++) {
            if (id.equals(m_listDownloading.get(i).getTaskID())) {
                LogEx.d(LOG_TAG, "downloading is --------" + id);
                return true;
            }
        }
        return false;
    }

    public boolean checkIsDownloaded(String id) {
        int i = 0;
        int size = m_listDownloaded.size();
        for (i = 0; i < size; i++) {
            if (id.equals(m_listDownloaded.get(i).getTaskID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any downloading-list task is TASK_DOWNLOADING or TASK_WAITING; a list holding only
     * stopped tasks gives false, so network-loss handling then does nothing.
     */
    private Boolean checkDownloading() {

        int size = m_listDownloading.size();
        for (int i = 0; i < size; i++) {
            if (m_listDownloading.get(i).getTaskStatus() == TASK_DOWNLOADING || m_listDownloading.get(i).getTaskStatus() == TASK_WAITING) {
                return true;
            }

        }

        return false;

    }

    /**
     * Records the id and asks the proxy for its details; handler case 50032 later adds the
     * returned bean through addToListForQueryVideoInfo.
     */
    private void handleAddTask(String id, String buzymsg) {
        m_listRequreid.add(id);
        mHttpProxyManager.queryVideoInfo(id);
    }

    //查询videoName
    public void queryVideoInfo(String id) {
        mHttpProxyManager.queryVideoInfo(id);
    }

    private boolean isQureied(String id) {
        if (m_listRequreid.size() != 0) {
            int i = 0;
            for (i = 0; i < m_listRequreid.size(); i++) {
                if (id.equals(m_listRequreid.get(i))) {
                    break;
                }

            }
            if (i < m_listRequreid.size()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Files the task by status: TASK_DONE goes to the downloaded list and anything else to the
     * downloading list. If the same id is already in the target list, the existing bean is kept
     * and the new one is ignored. Only the target list is checked for duplicates.
     */
    private void addToList(DownloadTaskBeanHttp task, int status) {
        if (task == null) {
            LogEx.e(LOG_TAG, "the task added is null");
            return;
        }
        //1:将任务插入到相应队列
        if (TASK_DONE == status) {
            //已下载完成列表中检查有无重复
            for (int i = 0; i < m_listDownloaded.size(); i++) {
                if (m_listDownloaded.get(i).getTaskID().equals(task.getTaskID())) {
                    return;
                }
            }
            //已下载完成列表没有要添加的任务
            m_listDownloaded.add(task);
            LogEx.d(LOG_TAG, "task add to downloaded list(succ)! id:" + task.getTaskID());
        } else {
            for (int i = 0; i < m_listDownloading.size(); i++) {
                if (m_listDownloading.get(i).getTaskID().equals(task.getTaskID())) {
                    return;
                }
            }
            m_listDownloading.add(task);
            LogEx.d(LOG_TAG, "task add to downloading list(succ)! id:" + task.getTaskID());
        }
    }

    /**
     * Output flag of addToListForQueryVideoInfo; case 50032 resets it before each call and reads
     * it afterwards to choose between MSG_UPDATE_VIDEONAME and MSG_LISTUPDATED.
     */
    private boolean isUpdateVideoName = false;

    /**
     * The status argument is not read. If the id is already in either list, only the name is
     * updated, and only when it is non-empty. Otherwise the bean is always appended to the
     * downloading list, even if its own status is TASK_DONE.
     */
    private void addToListForQueryVideoInfo(final DownloadTaskBeanHttp task, int status) {
        if (task == null) {
            LogEx.e(LOG_TAG, "the task added is null");
            return;
        }
        //1:将任务插入到相应队列
        {
            //已下载完成列表中检查有无重复
            for (int i = 0; i < m_listDownloaded.size(); i++) {
                if (m_listDownloaded.get(i).getTaskID().equals(task.getTaskID())) {

                    //名称变化
                    if (!StringUtil.isEmptyString(task.getVideoName())) {
                        isUpdateVideoName = true;
                        m_mapVideoName.put(task.getTaskID(), task.getVideoName());
                        m_listDownloaded.get(i).setVideoName(task.getVideoName());
                    }
                    return;
                }
            }
            //正在下载列表中检查有无重复
            for (int i = 0; i < m_listDownloading.size(); i++) {
                if (m_listDownloading.get(i).getTaskID().equals(task.getTaskID())) {

                    //名称变化
                    if (!StringUtil.isEmptyString(task.getVideoName())) {
                        isUpdateVideoName = true;
                        m_mapVideoName.put(task.getTaskID(), task.getVideoName());
                        m_listDownloading.get(i).setVideoName(task.getVideoName());
                    }
                    return;
                }
            }

            //没有要添加的任务
            if (!StringUtil.isEmptyString(task.getVideoName())) {
                m_mapVideoName.put(task.getTaskID(), task.getVideoName());
            }
            m_listDownloading.add(task);
            LogEx.d(LOG_TAG, "task add to downloading list(succ)! id:" + task.getTaskID());
        }
    }

    /**
     * Returns null for ids with no recorded name.
     */
    public String getVideoNameByTaskId(String id) {
        return m_mapVideoName.get(id);
    }

    /**
     * Used on the failure path of case 50051; it keeps the sizes already stored on the task and
     * updates only state and cover. It does nothing when the id is not in the downloading list.
     */
    private void handleUpdateTask(String videoid, String buzymsg, String picrul) {
        DownloadTaskBeanHttp task = getTaskFromDownloading(videoid);
        if (task != null) {
            handleUpdateTask(videoid, task.getVideoSize(), task.getSizeAlreadyDownloaded(), buzymsg, picrul);
        }
    }

    /**
     * Looks the task up by id in the downloading list only, so progress reports for tasks already
     * in the downloaded list are ignored.
     */
    private void handleUpdateTask(String videoid, long totalsize, long downloadedsize, String buzymsg, String picrul) {
        DownloadTaskBeanHttp task = getTaskFromDownloading(videoid);

        if (task != null) {

            updateTask(task, totalsize, downloadedsize, buzymsg, picrul);

        }
    }

    /**
     * A stopped task keeps TASK_STOPPED for 7000 ms (2000*3+1000) after the last stop request. For
     * example, a report 5000 ms after stopTask leaves it stopped, while one at 8000 ms takes the
     * status derived from buzymsg. Sizes are always overwritten, and the cover only when picrul is
     * non-empty. The UI is notified on every call.
     */
    private void updateTask(DownloadTaskBeanHttp task, long totalsize, long downloadedsize, String buzymsg, String picrul) {

        //更新状态,正在下载状态需要考虑人为暂停的影响
        if (task.getTaskStatus() == TASK_STOPPED) {
            long now = System.currentTimeMillis();
            if (now - deleteTime > 2000 * 3 + 1000) { //暂停后7s内保持暂停状态
                task.setTaskStatus(DownloadJsonToolHttp.getDownloadStatus(buzymsg));
            }
        } else {

            task.setTaskStatus(DownloadJsonToolHttp.getDownloadStatus(buzymsg));

        }
        //更新下载大小
        task.setSizeAlreadyDownloaded(downloadedsize);
        //更新总大小
        task.setVideoSize(totalsize);
        if (!StringUtil.isEmptyString(picrul)) {
            task.setCoverPath(picrul);
        }
        // A FINISH state sets downloaded size equal to total and moves the bean to the downloaded
        // list, so later progress reports no longer find it.
        if (FINISH.equals(buzymsg)) {
            task.setSizeAlreadyDownloaded(totalsize);
            m_listDownloading.remove(task);
            m_listDownloaded.add(task);
        }
        notifyUI(UICallBackInterface.MSG_LISTUPDATED, "");
    }

    //下载失败处理
    private void handleDownloadFail(String id, String mainErrorCode, String extendErrorCode) {
        DownloadTaskBeanHttp task = getTaskFromDownloading(id);
        String taskName = "";
        if (task != null) {
            taskName = task.getVideoName();
        }
        String failMsg = "Download failed.";
        failMsg = taskName + ":" + failMsg;
        //存储空间不足
        if ("600006001".equals(extendErrorCode)) {
            failMsg = "The storage is not enough. The file may not be completely downloaded.";
            mHttpProxyManager.stopVideoDownload("");
        } else {
            failMsg = failMsg + "(" + mainErrorCode + ")";
        }
        WorldToast.getInstance().showToast(failMsg);
    }

    /**
     * Unlike getTaskByID, this does not check id for null or empty and searches only the
     * downloading list.
     */
    private DownloadTaskBeanHttp getTaskFromDownloading(String id) {
        int totaldownloading = m_listDownloading.size();
        int i = 0;
        for (i = 0; i < totaldownloading; i++) {
            DownloadTaskBeanHttp bean = m_listDownloading.get(i);
            if (bean.getTaskID().equals(id)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Time of the last stop request in milliseconds. Starting at 0 means the 7 s hold in
     * updateTask never applies before the first stop.
     */
    private long deleteTime = 0;
    //广播监听网络变化
    private BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(CONNECTIVITY_CHANGE_ACTION) != true) {
                LogEx.d(LOG_TAG, "mNetWorkReceiver action error,action is:" + action);
                return;
            }

            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = conMan.getActiveNetworkInfo();
            if (info != null) {
                String type = info.getTypeName();
                LogEx.d(LOG_TAG, "NetWork Changed to:" + type);
                if (type.equalsIgnoreCase("mobile")) {
                    handleNetWorkChange(NET_MOBILE);

                } else if (type.equalsIgnoreCase("WIFI")) {
                    handleNetWorkChange(NET_WIFI);

                }
                //网络发生了切换，状态变成了不为null
                //区分断开与切换
                //如果下载proxy没有正常初始化，则重新初始化，否则不需要重新初始化
                if (mProxyStatus == PROXY_STATUS_NOT_READY) {
                    initDrm();
                }


            } else {
                handleNetWorkChange(NET_NONE);
                LogEx.d(LOG_TAG, "NetWork Changed to:" + "null");
            }

            String netstatus = checkNetStatus();
            mHttpProxyManager.setCurNetStatus(netstatus);
        }
    };

    /**
     * NetworkBroadcastfilter turns a repeat of the current network into 911, which reaches the
     * default case. On loss, all downloads stop if any task is active. On mobile, they stop when
     * mobile downloads are not permitted, otherwise the UI gets a toast. On WIFI, all tasks start
     * when getPremitWifi is 0, even if none were active.
     */
    private void handleNetWorkChange(int status) {
        int change = NetworkBroadcastfilter(status);
        switch (change) {
            //为null
            case NET_NONE:
                if (!checkDownloading()) {
                    LogEx.d(LOG_TAG, "No Task Is Downloading, No need to do anything");
                    return;
                }
                stopAllDownload();
                break;
            //变为2/3G网络
            case NET_MOBILE:
                if (!checkDownloading()) {
                    LogEx.d(LOG_TAG, "No Task Is Downloading, No need to do anything");
                    return;
                }
                //1为不允许移动网络下载
                if (DownloadSettingVo.getInstance().getPremitNet() == 1) {
                    stopAllDownload();
                } else {
                    String msg2 = "Current network environment is 2G/3G.File downloading.";
                    notifyUI(UICallBackInterface.MSG_TOAST, msg2);
                }
                break;
            //变为Wifi网络
            case NET_WIFI:
                if (m_listDownloading == null || m_listDownloading.size() == 0) {
                    LogEx.d(LOG_TAG, "No Task In Downloading List, No need to do anything");
                    return;
                }

                //0为Wifi下自动下载开启
                if (DownloadSettingVo.getInstance().getPremitWifi() == 0) {
                    startAllDownload();
                    String msg2 = "Network swithed to Wifi,File downloading";
                    WorldToast.getInstance().showToast(msg2);
                }

                else {
                    LogEx.d(LOG_TAG, "Auto download in WIFI is off,No need to do anything");
                }
                break;
            //网络未变化(911)及其他
            default:
                LogEx.d(LOG_TAG, "network change ignored");
        }
    }

    /**
     * Updates currentNetwork only on a real change. For example, with WIFI current, WIFI returns
     * 911 and MOBILE sets and returns NET_MOBILE. This means the first broadcast after
     * initNetworkStatus has set the same value is ignored.
     */
    private int NetworkBroadcastfilter(int newNetwork) {
        if (newNetwork == currentNetwork) {
            newNetwork = 911;
        } else {
            currentNetwork = newNetwork;
        }
        return newNetwork;
    }

    /**
     * mProxyStatus becomes INITING on the worker thread; the "succ" or "fail" string then decides
     * READY or FAIL in onPostExecute.
     */
    private class InitDrmTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            mProxyStatus = PROXY_STATUS_INITING;
            LogEx.d(LOG_TAG, "Drm begin to init independentedly");
            int ret = mProxy.InitDrm();
            if (ret == 0) {
                return "succ";
            } else {
                return "fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("succ")) {
                LogEx.d(LOG_TAG, "Drm init succ");
                mProxyStatus = PROXY_STATUS_READY;
            } else {
                LogEx.e(LOG_TAG, "Drm init fail");
                mProxyStatus = PROXY_STATUS_FAIL;
            }
            super.onPostExecute(result);
        }

    }

    //下载模块初始化Task
    private class InitProxyTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.e(LOG_TAG, "Download Proxy is initing");
            mProxyStatus = PROXY_STATUS_INITING;

            //解析传递过来的参数,目前有7个
            //0.Drm IP
            String drmIP = params[0];
            LogEx.d(LOG_TAG, "DRM IP:" + drmIP);
            //1.Drm Port
            int drmPort = Integer.parseInt(params[1]);
            LogEx.d(LOG_TAG, "DRM Port:" + drmPort);
            //2.Drm Company
            String drmCompany = params[2];
            LogEx.d(LOG_TAG, "DRM Company:" + drmCompany);
            //3.Mac Address
            String mac = params[3];
            LogEx.d(LOG_TAG, "MAC:" + mac);
            //4.Drm Path
            String drmPath = params[4];
            LogEx.d(LOG_TAG, "DrmPath:" + drmPath);
            //5.Download Path
            String downloadPath = params[5];
            LogEx.e(LOG_TAG, "DownloadPath:" + downloadPath);
            //6.Network Availbe
            String networkStr = params[6];
            Boolean networkAvailable = false;
            // Only the exact text "true", as produced by String.valueOf(Boolean), gives true.
            if (networkStr.equals("true")) {
                networkAvailable = true;
            }
            LogEx.d(LOG_TAG, "Network:" + networkAvailable);
            //调Proxy初始化接口
            int ret = mProxy.InitProxyServer(drmIP, drmPort, mac, drmCompany, drmPath, downloadPath, networkAvailable);
            if (ret == 0)
                return "succ";
            else
                return "fail";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("succ")) {
                LogEx.e(LOG_TAG, "Download Proxy init succ");
                mProxyStatus = PROXY_STATUS_READY;
            } else {
                LogEx.e(LOG_TAG, "Download Proxy init fail");
                mProxyStatus = PROXY_STATUS_FAIL;
            }
            //读取存储空间相关设置
            int minimunSize = DownloadSettingVo.getInstance().getMinimumSpace();
            LogEx.d(LOG_TAG, "Download Minimun Size:" + minimunSize);
            mHttpProxyManager.setSpaceThreashold(Integer.toString(minimunSize));
            LogEx.d(LOG_TAG, "Download Minimun Size Setted");
            //执行第二阶段初始化
            // Initialize Task List
            fillDataIntoList();
            // Initialize Network monitor
            initBoradCastReceiver(mContext);
            // Initialize start directly
            if (DownloadSettingVo.getInstance().getPremitAuto() == 0) {
                LogEx.d(LOG_TAG, "begin to check if need to start download when app start");
                startAllDownload();
            }
            notifyUI(UICallBackInterface.MSG_INITUPDATED, "");
            super.onPostExecute(result);
        }
    }

    ;

    /**
     * If initialisation is in progress, it waits a single second and does not check again. It then
     * uninitialises and reinitialises the proxy with the current settings, using the cached
     * currentNetwork as the network flag. onPostExecute only sets the status; the lists and the
     * receiver are left as they are.
     */
    private class ReInitProxyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            //等待下载Proxy初始化完成
            if (mProxyStatus == PROXY_STATUS_INITING) {
                Log.d(LOG_TAG, "In ReInitProxyTask, proxy is initing, waiting");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d(LOG_TAG, "In ReInitProxyTask, Thread.sleep error");
                    e.printStackTrace();
                }
            }
            //UnInit下载Proxy
            mProxyStatus = PROXY_STATUS_NOT_READY;
            mProxy.UnInitProxyServer();
            LogEx.d(LOG_TAG, "Download Proxy is unInited");
            //ReInit下载Proxy
            LogEx.d(LOG_TAG, "Download Proxy is initing");
            mProxyStatus = PROXY_STATUS_INITING;
            //取得Drm相关信息
            //0.Drm IP
            String drmIP = DownloadSettingVo.getInstance().getDrmIP();
            LogEx.d(LOG_TAG, "DRM IP:" + drmIP);
            //1.Drm Port
            int drmPort = DownloadSettingVo.getInstance().getDrmPort();
            LogEx.d(LOG_TAG, "DRM Port:" + drmPort);
            //2.Drm Company
            String drmCompany = DownloadSettingVo.getInstance().getDrmCompany();
            LogEx.d(LOG_TAG, "DRM Company:" + drmCompany);
            //3.Mac Address
            String mac = params[0];
            LogEx.d(LOG_TAG, "MAC:" + mac);
            //4.Drm Path
            String drmPath = DownloadSettingVo.getInstance().getDrmStorePath();
            LogEx.d(LOG_TAG, "DrmPath:" + drmPath);
            //5.Download Path
            String downloadPath = DownloadSettingVo.getInstance().getRealStorePath();
            LogEx.d(LOG_TAG, "DownloadPath:" + downloadPath);
            //6.Network Availbe
            Boolean networkAvailable = true;
            if (currentNetwork == NET_NONE)
                networkAvailable = false;
            LogEx.d(LOG_TAG, "Network:" + networkAvailable);
            //调Proxy初始化接口
            int ret = mProxy.InitProxyServer(drmIP, drmPort, mac, drmCompany, drmPath, downloadPath, networkAvailable);
            if (ret == 0)
                return "succ";
            else
                return "fail";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("succ")) {
                LogEx.d(LOG_TAG, "Download Proxy init succ");
                mProxyStatus = PROXY_STATUS_READY;
            } else {
                LogEx.e(LOG_TAG, "Download Proxy init fail");
                mProxyStatus = PROXY_STATUS_FAIL;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * onExitPlay receives the proxy's errormsg, or "Proxy Play Error" when the report cannot be
     * parsed.
     */
    public static interface ProxyPlayerMsgCallbackInterface {
        void onExitPlay(String errMsg);
    }

    //回调函数
    public static interface UICallBackInterface {
        //任务信息更新
        public int MSG_LISTUPDATED = 0;
        //初始化完成
        public int MSG_INITUPDATED = 6;
        //Toast提示
        public int MSG_TOAST = 1;
        public int MSG_DEL_SUCC = 2;
        public static final int MSG_DEL_FAIL = 3;
        public static final int MSG_UPKEY_SUCC = 4;
        public static final int MSG_UPKEY_FAIL = 5;
        public static final int MSG_QUERYVIDEOEXPIRATION_RESULT = 7;
        public static final int MSG_STOP_DOWNLOAD_SUCC = 8;
        public static final int MSG_RESUME_DOWNLOAD_SUCC = 9;
        public static final int MSG_UPDATE_VIDEONAME = 10;

        /**
         * msg carries the task id for MSG_DEL_SUCC and MSG_UPDATE_VIDEONAME, the text for
         * MSG_TOAST, one of "0", "-1", "-2", "-3" for MSG_QUERYVIDEOEXPIRATION_RESULT, and "" for
         * the other types sent from this class.
         */
        void onUINotify(int notifyType, String msg);

    }


    //释放播放资源
    public void releasePlayResourse() {
        if (mProxy != null) {
            mProxy.ReleasePlayResource();
        }
    }

    //获取网络连接状态
    private String checkNetStatus() {
        try {
            // Returns at the first interface named eth0 ("0") or wlan0 ("1") in enumeration order,
            // so when both exist the earlier one decides. It returns "-1" when neither exists or
            // enumeration throws SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.getName().toLowerCase().equals("eth0")) {
                    //有线
                    return "0";
                } else if (intf.getName().toLowerCase().equals("wlan0")) {
                    //无线
                    return "1";
                } else {
                    continue;
                }
            }

        } catch (SocketException e) {
            LogEx.d(LOG_TAG, "In ReInitProxyTask, Thread.sleep error");
            e.printStackTrace();
        }
        return "-1";
    }


    public void initDongleAfterLongin(final Context context) {

        // Loads the dongle settings and then runs the same follow-up steps as
        // InitProxyTask.onPostExecute, except the space threshold. It does not start the HTTP
        // server or InitProxyServer; on a dongle the address comes from setLoginIpAndPort and
        // setHC100Addr instead.
        mContext = context;
        DownloadSettingVo.getInstance().loadSettingForDongle(mContext);
        String httpProxyLog = "4";

        mHttpProxyManager.setLogLevel(httpProxyLog);
        //模块关闭
        if (!DownloadSettingVo.getInstance().isModuleOn()) {
            Log.e(LOG_TAG, "Download Module is off, init give up");
            return;
        }


        fillDataIntoList();

        initBoradCastReceiver(mContext);

        if (DownloadSettingVo.getInstance().getPremitAuto() == 0) {
            LogEx.d(LOG_TAG, "begin to check if need to start download when app start");
            startAllDownload();
        }

        notifyUI(UICallBackInterface.MSG_INITUPDATED, "");

    }

    /**
     * Handler() with no Looper binds to the Looper of the thread that constructs the singleton, so
     * every list change below runs on that thread. msg.what is the operation code, arg1 the
     * proxy's return code, and obj the payload.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int msgcode = msg.what;

            LogEx.d(LOG_TAG, "msgcode = " + msgcode);
            switch (msgcode) {

                //网络断开,重新连接
                case 11001:
                    dealNetdiscnnect();
                    break;

                //QueryVideoExpiration
                case 50033:

                {
                    // Maps 0 to "0", 600004 to "-1", 600005 to "-2", and any other code to "-3"
                    // before notifying the UI.
                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    String result;
                    if (returncode == 0) {
                        result = "0";
                    } else if (600004 == returncode) {
                        result = "-1";
                    } else if (600005 == returncode) {
                        result = "-2";
                    } else {
                        result = "-3";
                    }
                    notifyUI(UICallBackInterface.MSG_QUERYVIDEOEXPIRATION_RESULT, result);
                }
                break;

                case 50003:

                {
                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    // Success only asks the UI to redraw the lists; failure is logged and the
                    // lists are not changed.
                    if (returncode == 0) {
                        notifyUI(UICallBackInterface.MSG_LISTUPDATED, "");
                    } else {
                        LogEx.e(LOG_TAG, "Deletefile Failed");
                    }
                }
                break;

                case 50011:

                {
                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    if (returncode == 0) {
                        LogEx.d(LOG_TAG, "Deletefile succeed! ");
                    } else {
                        LogEx.e(LOG_TAG, "Deletefile failed! ");
                    }
                }
                break;

                //SetLogLevel
                case 50041:

                {
                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    if (returncode == 0) {
                        LogEx.d(LOG_TAG, "SetLogLevel Succeed");
                    } else {
                        LogEx.e(LOG_TAG, "SetLogLevel Failed");
                    }
                }
                break;

                //SetSpaceThreshold
                case 50042:

                {
                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);

                    if (returncode == 0) {
                        LogEx.d(LOG_TAG, "SetSpaceThreashold Succeed");
                    } else {
                        LogEx.e(LOG_TAG, "SetSpaceThreashold Failed");
                    }

                }
                break;
                //UpdateKey
                case 50046:

                {

                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    if (returncode == 0) {
                        LogEx.d(LOG_TAG, "UpdateKey Succeed");
                    } else {

                        LogEx.e(LOG_TAG, "UpdateKey Failed");
                    }

                }
                break;

                //QueryVideoInfo
                case 50032:

                {
                    DownloadTaskBeanHttp downloadTaskBean = (DownloadTaskBeanHttp) msg.obj;

                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);

                    // A bean is added or renamed only when the code is 0 and a bean came back. A
                    // rename sends MSG_UPDATE_VIDEONAME with the id, and a new task sends
                    // MSG_LISTUPDATED.
                    if (returncode == 0 && downloadTaskBean != null) {
                        String id = downloadTaskBean.getTaskID();
                        isUpdateVideoName = false;
                        addToListForQueryVideoInfo(downloadTaskBean, downloadTaskBean.getTaskStatus());
                        if (isUpdateVideoName) {
                            notifyUI(UICallBackInterface.MSG_UPDATE_VIDEONAME, id);
                        } else {
                            notifyUI(UICallBackInterface.MSG_LISTUPDATED, "");
                        }
                    } else {

                        LogEx.e(LOG_TAG, "QueryVideoInfo failed! ");
                    }

                }
                break;

                //ReportAllDownloadInfo
                case 50031:

                {
                    @SuppressWarnings("unchecked") List<DownloadTaskBeanHttp> lstDownloadTaskBean = (List<DownloadTaskBeanHttp>) msg.obj;
                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    // Each bean is filed by its own status through addToList, which skips ids
                    // already present. The UI is notified once after the whole list is processed.
                    if (returncode == 0) {
                        //按任务状态加入正在下载或下载完成队列
                        for (int i = 0; i < lstDownloadTaskBean.size(); i++) {
                            addToList(lstDownloadTaskBean.get(i), lstDownloadTaskBean.get(i).getTaskStatus());
                        }
                        notifyUI(UICallBackInterface.MSG_LISTUPDATED, "");
                    } else {

                        LogEx.e(LOG_TAG, "reportalldownloadinfo failed! ");
                    }

                }
                break;

                //ReportDownloadPicture

                case 50052:
                    ResDownloadTaskPictureReport res = (ResDownloadTaskPictureReport) msg.obj;
                    if (res != null) {
                        try {
                            // Sleeps 500 ms on the handler thread before reading the report, which
                            // delays every other message queued behind it.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        String id = res.getPicid(); //图片的任务id
                        String picurl = res.getPicurl(); //图片的url


                        int returncode = msg.arg1;
                        LogEx.d(LOG_TAG, "returncode = " + returncode);
                        // The cover is set on the first matching task in each list, and the UI is
                        // notified only when the URL is non-null and the code is 0.
                        if (picurl != null) {
                            if (returncode == 0) {
                                for (int j = 0; j < m_listDownloading.size(); j++) {

                                    if (id.equals(m_listDownloading.get(j).getTaskID())) {
                                        m_listDownloading.get(j).setCoverPath(picurl);
                                        break;
                                    }

                                }
                                for (int j = 0; j < m_listDownloaded.size(); j++) {

                                    if (id.equals(m_listDownloaded.get(j).getTaskID())) {
                                        m_listDownloaded.get(j).setCoverPath(picurl);
                                        break;
                                    }

                                }
                                notifyUI(UICallBackInterface.MSG_LISTUPDATED, "");

                            }
                        }
                    }
                    break;

                //ReportDownloadError
                case 50053:

                    ResDownloadTaskErrorReport errres = (ResDownloadTaskErrorReport) msg.obj;
                    if (errres != null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        errres.getVideoid(); // 视频的任务id
                        errres.getState(); //错误状态

                        int returncode = msg.arg1;
                        LogEx.d(LOG_TAG, "returncode = " + returncode);

                    }
                    break;


                // ReportDownloadSelf
                case 50051:

                    ResDownloadTaskSelfReport res_down = (ResDownloadTaskSelfReport) msg.obj;
                    if (res_down != null) {

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        String totalcount = res_down.getTotalcount(); // 表示多少个影片
                        LogEx.d(LOG_TAG, "totalcount = " + totalcount);
                        // Parallel lists indexed by position: element i of each list describes the
                        // same video. Each non-null list must hold at least totalcount entries,
                        // while a missing list yields "" for that field.
                        List<String> lstvideoid = res_down.getVideoid(); // 视频id(string)列表数组，一个该对象有多少个视频就有多少个元素
                        List<String> lstdownloadsize = res_down.getDownloadsize(); // 当前已经下载文件的大小列表(string)，表示已经下载的数据的大小,形式和id一样
                        res_down.getProgress(); // 当前已经下载文件的比例列表(string)
                        List<String> lststate = res_down.getState(); // 下载状态列表(string)
                        List<String> lstpicUrl = res_down.getPicurl();
                        List<String> lsttotalsize = res_down.getTotalsize(); // 视频大小列表(string)


                        int returncode = msg.arg1;
                        LogEx.d(LOG_TAG, "returncode = " + returncode);

                        // totalcount must be a numeric string; Integer.valueOf is evaluated again
                        // on each loop check.
                        for (int i = 0; i < Integer.valueOf(totalcount); i++) {
                            String videoID = "";
                            String state = "";
                            String strTotSize = "";
                            String strDownloadSize = "";
                            String picUrl = "";
                            if (lstvideoid != null) {
                                videoID = lstvideoid.get(i);
                            }
                            if (lststate != null) {
                                state = lststate.get(i);
                            }
                            if (lsttotalsize != null) {
                                strTotSize = lsttotalsize.get(i);
                            }
                            if (lstdownloadsize != null) {
                                strDownloadSize = lstdownloadsize.get(i);
                            }
                            if (lstpicUrl != null) {
                                picUrl = lstpicUrl.get(i);
                            }

                            LogEx.d(LOG_TAG, "videoID =" + videoID + ", state =" + state + ", totalsize ="
                                    + strTotSize + ", downloadSize =" + strDownloadSize);

                            // Sizes may arrive with a fractional part, and only the integer part
                            // is kept: "1048576.75" becomes "1048576". When returncode is 0, both
                            // sizes must then be integer strings for Long.valueOf below.
                            if (strTotSize.contains(".")) {
                                strTotSize = strTotSize.split("\\.")[0];
                            }
                            if (strDownloadSize.contains(".")) {
                                strDownloadSize = strDownloadSize.split("\\.")[0];
                            }

                            // With code 0, a known downloading id gets its parsed sizes and state
                            // through updateTask; any other id, including ids only in the
                            // downloaded list, causes a video-info request. On any other code, a
                            // failure toast is shown for each video before the same update-or-add
                            // choice, using the stored sizes.
                            if (returncode == 0) {
                                if (checkIsDownloading(videoID)) {
                                    handleUpdateTask(videoID, Long.valueOf(strTotSize), Long.valueOf(strDownloadSize),
                                            state, picUrl);
                                } else {
                                    handleAddTask(videoID, state);
                                }

                            } else {
                                //下载任务失败处理
                                handleDownloadFail(videoID, String.valueOf(returncode), String.valueOf(returncode));
                                if (checkIsDownloading(videoID)) {
                                    handleUpdateTask(videoID, state, picUrl);
                                } else {
                                    handleAddTask(videoID, state);
                                }

                            }
                        }

                    }
                    break;

                //DeleteFile
                case 50021:

                {
                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    // Codes 0 and 1 both count as the file being gone, so the id is removed from
                    // both lists and MSG_DEL_SUCC is sent. Any other code is logged and the lists
                    // are kept.
                    if (returncode == 0) {
                        WorldToast.getInstance().showToast("Deletefile Succeed");


                    } else if (1 == returncode) {
                        WorldToast.getInstance().showToast("File is not exist");
                    }
                    if (returncode != 0 && 1 != returncode) {
                        LogEx.e(LOG_TAG, "Deletefile failed! ");
                        break;
                    }
                    String videoID = (String) msg.obj;
                    LogEx.d(LOG_TAG, "task del successfully ,id:" + videoID);
                    for (int i = 0; i < m_listDownloaded.size(); i++) {
                        if (videoID.equals(m_listDownloaded.get(i).getTaskID())) {
                            m_listDownloaded.remove(i);
                        }
                    }
                    for (int j = 0; j < m_listDownloading.size(); j++) {
                        if (videoID.equals(m_listDownloading.get(j).getTaskID())) {

                            m_listDownloading.remove(j);
                        }
                    }
                    notifyUI(UICallBackInterface.MSG_DEL_SUCC, videoID);


                }
                break;

                //DownLoadVideo  downloadvideo 返回码
                case 50001:
                    String videoid = (String) msg.obj;
                    LogEx.d(LOG_TAG, "videoid =" + videoid);
                    int returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    // Code 0 marks the matching task, or every task when no id was given,
                    // TASK_WAITING. Code 1 marks only a matching task. Code 2 removes the id from
                    // the downloading list and reports MSG_DEL_SUCC. Other codes are only logged.
                    if (returncode == 0) {

                        if (!StringUtil.isEmptyString(videoid)) {
                            for (int j = 0; j < m_listDownloading.size(); j++) {

                                if (StringUtil.isSameString(videoid, m_listDownloading.get(j).getTaskID())) {
                                    m_listDownloading.get(j).setTaskStatus(TASK_WAITING);
                                    break;
                                }
                            }
                        } else {

                            for (int j = 0; j < m_listDownloading.size(); j++) {

                                m_listDownloading.get(j).setTaskStatus(TASK_WAITING);

                            }
                        }

                        notifyUI(UICallBackInterface.MSG_RESUME_DOWNLOAD_SUCC, "");

                        WorldToast.getInstance().showToast("File Downloading");

                    } else if (1 == returncode) {
                        for (int j = 0; j < m_listDownloading.size(); j++) {
                            if (StringUtil.isSameString(videoid, m_listDownloading.get(j).getTaskID())) {
                                m_listDownloading.get(j).setTaskStatus(TASK_WAITING);
                                break;
                            }
                        }
                        WorldToast.getInstance().showToast("File Downloading");
                        notifyUI(UICallBackInterface.MSG_RESUME_DOWNLOAD_SUCC, "");

                    } else if (2 == returncode) {
                        for (int j = 0; j < m_listDownloading.size(); j++) {
                            if (videoid.equals(m_listDownloading.get(j).getTaskID())) {
                                m_listDownloading.remove(j);
                            }
                        }
                        notifyUI(UICallBackInterface.MSG_DEL_SUCC, videoid);
                    } else {

                        LogEx.e(LOG_TAG, "downloadvideo failed! ");
                    }

                    break;

                //StopDownload
                case 50004:

                {
                    // Reuses videoid and returncode declared in case 50001, which share the switch
                    // block's scope. Code 2 removes the task. Codes 0 and 1 mark one task, or all
                    // tasks when the id is empty, TASK_STOPPED and show different toasts. Any
                    // other code is logged.
                    videoid = (String) msg.obj;
                    LogEx.d(LOG_TAG, "videoid =" + videoid);
                    returncode = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    if (returncode != 0 && 1 != returncode) {
                        if (2 == returncode) {

                            for (int j = 0; j < m_listDownloading.size(); j++) {
                                if (videoid.equals(m_listDownloading.get(j).getTaskID())) {
                                    m_listDownloading.remove(j);
                                }
                            }
                            notifyUI(UICallBackInterface.MSG_DEL_SUCC, videoid);
                            break;

                        } else {
                            LogEx.e(LOG_TAG, "stopdownload failed! ");
                            break;
                        }
                    }

                    if (!StringUtil.isEmptyString(videoid)) {
                        for (int j = 0; j < m_listDownloading.size(); j++) {

                            if (StringUtil.isSameString(videoid, m_listDownloading.get(j).getTaskID())) {
                                m_listDownloading.get(j).setTaskStatus(TASK_STOPPED);
                                break;
                            }
                        }
                    } else {

                        for (int j = 0; j < m_listDownloading.size(); j++) {

                            m_listDownloading.get(j).setTaskStatus(TASK_STOPPED);

                        }
                    }

                    notifyUI(UICallBackInterface.MSG_STOP_DOWNLOAD_SUCC, "");

                    if (returncode == 0) {
                        WorldToast.getInstance().showToast("File Downloading stopped");
                    } else {
                        WorldToast.getInstance().showToast("File Downloading have been stopped");
                    }

                }
                break;

                //changeVideoStorePath
                case 50012:

                {
                    int returncode2 = msg.arg1;
                    LogEx.d(LOG_TAG, "returncode = " + returncode2);
                    // Success is only logged; failure shows a toast and the stored path setting is
                    // not changed here.
                    if (returncode2 == 0) {
                        LogEx.d(LOG_TAG, "Deletefile succeed! ");
                    } else {
                        WorldToast.getInstance().showToast("ChangeVideoStorePath Failed");
                    }

                }
                break;

                default:
                    break;

            }

            super.handleMessage(msg);

        }

    };

    /**
     * Field initialisers run in textual order, so mHandler already exists when this line runs.
     * Moving this declaration above mHandler would pass null to HttpProxyManager.
     */
    private HttpProxyManager mHttpProxyManager = new HttpProxyManager(LOG_TAG, mHandler);

    @Override
    public void ReportQueryResolution(String arg0) {
        LogEx.d(LOG_TAG, "Receive proxy callback---ReportQueryResolution:" + arg0);

    }

    @Override
    public void ReportUpdatekeyResult(String arg0) {
        LogEx.d(LOG_TAG, "Receive proxy callback---ReportUpdatekeyResult:" + arg0);
        try {
            JSONObject jsonObj = new JSONObject(arg0);

            String responseCode = jsonObj.getString("returncode");


            if (responseCode.equals("0")) {
                notifyUI(UICallBackInterface.MSG_UPKEY_SUCC, "");

            } else {

                notifyUI(UICallBackInterface.MSG_UPKEY_FAIL, "");

            }
        } catch (JSONException json) {
            LogEx.d(LOG_TAG, "ReportUpdatekeyResult json parse error");
            json.printStackTrace();
        }

    }

    @Override
    public void ReportPlayError(String arg0) {
        LogEx.d(LOG_TAG, "Receive proxy callback---ReportPlayError:" + arg0);

        // The default text stays when the JSON cannot be parsed or has no "errormsg" key, so the
        // player is still told to exit.
        String errormsg = "Proxy Play Error";

        try {
            JSONObject jsonObj = new JSONObject(arg0);

            errormsg = jsonObj.getString("errormsg");
        } catch (JSONException json) {

        }


        if (mPlayerCallback != null) {
            LogEx.d(LOG_TAG, "Proxy Play error, notify player");
            mPlayerCallback.onExitPlay(errormsg);
        } else {
            LogEx.d(LOG_TAG, "PlayerCallback is null, no need to callback");
        }
    }


    @Override
    public void ReportDownloadInfo(String arg0) {

    }

    @Override
    public void ReportDeleteFileResult(String arg0) {

    }
}
