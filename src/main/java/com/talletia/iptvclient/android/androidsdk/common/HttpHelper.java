/*
 * Performs blocking HTTP GET and POST requests and file downloads through the Apache HttpClient,
 * returning response bodies as strings or a success flag. Every public method follows the same
 * path: reject an empty URI, start from the class-wide timeouts, let an optional HttpAttr override
 * timeouts, headers and charsets, build a fresh DefaultHttpClient, execute once, and shut its
 * connection manager down in a finally block. Only a 200 status counts as success; other statuses
 * and I/O or protocol failures are logged and become null or false rather than exceptions.
 * Downloads also stream to a file, report progress through the attr's callback and can stop early
 * on cancellation or an invalidated HttpUtil session.
 */
package com.talletia.iptvclient.android.androidsdk.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Holds only static members and no instance state; the two timeout fields are the only shared
 * values, and every request method reads them.
 */
public class HttpHelper {
    private static final String LOG_TAG = HttpHelper.class.getSimpleName();
    
    /**
     * Default connect timeout in milliseconds: 10 * 1000 = 10000 ms, used whenever the attr is
     * null or its connect timeout is zero or negative.
     */
    private static int miDefault_Timeout_Connection = 10 * 1000;
    
    /**
     * Default socket (read) timeout: 40 * 1000 = 40000 ms, the longest wait for incoming data,
     * replaced only by a positive attr value.
     */
    private static int miDefault_Timeout_Socket = 40 * 1000;
    
    /**
     * http get
     * @param URI
     */
    public static String get(String URI) {
        // Delegates with a null attr, so the request uses the default timeouts, sends no extra
        // headers and decodes with the response's own charset.
        return get(URI, null);
    }
    
    /**
     * http get
     * 
     * @param URI
     * @param attr
     *            与请求相关的配置
     */
    public static String get(String URI, HttpAttr attr) {
        LogEx.d(LOG_TAG, "URI=" + URI);
        // Stays null unless a 200 response body is read, so every failure path returns null.
        String strRst = null;
        
        if (StringUtil.isEmptyString(URI)) {
            LogEx.w(LOG_TAG, "URI is empty!");
            return strRst;
        }
        
        // 超时设置连接超时，读取超时
        int connTimout = miDefault_Timeout_Connection;
        int iSocketTimeout = miDefault_Timeout_Socket;
        String strReqHeaders = null;
        String strCharset = null;
        
        LogEx.d(LOG_TAG, "URI=" + URI + ",attr=" + attr);
        if (null != attr) {
            // Only positive values override; for example, a connect timeout of 0 from the attr
            // keeps the 10000 ms default.
            if (attr.getConnectTimeout() > 0) {
                connTimout = attr.getConnectTimeout();
            }
            
            if (attr.getSocketTimeout() > 0) {
                iSocketTimeout = attr.getSocketTimeout();
            }
            
            if (attr.getReqHeader() != null) {
                strReqHeaders = attr.getReqHeader();
            }
            
            if (attr.getCharset() != null) {
                strCharset = attr.getCharset();
            }
        }
        
        LogEx.d(LOG_TAG, "URI=" + URI + ",new http client.");
        // A new client per call means no pooled connection is reused between requests; the finally
        // block below must shut it down to release its connections.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams()
        .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimout)
        .setParameter(CoreConnectionPNames.SO_TIMEOUT, iSocketTimeout);
        
