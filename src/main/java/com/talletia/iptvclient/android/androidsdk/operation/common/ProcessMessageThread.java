package com.talletia.iptvclient.android.androidsdk.operation.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's message thread. On a set-top box it also loads the QCS native library; this build has
 * none, so the library counts as loaded as soon as the thread runs.
 */
public class ProcessMessageThread
{
    private static final ProcessMessageThread INSTANCE = new ProcessMessageThread();

    private HandlerThread thread;
    private Handler handler;
    private volatile boolean libLoadOK;

    public static ProcessMessageThread getInstance()
    {
        return INSTANCE;
    }

    public synchronized void start()
    {
        if (isStarted())
        {
            return;
        }
        thread = new HandlerThread("ProcessMessageThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                libLoadOK = true;
            }
        });
    }

    public synchronized boolean isStarted()
    {
        return thread != null && thread.isAlive();
    }

    public boolean isLibLoadOK()
    {
        return libLoadOK;
    }

    public synchronized void stopThread()
    {
        if (thread != null)
        {
            thread.quit();
            thread = null;
            handler = null;
        }
        libLoadOK = false;
    }
}
