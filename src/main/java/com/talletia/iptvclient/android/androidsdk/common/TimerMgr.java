/*
 * Every timer runs on one shared Timer thread, so a slow onTimer delays the others. The concurrent
 * id-to-task map lets stop find a task from any thread.
 */
package com.talletia.iptvclient.android.androidsdk.common;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Repeating timers by id: start() gives the id that onTimer gets and stop() takes. */
public class TimerMgr
{
    public interface ITimerMgr
    {
        void onTimer(String timerId);
    }

    private static final TimerMgr INSTANCE = new TimerMgr();

    /**
     * A daemon thread, so pending timers don't keep the process alive.
     */
    private final Timer timer = new Timer("TimerMgr", true);
    private final Map<String, TimerTask> tasks = new ConcurrentHashMap<String, TimerTask>();

    public static TimerMgr getInstance()
    {
        return INSTANCE;
    }

    /** First run after delay ms, then every period ms. */
    public String start(long delay, long period, final ITimerMgr listener)
    {
        // A random UUID gives each timer a distinct id, and the task captures it so onTimer can
        // say which timer fired.
        final String id = UUID.randomUUID().toString();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onTimer(id);
                }
            }
        };
        tasks.put(id, task);
        // Clamps the values because Timer.schedule rejects a negative delay and a period of zero
        // or less: delay -5 becomes 0 and period 0 becomes 1 ms. Runs are fixed-delay, so a late
        // run shifts the ones after it.
        timer.schedule(task, Math.max(0, delay), Math.max(1, period));
        return id;
    }

    public void stop(String id)
    {
        // A null, unknown or already stopped id does nothing; removing before cancelling means a
        // second stop finds no task.
        TimerTask task = id == null ? null : tasks.remove(id);
        if (task != null)
        {
            task.cancel();
        }
    }
}
