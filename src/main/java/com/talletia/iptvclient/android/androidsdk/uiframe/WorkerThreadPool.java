package com.talletia.iptvclient.android.androidsdk.uiframe;

import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Works on answers off the main thread: the processor's onPoolProcessMessage runs on a worker, then
 * the message goes to the UI Handler, carrying what the processor returned (its own obj when null).
 */
public class WorkerThreadPool
{
    public interface IWorkerThreadPool
    {
        Object onPoolProcessMessage(Message msg);
    }

    private static final WorkerThreadPool INSTANCE = new WorkerThreadPool();

    private ExecutorService pool = Executors.newFixedThreadPool(2);

    public static WorkerThreadPool getInstance()
    {
        return INSTANCE;
    }

    public synchronized void addMsgData(final WorkerThreadPoolMsgData data)
    {
        if (pool.isShutdown())
        {
            pool = Executors.newFixedThreadPool(2);
        }
        pool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = data.getMessage();
                Object result = data.getInstance() == null ? null : data.getInstance().onPoolProcessMessage(msg);
                if (result != null)
                {
                    msg.obj = result;
                }
                if (data.getHandlerInUI() != null)
                {
                    data.getHandlerInUI().sendMessage(msg);
                }
            }
        });
    }

    public synchronized void shutdown()
    {
        pool.shutdown();
    }
}
