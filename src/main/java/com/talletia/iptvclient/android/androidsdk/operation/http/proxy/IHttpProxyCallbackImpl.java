/*
 * Receives replies and notices from the HomeCloudInterface layer, each as an integer id plus a
 * JSON string, and turns each one into an android.os.Message posted through HttpProxyManager.
 * CallBackInfo picks a deal handler by id. Most handlers parse the text with the shared Gson into
 * a Res bean, set what to the same id, set arg1 to 0 on success or to the reply's returncode
 * otherwise, put a payload in obj, and send to the tag from getUiTagBySeq. Photo-change notices
 * and every parse failure go to HttpProxyManager.sendAllMessage instead. The Gson instance is the
 * only state, and no handler keeps anything between calls.
 */
package com.talletia.iptvclient.android.androidsdk.operation.http.proxy;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.homecloud.HomeCloudInterface;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.DeviceInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.DiskInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.MediaInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.MusicInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.VideoFile;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResAddBookmark;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResChangeVideoStorePath;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResClearExpiredData;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDeleteBookmark;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDeleteFile;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDeleteMusicFile;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDeleteVideoFile;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDeviceId;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDeviceInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDeviceName;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDeviceNameList;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDiskInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDiskSleepStatus;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDownloadTaskErrorReport;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDownloadTaskPictureReport;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDownloadTaskSelfReport;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResDownloadVideo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResGetAvailableSpace;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResGetFreeSpace;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResGetSmartInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResGetTotalSpace;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResHc100StoragePath;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResInfoBase;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResInitDrm;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResMediaInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResMusic;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResPhotoChange;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResPhotoMonth;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResPhotoMonthIndex;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResPhotoQuery;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResPhotoSource;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResQueryProxyState;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResQueryVideoExpiration;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResQueryVideoInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResReportAllDownloadInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResRestartHttpServer;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResSambaStatus;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResSetAllStorePath;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResSetDeviceName;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResSetDiskSleepStatus;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResSetLogLevel;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResSetSamba;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResSetSpaceThreashold;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResSmartProgress;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResStartDidkSmart;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResStopDiskSmart;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResStopHttpProxyServer;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResStopVideoDownload;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResUninitProxyServer;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResUpdateKey;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResUpdateUrl;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResUpdateVideoInfo;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResUpload;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.bean.response.ResVideoFile;
import com.talletia.iptvclient.android.androidsdk.player.download.DownloadJsonToolHttp;
import com.talletia.iptvclient.android.androidsdk.player.download.DownloadTaskBeanHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the single CallBackInfo entry point of HomeCloudInterface.HomeCloudCallBack. The
 * method returns nothing, so results reach receivers only as Messages that HttpProxyManager
 * delivers.
 */
public class IHttpProxyCallbackImpl implements HomeCloudInterface.HomeCloudCallBack
{
    /**
     * Built once in the constructor and only read afterwards; every Gson-based handler below
     * parses through this one instance.
     */
    private Gson gson;

    public IHttpProxyCallbackImpl()
    {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        gson = builder.create();
    }

