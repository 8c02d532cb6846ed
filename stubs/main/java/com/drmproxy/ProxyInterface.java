package com.drmproxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * STAND-IN for the set-top box's native DRM download proxy (libdrmproxy), which cannot be had here.
 * StartHttpProxyServer opens a listening socket on 127.0.0.1 and a free port and returns that port;
 * QueryProxyState tells whether it is open; InitDrm and InitProxyServer answer 0 (ready). It reports
 * nothing on its own, so the registered ClientToProxyCallBack is only kept.
 */
public class ProxyInterface
{
    public interface ClientToProxyCallBack
    {
        void ReportQueryResolution(String json);

        void ReportUpdatekeyResult(String json);

        void ReportPlayError(String json);

        void ReportDownloadInfo(String json);

        void ReportDeleteFileResult(String json);
    }

    private ClientToProxyCallBack callback;
    private ServerSocket server;
    private String downloadPath;

    public void InitJavaCallBack()
    {
    }

    public void setCallBackObject(ClientToProxyCallBack cb)
    {
        callback = cb;
    }

    public void SetLogLevel(Integer level)
    {
    }

    public int InitDrm()
    {
        return 0;
    }

    public int InitProxyServer(String drmIp, int drmPort, String mac, String company, String drmPath,
            String downloadPath, Boolean networkAvailable)
    {
        this.downloadPath = downloadPath;
        return 0;
    }

    public void UnInitProxyServer()
    {
        downloadPath = null;
    }

    /** The port it listens on, -1 when no socket could be opened. */
    public synchronized int StartHttpProxyServer()
    {
        if (server == null || server.isClosed())
        {
            try
            {
                server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            }
            catch (IOException e)
            {
                return -1;
            }
        }
        return server.getLocalPort();
    }

    public synchronized void StopHttpProxyServer()
    {
        if (server != null)
        {
            try
            {
                server.close();
            }
            catch (IOException ignored)
            {
                // already closed
            }
            server = null;
        }
    }

    public synchronized boolean QueryProxyState()
    {
        return server != null && !server.isClosed();
    }

    public int ReStartHttpServer()
    {
        StopHttpProxyServer();
        return StartHttpProxyServer();
    }

    public void ReleasePlayResource()
    {
    }
}
