/*
 * A process-wide facade over a single HomeCloudInterface object, through which callers send JSON
 * request strings tagged with fixed integer message ids. The first getInstance call runs the
 * private constructor, which creates the HomeCloudInterface and an IHttpProxyCallbackImpl,
 * registers the callback and calls CallBackInit. After that, every request method is a one-line
 * forward to SendMessage with its own id. Nothing here waits for or parses replies. The two login
 * methods are the only ones returning a value, passed straight back from the HomeCloud object.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy;

import com.homecloud.HomeCloudInterface;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;

public class IHttpProxyImpl implements IHttpProxyInterface
{
    /**
     * Lazily created by getInstance and never reset, so every caller gets the same object for the
     * life of the process.
     */
    private static IHttpProxyImpl INSTANCE=null;
    /**
     * Static and created at most once by initSdk, so the same callback object stays registered
     * with the HomeCloud object.
     */
    private static IHttpProxyCallbackImpl iHttpProxyCallback =null;
    /**
     * Shared target of every request method; it is non-null only after initSdk has run, which
     * happens through the first getInstance call.
     */
    private static HomeCloudInterface  iHomeCloud=null;
    /**
     * Private so that getInstance is the only way to build the object, which ties SDK setup to
     * first use.
     */
    private IHttpProxyImpl()
    {
        initSdk();
    }
    /**
     * Checks INSTANCE and builds it on the first call only; later calls skip the constructor, so
     * initSdk and CallBackInit are not repeated.
     */
    public static  IHttpProxyImpl getInstance()
    {
        if(INSTANCE ==null)
        {
            INSTANCE=new IHttpProxyImpl();
        }
        return INSTANCE;
    }

    /**
     * Hands the port to the HomeCloud object and returns its integer result unchanged; no check or
     * mapping of the value happens here.
     */
    public int LocalLogin(int port)
    {
        return iHomeCloud.LocalLogin(port);
    }

    /**
     * Same pass-through as LocalLogin, but with an explicit address and port instead of a local
     * port only.
     */
    @Override
    public int loginByAddr(String ip,int port)
    {
        return iHomeCloud.LoginByAddr(ip,port);
    }

    /**
     * The null checks mean each static object is created only once, even if this method were
     * reached again. The register and init calls that follow still run on every call.
     */
    private  void initSdk()
    {
        if(iHomeCloud ==null)
        {
            iHomeCloud = new HomeCloudInterface();
        }
        if(iHttpProxyCallback ==null)
        {
            iHttpProxyCallback=new IHttpProxyCallbackImpl();
        }
        // The callback object is handed over first and CallBackInit is called second; this method
        // always keeps that order.
        iHomeCloud.setCallBackObject(iHttpProxyCallback);
        iHomeCloud.CallBackInit();
    }

    /**
     * Sends id 10102, the same id getPhotoSourceList sends, so at this layer the two calls produce
     * identical messages.
     */
    public  void getFolderList(String reqJson)
    {
        iHomeCloud.SendMessage(10102, reqJson);
    }

    public void  getPhotoMonthList(String reqJson)
    {
        // Logs the raw request before sending. A null reqJson is still logged, as the text "null"
        // through string concatenation, and is then passed on unchanged.
        LogEx.d("ICloudImpl","getPhotoMonthList:"+reqJson);
        iHomeCloud.SendMessage(10101, reqJson);
    }

    @Override
    public void getMeidaInfo(String reqJson)
    {
        LogEx.d("ICloudImpl","getMeidaInfo:"+reqJson);
        iHomeCloud.SendMessage(10001, reqJson);
    }

    public void getVideoFile(String reqJson)
    {
        // Unlike the photo methods, the video, device and disk methods put the message id into the
        // log line so a logged request can be matched to its id.
        LogEx.d("ICloudImpl","getVideoFile msgId:10201,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10201, reqJson);
    }
    public void getDeviceId(String reqJson)
    {
        LogEx.d("ICloudImpl","getDeviceId msgId:10902,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10902, reqJson);
    }
    public void getDeviceInfo(String reqJson)
    {
        LogEx.d("ICloudImpl","getDeviceInfo msgId:10901,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10901, reqJson);
    }


    public void addBookmark(String reqJson)
    {
        LogEx.d("ICloudImpl","addBookmark msgId:10202,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10202, reqJson);
    }
    public void deleteBookmark(String reqJson)
    {
        LogEx.d("ICloudImpl","deleteBookmark msgId:10203,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10203, reqJson);
    }
    public void deleteVideoFile(String reqJson)
    {
        LogEx.d("ICloudImpl","deleteVideoFile msgId:10204,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10204, reqJson);
    }

    @Override
    public void getMusic(String reqJson)
    {
        LogEx.d("ICloudImpl","getMusic msgId:10301,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10301, reqJson);
    }

    public void deleteMusic(String reqJson)
    {
        LogEx.d("ICloudImpl","getVideoFile msgId:10302,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10302, reqJson);
    }

    public void getDiskInfo(String reqJson)
    {
        LogEx.d("ICloudImpl","getDiskInfo msgId:10903,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10903, reqJson);
    }

    public void getDiskSleep(String reqJson)
    {
        LogEx.d("ICloudImpl","getDiskSleep msgId:10904,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10904, reqJson);
    }

    public void setDiskSleep(String reqJson)
    {
        LogEx.d("ICloudImpl","setDiskSleep msgId:10905,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10905, reqJson);
    }

    public void setSamba(String reqJson)
    {
        LogEx.d("ICloudImpl","setSamba msgId:10906,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10906, reqJson);
    }

    public void getSambaStatus(String reqJson)
    {
        LogEx.d("ICloudImpl","getSambaStatus msgId:10907,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10907, reqJson);
    }

    public void setStb2BackFolder(String reqJson)
    {
        LogEx.d("ICloudImpl","setStb2BackFolder msgId:10908,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10908, reqJson);
    }

    public void startDiskFormat(String reqJson)
    {
        LogEx.d("ICloudImpl","startDiskFormat msgId:10909,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10909, reqJson);
    }
    public void getFormatProgress(String reqJson)
    {
        LogEx.d("ICloudImpl","getFormatProgress msgId:10910,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10910, reqJson);
    }

    public void getDeviceNameList(String reqJson)
    {
        LogEx.d("ICloudImpl","getDeviceNameList msgId:10914,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10914, reqJson);
    }

    @Override
    public void getDeviceName(String reqJson)
    {
        LogEx.d("ICloudImpl","getDeviceNameList msgId:10915,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10915, reqJson);
    }

    @Override
    public void setDeviceName(String reqJson)
    {
        LogEx.d("ICloudImpl","getDeviceNameList msgId:10916,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10916, reqJson);
    }

    public  void startDiskSmart(String reqJson)
    {
        LogEx.d("ICloudImpl","startDiskSmart msgId:10912,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10912, reqJson);
    }


    public void stopDiskSmart(String reqJson)
    {
        LogEx.d("ICloudImpl","stopDiskSmart msgId:10913,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10913, reqJson);
    }

    @Override
    public void getSmartInfo(String reqJson)
    {
        LogEx.d("ICloudImpl","getSmartInfo msgId:10911,reqJson:"+reqJson);
        iHomeCloud.SendMessage(10911, reqJson);
    }

    /**
     * The photo methods from here on send without logging, so their requests leave no trace in
     * LogEx output.
     */
    public void getPhotoInfoList(String reqJson)
    {
        iHomeCloud.SendMessage(10103, reqJson);
    }

    /**
     * Same id as getFolderList, 10102; changing one of these ids does not change the other.
     */
    public void getPhotoSourceList(String reqJson)
    {
        iHomeCloud.SendMessage(10102, reqJson);
    }
    @Override
    public void deletePhotoFile(String req)
    {
        iHomeCloud.SendMessage(10106, req);
    }

    @Override
    public void getPhotoMonthIndex(String req)
    {
        iHomeCloud.SendMessage(10104, req);
    }

    @Override
    public void importUsb(String req)
    {
        iHomeCloud.SendMessage(10107, req);
    }

    @Override
    public void getSmartProgress(String req)
    {
        iHomeCloud.SendMessage(10919, req);
    }

    @Override
    public void getHc100StoragePath(String req)
    {
        iHomeCloud.SendMessage(10920, req);
    }

    @Override
    public void exportUsb(String req)
    {
        iHomeCloud.SendMessage(10108, req);
    }

    @Override
    public void setPhotoFavorite(String req)
    {
        iHomeCloud.SendMessage(10105, req);
    }

    /**
     * Each method from here to the end forwards its request with an id in the 500xx range and
     * writes nothing to the log.
     */
    public void downloadVideo(String reqJson)
    {
        iHomeCloud.SendMessage(50001, reqJson);
    }

    public void updateUrl(String reqJson) {
        iHomeCloud.SendMessage(50002, reqJson);
    }

    public void deleteFile(String reqJson) {
        iHomeCloud.SendMessage(50021, reqJson);
    }

    public void reportAllDownloadInfo(String reqJson) {
        iHomeCloud.SendMessage(50031, reqJson);
    }

    public void updateVideoInfo(String reqJson) {
        iHomeCloud.SendMessage(50003, reqJson);
    }

    public void clearExpiredData(String reqJson) {
        iHomeCloud.SendMessage(50022, reqJson);
    }
    public void stopVideoDownload(String reqJson) {
        iHomeCloud.SendMessage(50004, reqJson);
    }
    public void setAllStorePath(String reqJson) {
        iHomeCloud.SendMessage(50011, reqJson);
    }
    public void changeVideoStorePath(String reqJson) {
        iHomeCloud.SendMessage(50012, reqJson);
    }
    public void queryVideoInfo(String reqJson) {
        iHomeCloud.SendMessage(50032, reqJson);
    }
    public void queryVideoExpiration(String reqJson) {
        iHomeCloud.SendMessage(50033, reqJson);
    }
    public void getTotalSpace(String reqJson) {
        iHomeCloud.SendMessage(50034, reqJson);
    }

    public void getFreeSpace(String reqJson) {
        iHomeCloud.SendMessage(50035, reqJson);
    }

    public void getAvailableSpace(String reqJson)
    {
        iHomeCloud.SendMessage(50036, reqJson);
    }

    public void queryProxyState(String reqJson)
    {
        iHomeCloud.SendMessage(50037, reqJson);
    }

    public void setLogLevel(String reqJson) {
        iHomeCloud.SendMessage(50041, reqJson);
    }

    public void setSpaceThreashold(String reqJson)
    {
        iHomeCloud.SendMessage(50042, reqJson);
    }

    /**
     * No state here records whether the server is running. Stop, uninit and restart requests are
     * forwarded in whatever order callers issue them.
     */
    public void stopHttpProxyServer(String reqJson) {
        iHomeCloud.SendMessage(50043, reqJson);
    }

    public void uninitProxyServer(String reqJson)
    {
        iHomeCloud.SendMessage(50044, reqJson);
    }

    public void restartHttpServer(String reqJson) {
        iHomeCloud.SendMessage(50045, reqJson);
    }

    /**
     * Like every forward in this class, the request string is passed as is; no field of the JSON
     * is read or checked before sending.
     */
    public void updateKey(String reqJson)
    {
        iHomeCloud.SendMessage(50046, reqJson);
    }
    public void initDrm(String reqJson)
    {
        iHomeCloud.SendMessage(50047, reqJson);
    }

    /**
     * Last of the forwards; adding a new request means adding another method of this shape with
     * its own id.
     */
    public void setCurNetStatus(String reqJson)
    {
        iHomeCloud.SendMessage(50048, reqJson);
    }


}
