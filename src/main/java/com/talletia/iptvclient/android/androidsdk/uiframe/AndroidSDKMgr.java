/*
 * Boots and tears down the SDK's shared services as one static entry point, and holds process-wide
 * mode flags that other code can query. The mode setters must run before initSDK, because initSDK
 * reads mbUseQCS and mbUseQCSDLNAOnly while it starts up. The startup order is: the message
 * thread, an optional wait for its native library, then resources, logging, config, and the
 * download and image services. destroySDK shuts down the worker pool and the common thread pool.
 * The remaining setters forward values to ConfigMgr, SessionMgr or BitmapUtil.
 */
package com.talletia.iptvclient.android.androidsdk.uiframe;

import android.content.Context;
import android.os.Handler;

import com.talletia.androidsdk.ImageLoader;
import com.talletia.androidsdk.ThreadPoolMgr;
import com.talletia.androidsdk.download.DataDownload;
import com.talletia.iptvclient.android.androidsdk.MsgTransMgr;
import com.talletia.iptvclient.android.androidsdk.SDKMgr;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.SessionMgr;
import com.talletia.iptvclient.android.androidsdk.operation.common.ProcessMessageThread;
import com.talletia.iptvclient.android.androidsdk.ui.BitmapUtil;

import zenverix.MarkCode;

import version.Version;

public class AndroidSDKMgr extends SDKMgr {
	public static final String LOG_TAG = "AndroidSDKMgr";
	private static boolean mbUseQCS = false;
	private static boolean mbUseQCSLoginOnly = false;
	private static boolean mbUseQCSDLNAOnly = false;
	private static boolean mbStartMethodTracing = false;
	public static Context context = null;
	
	public static void initSDK(Context context, String strTerminalType)
	{
		LogEx.i(LOG_TAG,"Init androidsdk. version is " + Version.versioncode+",markcode="+MarkCode.markcode);
		// new Handler() binds to the calling thread's Looper, so initSDK must be called from a
		// thread that has one, normally the main thread.
		mhandler = new Handler();
		AndroidSDKMgr.context = context;

		// The check keeps a repeat initSDK from starting the same thread twice.
		if (ProcessMessageThread.getInstance().isStarted() == false)
		{
			ProcessMessageThread.getInstance().start();
		}
		LogEx.i(LOG_TAG,"ProcessMsg thread started.");

		// Wait until the message thread has loaded its native library
		if (mbUseQCS || mbUseQCSDLNAOnly) {
			// This polls every 10 ms with no time limit. An interrupt is only printed, and the
			// polling then continues.
			do {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			} while (!ProcessMessageThread.getInstance().isLibLoadOK());
		}

		ResMgr.initResource(context);
        LogEx.initData(context,strTerminalType);
		// LogEx is initialised first, so that getLogLevel on the next line returns the level
		// loaded for this terminal type.
		ConfigMgr.prepareConfig(context);
		ConfigMgr.setLogLevel(LogEx.getLogLevel());

		ThreadPoolMgr.getInstance().init(context);
		DataDownload.getInstance().init(context);
		ImageLoader.getInstance().init(context);
		// Passes 2*1024, which is 2048.
		ImageLoader.getInstance().setPreferenceImageSpace(2*1024);
		LogEx.i(LOG_TAG,"Worker thread started.");
		// The message transport is created only in full mode, not in DLNA-only mode, even though
		// both modes wait for the library.
		if (mbUseQCS)
			MsgTransMgr.createInstance();
	}

	public static void setRequestXML(Context mycontext, String XMLName) {
		ConfigMgr.setRequestXML(XMLName);
		// Preparing the config again makes the newly named request XML take effect at once.
		ConfigMgr.prepareConfig(mycontext);
	}

	public static void setUseQCS(boolean bQCS)
	{
		mbUseQCS = bQCS;
	}

	public static boolean getUseQCS()
	{
		return mbUseQCS;
	}

	public static void enableMethodTracing(boolean bEnable)
	{
		mbStartMethodTracing = bEnable;
	}

	public static boolean isMethodTracing()
	{
		return mbStartMethodTracing;
	}
	
	public static void setUseQCSLoginOnly(boolean bUseLoginOnly)
	{
		mbUseQCSLoginOnly = bUseLoginOnly;
	}
	
	public static boolean isUseQCSLoginOnly()
	{
		return mbUseQCSLoginOnly;
	}

	public static void setUseQCSDLNAOnly(boolean bUseDLNAOnly)
	{
		mbUseQCSDLNAOnly = bUseDLNAOnly;
	}
	
	public static boolean isUseQCSDLNAOnly()
	{
		return mbUseQCSDLNAOnly;
	}
	
	public static void destroySDK()
	{
		LogEx.i(LOG_TAG,"Destroy androidsdk.");
		WorkerThreadPool.getInstance().shutdown();
		LogEx.i(LOG_TAG,"Worker thread stoped.");

		LogEx.i(LOG_TAG,"ProcessMsg thread stoped.");
		
		// The name is fully qualified because the imported ThreadPoolMgr is a different class with
		// the same simple name.
		com.talletia.iptvclient.android.androidsdk.common.ThreadPoolMgr.getInstance().destroy();
		LogEx.i(LOG_TAG,"Thread pool stoped.");
	}
	
	public static String getVersionCode()
	{
		// This is a fixed string, separate from the Version.versioncode that initSDK logs.
		return "3.04.01";
	}
	
	public static String getVersionDesc()
	{
		return "ZXIPTV-ANDROIDSDKV3.04.01";
	}

	public static void setReferenceDisplayMaxWidthHeight(int iWidth, int iHeight)
	{
		LogEx.i(LOG_TAG,"Set reference display width to " + iWidth + "(px) and height to " + iHeight + "(px).");
		ConfigMgr.setReferenceDisplayMaxWidthHeight(iWidth,iHeight);
	}
	
	public static void setDefaultRequestTimeoutInterval(int iTimeoutInterval)
	{
		LogEx.i(LOG_TAG,"Set default request timeout interval to " + iTimeoutInterval + "(ms).");
		SessionMgr.getInstance().setTimeoutInterval(iTimeoutInterval);
	}
	
	public static int getDefaultRequestTimeoutInterval()
	{
		return  SessionMgr.getInstance().getTimeoutInterval();
	}
	
	public static void setMaxBitmapFileSize(int iMaxBitmapFileSize)
	{
		LogEx.i(LOG_TAG,"Set max bitmap file size to " + iMaxBitmapFileSize + "(Byte).");
		BitmapUtil.setMaxBitmapSize(iMaxBitmapFileSize);
	}
	
}
