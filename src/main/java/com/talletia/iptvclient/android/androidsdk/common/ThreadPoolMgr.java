/*
 * One shared cached pool that adds threads on demand. destroy stops it for good with shutdownNow,
 * interrupting running tasks, and an ExecutorService cannot be restarted afterwards.
 */
package com.talletia.iptvclient.android.androidsdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's shared background pool. */
public class ThreadPoolMgr
{
    private static final ThreadPoolMgr INSTANCE = new ThreadPoolMgr();

    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadPoolMgr getInstance()
    {
        return INSTANCE;
    }

    public synchronized void destroy()
    {
        pool.shutdownNow();
    }
}
