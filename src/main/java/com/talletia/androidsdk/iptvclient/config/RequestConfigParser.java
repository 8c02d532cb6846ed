/*
 * Keeps one map of request entries by id for the whole process, built by parse from the stream
 * that ReqXmlFileUtils supplies. getRequestCofig is synchronized and rebuilds the map whenever
 * MarkCode.markcode differs from the code it was last built for, so each lookup reads the entries
 * for the current mark code.
 */
package com.talletia.androidsdk.iptvclient.config;

import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import zenverix.MarkCode;
import zenverix.ReqXmlFileUtils;

/**
 * The request config: the entries of requestconfig_&lt;markcode&gt;.xml (class path, package
 * zenverix), read on first use and again when the mark code changes:
 * {@code <request id="1050" serverUrl="http://{ipadd:port}/..." requestMethod="Post" connectTimeout="10" .../>}.
 */
public class RequestConfigParser
{
    private static final String LOG_TAG = "RequestConfigParser";

    private static final RequestConfigParser INSTANCE = new RequestConfigParser();

    private Map<String, ClientRequest> requests;
    private String markcode;

    public static RequestConfigParser getInstance()
    {
        return INSTANCE;
    }

    /** The entry of that id, null when the config has none. */
    public synchronized ClientRequest getRequestCofig(String id)
    {
        // MarkCode.markcode must be set, since it is dereferenced; an empty map from a missing or
        // broken file is cached too and is not retried until the mark code changes.
        if (requests == null || !MarkCode.markcode.equals(markcode))
        {
            markcode = MarkCode.markcode;
            requests = parse(new ReqXmlFileUtils().getFile());
        }
        return requests.get(id);
    }

    static Map<String, ClientRequest> parse(InputStream in)
    {
        Map<String, ClientRequest> map = new HashMap<String, ClientRequest>();
        // A missing stream yields an empty map, so every lookup then returns null.
        if (in == null)
        {
            LogEx.w(LOG_TAG, "no request config");
            return map;
        }
        try
        {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("request");
            for (int i = 0; i < list.getLength(); i++)
            {
                Element e = (Element) list.item(i);
                ClientRequest r = new ClientRequest();
                // getAttribute gives "" for a missing id, while attr() gives null for the other
                // missing attributes; when entries share an id, the last one is kept.
                r.id = e.getAttribute("id");
                r.serverUrl = attr(e, "serverUrl");
                r.requestMethod = attr(e, "requestMethod");
                // Missing or non-numeric timeouts become 0; padding is trimmed, so " 10 " gives
                // 10.
                r.connectTimeout = toInt(attr(e, "connectTimeout"));
                r.socketTimeout = toInt(attr(e, "socketTimeout"));
                r.dataFrom = attr(e, "dataFrom");
                r.mergeMode = attr(e, "mergeMode");
                r.concurrentNum = attr(e, "concurrentNum");
                r.requestPageNoKey = attr(e, "requestPageNoKey");
                r.bodyType = attr(e, "bodyType");
                // Only "true", in any letter case, turns this on; a missing attribute means false.
                r.returnRawData = "true".equalsIgnoreCase(attr(e, "returnRawData"));
                map.put(r.id, r);
            }
        }
        catch (Exception e)
        {
            // Malformed XML fails in the parse itself, before the loop, so the map comes back
            // empty.
            LogEx.w(LOG_TAG, "bad request config: " + e);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception ignored)
            {
                // closing a class-path stream
            }
        }
        return map;
    }

    private static String attr(Element e, String name)
    {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static int toInt(String s)
    {
        try
        {
            return s == null ? 0 : Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }
}
