package com.talletia.iptvclient.android.androidsdk.operation.agent;

import com.talletia.androidsdk.download.DataDownload;
import com.talletia.androidsdk.http.bean.HttpRequest;
import com.talletia.androidsdk.http.bean.HttpRequestParams;
import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;

import org.apache.http.NameValuePair;

import java.util.Iterator;

/**
 * The agent of a proxy type. Type "http": the request still carries the control parameters
 * "{frame}" and "requestIP"; they fill the address's placeholders and are not sent, then the request
 * goes out through DataDownload. Other types have no agent (null).
 */
public class AgentFactory
{
    private static final IAgent HTTP = new IAgent()
    {
        @Override
        public void send(ClientRequest config, HttpRequestParams params)
        {
            HttpRequest req = params.getRequest();
            String url = req.getUrl();
            if (req.getParams() != null)
            {
                for (Iterator<NameValuePair> it = req.getParams().iterator(); it.hasNext(); )
                {
                    NameValuePair p = it.next();
                    if ("{frame}".equals(p.getName()) && p.getValue() != null)
                    {
                        url = url.replace("{frame}", p.getValue());
                        it.remove();
                    }
                    else if ("requestIP".equals(p.getName()) && p.getValue() != null)
                    {
                        url = url.replace("{ipadd:port}", p.getValue());
                        it.remove();
                    }
                }
            }
            req.setUrl(url);
            DataDownload.getInstance().sendHttpRequest(params);
        }
    };

    public static IAgent getAgent(String type)
    {
        return "http".equalsIgnoreCase(type) ? HTTP : null;
    }
}
