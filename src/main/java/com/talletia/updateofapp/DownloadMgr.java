/*
 * Tracks in-progress downloads in a singleton, keyed by URL, each with a progress listener. A
 * start call registers the URL, tells the listener the download started, and passes the work to
 * OkHttpUtil.downLoadFile together with mDownLoadHandler. The handler gets messages whose obj is a
 * DownloadInfoBean, finds the listener by URL, and reports progress. On finish or failure it
 * removes the URL so the URL can be downloaded again. The url, fileName and listener fields are
 * shared between the three-argument start, the no-argument start and the handler, which overwrites
 * url and listener on every message.
 */
package com.talletia.updateofapp;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.updateofapp.been.DownloadInfoBean;
import com.talletia.updateofapp.netutil.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载管理
 */
public class DownloadMgr {
    private static final String TAG = "DownloadMgr";
    private String mLocalPath;
    private static DownloadMgr mDownloadMgr;
    /**
     * While a URL is a key here, any new start request for it is only logged and otherwise
     * ignored.
     */
    private Map<String, onDownloadProgressListener> mDownloadingUrl = new HashMap<String, onDownloadProgressListener>();
    private DownloadMgr() {
        // Download folder used by the two- and no-argument paths, a "DownloadMgr" directory at the
        // root of external storage.
        mLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownloadMgr";
    }
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DownloadMgr getInstance() {
        if (null == mDownloadMgr) {
            mDownloadMgr = new DownloadMgr();
        }

        return mDownloadMgr;
    }

    /**
     * Set by the three-argument startDownLoad and overwritten by the handler on each message, so
     * the no-argument overload acts on whichever values were written last.
     */
    private String url;
    private String fileName;
    private onDownloadProgressListener listener;
    /**
     * Remembers the request, then delegates using the default mLocalPath.
     */
    public synchronized void startDownLoad(String url, String fileName, onDownloadProgressListener downloadListener) {
        this.url = url;
        this.fileName = fileName;
        this.listener = downloadListener;
        startDownLoad(url, mLocalPath, fileName, downloadListener);
    }

    /**
     * Restarts using the stored url, fileName and listener rather than parameters.
     */
    public synchronized void startDownLoad() {

        if (mDownloadingUrl.containsKey(url)) {
            Log.e(TAG, "startDownLoad 已经包含该URL");
        } else {
            Log.e(TAG, "startDownLoad 添加该URL");
            mDownloadingUrl.put(url, listener);
            listener.startDownload(url, fileName);
            OkHttpUtil.downLoadFile(url, mLocalPath, fileName, mDownLoadHandler);
        }
    }

    public synchronized void startDownLoad(String url, String localPath, String fileName, onDownloadProgressListener downloadListener) {
        if (mDownloadingUrl.containsKey(url)) {
            Log.e(TAG, "startDownLoad 已经包含该URL");
        } else {
            Log.e(TAG, "startDownLoad 添加该URL");
            mDownloadingUrl.put(url, downloadListener);
            // The listener hears startDownload before the network request is issued.
            downloadListener.startDownload(url, fileName);
            OkHttpUtil.downLoadFile(url, localPath, fileName, mDownLoadHandler);
        }
    }

    public interface onDownloadProgressListener {
        void startDownload(String url, String fileName);
        void endDownload(String url, String localPath, String fileName);
        void downloading(String url, long readLeagth, long contentLength);
        void DownloadFail(String url);
    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs
     * DownloadMgr, so listener callbacks run on that thread.
     */
    private Handler mDownLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "msg.what: " + msg.what);
            switch (msg.what) {
                case UpdateConstants.DOWNLOAD_OVER:
                    notificationDownloadProgress(msg, UpdateConstants.DOWNLOAD_OVER);
                    break;
                case UpdateConstants.DOWNLOAD_READING:
                    notificationDownloadProgress(msg, UpdateConstants.DOWNLOAD_READING);
                    break;
                case UpdateConstants.DOWNLOAD_FAIL:
                    notificationDownloadProgress(msg, UpdateConstants.DOWNLOAD_FAIL);
                    break;
                default:
                    break;
            }
        }

        private void notificationDownloadProgress(Message msg, int downloadType) {
            // Every handled message must carry a DownloadInfoBean in obj, or this cast throws.
            DownloadInfoBean downloadInfoBean = (DownloadInfoBean) msg.obj;
            url = downloadInfoBean.getDownloadUrl();
            listener = mDownloadingUrl.get(url);
            // Messages for a URL that is not registered, such as one already finished or failed,
            // are dropped.
            if (null != listener) {
                if (downloadType == UpdateConstants.DOWNLOAD_READING) {
                    listener.downloading(url, downloadInfoBean.getReadLeagth(), downloadInfoBean.getContentLength());
                } else if (downloadType == UpdateConstants.DOWNLOAD_OVER) {
                    // Removing the entry before calling endDownload means the listener can restart
                    // the same URL from inside its callback.
                    mDownloadingUrl.remove(url);
                    listener.endDownload( url, downloadInfoBean.getLocalPath(), downloadInfoBean.getFileName());
                } else if (downloadType == UpdateConstants.DOWNLOAD_FAIL) {
                    LogEx.e(TAG, "DOWNLOAD_FAIL: " + url);
                    mDownloadingUrl.remove(url);
                    listener.DownloadFail(url);
                }
            }
        }
    };
}
