/*
 * Loads the system configuration when the process starts, then installs a crash handler that logs
 * to the exceptions path. That path comes from ConfigMgr, so initConfig has to run first.
 */
package com.talletia.iptvclient.android.androidsdk.uiframe;

import android.app.Application;

import com.talletia.iptvclient.android.androidsdk.common.CrashHandler;

public class BaseApplication extends Application implements CrashHandler.ICrashHandler{
	
	@Override
	public void onCreate() {
		super.onCreate();
		//加载和读取系统配置
		ConfigMgr.initConfig(getApplicationContext());
		CrashHandler crashHandler = CrashHandler.getInstance(ConfigMgr.getLogFilePath(ConfigMgr.mstrExceptionsLogPath));

		crashHandler.setICrashHandlerListener(this);
		crashHandler.init(getApplicationContext());
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Subclasses override this hook. By default it returns false for every exception.
	 */
	public boolean onGlobalUncaughtExceptionOccured(Thread thread, Throwable ex)
	{
		return false;
	}

	@Override
	public boolean onUncaughtExceptionOccured(Thread thread, Throwable ex)
	{
		return onGlobalUncaughtExceptionOccured(thread, ex);
	}
}
