/*
 * Owns a priority blocking queue of download requests and a fixed pool of DownLoaderThread workers
 * that all take from that one queue. The constructor starts one worker per available processor
 * plus one. stop asks every worker to quit, while addRequest, clear and getAllRequests act only on
 * the shared queue.
 */
package com.talletia.okhttp.downloader;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

/* 队列主类，实现了后台线程的开启及结束方法和请求的添加方法 */
public final class DownLoaderQueue
{
  private static final String TAG = DownLoaderQueue.class.getSimpleName();
  
  /**
   * For example, four processors give five worker threads.
   */
  public static int DEFAULT_CORE_NUMS = Runtime.getRuntime().availableProcessors() + 1;
  
  // 请求队列
  private BlockingQueue<DownLoaderRequest> mRequestQueue = new PriorityBlockingQueue<DownLoaderRequest>();
  
  // 线程队列（或称：分发线程队列）
  private DownLoaderThread[] mDispatchers = null;
  
  /**
   * 开启网络执行任务线程的分发线程
   */
  private final void startNetworkExecutors()
  {
    LogEx.i(TAG, "mDispatcherNums=" + DEFAULT_CORE_NUMS);
    mDispatchers = new DownLoaderThread[DEFAULT_CORE_NUMS];
    for ( int i = 0; i < DEFAULT_CORE_NUMS; i++ )
    {
      // Every worker gets the same queue instance, so each request is taken by only one worker.
      mDispatchers[i] = new DownLoaderThread(mRequestQueue);
      mDispatchers[i].start();
    }
  }
  
  public DownLoaderQueue()
  {
    initNetworkExecutor();
  }
  
  /**
   * 初始化分发线程：先停止已有的分发线程，再重新开启
   */
  private void initNetworkExecutor()
  {
    // 如果分发线程在运行，进行停止
    stop();
    // 然后开启分发线程
    startNetworkExecutors();
  }
  
  /**
   * 停止网络执行任务线程的分发线程
   */
  public void stop()
  {
    // On the first call from the constructor the array is still null, so nothing is stopped.
    if ( mDispatchers != null && mDispatchers.length > 0 )
    {
      for ( int i = 0; i < mDispatchers.length; i++ )
      {
        mDispatchers[i].quit();
      }
    }
  }
  
  /**
   * 将任务添加到队列中
   * 
   * @param request
   *          添加到队列中的任务
   */
  public void addRequest(DownLoaderRequest request)
  {
    // 判断任务是否已经在队列中，若存在就不再添加
    if ( !mRequestQueue.contains( request ) )
    {
      // contains relies on equals, which DownLoaderRequest does not override, so only the very
      // same request object counts as a duplicate.
      mRequestQueue.offer( request );
    }
    else
    {
      LogEx.e(TAG, "same request!");
    }
  }
  
  public void clear()
  {
    mRequestQueue.clear();
  }
  
  public BlockingQueue<DownLoaderRequest> getAllRequests()
  {
    // Returns the live queue rather than a copy, so changes made through it reach the workers.
    return mRequestQueue;
  }
}
