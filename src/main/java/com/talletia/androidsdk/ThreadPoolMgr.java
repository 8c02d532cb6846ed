package com.talletia.androidsdk;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The background pool of the SDK's lower layer, sized by the device's processors. */
public class ThreadPoolMgr
{
    private static final ThreadPoolMgr INSTANCE = new ThreadPoolMgr();

    private ExecutorService pool;

    public static ThreadPoolMgr getInstance()
    {
        return INSTANCE;
    }

    public synchronized void init(Context context)
    {
        if (pool == null)
        {
            pool = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
    }
}
