package com.talletia.iptvclient.android.androidsdk.operation.common;

/** What a data answer carries to the screen: the request, its answer and the session. */
public class MessageData
{
    private BaseRequest request;
    private BaseResponse response;
    private String sessionCode;

    public BaseRequest getRequest() { return request; }
    public void setRequest(BaseRequest v) { this.request = v; }
    public BaseResponse getResponse() { return response; }
    public void setResponse(BaseResponse v) { this.response = v; }
    public void setSessionCode(String v) { this.sessionCode = v; }
}
