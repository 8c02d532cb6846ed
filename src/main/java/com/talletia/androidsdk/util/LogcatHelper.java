/*
 * Captures the device's logcat output into a timestamped file in the app's private files directory
 * for a limited time. A caller gets the shared instance and calls start. That arms a timeout on
 * the caller's handler and, after a one-second delay, posts a message to a dedicated background
 * thread that runs writeLog. writeLog spawns the logcat process and copies each non-empty line,
 * prefixed with the current time. It stops when the volatile mRunning flag is cleared by the
 * timeout or a new start, when the stream ends, or when the file reaches 50 MB.
 */
package com.talletia.androidsdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatHelper
{
    private static final String TAG = LogcatHelper.class.getSimpleName();
    
    private static LogcatHelper mLogcatHelper = null;
    
    /**
     * Set from the context when the single instance is constructed, and reused by every later
     * capture.
     */
    private static String PATH_LOGCAT = null;
    
    private final String logName = "log.log";
    
    private String cmds = "logcat";
    
    private File filePathName = null;
    
    private HandlerThread mHandlerThread = null;
    
    private Handler mHandler = null;
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the helper; that thread must have a looper, and the timeout runnable runs there.
     */
    private Handler mTimeOutHandler = new Handler();
    
    /**
     * Volatile because start and the timeout write it on the caller's thread, while the background
     * loop in writeLog reads it.
     */
    private volatile boolean mRunning = false;
    
    // 抓取log的时长，单位毫秒
    private int mintOrderime = 1000 * 70;
    
    private LogcatHelper(Context context)
    {
        PATH_LOGCAT = context.getFilesDir().getAbsolutePath();
        mHandlerThread = new HandlerThread("logHandler");
        mHandlerThread.start();
        // Messages on this handler run on the "logHandler" thread, so the blocking logcat read
        // never occupies the caller's thread.
        mHandler = new Handler(mHandlerThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                mRunning = true;
                LogEx.i(TAG, "logcat start");
                writeLog();
            }
        };
    }
    
    public static LogcatHelper getInstance(Context context)
    {
        // The context given on the first call fixes PATH_LOGCAT; later calls return the same
        // instance and ignore their argument.
        if (mLogcatHelper == null)
        {
            mLogcatHelper = new LogcatHelper(context);
        }
        return mLogcatHelper;
    }
    
    /**
     * 将log日志输出到本地
     */
    private void writeLog()
    {
        FileOutputStream out = null;
        Process process = null;
        BufferedReader reader = null;
        String line = null;
        try
        {
            // create file
            checkFile();
            out = new FileOutputStream(filePathName);
            process = Runtime.getRuntime().exec(cmds);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            // The flag is only tested between lines, because readLine blocks until logcat emits
            // one. The size check stops copying once the file reaches 52,428,800 bytes.
            while (mRunning && (line = reader.readLine()) != null && filePathName.length() < 50 * 1024 * 1024)
            {
                if (line.length() == 0)
                {
                    continue;
                }
                if (out != null)
                {
                    // Each written line is the formatted time, two spaces, the logcat text and a
                    // newline.
                    out.write((getDateEN() + "  " + line + "\n").getBytes());
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (process != null)
            {
                process.destroy();
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 开始抓取log，到达mintOrderime后结束
     */
    public void start()
    {
        // Clearing the flag makes any capture still looping stop at its next line before a new one
        // is scheduled.
        mRunning = false;
        mTimeOutHandler.removeCallbacks(mRunnable);
        // Restarts the timeout: with the default 70000 ms, capture ends about 70 seconds after the
        // latest start call, and the first second of that is the start delay below.
        mTimeOutHandler.postDelayed(mRunnable, mintOrderime);
        // Drops a start message still pending from an earlier call, so repeated calls within the
        // one-second delay launch a single capture.
        mHandler.removeCallbacksAndMessages(null);
        if (!mRunning)
        {
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }
    
    /**
     * 设置log记录的时间
     * 
     * @param time 记录时长，单位毫秒
     */
    public void setOrderTime(int time)
    {
        // Takes effect at the next start call, since that is where the timeout is posted.
        mintOrderime = time;
    }
    
    /**
     * 如果存在同名文件则进行删除
     */
    private void checkFile()
    {
        filePathName = new File(PATH_LOGCAT, logName);
        
        if (filePathName.exists())
        {
            // The file is recreated empty for each capture, so only the latest run's output is
            // kept.
            filePathName.delete();
        }
    }
    
    /**
     * 以yyyy-MM-dd HH:mm:ss格式取得每行log的时间
     * 
     * @return 当前时间字符串
     */
    private String getDateEN()
    {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        String date1 = format1.format(new Date(System.currentTimeMillis()));
        return date1;
    }
    
    /**
     * 抓取log结束，时间放到了mintOrderime中进行配置
     */
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            LogEx.i(TAG, "logcat end");
            mRunning = false;
        }
    };
    
}