        LogEx.d(LOG_TAG, "URI=" + URI + ",new http get." + "reqHeader="
                + strReqHeaders);
        HttpGet httpGet = new HttpGet(URI);
        // 设置 http 头
        if (null != strReqHeaders) {
            // Parses a header string of the form "Key:Value;Key2:Value2": pairs split on ';', then
            // on the first ':', so values may contain ':' but never ';'. Keys are trimmed and
            // values are not, so "Accept: text/html" sends " text/html" with its leading space;
            // entries without ':' or with a blank key are skipped.
            String[] arrHead = strReqHeaders.split(";");
            for (String strHead : arrHead) {
                int iPos = strHead.indexOf(":");
                if (iPos != -1) {
                    // key
                    String strKey = strHead.substring(0, iPos).trim();
                    if (!"".equals(strKey)) {
                        // value
                        String strValue = strHead.substring(iPos + 1);
                        httpGet.addHeader(strKey, strValue);
                    }
                }
            }
        }
        try {
            LogEx.d(LOG_TAG, "URI=" + URI + ", httpclient.execute httpGet="
                    + httpGet);
            HttpResponse httpResponse = httpclient.execute(httpGet);
            LogEx.d(LOG_TAG,
                    "statuscode=" + httpResponse.getStatusLine().getStatusCode());
            // Only exactly 200 yields a body; any other status, including other 2xx codes, leaves
            // strRst null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                
                // EntityUtils uses the charset declared in the response Content-Type when there is
                // one; the attr charset only serves as the fallback when the response declares
                // none.
                if (null == strCharset) {
                    strRst = EntityUtils.toString(httpResponse.getEntity());
                } else {
                    strRst = EntityUtils.toString(httpResponse.getEntity(),
                            strCharset);
                }
                LogEx.d(LOG_TAG, strRst);
            } else {
                LogEx.e(LOG_TAG,
                        "Failed to connect " + URI + " with statuscode="
                                + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            strRst = null;
            LogEx.e(LOG_TAG, "post " + URI + " failed! " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            strRst = null;
            LogEx.e(LOG_TAG, "post " + URI + " failed! " + e.getMessage());
        } finally {
            // Runs on success, on non-200 and on exception alike, releasing the per-call client.
            httpclient.getConnectionManager().shutdown();
        }
        
        return strRst;
    }
    
    /**
     * httppost 函数
     * 
     * @param URI
     *            URL路径
     * @param nvps
     *            表单参数
     * @param attr
     *            与请求相关的配置
     * @return 接口返回的值
     */
    public static String post(String URI, List<NameValuePair> nvps, HttpAttr attr) {
        
        LogEx.d(LOG_TAG, "URI=" + URI);
        
        String strRst = null;
        
        // An empty URI returns null before any client is created, so there is nothing to shut
        // down.
        if (StringUtil.isEmptyString(URI)) {
            LogEx.w(LOG_TAG, "URI is empty!");
            return strRst;
        }
        
        // 超时设置连接超时，读取超时
        int connTimout = miDefault_Timeout_Connection;
        int iSocketTimeout = miDefault_Timeout_Socket;
        String strReqHeaders = null;
        // Tracks whether the caller's header string already supplies a "charset" header, so the
        // encoding is not added a second time.
        boolean bContainCharset = false;
        // strEncoding serves two roles below: the charset of the form body and the value of the
        // fallback "charset" request header; strCharset only affects how the response is decoded.
        String strEncoding = null;
        String strCharset = null;
        
        if (null != attr) {
            
            if (attr.getConnectTimeout() > 0) {
                connTimout = attr.getConnectTimeout();
            }
            
            if (attr.getSocketTimeout() > 0) {
                iSocketTimeout = attr.getSocketTimeout();
            }
            
            if (attr.getReqHeader() != null) {
                strReqHeaders = attr.getReqHeader();
            }
            
            if (attr.getEncoding() != null) {
                strEncoding = attr.getEncoding();
            }
            
            if (attr.getCharset() != null) {
                strCharset = attr.getCharset();
            }
        }
        
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams()
        .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimout)
        .setParameter(CoreConnectionPNames.SO_TIMEOUT, iSocketTimeout);
        
        HttpPost httpPost = new HttpPost(URI);
        
        // 设置 http 头
        if (null != strReqHeaders) {
            String[] arrHead = strReqHeaders.split(";");
            for (String strHead : arrHead) {
                int iPos = strHead.indexOf(":");
                if (iPos != -1) {
                    // key
                    String strKey = strHead.substring(0, iPos).trim();
                    if (!"".equals(strKey)) {
                        // value
                        String strValue = strHead.substring(iPos + 1);
                        httpPost.addHeader(strKey, strValue);
                        // The match is exact and case-sensitive after trimming, so a key "Charset"
                        // does not count and the encoding header is still added.
                        if (strKey.equals("charset")) {
                            bContainCharset = true;
                        }
                    }
                }
            }
        }
        
        // Example: encoding "UTF-8" with headers "Accept:json" sends both Accept and charset:
        // UTF-8, while headers "charset:GBK" suppress the added one.
        if (!bContainCharset && null != strEncoding) {
            httpPost.addHeader("charset", strEncoding);
        }
        
        try {
            
            // A null or empty list sends the POST with no body at all.
            if (null != nvps && nvps.size() > 0) {
                // An encoding name the runtime does not support throws
                // UnsupportedEncodingException here, before execute, and the method returns null.
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, strEncoding));
            }
            
