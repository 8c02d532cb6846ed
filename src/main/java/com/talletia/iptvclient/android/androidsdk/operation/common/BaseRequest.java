package com.talletia.iptvclient.android.androidsdk.operation.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A data request: which configured request (requestCode, else msgCode in decimal), its parameters,
 * headers and paging.
 */
public class BaseRequest
{
    private int msgCode = -1;
    private String requestCode;
    private String sessionId;
    private int pageNum;
    private int recordNumPerPage;
    private final Map<String, String> requestParamsMap = new HashMap<String, String>();
    private Map<String, String> headerMap;

    public int getMsgCode() { return msgCode; }
    public void setMsgCode(int v) { this.msgCode = v; }
    public String getRequestCode() { return requestCode; }
    public void setRequestCode(String v) { this.requestCode = v; }
    public String getSessionId() { return sessionId; }
    public int getPageNum() { return pageNum; }
    public void setPageNum(int v) { this.pageNum = v; }
    public int getRecordNumPerPage() { return recordNumPerPage; }
    public void setRecordNumPerPage(int v) { this.recordNumPerPage = v; }
    public Map<String, String> getRequestParamsMap() { return requestParamsMap; }
    public Map<String, String> getHeaderMap() { return headerMap; }

    /** A request names what to ask for: a request code or a message code. */
    public boolean isValidateReq()
    {
        return requestCode != null || msgCode >= 0;
    }
}
