/*
 * A holder the request side fills through setters: the result code, the error text, the rows as
 * one key-to-value map per record, and the response headers.
 */
package com.talletia.iptvclient.android.androidsdk.operation.common;

import java.util.List;
import java.util.Map;

/** A data answer: result code (0 = ok), message, rows, and the HTTP headers. */
public class BaseResponse
{
    /**
     * 0 until set, and 0 means ok, so a response that was never set reads as success.
     */
    private int resultCode;
    private String errorMsg;
    /**
     * null until set; the getter returns this same list, not a copy.
     */
    private List<Map<String, Object>> responseDataList;
    private Map<String, Object> responseHeadData;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int v) { this.resultCode = v; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String v) { this.errorMsg = v; }
    public List<Map<String, Object>> getResponseDataList() { return responseDataList; }
    public void setResponseDataList(List<Map<String, Object>> v) { this.responseDataList = v; }
    public void setResponseHeadData(Map<String, Object> v) { this.responseHeadData = v; }
}
