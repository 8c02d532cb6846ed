/*
 * Keeps a process-wide cache of LAN devices and talks to the device platform over HTTP.
 * queryLANDevlist posts a JSON body to the request's own URL, or to a default built from the
 * stored server IP and port, parses the reply with Gson and, on returncode "0", rebuilds the
 * caches through parseHCAbilityDeviceList. Pushed reports reach the same parser through
 * LANDeviceUpdateReport. setDevice posts a similar body and passes the returncode, errormsg and
 * seq fields to its listener. The getters read whatever the latest parse left, so
 * setServerIpAndPort must run before any call that carries no URL of its own.
 */
package com.talletia.androidsdk.datasharing;

import com.google.gson.Gson;
import com.talletia.androidsdk.datasharing.bean.BaseReq;
import com.talletia.androidsdk.datasharing.bean.LANDevListReq;
import com.talletia.androidsdk.datasharing.bean.LANDevListRsp;
import com.talletia.androidsdk.datasharing.bean.LANHCAbilityDevice;
import com.talletia.androidsdk.datasharing.bean.SetDevReq;
import com.talletia.iptvclient.android.androidsdk.SDKNetHTTPRequest;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.operation.common.ErrCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one shared instance, but the constructor is public, so any separately
 * built instance keeps its own caches and listener.
 */
public class LANDeviceDataSharingMgr {
    private final String LOG_TAG = "LANSTBDataSharingMgr";

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static LANDeviceDataSharingMgr mLANSTBDataSharingMgr;

    /**
     * Holds entries whose hcability is "1" and whose storageability is not "0".
     * getHCAbilityDeviceLst returns this same list object, so changes a caller makes reach the
     * cache, and the next query or parse clears it.
     */
    private ArrayList<LANHCAbilityDevice> hcabilityDeviceLst = new ArrayList<LANHCAbilityDevice>();
    /**
     * Holds entries whose downloadablility is "1", whatever their HC or storage ability, so one
     * device can appear in both lists as two separate objects.
     */
    private ArrayList<LANHCAbilityDevice> downloadabilityDeviceLst = new ArrayList<LANHCAbilityDevice>();

    private LANHCAbilityDevice localHCAbilityDevice;
    /**
     * Set from a qualifying HC entry whose devusedstatus is "1", and reset the same way as the
     * local device.
     */
    private LANHCAbilityDevice lastUsedHCAbilityDevice;

    /**
     * Used only to build default URLs for requests whose own URL is empty.
     */
    private String serverIp;
    private String serverPort;

    //设备上报监听
    private OnLANDeviceUpdateReportListener onLANDeviceUpdateReportListener;

    //设备上报接口定义
    public interface OnLANDeviceUpdateReportListener {
        //设备上报的返回接口
        void OnLANDeviceUpdateReport(String returncode, String errormsg, String seq);
    }

    //设置设备的监听接口句柄
    public interface OnSetDevReturnListener {
        //设置设备的服务接口
        void OnSetDevReturn(String returncode, String errormsg, String seq);
    }

    //查询设备列表的监听接口句柄
    public interface OnLANDeviceListReturnListener {
        //查询在线局域网设备列表的服务接口
        void OnLANDeviceListReturn(String returncode, String errormsg, String seq);
    }

    /**
     * Creates the instance lazily on first use. Later calls return the same object.
     */
    public static LANDeviceDataSharingMgr getInstance() {
        if (mLANSTBDataSharingMgr == null) {
            mLANSTBDataSharingMgr = new LANDeviceDataSharingMgr();
        }
        return mLANSTBDataSharingMgr;
    }

    /**设置LAN平台的IP地址、端口号
     * @param ip 机顶盒IP地址(ipv4)
     * @param port 机顶盒端口
     */
    public void setServerIpAndPort(String ip, String port) {
        // Nothing is checked here. If either value is empty, later requests without a URL fail
        // their parameter check.
        this.serverIp = ip;
        this.serverPort = port;
        LogEx.d(LOG_TAG,"setServerIpAndPort serverIp = " + this.serverIp + "; serverPort = " + this.serverPort);
    }