            HttpResponse httpResponse = httpclient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                
                if (null == strCharset) {
                    strRst = EntityUtils.toString(httpResponse.getEntity());
                } else {
                    strRst = EntityUtils.toString(httpResponse.getEntity(),
                            strCharset);
                }
                LogEx.d(LOG_TAG, strRst);
            } else {
                LogEx.w(LOG_TAG,
                        "Failed to connect " + URI + " with statuscode="
                                + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            strRst = null;
            LogEx.e(LOG_TAG, "post " + URI + " failed!" + e.getMessage());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            strRst = null;
            LogEx.e(LOG_TAG, "post " + URI + " failed! " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            strRst = null;
            LogEx.e(LOG_TAG, "post " + URI + " failed! " + e.getMessage());
        } finally {
            // Releases the per-call client even when building the entity failed.
            httpclient.getConnectionManager().shutdown();
        }
        
        return strRst;
    }
    
    /**
     * httppost 函数
     * 
     * @param URI
     *            URL路径
     * @param strReqBody
     *            请求体
     * @param attr
     *            与请求相关的配置
     * @return 接口返回的值
     */
    public static String post(String URI, String strReqBody, HttpAttr attr) {
        
        LogEx.d(LOG_TAG, "URI=" + URI);
        
        String strRst = null;
        
        // Checks null and "" directly; the result is the same early null return as in the other
        // methods.
        if (URI == null || "".equals(URI)) {
            LogEx.w(LOG_TAG, "URI is empty!");
            return strRst;
        }
        
        // 超时设置连接超时，读取超时
        int connTimout = miDefault_Timeout_Connection;
        int iSocketTimeout = miDefault_Timeout_Socket;
        String strReqHeaders = null;
        boolean bContainCharset = false;
        String strEncoding = null;
        String strCharset = null;
        
        if (null != attr) {
            
            if (attr.getConnectTimeout() > 0) {
                connTimout = attr.getConnectTimeout();
            }
            
            if (attr.getSocketTimeout() > 0) {
                iSocketTimeout = attr.getSocketTimeout();
            }
            
            if (attr.getReqHeader() != null) {
                strReqHeaders = attr.getReqHeader();
            }
            
            if (attr.getEncoding() != null) {
                strEncoding = attr.getEncoding();
            }
            
            if (attr.getCharset() != null) {
                strCharset = attr.getCharset();
            }
        }
        
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams()
        .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connTimout)
        .setParameter(CoreConnectionPNames.SO_TIMEOUT, iSocketTimeout);
        
        HttpPost httpPost = new HttpPost(URI);
        // 设置 http 头
        if (null != strReqHeaders) {
            String[] arrHead = strReqHeaders.split(";");
            for (String strHead : arrHead) {
                int iPos = strHead.indexOf(":");
                if (iPos != -1) {
                    // key
                    String strKey = strHead.substring(0, iPos).trim();
                    if (!"".equals(strKey)) {
                        // value
                        String strValue = strHead.substring(iPos + 1);
                        httpPost.addHeader(strKey, strValue);
                        if (strKey.equals("charset")) {
                            bContainCharset = true;
                        }
                    }
                }
            }
        }
        
        if (!bContainCharset && null != strEncoding) {
            httpPost.addHeader("charset", strEncoding);
        }
        
        try {
            
            // A null body sends no entity, while an empty string still sends a zero-length entity.
            if (null != strReqBody) {
                // The body is encoded with strEncoding, the same value used for the fallback
                // charset header above.
                StringEntity reqEntity = new StringEntity(strReqBody, strEncoding);
                httpPost.setEntity(reqEntity);
            }
            
            HttpResponse httpResponse = httpclient.execute(httpPost);
            
            LogEx.d(LOG_TAG,
                    "httpResponse StatusCode="
                            + httpResponse.getStatusLine().getStatusCode());
            
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                
                if (null == strCharset) {
                    strRst = EntityUtils.toString(httpResponse.getEntity());
                } else {
                    strRst = EntityUtils.toString(httpResponse.getEntity(),
                            strCharset);
                }
                LogEx.d(LOG_TAG, strRst);
            } else {
                LogEx.w(LOG_TAG,
                        "Failed to connect " + URI + " with statuscode="
                                + httpResponse.getStatusLine().getStatusCode());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogEx.e(LOG_TAG, "post " + URI + " failed!" + e.getMessage());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            strRst = null;
            LogEx.e(LOG_TAG, "post " + URI + " failed! " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            strRst = null;
            LogEx.e(LOG_TAG, "post " + URI + " failed! " + e.getMessage());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        
        return strRst;
        
    }
    
    /**
     * Http 下载文件
     * 
     * @param URI  url地址
     * @param strDesPath  存储目标为本地磁盘路径
     */
    public static boolean download(String URI, String strDesPath) {
        // Delegates with a null attr: default timeouts, no headers, no progress callback and no
        // way to cancel.
        return download(URI, strDesPath, null);
    }
    
    /**
     * Http 下载文件
     * 
     * @param URI
     * @param strDesPath
     *            存储目标为本地磁盘路径
     * @param attr
     *            与下载相关的配置
     */
    public static boolean download(String URI, String strDesPath, HttpAttr attr) {
        // Starts true, but every failure branch below sets it false; the zero-length case returns
        // true directly.
        boolean bRst = true;        
        
        LogEx.d(LOG_TAG, "URI=" + URI + ",strDesPath=" + strDesPath + ",attr="
                + attr);
        
        if (URI == null || "".equals(URI)) {
            LogEx.w(LOG_TAG, "URI is empty!");
            bRst = false;
            return bRst;
        }
        if (strDesPath == null || "".equals(strDesPath)) {
            LogEx.w(LOG_TAG, "strDesPath is empty!");
            bRst = false;
            return bRst;
        }
        
        int iConnTimout = miDefault_Timeout_Connection;
        int iSocketTimeout = miDefault_Timeout_Socket;
        String strReqHeaders = null;
        String strCharset = null;
        // Progress and outcome listener taken from the attr; when it is null the download runs
        // without notifications.
        IRecevingCallback callback = null;
        
        if (null != attr) {
            if (attr.getConnectTimeout() > 0) {
                iConnTimout = attr.getConnectTimeout();
            }
            
            if (attr.getSocketTimeout() > 0) {
                iSocketTimeout = attr.getSocketTimeout();
            }
            
            if (attr.getReqHeader() != null) {
                strReqHeaders = attr.getReqHeader();
            }
            
            if (attr.getCharset() != null) {
                strCharset = attr.getCharset();
            }
            
            if (attr.getRspCallback() != null) {
                callback = attr.getRspCallback();
            }
        }
        
        LogEx.d(LOG_TAG, "connTimout=" + iConnTimout + ",iSocketTimeout="
                + iSocketTimeout + ",strReqHeaders=" + strReqHeaders
                + ",strCharset=" + strCharset + ",callback=" + callback);
        
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams()
        .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, iConnTimout)
        .setParameter(CoreConnectionPNames.SO_TIMEOUT, iSocketTimeout);
        
        HttpGet httpGet = new HttpGet(URI);
        
        /** 设置 http 头 */
        if (!StringUtil.isEmptyString(strReqHeaders)) {
            String[] arrHead = strReqHeaders.split(";");
            for (String strHead : arrHead) {
                int iPos = strHead.indexOf(":");
                if (iPos != -1) {
                    // key
                    String strKey = strHead.substring(0, iPos).trim();
                    // value
                    String strValue = strHead.substring(iPos + 1);
                    LogEx.d(LOG_TAG, "strKey=" + strKey + ",strValue="
                            + strValue);
                    if (!"".equals(strKey)) {
                        httpGet.addHeader(strKey, strValue);
                    }
                }
            }
        }
        
        // A cancellation requested before the request is sent returns false at once without
        // calling the callback; the client is shut down here because this return comes before the
        // try whose finally would do it.
        if (null != attr && attr.isCanceled()) {
            LogEx.w(LOG_TAG, "Download canceled!");
            httpclient.getConnectionManager().shutdown();
            return false;
        }
        
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            HttpResponse httpResponse = httpclient.execute(httpGet);
            LogEx.d(LOG_TAG,
                    "statuscode=" + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                
                // getContentLength returns a negative value when the server sends no length, which
                // the completion check below treats differently from 0.
                long lContentLen = httpResponse.getEntity().getContentLength();
                // 下载长度为 0 时不需要返回失败
                if (0 == lContentLen) {
                    LogEx.w(LOG_TAG, "lContentLen is zero!");
                    // Opening the stream creates or truncates the target, so an empty response
                    // leaves an empty file; the finally block still closes it.
                    fos = new FileOutputStream(strDesPath);
                    return true;
                }                
                is = httpResponse.getEntity().getContent();
                fos = new FileOutputStream(strDesPath);
                // Reads in 1024-byte chunks; a read may return fewer bytes, so only iReadLen bytes
                // are written each time.
                byte res[] = new byte[1024];
                int iReadLen = -1;
                long iDownloadedLen = 0;
                // The key ties the session to this URI and target path; beginSession starts it
                // before the first read, and a false isSessionValid for the same key stops the
                // loop and suppresses the finish and error callbacks.
                String key = URI + " : " + strDesPath;
                HttpUtil.beginSession(key);
                
                while ((iReadLen = is.read(res)) != -1) {
                    // Checked before writing, so a chunk read after the session became invalid is
                    // not written to the file.
                    if (!HttpUtil.isSessionValid(key)) {
                        break;
                    }
                    iDownloadedLen += iReadLen;
                    fos.write(res, 0, iReadLen);
                    
                    // 下载任务被取消时中断
                    if (null != attr && attr.isCanceled()) {
                        break;
                    }
                                        
                    // 如果有回调, 调下载回调
                    if (null != callback) {
                        // Reports the declared total (negative when unknown) and the running
                        // count; for a 2048-byte body whose reads fill the buffer, it reports 1024
                        // and then 2048.
                        callback.onReceving(lContentLen, iDownloadedLen);
                    }
                }
                
                LogEx.d(LOG_TAG, "download end,iDownloadedLen="
                        + iDownloadedLen + ",lContentLen=" + lContentLen);
                
                // Success means the byte count matches the declared length, or the length is
                // unknown and the stream reached its end. Example: length 2048, canceled after the
                // first 1024-byte chunk, gives 1024 != 2048, so the result is false and
                // onError(null) fires; a cancel seen after the final chunk still succeeds because
                // the totals already match. With an unknown length, any break leaves iReadLen not
                // -1, so the result is false.
                if (iDownloadedLen == lContentLen || (lContentLen < 0 && -1 == iReadLen)) {
                    bRst = true;
                    // The finish and error callbacks fire only while the session is still valid,
                    // so an invalidated session ends silently.
                    if (null != callback && HttpUtil.isSessionValid(key)) {
                        callback.onFinished();
                    }
                } else {
                    bRst = false;
                    LogEx.w(LOG_TAG, "Download failed!");
                    if (null != callback && HttpUtil.isSessionValid(key)) {
                        callback.onError(null);
                    }
                }
            } else {
                LogEx.w(LOG_TAG,
                        "Failed to connect " + URI + " with statuscode="
                                + httpResponse.getStatusLine().getStatusCode());
                // A non-200 status returns false without invoking the callback.
                bRst = false;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            bRst = false;
            LogEx.e(LOG_TAG, "download " + URI + " failed! " + e.getMessage());
            // Exceptions reach the callback whatever the session state, unlike the length check
            // above.
            if (null != callback) {
                callback.onError(e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bRst = false;
            LogEx.e(LOG_TAG, "download " + URI + " failed! " + e.getMessage());
            if (null != callback) {
                callback.onError(e);
            }
        } finally {
            // The streams are closed here for every path after they were opened, including the
            // early return for zero length, where only the output stream is open.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogEx.w(LOG_TAG,
                            "close inputstream failed! " + e.getMessage());
                }
            }
            
            if (fos != null) {
                try {
                    // Flush and close are nested so close still runs if flush throws.
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogEx.w(LOG_TAG, "close outputstream failed! "
                                + e.getMessage());
                    }
                }
            }
            // Shuts the client down after both streams are closed, on every path that entered the
            // try.
            httpclient.getConnectionManager().shutdown();
        }
        
        return bRst;
    }
}
