package com.talletia.iptvclient.android.androidsdk.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Uncaught exceptions: each is written to a file in the crash directory (UploadCrashService sends
 * them later), then the listener may take it; if it doesn't, the previous handler runs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public interface ICrashHandler
    {
        /** True when the exception was dealt with. */
        boolean onUncaughtExceptionOccured(Thread thread, Throwable ex);
    }

    private static CrashHandler sInstance;

    private final File crashDir;
    private ICrashHandler listener;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler(String dir)
    {
        crashDir = dir == null ? null : new File(dir);
    }

    /** The handler of that directory (a new one when the directory changed). */
    public static synchronized CrashHandler getInstance(String dir)
    {
        if (sInstance == null || (dir != null && !new File(dir).equals(sInstance.crashDir)))
        {
            sInstance = new CrashHandler(dir);
        }
        return sInstance;
    }

    public File getCrashDir()
    {
        return crashDir;
    }

    public void setICrashHandlerListener(ICrashHandler l)
    {
        listener = l;
    }

    public void init(Context context)
    {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        save(ex);
        if ((listener == null || !listener.onUncaughtExceptionOccured(thread, ex)) && previous != null)
        {
            previous.uncaughtException(thread, ex);
        }
    }

    private void save(Throwable ex)
    {
        if (crashDir == null || !(crashDir.isDirectory() || crashDir.mkdirs()))
        {
            return;
        }
        File f = new File(crashDir, "crash-" + System.currentTimeMillis() + ".log");
        try (PrintWriter w = new PrintWriter(new FileWriter(f)))
        {
            ex.printStackTrace(w);
        }
        catch (Exception e)
        {
            Log.e("CrashHandler", "save crash log failed", e);
        }
    }
}
