/*
 * Per-request timeouts in milliseconds, both 10000 by default; HttpDownloadHelper.execute applies
 * them as OkHttp's connect and read timeouts.
 */
package com.talletia.androidsdk.http.bean;

/** Timeouts of one request, in milliseconds. */
public class HttpAttribute
{
    private int connectTimeout = 10000;
    private int socketTimeout = 10000;

    public int getConnectTimeout() { return connectTimeout; }
    public void setConnectTimeout(int v) { this.connectTimeout = v; }
    public int getSocketTimeout() { return socketTimeout; }
    public void setSocketTimeout(int v) { this.socketTimeout = v; }
}