    //设置设备的地址
    private final String SET_DEVICE_URL = "http://%s:%s/devs/setdevice";
    //查询设备列表的地址
    private final String QUERY_DEVICELIST_URL = "http://%s:%s/devs/querydevlist";

    public LANDeviceDataSharingMgr() {
    }

    /**
     * 获取本地能力设备（IP为127.0.0.1的设备）
     * @return LANHCAbility Device
     */
    public LANHCAbilityDevice getLocalHCAbilityDevice(){
        if(localHCAbilityDevice == null ){
            LogEx.w(LOG_TAG, "localHCAbilityDevice is null");
        }
        return localHCAbilityDevice;
    }

    /**
     * 获取最后使用的能力设备
     * @return LANHCAbility Device
     */
    public LANHCAbilityDevice getLastUsedHCAbilityDevice(){
        // Returns null when the last parse saw no HC-qualified entry with devusedstatus "1".
        if(lastUsedHCAbilityDevice == null ){
            LogEx.w(LOG_TAG, "lastUsedHCAbilityDevice is null");
        }
        return lastUsedHCAbilityDevice;
    }

    /**
     * 获取HC能力设备列表，列表为空时返回null
     * @return LANHCAbility Device List
     */
    public ArrayList<LANHCAbilityDevice> getHCAbilityDeviceLst() {
        // An empty list is reported as null, so callers must null-check. A non-empty result is the
        // live cache, not a copy.
        ArrayList<LANHCAbilityDevice> rlt = null;
        if ((hcabilityDeviceLst != null) && (hcabilityDeviceLst.size() > 0)) {
            LogEx.d(LOG_TAG, "getHCAbilityDeviceLst size = " + hcabilityDeviceLst.size());
            rlt = hcabilityDeviceLst;
        } else {
            LogEx.w(LOG_TAG, "hcabilityDeviceLst is null or size is 0");
        }
        return rlt;
    }

    /**
     * 获取支持下载的设备列表
     * @return 设备列表
     */
    public ArrayList<LANHCAbilityDevice> getDownlaodAbilityDeviceLst() {
        // Unlike the HC getter, this returns the list even when it is empty. The field is never
        // reassigned, so the result is not null.
        if ((downloadabilityDeviceLst == null) || (downloadabilityDeviceLst.size() <= 0)) {
            LogEx.w(LOG_TAG, "downloadabilityDeviceLst is null or size is 0");
        }
        return downloadabilityDeviceLst;
    }

    /** 设备上报
     * @param info 设备上报信息
     */
    public void LANDeviceUpdateReport(LANDevListRsp info) {
        LogEx.d(LOG_TAG, "LANDeviceUpdateReport start");
        // A null report is dropped without any callback. Otherwise the listener always gets "0"
        // with an empty seq, even when the parser returns early on a bad devcount.
        if (info != null) {
            parseHCAbilityDeviceList(info);
            if (onLANDeviceUpdateReportListener != null) {
                LogEx.d(LOG_TAG, "LANDeviceUpdateReport callback");
                onLANDeviceUpdateReportListener.OnLANDeviceUpdateReport("0", "LANDeviceUpdateReport", "");
            }
        }
    }

    /** 设置设备上报的回调
     * @param listener 设备上报的回调接口
     */
    public void setLANDeviceUpdateReportCallBack(OnLANDeviceUpdateReportListener listener) {
        // Replaces any earlier listener. Passing null turns the report callback off.
        onLANDeviceUpdateReportListener = listener;
    }