    /**
     * Dispatches one callback by msgId. Each handler reuses its id as Message.what, so receivers
     * tell replies apart only by what. Every handler that parses wraps its work in try/catch and
     * routes failures to sendJsonException, so no exception from parsing reaches the caller. An id
     * with no case produces no message at all.
     */
    public void CallBackInfo(int msgId, String result)
    {
        // The raw reply is logged before any parsing, so replies that later fail to parse can
        // still be seen in logcat.
        Log.e("ICloudCallbackImpl", "msgId:" + msgId + ",result:" + result);
        // Ids come in blocks (100xx, 101xx, 102xx, 103xx, 109xx, 110xx, 500xx). Within a block
        // each id has its own handler, and that handler posts the same number back as what.
        switch (msgId)
        {
            case 10001:
                dealMediaQueryFileNums(result);
                break;
            case 10101:
                dealPhotoQueryMonth(result);
                break;
            case 10102:
                dealPhotoQuerySource(result);
                break;
            case 10103:
                dealPhotoQueryFile(result);
                break;
            case 10104:
                // The handler name is spelled delaPhotoQueryIndex, not dealPhotoQueryIndex; a
                // search for the deal prefix misses this one.
                delaPhotoQueryIndex(result);
                break;
            case 10105:
                dealPhotoOptStar(result);
                break;
            case 10106:
                dealDelPhoto(result);
                break;
            case 10107:
                dealPhotoUsbImport(result);
                break;
            case 10108:
                dealPhotoUsbExport(result);
                break;
            case 10109:
                dealPhotoChangeNotify(result);
                break;
            case 10110:
                dealPhotoUploadNotify(result);
                break;

            case 10201:
                dealVideoQueryFile(result);
                break;
            case 10202:
                dealVideoAddBoomark(result);
                break;
            case 10203:
                dealVideoDelBookmark(result);
                break;
            case 10204:
                dealVideoDelVideo(result);
                break;

            case 10301:
                dealMusicQueryFile(result);
                break;
            case 10302:
                dealMusicDel(result);
                break;
            case 10901:
                dealDeviceInfo(result);
                break;
            case 10902:
                dealDeviceId(result);
                break;
            case 10903:
                dealDeviceDiskInfo(result);
                break;
            case 10904:
                dealDeviceDiskSleep(result);
                break;

            case 10905:
                dealDeviceSetDiskSleep(result);
                break;

            case 10906:
                dealDeviceSetSambaStatus(result);
                break;
            case 10907:
                dealDeviceGetSambaStatus(result);
                break;

            case 10910:
                dealDeviceGetFormatProgress(result);
                break;

            case 10911:
                dealDeviceGetSmartInfo(result);
                break;
            case 10912:
                dealDeviceStartSmart(result);
                break;
            case 10913:
                dealDeviceStopSmart(result);
                break;

            case 10914:
                dealDeviceNameList(result);
                break;
            case 10915:
                dealDeviceName(result);
                break;
            case 10916:
                dealDeviceSetDeviceName(result);
                break;

            case 10919:
                dealDeviceGetSmartProgress(result);
                break;

            case 10920:
                dealDeviceGetFolderName(result);
                break;

            // The only case that does not pass result on; its handler sends a Message that carries
            // only what.
            case 11001:
                dealDeviceNetDisConnectNotify();
                break;

            case 50001:
                dealDownloadVideo(result);
                break;
            case 50002:
                dealUpdateUrl(result);
                break;
            case 50003:
                dealUpdateVideoInfo(result);
                break;
            case 50004:
                dealStopVideoDownload(result);
                break;
            case 50011:
                dealSetAllStorePath(result);
                break;
            case 50012:
                dealChangeVideoStorePath(result);
                break;
            case 50021:
                dealDeleteFile(result);
                break;
            case 50022:
                dealClearExpiredData(result);
                break;
            case 50031:
                dealReportAllDownloadInfo(result);
                break;
            case 50032:
                dealQueryVideoInfo(result);
                break;
            case 50033:
                dealQueryVideoExpiration(result);
                break;
            case 50034:
                dealGetTotalSpace(result);
                break;
            case 50035:
                dealGetFreeSpace(result);
                break;
            case 50036:
                dealGetAvailableSpace(result);
                break;
            case 50037:
                dealQueryProxyState(result);
                break;
            case 50041:
                dealSetLogLevel(result);
                break;
            case 50042:
                dealSetSpaceThreashold(result);
                break;
            case 50043:
                dealStopHttpProxyServer(result);
                break;
            case 50044:
                dealUninitProxyServer(result);
                break;
            case 50045:
                dealRestartHttpServer(result);
                break;
            case 50046:
                dealUpdateKey(result);
                break;
            case 50047:
                dealInitDrm(result);
                break;
            case 50051:
                dealDownloadTaskSelfReport(result);
                break;
            case 50052:
                dealPictureReport(result);
                break;
            case 50053:
                dealErrorReport(result);
                break;

            // Unknown ids are dropped with no log beyond the one above. A new id needs both a case
            // here and a handler that sets what to that id, or receivers never see it.
            default:
                break;
        }
    }

