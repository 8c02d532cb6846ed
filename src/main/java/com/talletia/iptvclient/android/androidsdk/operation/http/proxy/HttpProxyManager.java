/*
 * Turns each device-proxy operation into a request bean, fills it from the caller's arguments and
 * a sequence string, and passes the bean's JSON to a shared IHttpProxyImpl instance. LoginByAddr
 * is the only method that returns a result. Each instance registers an Android Handler under its
 * tag in a static map and removes it in destory. The static sendAllMessage and sendMessageByTag
 * deliver Messages to those registered Handlers. An instance must be constructed before any
 * request method runs, because the constructor is what sets the static proxy reference.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqAddBookmark;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqChangeVideoStorePath;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqClearExpiredData;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDeleteBookmark;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDeleteFile;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDeleteMusicFile;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDeleteVideoFile;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDeviceId;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDeviceInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDiskFormat;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDiskFormatProgress;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDiskInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDiskSleepStatus;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqDownloadVideo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqFolderList;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqGetAvailableSpace;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqGetDeviceName;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqGetDiviceNameList;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqGetFreeSpace;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqGetSambaStatus;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqGetSmartInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqGetTotalSpace;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqHc100StoragePath;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqInitDrm;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqMediaInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqMusic;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqPhotoDelete;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqPhotoFavorite;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqPhotoMonth;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqPhotoMonthIndex;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqPhotoQuery;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqPhotoSource;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqQueryProxyState;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqQueryVideoExpiration;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqQueryVideoInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqReportAllDownloadInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqRestartHttpServer;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqSetAllStorePath;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqSetCurNetStatus;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqSetDeviceName;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqSetDiskSleepStatus;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqSetLogLevel;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqSetSamba;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqSetSpaceThreashold;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqSmartProgress;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqStartDiskSmart;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqStopDidkSmart;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqStopHttpProxyServer;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqStopVideoDownload;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqUninitProxyServer;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqUpdateKey;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqUpdateUrl;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqUpdateVideoInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqUsbExport;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqUsbImport;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.request.ReqVideoFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * One instance is made per tag and Handler pair. All instances share the static handler registry
 * and the static proxy reference.
 */
public class HttpProxyManager
{
	/**
	 * Static registry shared by every instance and keyed by tag. Registering a tag that is already
	 * present replaces the old Handler, so only the latest Handler for a tag gets messages.
	 * HashMap also accepts a null tag and null Handlers, which is why the send methods check the
	 * Handler for null.
	 */
	private static Map<String, Handler> handlerMap = new HashMap<String, Handler>();
	
	/**
	 * Fixed sequence value used only by queryPhotoByUploadTime. Unlike getSeq output, it carries
	 * no handler tag after a comma.
	 */
	public static String UPLOAD_SEQ = "UPLOAD_SEQ_BY_ALEXSMITH";
	
	/**
	 * Static, so it is shared by all instances. Every constructor call reassigns it from
	 * IHttpProxyImpl.getInstance(). Request methods dereference it without a null check.
	 */
	private static IHttpProxyImpl iHttpProxyImpl;
	
	/**
	 * Per-instance generator that supplies the random part of each sequence string.
	 */
	private Random random;
	
	/**
	 * Key under which this instance's Handler sits in handlerMap. It is also appended to every
	 * sequence string built by this instance.
	 */
	private String handlerTag;
	
	/**
	 * The Handler is registered before the proxy reference is fetched, so it is already in
	 * handlerMap when requests can start.
	 */
	public HttpProxyManager(String tag, Handler l_Handler)
	{
		handlerTag = tag;
		handlerMap.put(tag, l_Handler);
		random = new Random();
		iHttpProxyImpl = IHttpProxyImpl.getInstance();
	}
	
	/**
	 * Removes whatever Handler is currently stored under this tag, even if another instance
	 * registered it later with the same tag. After this call, messages sent by tag no longer reach
	 * this instance.
	 */
	public void destory()
	{
		handlerMap.remove(handlerTag);
	}
	
