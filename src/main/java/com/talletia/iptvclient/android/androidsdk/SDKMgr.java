/*
 * Starts and stops the SDK's shared services through static calls. initSDK creates a Handler,
 * starts the singleton message thread, and in QCS-DLNA-only mode waits for that thread to load its
 * library. It then sets up the thread pool, downloader, image loader and config, and finally
 * creates the MsgTransMgr instance. destroySDK undoes only the message-thread part.
 */
package com.talletia.iptvclient.android.androidsdk;

import android.content.Context;
import android.os.Handler;

import com.talletia.androidsdk.ImageLoader;
import com.talletia.androidsdk.ThreadPoolMgr;
import com.talletia.androidsdk.download.DataDownload;
import com.talletia.androidsdk.http.download.HttpDownloadHelper;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.operation.common.ProcessMessageThread;
import com.talletia.iptvclient.android.androidsdk.uiframe.AndroidSDKMgr;
import com.talletia.iptvclient.android.androidsdk.uiframe.ConfigMgr;

public class SDKMgr
{
    public static final String LOG_TAG = "SDKMgr";

    /**
     * Stays null until initSDK runs; after that it is bound to the Looper of the thread that
     * called initSDK.
     */
    public static Handler mhandler = null;

    public static void initSDK(Context ctx)
    {
        LogEx.i(LOG_TAG, "init sdk begin.");
        mhandler = new Handler();
        ProcessMessageThread.getInstance().start();
        LogEx.i(LOG_TAG, "ProcessMsg thread started.");
        if (AndroidSDKMgr.isUseQCSDLNAOnly())
        {
            // Wait until the native library has been loaded by the message thread
            while (true)
            {
                try
                {
                    // This loop has no timeout, so initSDK blocks until isLibLoadOK is true; an
                    // interrupt is only printed and polling continues.
                    Thread.sleep(500);

                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (ProcessMessageThread.getInstance().isLibLoadOK())
                {
                    break;
                }
            }
        }
        ThreadPoolMgr.getInstance().init(ctx);
        DataDownload.getInstance().init(ctx);
        ImageLoader.getInstance().init(ctx);
        ConfigMgr.prepareConfig(ctx);
        ConfigMgr.setLogLevel(LogEx.getLogLevel());
        // Every initSDK call turns the download shutdown option off; callers can switch it on
        // later through setShutdownConfig.
        setShutdownConfig(false);
        MsgTransMgr.createInstance();
        LogEx.i(LOG_TAG, "init sdk end.");
    }
    
    public static void setShutdownConfig(boolean bisOpenShutdown){
    	HttpDownloadHelper.setShutDownConfig(bisOpenShutdown);
    }

    public static void destroySDK()
    {
        LogEx.i(LOG_TAG, "Destroy androidsdk.");
        // Only the message thread is stopped; mhandler and the services set up in initSDK are left
        // as they are.
        ProcessMessageThread.getInstance().stopThread();
        LogEx.d(LOG_TAG, "ProcessMsg thread thread stop.");
    }

    public static void setLogLevel(LogEx.LogLevelType logLevel)
    {
        LogEx.i(LOG_TAG, "Set log level to " + logLevel + ".");
        ConfigMgr.setLogLevel(logLevel);
    }
}
