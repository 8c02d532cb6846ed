/*
 * Plain data holder for one configured request. Every field is public, so configuration code can
 * assign fields directly as well as through the few setters, and each getter returns its field
 * unchanged.
 */
package com.talletia.androidsdk.iptvclient.config.bean;

/** One request of the request config: where and how to send it (timeouts in seconds) and how to read the answer. */
public class ClientRequest
{
    public String id;
    public String serverUrl;
    public String requestMethod;
    public int connectTimeout;
    public int socketTimeout;
    public String dataFrom;
    public String mergeMode;
    /**
     * The concurrency count is kept as text, not a number, so a reader must parse it itself and
     * handle null or non-numeric values.
     */
    public String concurrentNum;
    public String requestPageNoKey;
    public String bodyType;
    public boolean returnRawData;
    /**
     * The names of the answer's return-code, error-message and mark-field keys; these three and
     * returnRawData are the only fields with setters, so they are the ones callers can change
     * through methods.
     */
    public String responseReturnCodeKey;
    public String responseErrorMsgKey;
    public String responseMarkFieldKey;

    public String getId() { return id; }
    public String getServerUrl() { return serverUrl; }
    public String getRequestMethod() { return requestMethod; }
    public int getConnectTimeout() { return connectTimeout; }
    public int getSocketTimeout() { return socketTimeout; }
    public String getDataFrom() { return dataFrom; }
    public String getMergeMode() { return mergeMode; }
    public String getConcurrentNum() { return concurrentNum; }
    public String getRequestPageNoKey() { return requestPageNoKey; }
    public String getBodyType() { return bodyType; }
    public boolean isReturnRawData() { return returnRawData; }
    public void setReturnRawData(boolean v) { this.returnRawData = v; }
    public String getResponseReturnCodeKey() { return responseReturnCodeKey; }
    public void setResponseReturnCodeKey(String v) { this.responseReturnCodeKey = v; }
    public String getResponseErrorMsgKey() { return responseErrorMsgKey; }
    public void setResponseErrorMsgKey(String v) { this.responseErrorMsgKey = v; }
    public String getResponseMarkFieldKey() { return responseMarkFieldKey; }
    public void setResponseMarkFieldKey(String v) { this.responseMarkFieldKey = v; }
}