	/**
	 * Broadcasts to every registered Handler. Each Handler gets its own copy from
	 * Message.obtain(msg), because one Message can be queued only once. The msg passed in is never
	 * queued itself.
	 */
	public static void sendAllMessage(Message msg)
	{
		for (Handler l_Handler : handlerMap.values())
		{
			// The copy is taken before the null check, so a null entry still costs one obtained
			// Message.
			Message message = Message.obtain(msg);
			if (l_Handler != null)
			{
				l_Handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Delivers a copy of msg to the Handler under tag. A null or empty tag, or a tag with no
	 * Handler, means nothing is sent.
	 */
	public static void sendMessageByTag(String tag, Message msg)
	{
		if (!TextUtils.isEmpty(tag))
		{
			Handler l_Handler = handlerMap.get(tag);
			if (l_Handler != null)
			{
				Message message = Message.obtain(msg);
				l_Handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Asks for photos uploaded at the given time. It uses the fixed UPLOAD_SEQ instead of getSeq,
	 * so every such request has the same sequence. Sort and order are -1, month is empty, srcfrom
	 * is "3", pageno is -1 and numperpage is empty. That matches how getPhotoInfoList clears the
	 * page size when pageno is -1.
	 */
	public void queryPhotoByUploadTime(String uploadTime)
	{
		ReqPhotoQuery req = new ReqPhotoQuery();
		req.setUploadtime(uploadTime);
		req.setSeq(UPLOAD_SEQ);
		req.setSorttype("-1");
		req.setOrdertype("-1");
		req.setMonth("");
		req.setSrcfrom("3");
		req.setPageno("-1");
		req.setNumperpage("");
		iHttpProxyImpl.getPhotoInfoList(req.getJsonString());
	}
	
	/**
	 * Builds a sequence string in two steps. First, the random int (0 to 998) and the current
	 * milliseconds are added as numbers, because + runs left to right and the string appears only
	 * after them. Then a comma and the tag are appended. For example, random 5, time 1000 and tag
	 * "main" give "1005,main". Two calls can collide when the sums happen to match.
	 */
	private String getSeq()
	{
		int randomInt = random.nextInt(999);
		return randomInt + System.currentTimeMillis() + "," + handlerTag;
	}

	public void getFolderList(String path)
	{
		ReqFolderList req = new ReqFolderList();
		req.setCmd("queryfolder");
		req.setFoldername(path);
		req.setSeq(getSeq());
		iHttpProxyImpl.getFolderList(req.getJsonString());
	}
	
	/**
	 * The int arguments are sent as decimal strings, as in most methods below. For example, pageno
	 * 2 becomes "2".
	 */
	public void getPhotoMonthList(int querytype, int ordertype, int pageno, int numperpage)
	{
		ReqPhotoMonth req = new ReqPhotoMonth();
		req.setType(querytype + "");
		req.setOrdertype(ordertype + "");
		req.setPageno(pageno + "");
		req.setNumperpage(numperpage + "");
		req.setSeq(getSeq());
		iHttpProxyImpl.getPhotoMonthList(req.getJsonString());
	}
	
	public void getMeidaInfo()
	{
		ReqMediaInfo req = new ReqMediaInfo();
		req.setSeq(getSeq());
		iHttpProxyImpl.getMeidaInfo(req.getJsonString());
	}
	
	/**
	 * Each of the four int arguments is converted with + "". A negative value such as -1 is sent
	 * as the string "-1".
	 */
	public void getVideoFile(String serialtype, String serialname, int pageno, int numperpage, int sortType, int orderType)
	{
		ReqVideoFile req = new ReqVideoFile();
		req.setSerialname(serialname);
		req.setSerialtype(serialtype);
		req.setPageno(pageno + "");
		req.setNumperpage(numperpage + "");
		req.setOrdertype(orderType + "");
		req.setSorttype(sortType + "");
		req.setSeq(getSeq());
		iHttpProxyImpl.getVideoFile(req.getJsonString());
	}
	
	public void getDeviceId()
	{
		ReqDeviceId req = new ReqDeviceId();
		req.setSeq(getSeq());
		iHttpProxyImpl.getDeviceId(req.getJsonString());
	}
	
	public void getDeviceInfo()
	{
		ReqDeviceInfo req = new ReqDeviceInfo();
		req.setSeq(getSeq());
		iHttpProxyImpl.getDeviceInfo(req.getJsonString());
	}
	
	/**
	 * The seq is set between fileid and bookmark. The setter order does not matter, because the
	 * JSON is produced only after every field is set.
	 */
	public void addBookmark(String fileid, String bookmark)
	{
		ReqAddBookmark req = new ReqAddBookmark();
		req.setFileid(fileid);
		req.setSeq(getSeq());
		req.setBookmark(bookmark);
		iHttpProxyImpl.addBookmark(req.getJsonString());
	}
	
	public void deleteBookmark(String fileid)
	{
		ReqDeleteBookmark req = new ReqDeleteBookmark();
		req.setFileid(fileid);
		req.setSeq(getSeq());
		iHttpProxyImpl.deleteBookmark(req.getJsonString());
	}
	
	/**
	 * Totalnum is taken from the list size, so it always matches the number of ids sent. A null
	 * list throws NullPointerException before any request is made.
	 */
	public void deleteVideoFile(List<String> fileidlist)
	{
		ReqDeleteVideoFile req = new ReqDeleteVideoFile();
		req.setFileidlist(fileidlist);
		req.setTotalnum(fileidlist.size() + "");
		req.setSeq(getSeq());
		iHttpProxyImpl.deleteVideoFile(req.getJsonString());
	}
	
	public void getMusic(int numperpage, int iSortType, int iOrderType, int pageno)
	{
		ReqMusic req = new ReqMusic();
		req.setNumperpage(numperpage + "");
		req.setPageno(pageno + "");
		req.setOrdertype(iOrderType + "");
		req.setSorttype(iSortType + "");
		req.setSeq(getSeq());
		iHttpProxyImpl.getMusic(req.getJsonString());
	}
	
	/**
	 * Same pattern as deleteVideoFile: the count comes from the list, and a null list throws
	 * before the proxy is called.
	 */
	public void deleteMusic(List<String> musicfileidList)
	{
		ReqDeleteMusicFile req = new ReqDeleteMusicFile();
		req.setFileidlist(musicfileidList);
		req.setTotalnum(musicfileidList.size() + "");
		req.setSeq(getSeq());
		iHttpProxyImpl.deleteMusic(req.getJsonString());
	}
	
	public void getDiskInfo()
	{
		ReqDiskInfo req = new ReqDiskInfo();
		req.setSeq(getSeq());
		iHttpProxyImpl.getDiskInfo(req.getJsonString());
	}
	
	public void getDiskSleep(String diskPath)
	{
		ReqDiskSleepStatus req = new ReqDiskSleepStatus();
		req.setSeq(getSeq());
		req.setDevicepath(diskPath);
		iHttpProxyImpl.getDiskSleep(req.getJsonString());
	}
	
	/**
	 * The timeout and type are sent as strings. A long timeout such as 600 becomes "600".
	 */
	public void setDiskSleep(String devicePath, long timeout, int type)
	{
		ReqSetDiskSleepStatus req = new ReqSetDiskSleepStatus();
		req.setSeq(getSeq());
		req.setDevicepath(devicePath);
		req.setTimeout(timeout + "");
		req.setType(type + "");
		iHttpProxyImpl.setDiskSleep(req.getJsonString());
	}
	
	public void setSamba(int type)
	{
		ReqSetSamba req = new ReqSetSamba();
		req.setSeq(getSeq());
		req.setType(type + "");
		iHttpProxyImpl.setSamba(req.getJsonString());
	}
	
	public void getSambaStatus()
	{
		ReqGetSambaStatus req = new ReqGetSambaStatus();
		req.setSeq(getSeq());
		iHttpProxyImpl.getSambaStatus(req.getJsonString());
	}
	
	public void setStb2BackFolder(String reqJson)
	{
	}
	
	/**
	 * Despite the method name, this fills a disk-format request with diskpath, mode, partition
	 * index and force flag, and calls startDiskFormat on the proxy.
	 */
	public void getTaskStatistics(String diskpath, int mode, int partindex, int force)
	{
		ReqDiskFormat req = new ReqDiskFormat();
		req.setSeq(getSeq());
		req.setDiskpath(diskpath);
		req.setMode(mode + "");
		req.setPartindex(partindex + "");
		req.setForce(force + "");
		iHttpProxyImpl.startDiskFormat(req.getJsonString());
	}
	
	/**
	 * Reads format progress for the same disk path given to the format request. The seq is new on
	 * each call, so successive polls each carry their own sequence.
	 */
	public void getFormatProgress(String diskpath)
	{
		ReqDiskFormatProgress req = new ReqDiskFormatProgress();
		req.setSeq(getSeq());
		req.setDiskpath(diskpath);
		iHttpProxyImpl.getFormatProgress(req.getJsonString());
	}
	
	/**
	 * Builds its sequence inline with the same formula as getSeq. It then sends the photo-source
	 * request through the proxy's getFolderList entry rather than a photo-specific one.
	 */
	public void getPhotoSourceList()
	{
		ReqPhotoSource req = new ReqPhotoSource();
		int randomInt = random.nextInt(999);
		req.setSeq(randomInt + System.currentTimeMillis() + "," + handlerTag);
		iHttpProxyImpl.getFolderList(req.getJsonString());
	}
	
	/**
	 * Totalnum is derived from the list size, so an empty list sends "0" with no ids.
	 */
	public void detelePhotoFile(List<String> fileidlist)
	{
		ReqPhotoDelete req = new ReqPhotoDelete();
		req.setFileidlist(fileidlist);
		req.setTotalnum(fileidlist.size() + "");
		req.setSeq(getSeq());
		iHttpProxyImpl.deletePhotoFile(req.getJsonString());
	}
	
	/**
	 * The month and source id are passed through unchanged as strings. When pageno is -1, the page
	 * size is sent as an empty string whatever numperpage holds. For example, pageno -1 with
	 * numperpage 20 sends pageno "-1" and numperpage "". Pageno 1 with 20 sends "1" and "20".
	 */
	public void getPhotoInfoList(int sorttype, int ordertype, String filesourceid, String month, String monthtype, int pageno, int numperpage)
	{
		ReqPhotoQuery req = new ReqPhotoQuery();
		req.setSorttype(sorttype + "");
		req.setOrdertype(ordertype + "");
		req.setMonth(month);
		req.setSrcfrom(filesourceid);
		req.setMonthtype(monthtype);
		req.setPageno(pageno + "");
		if (-1 == pageno)
			req.setNumperpage("");
		else
			req.setNumperpage(numperpage + "");
		req.setSeq(getSeq());
		iHttpProxyImpl.getPhotoInfoList(req.getJsonString());
	}
	
	/**
	 * The type argument goes into the browsetype field.
	 */
	public void getPhotoMonthIndex(int type, String month, int ordertype)
	{
		ReqPhotoMonthIndex req = new ReqPhotoMonthIndex();
		req.setMonth(month);
		req.setOrdertype(ordertype + "");
		req.setBrowsetype(type + "");
		req.setSeq(getSeq());
		iHttpProxyImpl.getPhotoMonthIndex(req.getJsonString());
	}
	
	public void getDeviceNameList()
	{
		ReqGetDiviceNameList req = new ReqGetDiviceNameList();
		req.setSeq(getSeq());
		iHttpProxyImpl.getDeviceNameList(req.getJsonString());
	}
	
	public void getDeviceName()
	{
		ReqGetDeviceName req = new ReqGetDeviceName();
		req.setSeq(getSeq());
		iHttpProxyImpl.getDeviceName(req.getJsonString());
	}
	
	public void setDeviceName(String deviceName)
	{
		ReqSetDeviceName req = new ReqSetDeviceName();
		req.setSeq(getSeq());
		req.setNewname(deviceName);
		iHttpProxyImpl.setDeviceName(req.getJsonString());
	}
	
	/**
	 * The online flag is an int sent as its decimal string, for example 1 becomes "1".
	 */
	public void startDiskSmart(String diskpath, int online)
	{
		ReqStartDiskSmart req = new ReqStartDiskSmart();
		req.setSeq(getSeq());
		req.setDiskpath(diskpath);
		req.setOnline(online + "");
		iHttpProxyImpl.startDiskSmart(req.getJsonString());
	}
	
	/**
	 * Carries no disk path, unlike startDiskSmart, getSmartInfo and getSmartProgress.
	 */
	public void stopDiskSmart()
	{
		ReqStopDidkSmart req = new ReqStopDidkSmart();
		req.setSeq(getSeq());
		iHttpProxyImpl.stopDiskSmart(req.getJsonString());
	}
	
	public void getSmartInfo(String diskpath)
	{
		ReqGetSmartInfo req = new ReqGetSmartInfo();
		req.setSeq(getSeq());
		req.setDiskpath(diskpath);
		iHttpProxyImpl.getSmartInfo(req.getJsonString());
	}
	
	/**
	 * The count is supplied by the caller and is not checked against the path list. Both are sent
	 * as given.
	 */
	public void importUsb(List<String> path, int count)
	{
		ReqUsbImport req = new ReqUsbImport();
		req.setSeq(getSeq());
		req.setSrcpathname(path);
		req.setTotalcount(count + "");
		iHttpProxyImpl.importUsb(req.getJsonString());
	}
	
	/**
	 * The source list goes into filesourceid and dstpath into dstpathname. The count is passed
	 * through unchecked, as in importUsb.
	 */
	public void exportUsb(List<String> source, String dstpath, int count)
	{
		ReqUsbExport req = new ReqUsbExport();
		req.setSeq(getSeq());
		req.setDstpathname(dstpath);
		req.setFilesourceid(source);
		req.setTotalcount(count + "");
		iHttpProxyImpl.exportUsb(req.getJsonString());
	}
	
	public void getSmartProgress(String diskpath)
	{
		ReqSmartProgress req = new ReqSmartProgress();
		req.setSeq(getSeq());
		req.setDiskpath(diskpath);
		iHttpProxyImpl.getSmartProgress(req.getJsonString());
	}
	
	public void getHc100StoragePath(int type)
	{
		ReqHc100StoragePath req = new ReqHc100StoragePath();
		req.setSeq(getSeq());
		req.setType(type + "");
		iHttpProxyImpl.getHc100StoragePath(req.getJsonString());
	}
	
	/**
	 * Maps the boolean to op "add" when true and "del" when false. Totalnum comes from the list
	 * size, and a null list throws.
	 */
	public void setPhotoFavorite(boolean isToAddStar, List<String> fileids)
	{
		ReqPhotoFavorite req = new ReqPhotoFavorite();
		req.setSeq(getSeq());
		req.setFileidlist(fileids);
		req.setTotalnum(fileids.size() + "");
		if (isToAddStar)
			req.setOp("add");
		else
			req.setOp("del");
		iHttpProxyImpl.setPhotoFavorite(req.getJsonString());
	}
	
	/**
	 * Every argument is a String and is forwarded without conversion or validation.
	 */
	public void downloadVideo(String type,String downloadurl,String videoid,String videoheadid, String videoinfo, String expiredtime)
	{
		ReqDownloadVideo req = new ReqDownloadVideo();
		req.setSeq(getSeq());
		req.setType(type);
		req.setDownloadurl(downloadurl);
		req.setVideoid(videoid);
		req.setVideoheadid(videoheadid);
		req.setVideoinfo(videoinfo);
		req.setExpiredtime(expiredtime);
		iHttpProxyImpl.downloadVideo(req.getJsonString());
	}
	
	/**
	 * Identifies the download by videoid and videoheadid, the same pair used by deleteFile.
	 */
	public void updateUrl(String downloadurl,String videoid,String videoheadid)
	{
		ReqUpdateUrl req = new ReqUpdateUrl();
		req.setDownloadurl(downloadurl);
		req.setVideoid(videoid);
		req.setVideoheadid(videoheadid);
		req.setSeq(getSeq());
		iHttpProxyImpl.updateUrl(req.getJsonString());
	}
	
	public void deleteFile(String videoid, String videoheadid)
	{
		ReqDeleteFile req = new ReqDeleteFile();
		req.setVideoid(videoid);
		req.setVideoheadid(videoheadid);
		req.setSeq(getSeq());
		iHttpProxyImpl.deleteFile(req.getJsonString());
	}
	
	public void reportAllDownloadInfo(String type,String videoheadid)
	{
		ReqReportAllDownloadInfo req = new ReqReportAllDownloadInfo();
		req.setType(type);
		req.setVideoheadid(videoheadid);
		req.setSeq(getSeq());
		iHttpProxyImpl.reportAllDownloadInfo(req.getJsonString());
	}
	
	public void updateVideoInfo(String videoid, String videoinfo)
	{
		ReqUpdateVideoInfo req = new ReqUpdateVideoInfo();
		req.setVideoid(videoid);
		req.setVideoinfo(videoinfo);
		req.setSeq(getSeq());
		iHttpProxyImpl.updateVideoInfo(req.getJsonString());
	}
	
	/**
	 * The current time is supplied by the caller as a string and is not read from the clock here.
	 */
	public void clearExpiredData(String currenttime)
	{
		ReqClearExpiredData req = new ReqClearExpiredData();
		req.setCurrenttime(currenttime);
		req.setSeq(getSeq());
		iHttpProxyImpl.clearExpiredData(req.getJsonString());
	}
	
	public void stopVideoDownload(String videoid)
	{
		ReqStopVideoDownload req = new ReqStopVideoDownload();
		req.setVideoid(videoid);
		req.setSeq(getSeq());
		iHttpProxyImpl.stopVideoDownload(req.getJsonString());
	}
	
	/**
	 * Unlike the delete methods, totalnum is supplied by the caller and is not derived from the
	 * storepath list size.
	 */
	public void setAllStorePath(List<String> storepath, String totalnum)
	{
		ReqSetAllStorePath req = new ReqSetAllStorePath();
		req.setStorepath(storepath);
		req.setTotalnum(totalnum);
		req.setSeq(getSeq());
		iHttpProxyImpl.setAllStorePath(req.getJsonString());
	}
	
	public void changeVideoStorePath(String storepath)
	{
		ReqChangeVideoStorePath req = new ReqChangeVideoStorePath();
		req.setStorepath(storepath);
		req.setSeq(getSeq());
		iHttpProxyImpl.changeVideoStorePath(req.getJsonString());
	}
	
	public void queryVideoInfo(String videoid)
	{
		ReqQueryVideoInfo req = new ReqQueryVideoInfo();
		req.setVideoid(videoid);
		req.setSeq(getSeq());
		iHttpProxyImpl.queryVideoInfo(req.getJsonString());
	}
	
	public void queryVideoExpiration(String videoid)
	{
		ReqQueryVideoExpiration req = new ReqQueryVideoExpiration();
		req.setVideoid(videoid);
		req.setSeq(getSeq());
		iHttpProxyImpl.queryVideoExpiration(req.getJsonString());
	}
	
	public void getTotalSpace(String videopath)
	{
		ReqGetTotalSpace req = new ReqGetTotalSpace();
		req.setVideopath(videopath);
		req.setSeq(getSeq());
		iHttpProxyImpl.getTotalSpace(req.getJsonString());
	}
	
	public void getFreeSpace(String videopath)
	{
		ReqGetFreeSpace req = new ReqGetFreeSpace();
		req.setVideopath(videopath);
		req.setSeq(getSeq());
		iHttpProxyImpl.getFreeSpace(req.getJsonString());
	}
	
	public void getAvailableSpace(String videopath)
	{
		ReqGetAvailableSpace req = new ReqGetAvailableSpace();
		req.setVideopath(videopath);
		req.setSeq(getSeq());
		iHttpProxyImpl.getAvailableSpace(req.getJsonString());
	}
	
	public void queryProxyState()
	{
		ReqQueryProxyState req = new ReqQueryProxyState();
		req.setSeq(getSeq());
		iHttpProxyImpl.queryProxyState(req.getJsonString());
	}
	
	public void setLogLevel(String loglevel)
	{
		ReqSetLogLevel req = new ReqSetLogLevel();
		req.setSeq(getSeq());
		req.setLoglevel(loglevel);
		iHttpProxyImpl.setLogLevel(req.getJsonString());
	}
	
	/**
	 * The size is sent as the caller's string, without parsing or range checks.
	 */
	public void setSpaceThreashold(String spacesize)
	{
		ReqSetSpaceThreashold req = new ReqSetSpaceThreashold();
		req.setSeq(getSeq());
		req.setSpacesize(spacesize);
		iHttpProxyImpl.setSpaceThreashold(req.getJsonString());
	}
	
	public void stopHttpProxyServer()
	{
		ReqStopHttpProxyServer req = new ReqStopHttpProxyServer();
		req.setSeq(getSeq());
		iHttpProxyImpl.stopHttpProxyServer(req.getJsonString());
	}
	
	public void uninitProxyServer()
	{
		ReqUninitProxyServer req = new ReqUninitProxyServer();
		req.setSeq(getSeq());
		iHttpProxyImpl.uninitProxyServer(req.getJsonString());
	}
	
	public void restartHttpServer()
	{
		ReqRestartHttpServer req = new ReqRestartHttpServer();
		req.setSeq(getSeq());
		iHttpProxyImpl.restartHttpServer(req.getJsonString());
	}
	
	public void updateKey(String videoid)
	{
		ReqUpdateKey req = new ReqUpdateKey();
		req.setVideoid(videoid);
		req.setSeq(getSeq());
		iHttpProxyImpl.updateKey(req.getJsonString());
	}
	
	public void initDrm()
	{
		ReqInitDrm req = new ReqInitDrm();
		req.setSeq(getSeq());
		iHttpProxyImpl.initDrm(req.getJsonString());
	}
	
	/**
	 * The only synchronous call here. It returns the proxy's int result directly and builds no
	 * request bean and no sequence.
	 */
	public int LoginByAddr(String ip, int port)
	{
		return iHttpProxyImpl.loginByAddr(ip, port);
	}
	
	/**
	 * Sets no sequence, so this request carries no handler tag.
	 */
	public void setCurNetStatus(String netstatus)
	{
		ReqSetCurNetStatus req = new ReqSetCurNetStatus();
		req.setNetstatus(netstatus);
		iHttpProxyImpl.setCurNetStatus(req.getJsonString());
	}
	
	
}
