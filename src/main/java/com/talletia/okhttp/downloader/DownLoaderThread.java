/*
 * Worker thread that takes download requests from a shared blocking queue and fetches each one
 * with OkHttp into a file, reporting through the request's callback. Before downloading, it asks
 * the server for the content length over a separate HttpURLConnection. It refuses to start when
 * external storage is unmounted or has too little free space. Otherwise it streams the body to
 * path plus name in 2048-byte chunks, with a progress call per chunk. quit sets both flags and
 * interrupts, which ends the wait in take and makes writeFile drop an active copy without
 * reporting success.
 */
package com.talletia.okhttp.downloader;

import android.os.Environment;
import android.os.StatFs;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoaderThread extends Thread
{
  private final String TAG = DownLoaderThread.class.getSimpleName();
  /**
   * Callback of the request being handled now; it is replaced with each request taken.
   */
  private RequestCallback mFileDownCallback;
  private BlockingQueue<DownLoaderRequest> mRequestQueue;
  /**
   * Volatile because quit sets these flags from another thread while run and writeFile read them.
   */
  private volatile boolean mbIsStop;
  private volatile boolean mbIsFinish;
  
  public interface RequestCallback
  {
    public void DownSuccess();
    
    public void DownProgress(long progress, long size, int percent);
    
    public void DownFail(String message);
  }
  
  public DownLoaderThread(BlockingQueue<DownLoaderRequest> queue)
  {
    this.mRequestQueue = queue;
  }
  
  @Override
  public void run()
  {
    while ( !mbIsStop )
    {
      LogEx.i("threadid", "thread id =" + Thread.currentThread().getId());
      try
      {
        // Blocks until a request arrives; the interrupt from quit wakes it with
        // InterruptedException.
        DownLoaderRequest request = mRequestQueue.take();
        RequestCallback callback = request.getCallback();
        if ( null != callback )
        {
          mFileDownCallback = callback;
          this.start( request.getUrl(),request.getPath(),request.getName());
        }
        else
        {
          LogEx.e(TAG, "FileDownCallback is null");
          mFileDownCallback.DownFail("FileDownCallback is null");
          return;
        }
      }
      catch (InterruptedException e)
      {
        // When quit caused the interrupt, mbIsStop is already true, so no failure is reported and
        // the loop condition ends the thread.
        if ( null != mFileDownCallback && !mbIsStop )
        {
          mFileDownCallback.DownFail(e.getMessage());
        }
        e.printStackTrace();
      }
    }
  }
  
  private void start(String url, String path, String name)
  {
    LogEx.i(TAG, "fileDown start");
    // getFileSize gives -1 when no length header is sent, or 0 on error, so in those cases the
    // space check fails only for unmounted or empty storage.
    long length = getFileSize(url);
    boolean isFull = checkSDCardIsFull(length);
    if(isFull)
    {
      LogEx.e(TAG, "room is full");
      mFileDownCallback.DownFail("room is full");
      return;
    }
    
    LogEx.i(TAG, "fileDown url = " + url);
    Request request = new Request.Builder().url(url).build();
    loader(request, path, name);
  }
  
  private void loader(Request request, String path, String name)
  {
    OkHttpClient okHttpClient = new OkHttpClient();
    // Sets only a ten-second connect timeout; the other timeouts are not changed here.
    okHttpClient = okHttpClient.newBuilder().connectTimeout(10, TimeUnit.SECONDS).build();
    Call call = okHttpClient.newCall(request);
    try
    {
      Response response = call.execute();
      int code = response.code();
      LogEx.i(TAG, "fileDown success, code=" + code);
      // Only 200 counts as success. Any other code, including other 2xx codes, closes the response
      // and becomes the failure message.
      if(code == 200)
      {
        File temp = new File(path);
        if(!temp.exists())
        {
          LogEx.i(TAG, "creat root");
          temp.mkdirs();
        }
        
        // The name is appended directly, for example "/sdcard/apk/" + "app.apk".
        File file = new File(path + name);
        if(file.exists())
        {
          // Any earlier file with the same name is deleted before writing.
          file.delete();
        }
        
        writeFile(response,file);
      }
      else
      {
        response.close();
        mFileDownCallback.DownFail(String.valueOf(code));
      }
    }
    catch (IOException e)
    {
      String message = e.getMessage();
      LogEx.i(TAG, "fileDown fail, Message=" + message);
      mFileDownCallback.DownFail(message);
      e.printStackTrace();
    }
  }
  
  private void writeFile(Response response, File file)
  {
    InputStream inputStream = response.body().byteStream();
    FileOutputStream outputStream = null;
    try
    {
      outputStream = new FileOutputStream(file);
      byte[] buff = new byte[2048];
      long progress = 0L;
      while (true)
      {
        int len = inputStream.read(buff);
        if(len == -1)
        {
          break;
        }
        
        // Checked after each read, so quit stops the copy within one chunk; the partial file stays
        // on disk and no success is reported.
        if(mbIsFinish)
        {
          break;
        }
        
        progress += len;
        
        int percent = 0;
        long length = response.body().contentLength();
        if(length > 0L)
        {
          // Example: 51200 bytes of a 204800-byte body gives 25. The percent stays 0 when the
          // length is unknown (-1).
          percent = (int)(progress * 100L / length);
        }
        // Progress is reported before the chunk is written to the file.
        mFileDownCallback.DownProgress(progress, length, percent);
        
        outputStream.write(buff,0,len);
      }
      outputStream.flush();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      mFileDownCallback.DownFail("-1");
      // On any exception the failure message is "-1". The finally block still closes both streams,
      // and the return skips the success call.
      return;
    }
    finally
    {
      if (inputStream != null)
      {
        try
        {
          inputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      
      if (outputStream != null)
      {
        try
        {
          outputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    
    if(!mbIsFinish)
    {
      LogEx.i(TAG, "fileDown success");
      mFileDownCallback.DownSuccess();
    }
  }
  
  private static long getSDCardFreeSpace()
  {
    long size = -1L;
    String status = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(status))
    {
      File sdcardDir = Environment.getExternalStorageDirectory();
      StatFs sf = new StatFs(sdcardDir.getPath());
      long blockSize = sf.getBlockSize();
      long availCount = sf.getAvailableBlocks();
      // Free bytes are available blocks times block size; for example, 1000 blocks of 4096 bytes
      // give 4096000. The result stays -1 when storage is not mounted.
      size = availCount * blockSize;
    }
    
    return size;
  }
  
  private boolean checkSDCardIsFull(long requiredSize)
  {
    long SDCardSize = getSDCardFreeSpace();
    LogEx.i(TAG, "SDCardSize = "+ SDCardSize +",requiredSize = " + requiredSize);
    // Zero or -1 free space counts as full whatever the required size.
    return (SDCardSize == 0 || SDCardSize == -1L || SDCardSize < requiredSize);
  }
  
  private static int getFileSize(String targetUrl)
  {
    int total = 0;
    HttpURLConnection huc = null;
    try
    {
      URL url = new URL(targetUrl);
      huc = (HttpURLConnection) url.openConnection();
      // getContentLength returns -1 when the header is absent.
      total = huc.getContentLength();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      total = 0;
    }
    finally
    {
      if (huc != null)
      {
        huc.disconnect();
      }
    }
    
    return total;
  }
  
  public void quit()
  {
    LogEx.i(TAG, "enter quit");
    mbIsStop = true;
    mbIsFinish = true;
    // The interrupt wakes a thread blocked in take.
    interrupt();
  }
}
