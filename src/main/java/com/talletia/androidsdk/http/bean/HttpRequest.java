package com.talletia.androidsdk.http.bean;

import com.talletia.iptvclient.android.androidsdk.operation.common.BaseRequest;

import org.apache.http.NameValuePair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: method ("Get"/"Post"), address, form parameters and/or a text body, headers.
 * A Get sends the parameters in the query; a Post sends the body, else the parameters as a form.
 */
public class HttpRequest
{
    private String method;
    private String url;
    private List<NameValuePair> params;
    private String body;
    private Map<String, String> headerMap;
    /** The request this one was built from; it travels with it. */
    private BaseRequest extra;
    private volatile boolean canceled;

    public HttpRequest(String method)
    {
        this.method = method;
    }

    public HttpRequest(String method, String url)
    {
        this(method);
        this.url = url;
    }

    public HttpRequest(String method, String url, String body)
    {
        this(method, url);
        this.body = body;
    }

    public HttpRequest(String method, String url, List<NameValuePair> params)
    {
        this(method, url);
        this.params = params;
    }

    public HttpRequest(String method, String url, List<NameValuePair> params, String body)
    {
        this(method, url, params);
        this.body = body;
    }

    public void addHeader(String key, String value)
    {
        if (headerMap == null)
        {
            headerMap = new HashMap<String, String>();
        }
        headerMap.put(key, value);
    }

    public Map<String, String> getHeaderMap() { return headerMap; }
    public void setHeaderMap(Map<String, String> v) { this.headerMap = v; }
    public String getMethod() { return method; }
    public String getUrl() { return url; }
    public void setUrl(String v) { this.url = v; }
    public List<NameValuePair> getParams() { return params; }
    public void setParams(List<NameValuePair> v) { this.params = v; }
    public String getBody() { return body; }
    public void setExtra(BaseRequest v) { this.extra = v; }
    public boolean isCanceled() { return canceled; }

    /** Marks the request canceled: its answer, if one still comes, goes to onCancel. */
    public void cancel()
    {
        canceled = true;
    }

    @Override
    public String toString()
    {
        return method + " " + url;
    }
}