    /**
     * 查询在线局域网设备列表
     * @param devListReq 请求内容
     * @param listener 查询在线局域网设备列表返回的返回句柄
     */
    public void queryLANDevlist(final LANDevListReq devListReq, final OnLANDeviceListReturnListener listener) {
        // Fails when the listener or request is missing, or when the request has no URL and either
        // the IP or the port is empty. For example, an empty URL with an empty serverPort yields
        // ErrCode.getErrCode(180, 8600, 2). With a null listener the call simply returns.
        if ((listener == null) || (devListReq == null)
                || (StringUtil.isEmptyString(devListReq.getUrl()) && (StringUtil.isEmptyString(serverIp) || StringUtil.isEmptyString(serverPort)))) {
            LogEx.w(LOG_TAG, "queryLANDevlist param error");
            if (listener != null) {
                listener.OnLANDeviceListReturn(String.valueOf(ErrCode.getErrCode(180, 8600, 2)), "req is null or ip:port is null", "");
            }
            return;
        }

        //1.先去掉之前查询的设备列表记录
        hcabilityDeviceLst.clear();
        // Both lists are cleared before the request is sent, so they stay empty while it is
        // pending and after it fails or returns non-zero. The local and last-used devices keep
        // their earlier values.
        downloadabilityDeviceLst.clear();

        String serviceUrl = devListReq.getUrl();
        // The format fills the first %s with serverIp and the second with serverPort, ahead of the
        // /devs/querydevlist path.
        if (StringUtil.isEmptyString(serviceUrl)) {
            //2.未指定地址时使用默认查询地址
            serviceUrl = String.format(QUERY_DEVICELIST_URL, serverIp, serverPort);
        }

        LogEx.d(LOG_TAG, "startQuery: serviceUrl = " + serviceUrl);

        SDKNetHTTPRequest httpRequest = new SDKNetHTTPRequest();
        httpRequest.setHeader("charset", "UTF-8");
        // The result comes back through the callback, not as a return value. For a LANDevListReq,
        // the body carries only seq, and only when seq is non-empty.
        httpRequest.startPostRequestByOKHttp(serviceUrl, getJsonString(devListReq), new SDKNetHTTPRequest.IHTTPRequestReturnListener() {
            @Override
            public void onFailReturn(int returncode, String errormsg) {
                // The HTTP layer's own code and message are passed on with an empty seq, and the
                // caches stay cleared.
                LogEx.w(LOG_TAG, "queryLANDevlist onFailReturn");
                if (listener != null) {
                    listener.OnLANDeviceListReturn(String.valueOf(returncode), errormsg, "");
                }
            }

            @Override
            public void onDataReturn(String data) {
                // 1解析返回数据
                String returncode = "";
                String errMsg = "";
                String seq = "";
                // An empty body is reported as ErrCode.getErrCode(180, 8600, 4) with an empty
                // message and seq.
                if (StringUtil.isEmptyString(data)) {
                    LogEx.w(LOG_TAG, "data response is null");
                    returncode = String.valueOf(ErrCode.getErrCode(180, 8600, 4));
                    if (listener != null) {
                        listener.OnLANDeviceListReturn(returncode, errMsg, seq);
                    }
                    return;
                }

                Gson gson = new Gson();
                LANDevListRsp lanDevListRsp = null;
                // A Gson exception is only logged, so a malformed reply and a null result both end
                // in the same (180, 8600, 4) code below.
                try {
                    lanDevListRsp = gson.fromJson(data, LANDevListRsp.class);
                } catch (Exception e) {
                    LogEx.e(LOG_TAG, "queryLANDevlist parse exception = " + e.getMessage());
                }
                if (lanDevListRsp == null) {
                    LogEx.w(LOG_TAG, "LANDevListRsp is null");
                    returncode = String.valueOf(ErrCode.getErrCode(180, 8600, 4));
                    if (listener != null) {
                        listener.OnLANDeviceListReturn(returncode, errMsg, seq);
                    }
                    return;
                }

                returncode = lanDevListRsp.getReturncode();
                errMsg = lanDevListRsp.getErrormsg();
                seq = lanDevListRsp.getSeq();
                LogEx.d(LOG_TAG, "returncode = " + returncode + ", errMsg = " + errMsg + ", seq = " + seq);

                //2返回值为成功时再来解析消息内容
                if (StringUtil.isSameString(returncode, "0")) {
                    parseHCAbilityDeviceList(lanDevListRsp);
                }

                if (listener != null) {
                    listener.OnLANDeviceListReturn(returncode, errMsg, seq);
                }

            }

        });
    }

