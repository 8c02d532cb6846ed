package com.talletia.androidsdk.http.bean;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/** An HTTP answer: status, headers (one value per name) and the raw body, read with a charset. */
public class HttpResponse
{
    private final int statusCode;
    private final Map<String, String> headerMap;
    private final byte[] data;
    private String charset = "UTF-8";

    public HttpResponse(int statusCode, Map<String, String> headerMap, byte[] data)
    {
        this.statusCode = statusCode;
        this.headerMap = headerMap;
        this.data = data;
    }

    public int getStatusCode() { return statusCode; }
    public Map<String, String> getHeaderMap() { return headerMap; }
    public void setCharset(String v) { this.charset = v; }

    /** The body as text in the set charset (UTF-8 unless set); null when there is none. */
    public String getBody()
    {
        if (data == null)
        {
            return null;
        }
        try
        {
            return new String(data, charset);
        }
        catch (UnsupportedEncodingException e)
        {
            return new String(data);
        }
    }
}
