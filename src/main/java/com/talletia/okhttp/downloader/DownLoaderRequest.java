/*
 * Holds one download job: the URL to fetch, the target directory and file name, a status string,
 * and the callback that a DownLoaderThread notifies of progress, success or failure.
 */
package com.talletia.okhttp.downloader;

public class DownLoaderRequest implements Comparable<DownLoaderRequest>
{
  private DownLoaderThread.RequestCallback mCallback;
  
  /**
   * The worker joins this directly with the name, so the directory must end with a separator.
   */
  private String mstrPath; 
  private String mstrName;
  private String mstrUrl;
  private String mstrStatus;
  
  public DownLoaderRequest()
  {
    
  }

  public DownLoaderThread.RequestCallback getCallback()
  {
    return mCallback;
  }

  public void setCallback(DownLoaderThread.RequestCallback pmCallback)
  {
    mCallback = pmCallback;
  }

  public String getPath()
  {
    return mstrPath;
  }

  public void setPath(String mstrPath)
  {
    this.mstrPath = mstrPath;
  }

  public String getName()
  {
    return mstrName;
  }

  public void setName(String mstrName)
  {
    this.mstrName = mstrName;
  }

  public String getUrl()
  {
    return mstrUrl;
  }

  public void setUrl(String mstrUrl)
  {
    this.mstrUrl = mstrUrl;
  }

  public String getStatus()
  {
    return mstrStatus;
  }

  public void setStatus(String mstrStatus)
  {
    this.mstrStatus = mstrStatus;
  }
  
  @Override
  public int compareTo(DownLoaderRequest another)
  {
    // Every pair compares equal, so the priority queue puts requests in no particular order.
    return 0;
  }
}