    /**
     *  设置设备接口
     * @param setdevReq 设备信息内容
     * @param listener 设置设备后返回的返回句柄
     */
    public void setDevice(final SetDevReq setdevReq, final OnSetDevReturnListener listener) {
        // Unlike the query, a null listener is allowed here: the request is still sent and the
        // result is discarded.
        if ((setdevReq == null)
                || (StringUtil.isEmptyString(setdevReq.getUrl()) && (StringUtil.isEmptyString(serverIp) || StringUtil.isEmptyString(serverPort)))) {
            LogEx.w(LOG_TAG, "setDevice param error");
            if (listener != null) {
                listener.OnSetDevReturn(String.valueOf(ErrCode.getErrCode(180, 8601, 2)), "req is null or ip:port is null", "");
            }
            return;
        }

        String serviceUrl = setdevReq.getUrl();
        if (StringUtil.isEmptyString(serviceUrl)) {
            serviceUrl = String.format(SET_DEVICE_URL, serverIp, serverPort);
        }

        LogEx.d(LOG_TAG, "setDevice: serviceUrl = " + serviceUrl);

        SDKNetHTTPRequest httpRequest = new SDKNetHTTPRequest();
        httpRequest.setHeader("charset", "UTF-8");

        // The call goes through startRequest with "POST", not the OKHttp variant the query uses.
        // The body carries seq and hcid when they are non-empty.
        httpRequest.startRequest(serviceUrl, "POST", getJsonString(setdevReq), new SDKNetHTTPRequest.IHTTPRequestReturnListener() {
            @Override
            public void onFailReturn(int returncode, String errormsg) {
                if (listener != null) {
                    listener.OnSetDevReturn(String.valueOf(returncode), errormsg, "");
                }
            }

            @Override
            public void onDataReturn(String data) {
                String returncode = "";
                String errMsg = "";
                String seq = "";
                if (StringUtil.isEmptyString(data)) {
                    LogEx.w(LOG_TAG, "data response is null");
                    returncode = String.valueOf(ErrCode.getErrCode(180, 8601, 4));
                    if (listener != null) {
                        listener.OnSetDevReturn(returncode, errMsg, seq);
                    }
                    return;
                }

                // JSONObject.get throws on a missing key, and the String cast throws on a
                // non-string value, such as a numeric returncode 0. Either way returncode becomes
                // (180, 8601, 4), while errMsg and seq keep whatever was read before the failure.
                try {
                    JSONObject jsb = new JSONObject(data);
                    returncode = (String) jsb.get("returncode");
                    LogEx.d(LOG_TAG, "returncode = " + returncode);
                    errMsg = (String) jsb.get("errormsg");
                    LogEx.d(LOG_TAG, "errMsg = " + errMsg);
                    seq = (String) jsb.get("seq");
                    LogEx.d(LOG_TAG, "seq = " + seq);
                } catch (Exception e) {
                    e.printStackTrace();
                    returncode = String.valueOf(ErrCode.getErrCode(180, 8601, 4));
                    LogEx.e(LOG_TAG, "setDevice onDataReturn Exception");
                }

                if (listener != null) {
                    listener.OnSetDevReturn(returncode, errMsg, seq);
                }
            }
        });
    }

