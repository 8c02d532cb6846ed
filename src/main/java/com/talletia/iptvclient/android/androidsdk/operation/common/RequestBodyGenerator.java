package com.talletia.iptvclient.android.androidsdk.operation.common;

import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * The body of a configured request: for bodyType "json" the parameters as one JSON object (the
 * control keys requestIP, requestPort, ServerUrl, {frame}, HTTP.charset left out); otherwise null,
 * and the parameters go as a form or query.
 */
public class RequestBodyGenerator
{
    public static String generateBody(ClientRequest config, Map<String, String> params)
    {
        if (config == null || !"json".equalsIgnoreCase(config.getBodyType()))
        {
            return null;
        }
        JSONObject json = new JSONObject();
        if (params != null)
        {
            for (Map.Entry<String, String> e : params.entrySet())
            {
                String k = e.getKey();
                if (!k.equals("requestIP") && !k.equals("requestPort") && !k.equals("ServerUrl")
                        && !k.equals("{frame}") && !k.equals("HTTP.charset"))
                {
                    try
                    {
                        json.put(k, e.getValue());
                    }
                    catch (Exception ignored)
                    {
                        // a null key cannot be put
                    }
                }
            }
        }
        return json.toString();
    }
}