    /**
     * Puts the whole parsed ResInfoBase in obj and leaves arg1 at its default 0 whatever
     * returncode says, so receivers must read the result code from the bean. Unlike the other
     * photo handlers it sends without checking the tag for emptiness.
     */
    private void dealPhotoOptStar(String result) {
        try {
            // 识别返回消息
            ResInfoBase res = gson.fromJson(result, ResInfoBase.class);
            Message msg = new Message();
            msg.what = 10105;
            msg.obj = res;
            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    // 图片上传状态变化
    private void dealPhotoUploadNotify(String result) {
        // Only a status equal to exactly "1" produces a message. The comparison is case- and
        // whitespace-sensitive, so "1 " or "01" is ignored silently, as is every other status. An
        // exception while parsing or comparing goes to sendJsonException.
        try {
            ResUpload resUpload = gson.fromJson(result, ResUpload.class);
            // 上传完成，发送消息
            if (resUpload.getStatus().equals("1")) {
                Message msg = new Message();
                msg.what = 10110;
                msg.obj = resUpload;
                // Upload notices go to the fixed "upload" tag rather than the seq-derived one, the
                // same tag dealPhotoQueryFile uses for replies whose seq is UPLOAD_SEQ.
                HttpProxyManager.sendMessageByTag("upload",msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * There is no reply to parse, so the seq passed is "". getUiTagBySeq ignores its argument and
     * returns "DownloadTaskMgr", so the emptiness check passes and the bare message is always
     * sent.
     */
    private void dealDeviceNetDisConnectNotify() {
        Message msg = new Message();
        msg.what = 11001;

        String tag = getUiTagBySeq("");
        if (!TextUtils.isEmpty(tag)) {
            HttpProxyManager.sendMessageByTag(tag, msg);
        }
    }

    /**
     * Parses with the same ResSmartProgress bean as dealDeviceGetSmartProgress and differs from it
     * only in what (10910 here, 10919 there), so receivers can separate the two progress streams
     * only by what. On success obj is getProgress(); on failure obj stays null.
     */
    private void dealDeviceGetFormatProgress(String result) {
        try {
            Message msg = new Message();
            msg.what = 10910;
            ResSmartProgress res = gson.fromJson(result, ResSmartProgress.class);
            // Zero is the only success value. Any other returncode, negative ones included, is
            // copied into arg1 unchanged, so arg1 == 0 is the receiver's success test. The same
            // split recurs in nearly every handler below.
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getProgress();
            } else {
                msg.arg1 = res.getReturncode();
            }

            // Sent in both branches, with obj null on failure. The seq from the reply is passed,
            // but the tag returned is the same for every seq.
            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is only the folder-name string taken from the reply bean, not the bean
     * itself; on failure obj is null.
     */
    private void dealDeviceGetFolderName(String result) {
        try {
            Message msg = new Message();
            msg.what = 10920;
            ResHc100StoragePath res = gson.fromJson(result, ResHc100StoragePath.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getFoldername();
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Same shape as the 10910 handler: on success obj is the progress value, on failure only arg1
     * carries the code.
     */
    private void dealDeviceGetSmartProgress(String result) {
        try {
            Message msg = new Message();
            msg.what = 10919;
            ResSmartProgress res = gson.fromJson(result, ResSmartProgress.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getProgress();
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Copies the three counts into a fresh MediaInfo, so receivers get a plain value object
     * instead of the reply bean. Example: returncode 0, musicnum 3, picnum 10 and videonum 2 give
     * what 10001, arg1 0 and a MediaInfo holding 3, 10 and 2.
     */
    private void dealMediaQueryFileNums(String result) {
        try {
            // 识别返回消息
            Message msg = new Message();
            msg.what = 10001;
            ResMediaInfo res = gson.fromJson(result, ResMediaInfo.class);
            // 响应错误，发送失败消息
            if (res.getReturncode() == 0) {
                MediaInfo info = new MediaInfo();
                info.setMusicnum(res.getMusicnum());
                info.setPicnum(res.getPicnum());
                info.setVideonum(res.getVideonum());
                msg.arg1 = 0;
                msg.obj = info;
            } else {
                msg.arg1 = res.getReturncode();
            }
            // Unlike the photo handlers, this and the other 109xx and 102xx/103xx handlers send
            // without an emptiness check on the tag.
            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the whole ResGetSmartInfo bean, so receivers read each field from it; on
     * failure obj stays null.
     */
    private void dealDeviceGetSmartInfo(String result) {
        try {
            Message msg = new Message();
            msg.what = 10911;
            ResGetSmartInfo res = gson.fromJson(result, ResGetSmartInfo.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the deleted-id list and arg2 is the parsed totalnum, the only count this
     * reply carries back.
     */
    private void dealMusicDel(String result) {
        try {
            Message msg = new Message();
            msg.what = 10302;
            ResDeleteMusicFile res = gson.fromJson(result, ResDeleteMusicFile.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getFileidlist();
                // totalnum arrives as text: "5" gives arg2 5, while an empty or non-numeric value
                // makes parseInt throw, and the whole reply then goes to sendJsonException instead
                // of to the tag.
                msg.arg2 = Integer.parseInt(res.getTotalnum());
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Reports status only; obj is never set, so receivers learn nothing beyond arg1.
     */
    private void dealDeviceStopSmart(String result) {
        try {
            Message msg = new Message();
            msg.what = 10913;
            ResStopDiskSmart res = gson.fromJson(result, ResStopDiskSmart.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Mirrors the 10913 handler: a status-only message with obj left null.
     */
    private void dealDeviceStartSmart(String result) {
        try {
            Message msg = new Message();
            msg.what = 10912;
            ResStartDidkSmart res = gson.fromJson(result, ResStartDidkSmart.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The device name is put in obj before the returncode check, so it is echoed back on failure
     * too. The query handlers set obj only on success.
     */
    private void dealDeviceSetDeviceName(String result) {
        try {
            Message msg = new Message();
            msg.what = 10916;
            ResSetDeviceName res = gson.fromJson(result, ResSetDeviceName.class);
            msg.obj = res.getDevicename();
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the device-name string; on failure obj is null and arg1 holds the code.
     */
    private void dealDeviceName(String result) {
        try {
            Message msg = new Message();
            msg.what = 10915;
            ResDeviceName res = gson.fromJson(result, ResDeviceName.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getDevicename();
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the name list from the reply and arg2 is totalnum parsed as an int. A
     * totalnum that parseInt rejects sends the reply to sendJsonException instead.
     */
    private void dealDeviceNameList(String result) {
        try {
            Message msg = new Message();
            msg.what = 10914;
            ResDeviceNameList res = gson.fromJson(result, ResDeviceNameList.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getDevicenamelist();
                msg.arg2 = Integer.parseInt(res.getTotalnum());
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the state value exactly as parsed, with no conversion; its meaning is left
     * to the receiver.
     */
    private void dealDeviceGetSambaStatus(String result) {
        try {
            Message msg = new Message();
            msg.what = 10907;
            ResSambaStatus res = gson.fromJson(result, ResSambaStatus.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getState();
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply for the set call; obj is never filled.
     */
    private void dealDeviceSetSambaStatus(String result) {
        try {
            Message msg = new Message();
            msg.what = 10906;
            ResSetSamba res = gson.fromJson(result, ResSetSamba.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; obj stays null in both branches.
     */
    private void dealDeviceSetDiskSleep(String result) {
        try {
            Message msg = new Message();
            msg.what = 10905;
            ResSetDiskSleepStatus res = gson.fromJson(result, ResSetDiskSleepStatus.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the state value from the reply, passed on as it was parsed.
     */
    private void dealDeviceDiskSleep(String result) {
        try {
            Message msg = new Message();
            msg.what = 10904;
            ResDiskSleepStatus res = gson.fromJson(result, ResDiskSleepStatus.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getState();
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Copies the eight disk fields one by one into a new DiskInfo, so the receiver's type does not
     * depend on the reply bean. A field added to the reply reaches receivers only after a matching
     * set call is added here.
     */
    private void dealDeviceDiskInfo(String result) {
        try {
            Message msg = new Message();
            msg.what = 10903;
            ResDiskInfo res = gson.fromJson(result, ResDiskInfo.class);
            if (res.getReturncode() == 0) {
                DiskInfo diskInfo = new DiskInfo();
                diskInfo.setDevicepath(res.getDevicepath());
                diskInfo.setDiskfreespace(res.getDiskfreespace());
                diskInfo.setDisktotalspace(res.getDisktotalspace());
                diskInfo.setMountpath(res.getMountpath());
                diskInfo.setMusicspace(res.getMusicspace());
                diskInfo.setOtherspace(res.getOtherspace());
                diskInfo.setPicspace(res.getPicspace());
                diskInfo.setVideospace(res.getVideospace());

                msg.arg1 = 0;
                msg.obj = diskInfo;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the device id from the reply; on failure obj is null.
     */
    private void dealDeviceId(String result) {
        try {
            Message msg = new Message();
            msg.what = 10902;
            ResDeviceId res = gson.fromJson(result, ResDeviceId.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getDeviceid();
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The reply holds parallel lists, one per field, and totalcount says how many entries to read.
     * Entry i of each list forms one DeviceInfo. Example: totalcount 2, diskfreespace
     * ["100","200"] and disktotalspace ["500","900"] give two entries, free 100 of 500 and free
     * 200 of 900. A list shorter than totalcount, or a size such as "1.5" that Long.parseLong
     * rejects, throws and the whole reply goes to sendJsonException. A totalcount of 0 sends an
     * empty list.
     */
    private void dealDeviceInfo(String result) {
        try {
            Message msg = new Message();
            msg.what = 10901;
            ResDeviceInfo res = gson.fromJson(result, ResDeviceInfo.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
                for (int i = 0; i < res.getTotalcount(); i++) {
                    DeviceInfo info = new DeviceInfo();
                    info.setDevicepath(res.getDevicepath().get(i));
                    info.setDevicetype(res.getDevicetype().get(i));
                    info.setDiskfreespace(Long.parseLong(res.getDiskfreespace().get(i)));
                    info.setDisktotalspace(Long.parseLong(res.getDisktotalspace().get(i)));
                    deviceList.add(info);
                }
                msg.obj = deviceList;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The loop runs over currecord, the entries in this reply, while totalcount, the overall
     * total, goes to arg2. Example: a page of 20 out of 135 gives obj with 20 MusicInfo entries
     * and arg2 135. Each of the eight lists read must hold at least currecord entries, or the
     * reply goes to sendJsonException.
     */
    private void dealMusicQueryFile(String result) {
        try {
            Message msg = new Message();
            msg.what = 10301;
            ResMusic res = gson.fromJson(result, ResMusic.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                ArrayList<MusicInfo> musicInfoList = new ArrayList<MusicInfo>();
                // currecord is parsed again on every loop test; it must be a decimal string, or
                // parseInt throws before anything is sent.
                for (int i = 0; i < Integer.parseInt(res.getCurrecord()); i++) {
                    MusicInfo info = new MusicInfo();
                    info.setFileid(res.getFileid().get(i));
                    info.setMusicactor(res.getMusicactor().get(i));
                    // Path and thumbnail are built as directory + "/" + file. For example,
                    // "/mnt/music" and "a.mp3" give "/mnt/music/a.mp3". A null part becomes the
                    // text "null" through string concatenation.
                    info.setMusicpath(res.getPathname().get(i) + "/" + res.getFilename().get(i));
                    info.setMusictitle(res.getMusictitle().get(i));
                    info.setMusicthumbain(res.getMusicsnappath().get(i) + "/" + res.getMusicsnapfile().get(i));
                    info.setTimelength(res.getTimelength().get(i));
                    musicInfoList.add(info);
                }
                msg.obj = musicInfoList;
                // Set only after the loop finishes, so a failure inside the loop leaves no partial
                // message behind; nothing is sent at all.
                msg.arg2 = Integer.parseInt(res.getTotalcount());
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the list of deleted file ids as the reply gives it; unlike the 10302
     * handler, no count is put in arg2.
     */
    private void dealVideoDelVideo(String result) {
        try {
            Message msg = new Message();
            msg.what = 10204;
            ResDeleteVideoFile res = gson.fromJson(result, ResDeleteVideoFile.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getFileidlist();
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; obj stays null whatever the outcome.
     */
    private void dealVideoDelBookmark(String result) {
        try {
            Message msg = new Message();
            msg.what = 10203;
            ResDeleteBookmark res = gson.fromJson(result, ResDeleteBookmark.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply, the counterpart of the 10203 handler; obj is never set.
     */
    private void dealVideoAddBoomark(String result) {
        try {
            Message msg = new Message();
            msg.what = 10202;
            ResAddBookmark res = gson.fromJson(result, ResAddBookmark.class);
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The same parallel-list scheme as the music query: entry i of each of the 27 lists read below
     * forms one VideoFile, for i from 0 to currecord - 1. arg2 is set before the loop, but a list
     * shorter than currecord throws, and then nothing is sent and the error goes to
     * sendJsonException.
     */
    private void dealVideoQueryFile(String result) {
        try {
            Message msg = new Message();
            msg.what = 10201;
            ResVideoFile res = gson.fromJson(result, ResVideoFile.class);
            if (res.getReturncode() == 0) {
                List<VideoFile> videoFileList = new ArrayList<VideoFile>();
                msg.arg1 = 0;
                // totalcount is parsed first, so a non-numeric total fails the reply before any
                // entry is built.
                msg.arg2 = Integer.parseInt(res.getTotalcount());
                for (int i = 0; i < Integer.parseInt(res.getCurrecord()); i++) {
                    VideoFile videoFile = new VideoFile();
                    videoFile.setDownloadtime(res.getDownloadtime().get(i));
                    videoFile.setFileid(res.getFileid().get(i));
                    videoFile.setFilename(res.getFilename().get(i));
                    videoFile.setFilesize(res.getFilesize().get(i));
                    videoFile.setFilesource(res.getFilesource().get(i));
                    videoFile.setFiletype(res.getFiletype().get(i));
                    videoFile.setMymark(res.getMymark().get(i));
                    videoFile.setPathname(res.getPathname().get(i));
                    videoFile.setSerialname(res.getSerialname().get(i));
                    videoFile.setSerialno(res.getSerialno().get(i));
                    videoFile.setSerialnow(res.getSerialnow().get(i));
                    videoFile.setSerialnum(res.getSerialnum().get(i));
                    videoFile.setSerialpath(res.getSerialpath().get(i));
                    videoFile.setSerialtype(res.getSerialtype().get(i));
                    videoFile.setSrcfrom(res.getSrcfrom().get(i));
                    videoFile.setStar(res.getStar().get(i));
                    // The thumbnail id is read with getThumbnailid and stored through
                    // setThumbnaiid; both names must be kept as they are when either bean changes.
                    videoFile.setThumbnaiid(res.getThumbnailid().get(i));
                    videoFile.setThumbnail(res.getThumbnail().get(i));
                    videoFile.setThumbnailpath(res.getThumbnailpath().get(i));
                    videoFile.setUpdateflag(res.getUpdateflag().get(i));
                    videoFile.setVideoactor(res.getVideoactor().get(i));
                    videoFile.setVideodetail(res.getVideodetail().get(i));
                    videoFile.setVideodiretor(res.getVideodiretor().get(i));
                    videoFile.setVideosnapfile(res.getVideosnapfile().get(i));
                    videoFile.setVideostar(res.getVideostar().get(i));
                    videoFile.setVideotitle(res.getVideotitle().get(i));
                    videoFile.setBookmark(res.getBookmark().get(i));
                    videoFileList.add(videoFile);
                }
                msg.obj = videoFileList;
            } else {
                msg.arg1 = res.getReturncode();
            }

            HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);

        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * A change notice, not a reply to a request: the parsed bean goes to every receiver through
     * sendAllMessage, with no returncode check, so arg1 stays 0.
     */
    private void dealPhotoChangeNotify(String result) {
        try {
            Log.e("ICloudCallbackImpl", "image changed");
            ResPhotoChange res = gson.fromJson(result, ResPhotoChange.class);
            Message msg = new Message();
            msg.what = 10109;
            msg.obj = res;
            HttpProxyManager.sendAllMessage(msg);
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply. The tag is computed, checked for emptiness, then computed again for the
     * send; both calls return the same value.
     */
    private void dealPhotoUsbExport(String result) {
        try {
            // 识别返回消息
            ResInfoBase res = gson.fromJson(result, ResInfoBase.class);
            Message msg = new Message();
            msg.what = 10108;
            // 响应错误，发送失败消息
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            // The emptiness guard lets a reply be dropped when no receiver tag is known; with the
            // current getUiTagBySeq it always passes.
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Same flow as the export handler, with what 10107: status only, obj null, and a tag check
     * before sending.
     */
    private void dealPhotoUsbImport(String result) {
        try {
            // 识别返回消息
            ResInfoBase res = gson.fromJson(result, ResInfoBase.class);
            Message msg = new Message();
            msg.what = 10107;
            // 响应错误，发送失败消息
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the index value from the reply; the tag is logged twice, before and inside
     * the check, to trace delivery.
     */
    private void delaPhotoQueryIndex(String result) {
        try {
            // 识别返回消息
            ResPhotoMonthIndex res = gson.fromJson(result, ResPhotoMonthIndex.class);
            Message msg = new Message();
            msg.what = 10104;
            // 响应错误，发送失败消息
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getIndex();
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            Log.e("ICloudCallbackImpl", "tag:" + tag);
            if (!TextUtils.isEmpty(tag))
            {
                Log.e("ICloudCallbackImpl", "tag:" + tag);
                HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the whole ResPhotoQuery bean. Replies whose seq equals
     * HttpProxyManager.UPLOAD_SEQ go to the "upload" tag, so queries issued by the upload flow are
     * answered there; every other seq goes to the seq-derived tag.
     */
    private void dealPhotoQueryFile(String result) {
        try {
            // 识别返回消息
            ResPhotoQuery res = gson.fromJson(result, ResPhotoQuery.class);
            Message msg = new Message();
            msg.what = 10103;
            // 响应错误，发送失败消息
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res;
            } else {
                msg.arg1 = res.getReturncode();
            }
            // The seq is compared with equals on the reply's own value, so the comparison is exact
            // and case-sensitive.
            if (res.getSeq().equals(HttpProxyManager.UPLOAD_SEQ)) {
                HttpProxyManager.sendMessageByTag("upload", msg);
            } else {
                String tag = getUiTagBySeq(res.getSeq());
                Log.e("ICloudCallbackImpl", "tag:" + tag);
                if (!TextUtils.isEmpty(tag)) {
                    Log.e("ICloudCallbackImpl", "tag:" + tag);
                    HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
                }
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is the whole ResPhotoSource bean; failure sends arg1 with obj null.
     */
    private void dealPhotoQuerySource(String result) {
        try {
            // 识别返回消息
            ResPhotoSource res = gson.fromJson(result, ResPhotoSource.class);
            Message msg = new Message();
            msg.what = 10102;
            // 响应错误，发送失败消息
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            Log.e("ICloudCallbackImpl", "tag:" + tag);
            if (!TextUtils.isEmpty(tag))
            {
                Log.e("ICloudCallbackImpl", "tag:" + tag);
                HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * On success obj is only the month list, not the bean, so receivers get the list type
     * directly.
     */
    private void dealPhotoQueryMonth(String result) {
        try {
            // 识别返回消息
            ResPhotoMonth res = gson.fromJson(result, ResPhotoMonth.class);
            Message msg = new Message();
            msg.what = 10101;
            // 响应错误，发送失败消息
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
                msg.obj = res.getMonthlist();
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            Log.e("ICloudCallbackImpl", "tag:" + tag);
            if (!TextUtils.isEmpty(tag))
            {
                Log.e("ICloudCallbackImpl", "tag:" + tag);
                HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply for the photo delete; nothing but arg1 reaches the receiver.
     */
    private void dealDelPhoto(String result) {
        try {
            // 识别返回消息
            ResInfoBase res = gson.fromJson(result, ResInfoBase.class);
            Message msg = new Message();
            msg.what = 10106;
            // 响应错误，发送失败消息
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(getUiTagBySeq(res.getSeq()), msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The video id is put in obj after the returncode split, so it is present on failure too and
     * lets receivers match the outcome to the video that was requested.
     */
    private void dealDownloadVideo(String result) {
        try {
            ResDownloadVideo res = gson.fromJson(result, ResDownloadVideo.class);
            Message msg = new Message();
            msg.what = 50001;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res.getVideoid(); // 视频id
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                // From here on, handlers send to the tag they already looked up instead of calling
                // getUiTagBySeq a second time.
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; obj is left null.
     */
    private void dealUpdateUrl(String result) {
        try {
            ResUpdateUrl res = gson.fromJson(result, ResUpdateUrl.class);
            Message msg = new Message();
            msg.what = 50002;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * obj starts as "" and is replaced by the video id only when the id is non-null, so receivers
     * never get a null obj from this handler.
     */
    private void dealDeleteFile(String result) {
        try {
            ResDeleteFile res = gson.fromJson(result, ResDeleteFile.class);
            Message msg = new Message();
            msg.what = 50021;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = "";
            if (res.getVideoid() != null) {
                msg.obj = res.getVideoid(); // 视频id
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Builds the task list whatever returncode says, so even a failure reply needs a numeric
     * totalcount and lists at least that long; otherwise the whole reply becomes a -1003 message
     * from sendJsonException. Entry i of each parallel list forms one DownloadTaskBeanHttp.
     */
    private void dealReportAllDownloadInfo(String result) {
        try {
            ResReportAllDownloadInfo res = gson.fromJson(result, ResReportAllDownloadInfo.class);
            Message msg = new Message();
            msg.what = 50031;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            List<DownloadTaskBeanHttp> lstDownloadTaskBean = new ArrayList<DownloadTaskBeanHttp>();
            // totalcount, not a current-page count, bounds the loop here, and it is parsed again
            // on each test.
            for (int i = 0; i < Integer.parseInt(res.getTotalcount()); i++) {
                DownloadTaskBeanHttp info = new DownloadTaskBeanHttp();
                info.setVideoheadid(res.getVideohead().get(i));
                info.setTaskID(res.getVideoid().get(i)); // 视频Id
                info.setProcess(res.getProgress().get(i));
                info.setFincount(res.getFincount().get(i));
                info.setCoverPath(res.getPicurl().get(i));
                String strTotSize=res.getTotalsize().get(i);
                String strDownloadSize=res.getDownloadsize().get(i);
                // Sizes may carry a fractional part, and only the text before the first dot is
                // kept. For example, "1048576.50" becomes "1048576". A value that starts with a
                // dot, such as ".5", leaves "", and Long.valueOf then throws.
                if(strTotSize.contains(".")){
                    strTotSize=strTotSize.split("\\.")[0];
                }
                if(strDownloadSize.contains(".")){
                    strDownloadSize=strDownloadSize.split("\\.")[0];
                }
                // After trimming, "2048" gives 2048L. A value above Long.MAX_VALUE, or "-" alone,
                // makes Long.valueOf throw and fails the whole reply.
                info.setVideoSize(Long.valueOf(strTotSize));
                info.setSizeAlreadyDownloaded(Long.valueOf(strDownloadSize)); // 下载大小
                // How the reply's state text maps to a task status is decided by
                // DownloadJsonToolHttp.getDownloadStatus, not here.
                info.setTaskStatus(DownloadJsonToolHttp.getDownloadStatus(res.getState().get(i)));
                info.setSeriescount(res.getSeriescount().get(i));
                info.setType(res.getContenttype().get(i));
                lstDownloadTaskBean.add(info);
            }
            // Set after the loop, so obj is never a half-built list; a totalcount of 0 sends an
            // empty list.
            msg.obj = lstDownloadTaskBean;
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; obj is left null.
     */
    private void dealUpdateVideoInfo(String result) {
        try {
            ResUpdateVideoInfo res = gson.fromJson(result, ResUpdateVideoInfo.class);
            Message msg = new Message();
            msg.what = 50003;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The expired-time value is put in obj in both branches, so receivers get it even when
     * returncode is nonzero.
     */
    private void dealClearExpiredData(String result) {
        try {
            ResClearExpiredData res = gson.fromJson(result, ResClearExpiredData.class);
            Message msg = new Message();
            msg.what = 50022;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res.getExpiredtime();
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * obj carries the video id in both branches, as in the 50001 handler, so receivers can tell
     * which download the stop result refers to.
     */
    private void dealStopVideoDownload(String result) {
        try {
            ResStopVideoDownload res = gson.fromJson(result, ResStopVideoDownload.class);
            Message msg = new Message();
            msg.what = 50004;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res.getVideoid();
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; nothing beyond arg1 is forwarded.
     */
    private void dealSetAllStorePath(String result) {
        try {
            ResSetAllStorePath res = gson.fromJson(result, ResSetAllStorePath.class);
            Message msg = new Message();
            msg.what = 50011;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply, with the same shape as the 50011 handler.
     */
    private void dealChangeVideoStorePath(String result) {
        try {
            ResChangeVideoStorePath res = gson.fromJson(result, ResChangeVideoStorePath.class);
            Message msg = new Message();
            msg.what = 50012;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }
    /**
     * Uses org.json instead of Gson. It reads each top-level field by hand and keeps videoinfo as
     * its raw JSON text, which DownloadJsonToolHttp.getBeanFromStr then turns into a
     * DownloadTaskBeanHttp. Malformed text makes the JSONObject constructor throw, and the reply
     * goes to sendJsonException.
     */
    private void dealQueryVideoInfo(String result) {
        try {
            ResQueryVideoInfo res = new ResQueryVideoInfo();
            JSONObject jsonresult = new JSONObject(result);

            // Each field is copied only when the key is present; absent keys leave the bean's own
            // defaults.
            if (jsonresult.has("cmd")) {
                res.setCmd(analysisEachJason(jsonresult,"cmd"));
            }
            if (jsonresult.has("seq")) {
                res.setSeq(analysisEachJason(jsonresult, "seq"));
            }
            if (jsonresult.has("videoid")) {
                res.setVideoid(analysisEachJason(jsonresult, "videoid"));
            }
            if (jsonresult.has("errormsg")) {
                res.setErrormsg(analysisEachJason(jsonresult, "errormsg"));
            }
            if (jsonresult.has("returncode")) {
                // returncode must arrive as a JSON string holding an integer, such as "0". A value
                // that analysisEachJason cannot return as a String comes back as "",
                // Integer.valueOf then throws, and the reply goes to sendJsonException.
                res.setReturncode(Integer.valueOf(analysisEachJason(jsonresult, "returncode")));
            }
            // optJSONObject returns null when "videoinfo" is missing or is not an object, and the
            // reply is then passed on with a null videoinfo.
            JSONObject videoObject = jsonresult.optJSONObject("videoinfo");
            if (videoObject!=null) {
                res.setVideoinfo(videoObject.toString());
            } else {
                res.setVideoinfo(null);
            }
            Message msg = new Message();
            msg.what = 50032;
            // The same zero-means-success split as the Gson handlers, applied to the value copied
            // in above.
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            DownloadTaskBeanHttp task = null == res.getVideoinfo() ? null
                    : DownloadJsonToolHttp.getBeanFromStr(res.getVideoinfo());
            // The cover path is cleared on every parsed task. With no videoinfo, or when
            // getBeanFromStr yields null, obj is null.
            if (task != null) {
                task.setCoverPath("");
            }
            msg.obj = task;
            // The tag is looked up from the seq parsed above; an absent seq still yields the same
            // tag.
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * 分析json格式的各项内容
     * @param jsonObject json格式结构体
     * @param strKey json格式结构体各个字段的关键字
     */
    private static String analysisEachJason(JSONObject jsonObject,
                                            String strKey) {
        // Returns "" when the key is empty by StringUtil.isEmptyString, or when get fails because
        // the key is absent or the value is not a String. Failures are logged, not thrown, so
        // callers cannot tell an absent field from an empty one; dealQueryVideoInfo checks has()
        // first for that reason.
        String strValue = "";
        if (!StringUtil.isEmptyString(strKey)) {
            try {
                // JSONObject.get returns numbers, booleans and nested objects as their own types,
                // so this cast succeeds only for string values; anything else lands in the catch.
                strValue = (String) jsonObject.get(strKey);
            } catch (Exception e) {
                e.printStackTrace();
                LogEx.w("", "Failed to parse json , JSONException : " + e);
            }
        }
        return strValue;
    }

    /**
     * The time value goes in obj in both branches; arg1 tells the receiver whether it is valid.
     */
    private void dealQueryVideoExpiration(String result) {

        try {
            ResQueryVideoExpiration res = gson.fromJson(result, ResQueryVideoExpiration.class);
            Message msg = new Message();
            msg.what = 50033;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res.getTime();
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The total size is put in obj whatever returncode says, passed on as the bean holds it.
     */
    private void dealGetTotalSpace(String result) {
        try {
            ResGetTotalSpace res = gson.fromJson(result, ResGetTotalSpace.class);
            Message msg = new Message();
            msg.what = 50034;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res.getTotalsize();
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Same shape as the 50034 handler, with the free size in obj.
     */
    private void dealGetFreeSpace(String result) {
        try {
            ResGetFreeSpace res = gson.fromJson(result, ResGetFreeSpace.class);
            Message msg = new Message();
            msg.what = 50035;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res.getFreesize();
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Same shape again, with the available size in obj and what 50036.
     */
    private void dealGetAvailableSpace(String result) {
        try {
            ResGetAvailableSpace res = gson.fromJson(result, ResGetAvailableSpace.class);
            Message msg = new Message();
            msg.what = 50036;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res.getAvailablesize();
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The proxy state goes in obj in both branches, unconverted.
     */
    private void dealQueryProxyState(String result) {
        try {
            ResQueryProxyState res = gson.fromJson(result, ResQueryProxyState.class);
            Message msg = new Message();
            msg.what = 50037;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res.getProxystate();
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; obj stays null.
     */
    private void dealSetLogLevel(String result) {
        try {
            ResSetLogLevel res = gson.fromJson(result, ResSetLogLevel.class);
            Message msg = new Message();
            msg.what = 50041;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply for the threshold setting.
     */
    private void dealSetSpaceThreashold(String result) {
        try {
            ResSetSpaceThreashold res = gson.fromJson(result, ResSetSpaceThreashold.class);
            Message msg = new Message();
            msg.what = 50042;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; arg1 is the only result.
     */
    private void dealStopHttpProxyServer(String result) {
        try {
            ResStopHttpProxyServer res = gson.fromJson(result, ResStopHttpProxyServer.class);
            Message msg = new Message();
            msg.what = 50043;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply, with the same shape as the 50043 handler.
     */
    private void dealUninitProxyServer(String result) {
        try {
            ResUninitProxyServer res = gson.fromJson(result, ResUninitProxyServer.class);
            Message msg = new Message();
            msg.what = 50044;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; obj stays null.
     */
    private void dealRestartHttpServer(String result) {
        try {
            ResRestartHttpServer res = gson.fromJson(result, ResRestartHttpServer.class);
            Message msg = new Message();
            msg.what = 50045;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; no key material or other payload is forwarded.
     */
    private void dealUpdateKey(String result) {
        try {
            ResUpdateKey res = gson.fromJson(result, ResUpdateKey.class);
            Message msg = new Message();
            msg.what = 50046;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Status-only reply; obj is never set.
     */
    private void dealInitDrm(String result) {
        try {
            ResInitDrm res = gson.fromJson(result, ResInitDrm.class);
            Message msg = new Message();
            msg.what = 50047;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * The whole parsed bean goes in obj in both branches, so receivers read the report fields from
     * it directly.
     */
    private void dealDownloadTaskSelfReport(String result) {
        try {
            ResDownloadTaskSelfReport res = gson.fromJson(result, ResDownloadTaskSelfReport.class);
            Message msg = new Message();
            msg.what = 50051;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res;
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Like the 50051 handler: the entire bean in obj, with arg1 telling success from failure.
     */
    private void dealPictureReport(String result) {
        try {
            ResDownloadTaskPictureReport res = gson.fromJson(result, ResDownloadTaskPictureReport.class);
            Message msg = new Message();
            msg.what = 50052;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res;
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Like the two report handlers above: the entire bean in obj, and arg1 holding the returncode
     * when it is nonzero.
     */
    private void dealErrorReport(String result) {
        try {
            ResDownloadTaskErrorReport res = gson.fromJson(result, ResDownloadTaskErrorReport.class);
            Message msg = new Message();
            msg.what = 50053;
            if (res.getReturncode() == 0) {
                msg.arg1 = 0;
            } else {
                msg.arg1 = res.getReturncode();
            }
            msg.obj = res;
            String tag = getUiTagBySeq(res.getSeq());
            if (!TextUtils.isEmpty(tag))
            {
                HttpProxyManager.sendMessageByTag(tag, msg);
            }
        } catch (Exception e) {
            sendJsonException(e);
        }
    }

    /**
     * Sends any handler failure with what -1003 and the Throwable in obj to every receiver through
     * sendAllMessage, because the seq, and so the tag, may not have been parsed. The msgId that
     * failed is not included, so receivers cannot tell which request it was.
     */
    private void sendJsonException(Throwable e) {
        Message msg = new Message();
        msg.what = -1003;
        msg.obj = e;
        HttpProxyManager.sendAllMessage(msg);
    }

    /**
     * Returns "DownloadTaskMgr" for every input, including "" and null; seq is never read. Every
     * tagged send above therefore reaches the same receiver, and every TextUtils.isEmpty guard in
     * the handlers passes.
     */
    private String getUiTagBySeq(String seq) {
        return "DownloadTaskMgr";
    }
}
