/*
 * A mutable holder that one caller fills and HttpHelper reads per request; only the cancel flag is
 * made safe to set from another thread.
 */
package com.talletia.iptvclient.android.androidsdk.common;

/**
 * How HttpHelper sends one request: timeouts (ms, 0 = HttpHelper's default), extra headers as
 * "K1:V1;K2:V2", form encoding, charset, a download progress callback and a cancel flag.
 */
public class HttpAttr
{
    /**
     * Each instance copies SessionMgr's timeout when it is constructed, so later changes to that
     * default don't reach instances that already exist.
     */
    private int connectTimeout = SessionMgr.getInstance().getTimeoutInterval();
    private int socketTimeout;
    private String reqHeader;
    private String encoding;
    private String charset;
    private IRecevingCallback rspCallback;
    /**
     * Volatile, so a cancel() on one thread is seen by the transferring thread without locking.
     * Nothing clears the flag, so a canceled instance stays canceled.
     */
    private volatile boolean canceled;

    public int getConnectTimeout() { return connectTimeout; }
    public void setConnectTimeout(int v) { this.connectTimeout = v; }
    public int getSocketTimeout() { return socketTimeout; }
    public void setSocketTimeout(int v) { this.socketTimeout = v; }
    public String getReqHeader() { return reqHeader; }
    public void setReqHeader(String v) { this.reqHeader = v; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String v) { this.encoding = v; }
    public String getCharset() { return charset; }
    public void setCharset(String v) { this.charset = v; }
    public IRecevingCallback getRspCallback() { return rspCallback; }
    public void setRspCallback(IRecevingCallback v) { this.rspCallback = v; }
    public boolean isCanceled() { return canceled; }
    public void cancel() { canceled = true; }
}
