/*
 * Runs as an Android service that periodically uploads crash log files from the crash directory to
 * a server as multipart form posts. Each start request cancels any earlier timer and schedules
 * uploadCrashLog on a fresh Timer thread, and onDestroy cancels it. Each file is sent with user,
 * app version, terminal type and device fields through HttpDownloadHelper. A file is deleted only
 * when a response comes back, so a failed upload is retried on the next run.
 */
package com.talletia.iptvclient.android.androidsdk.uiframe;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.talletia.androidsdk.http.FormDataBuilder;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.bean.HttpResponse;
import com.talletia.androidsdk.http.download.HttpDownloadHelper;
import com.talletia.androidsdk.util.AndroidUtils;
import com.talletia.iptvclient.android.androidsdk.common.CrashHandler;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class UploadCrashService extends Service
{
  private static final String LOG_TAG = UploadCrashService.class.getSimpleName();
  
  private static final String CRASH_SERVER = "";
  
  Timer timer;
  
  @Override
  public IBinder onBind(Intent intent)
  {
    // Returns null, so the service cannot be bound and is driven only by start requests.
    return null;
  }
  
  @Override
  public void onStart(Intent intent, int startid)
  {
    // Cancelling the old timer first stops repeated start requests from stacking several upload
    // schedules.
    if ( timer != null )
    {
      timer.cancel();
    }
    timer = new Timer();
    // 启动定时器，延时3秒后每5分钟上传一次崩溃日志
    timer.schedule( new TimerTask()
    {
      public void run()
      {
        // Runs on the Timer's own background thread, so the network sends in uploadCrashLog happen
        // off the main thread.
        uploadCrashLog();
      }
    }, 3000, 300000 );
  }
  
  @Override
  public void onDestroy()
  {
    if ( timer != null )
    {
      timer.cancel();
      // Clearing the field lets a later onStart see that no timer is active.
      timer = null;
    }
    super.onDestroy();
  }
  
  private void uploadCrashLog()
  {
    CrashHandler crashStool = CrashHandler.getInstance(ConfigMgr.getLogFilePath(ConfigMgr.mstrExceptionsLogPath));
    
    File crashDir = crashStool.getCrashDir();
    String CRASH_SERVER = ConfigMgr.readPropertie("");
    // Nothing is uploaded when no server address is read.
    if ( CRASH_SERVER != null )
    {
      String userLogin = (String) GlobalDataMgr.getInstance().getData( "userLogin" );
      String terminalType = (String) GlobalDataMgr.getInstance().getData( "terminalType" );
      if ( terminalType == null )
      {
        // A placeholder is filled in so this form field is never null.
        terminalType = "UNKNOW";
      }
      File[] crashFiles = null;
      if ( crashDir != null )
      {
        // listFiles returns null when the directory is missing or unreadable, and the next check
        // covers that case.
        crashFiles = crashDir.listFiles();
      }
      if ( crashFiles != null )
      {
        for ( File file : crashFiles )
        {
          FormDataBuilder builder = FormDataBuilder.create();
          builder.addPartParameter( "userLogin", userLogin);
          builder.addPartParameter( "appVersion", getAppVersionName( this ));
          builder.addPartParameter( "terminalType", terminalType);
          builder.addPartParameter( "manufacturer", AndroidUtils.getManufacturer());
          builder.addPartParameter( "model", AndroidUtils.getModel());
          builder.addPartParameter( "osVersion", AndroidUtils.getReleaseVersion());
          try
          {
            builder.addPartFile( "file", file);
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // A file that cannot be attached is skipped and stays on disk for the next timer run.
            continue;
          }
          String content = builder.build();
          HttpRequest request = new HttpRequest("Post", CRASH_SERVER, content);
          request.addHeader( "Content-Type", builder.getContentTypeHeader());
          // A null response counts as failure, and the full form body is logged for inspection.
          HttpResponse output = HttpDownloadHelper.send(request);
          if(output == null)
          {
            LogEx.e(LOG_TAG , "upload crash failed!\n" + content);
          }
          else
          {
            // The file is removed only after a non-null response, so each crash log is sent again
            // on every run until one send gets a response.
            file.delete();
          }
        }
      }
    }
  }
  
  private String getAppVersionName(Context context)
  {
    String versionName = "";
    try
    {
      // ---get the package info---
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = pm.getPackageInfo( context.getPackageName(), 0 );
      versionName = pi.versionName;
      // A null version name becomes an empty string.
      if ( TextUtils.isEmpty( versionName ) )
      {
        versionName = "";
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Returns an empty string when the package lookup throws.
    return versionName;
  }
}