    /**
     * 获取发送请求的JsonStr
     *
     * @param req 请求内容
     * @return json string
     */
    private String getJsonString(BaseReq req) {
        // Empty values are left out, so a request with no seq and no hcid produces "{}". The hcid
        // field is added only when the request is a SetDevReq.
        JSONObject jsonObject = new JSONObject();
        try {
            //请求序列号
            if (!StringUtil.isEmptyString(req.getSeq())) {
                jsonObject.put("seq", req.getSeq());
            }

            if((req instanceof SetDevReq) && (!StringUtil.isEmptyString(((SetDevReq)(req)).getHcid()))) {
                jsonObject.put("hcid", ((SetDevReq)(req)).getHcid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 解析设备列表
     */
    private void parseHCAbilityDeviceList(LANDevListRsp rsp) {
        // A null response leaves every cache exactly as it was.
        if (rsp == null) {
            LogEx.w(LOG_TAG, "parseHCAbilityDeviceList rsp is null");
            return;
        }

        //1对已获取到的有效设备进行解析
        int totalcount = 0;
        try {
            // A null or non-numeric devcount throws, and the method returns before clearing
            // anything. On the push path, the previous lists and devices therefore survive.
            totalcount = Integer.parseInt(rsp.getDevcount());
            LogEx.d(LOG_TAG, "totalcount = " + totalcount);
        } catch (Exception e) {
            LogEx.e(LOG_TAG, "rsp.getDevcount() exception = " + e.getMessage());
            e.printStackTrace();
            return;
        }

        // Every per-device value sits at the same index in ten parallel lists, so the loop bound
        // is cut to the shortest list. For example, devcount "5" with only 3 ipaddr entries gives
        // 3 passes, which keeps every get(i) in range. A negative devcount gives no passes.
        int availableCount = boundedCount(totalcount, rsp.getHcability(), rsp.getStorageability(),
                rsp.getDevicename(), rsp.getIpaddr(), rsp.getHcid(), rsp.getHcabilityport(),
                rsp.getHcdownloadport(), rsp.getDevusedstatus(), rsp.getDownloadablility());
        if (availableCount < totalcount) {
            LogEx.w(LOG_TAG, "device lists shorter than devcount, available = " + availableCount);
            totalcount = availableCount;
        }

        //2填充有效设备列表
        hcabilityDeviceLst.clear();
        downloadabilityDeviceLst.clear();
        lastUsedHCAbilityDevice = null;
        localHCAbilityDevice = null;
        for (int i = 0; i < totalcount; i++) {
            LANHCAbilityDevice tmpHCAbilityDevice;

            //3只保留HC能力为1且存储能力不为0的设备
            if (StringUtil.isSameString("1", rsp.getHcability().get(i))
                    && (!StringUtil.isSameString("0", rsp.getStorageability().get(i)))) {
                // Each qualifying entry gets a fresh object carrying the response seq.
                tmpHCAbilityDevice = new LANHCAbilityDevice();
                tmpHCAbilityDevice.setSeq(rsp.getSeq());
                tmpHCAbilityDevice.setDevicename(rsp.getDevicename().get(i));
                tmpHCAbilityDevice.setIpaddr(rsp.getIpaddr().get(i));
                tmpHCAbilityDevice.setHcid(rsp.getHcid().get(i));
                tmpHCAbilityDevice.setHcability(rsp.getHcability().get(i));
                tmpHCAbilityDevice.setStorageability(rsp.getStorageability().get(i));
                tmpHCAbilityDevice.setDownloadablility(rsp.getDownloadablility().get(i));
                tmpHCAbilityDevice.setHcabilityport(rsp.getHcabilityport().get(i));
                tmpHCAbilityDevice.setHcdownloadport(rsp.getHcdownloadport().get(i));
                tmpHCAbilityDevice.setDevusedstatus(rsp.getDevusedstatus().get(i));

                hcabilityDeviceLst.add(tmpHCAbilityDevice);

                // When several qualifying entries have devusedstatus "1", each overwrites the same
                // object, so the last of them in list order wins.
                if (StringUtil.isSameString("1", rsp.getDevusedstatus().get(i))) {
                    //4 取设备列表中devusedstatus为1的元素，该设备为最后使用的设备
                    if (lastUsedHCAbilityDevice == null) {
                        // An existing object is reused and all its fields are overwritten, so no
                        // values from an earlier match remain.
                        lastUsedHCAbilityDevice = new LANHCAbilityDevice();
                    }

                    lastUsedHCAbilityDevice.setSeq(rsp.getSeq());
                    lastUsedHCAbilityDevice.setDevicename(rsp.getDevicename().get(i));
                    lastUsedHCAbilityDevice.setIpaddr(rsp.getIpaddr().get(i));
                    lastUsedHCAbilityDevice.setHcid(rsp.getHcid().get(i));
                    lastUsedHCAbilityDevice.setHcability(rsp.getHcability().get(i));
                    lastUsedHCAbilityDevice.setStorageability(rsp.getStorageability().get(i));
                    lastUsedHCAbilityDevice.setDownloadablility(rsp.getDownloadablility().get(i));
                    lastUsedHCAbilityDevice.setHcabilityport(rsp.getHcabilityport().get(i));
                    lastUsedHCAbilityDevice.setHcdownloadport(rsp.getHcdownloadport().get(i));
                    lastUsedHCAbilityDevice.setDevusedstatus(rsp.getDevusedstatus().get(i));

                    LogEx.d(LOG_TAG, "lastUsedHCAbilityDeviceindex = " + i);
                }
            }


            //5 取设备列表中ipaddr为127.0.0.1的元素，该设备就是本地的HC设备
            if (StringUtil.isSameString("127.0.0.1", rsp.getIpaddr().get(i))) {
                // This check runs for every entry, not only HC-qualified ones, so the local device
                // may lack HC ability. When several entries match, the last one wins.
                if (localHCAbilityDevice == null) {
                    localHCAbilityDevice = new LANHCAbilityDevice();
                }

                localHCAbilityDevice.setSeq(rsp.getSeq());
                localHCAbilityDevice.setDevicename(rsp.getDevicename().get(i));
                localHCAbilityDevice.setIpaddr(rsp.getIpaddr().get(i));
                localHCAbilityDevice.setHcid(rsp.getHcid().get(i));
                localHCAbilityDevice.setHcability(rsp.getHcability().get(i));
                localHCAbilityDevice.setStorageability(rsp.getStorageability().get(i));
                localHCAbilityDevice.setDownloadablility(rsp.getDownloadablility().get(i));
                localHCAbilityDevice.setHcabilityport(rsp.getHcabilityport().get(i));
                localHCAbilityDevice.setHcdownloadport(rsp.getHcdownloadport().get(i));
                localHCAbilityDevice.setDevusedstatus(rsp.getDevusedstatus().get(i));

                LogEx.d(LOG_TAG, "localHCAbilityDeviceindex = " + i);
            }

            //6获取支持下载的设备列表
            if (StringUtil.isSameString("1", rsp.getDownloadablility().get(i))) {
                // Unlike the HC entries, download entries get no seq. They are built as new
                // objects even when the same index was also added to the HC list.
                tmpHCAbilityDevice = new LANHCAbilityDevice();
                tmpHCAbilityDevice.setDevicename(rsp.getDevicename().get(i));
                tmpHCAbilityDevice.setIpaddr(rsp.getIpaddr().get(i));
                tmpHCAbilityDevice.setHcid(rsp.getHcid().get(i));
                tmpHCAbilityDevice.setHcability(rsp.getHcability().get(i));
                tmpHCAbilityDevice.setStorageability(rsp.getStorageability().get(i));
                tmpHCAbilityDevice.setDownloadablility(rsp.getDownloadablility().get(i));
                tmpHCAbilityDevice.setHcabilityport(rsp.getHcabilityport().get(i));
                tmpHCAbilityDevice.setHcdownloadport(rsp.getHcdownloadport().get(i));
                tmpHCAbilityDevice.setDevusedstatus(rsp.getDevusedstatus().get(i));

                downloadabilityDeviceLst.add(tmpHCAbilityDevice);
                LogEx.d(LOG_TAG, "downloadabilityDeviceLstindex = " + i);
            }
        }
    }

    /**
     * Returns the smallest of count and every list size, with a null list counting as 0. For
     * example, count 5 with sizes 5, 4 and null gives 0, so the caller builds no devices.
     */
    private static int boundedCount(int count, List<?>... lists) {
        for (List<?> list : lists) {
            int size = (list == null) ? 0 : list.size();
            if (size < count) {
                count = size;
            }
        }
        return count;
    }
}
