package com.homecloud;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the set-top box's native home-cloud library (libhomecloud), which cannot be had here.
 * It plays the box in memory: each SendMessage(msgId, json) is answered later, from another thread,
 * through the registered callback with the same msgId and the request's seq. Device name (10915 get,
 * 10916 set), disk sleep per device path (10904 get, 10905 set) and Samba (10907 get, 10906 set) are
 * remembered; every other request is acknowledged. Before LoginByAddr/LocalLogin answers carry
 * returncode 1 (not connected).
 */
public class HomeCloudInterface
{
    public interface HomeCloudCallBack
    {
        void CallBackInfo(int msgId, String result);
    }

    private static final Map<String, String> STATE = new HashMap<String, String>();

    private HomeCloudCallBack callback;
    private volatile boolean loggedIn;

    public void setCallBackObject(HomeCloudCallBack cb)
    {
        callback = cb;
    }

    public void CallBackInit()
    {
    }

    public int LoginByAddr(String ip, int port)
    {
        loggedIn = true;
        return 0;
    }

    public int LocalLogin(int port)
    {
        loggedIn = true;
        return 0;
    }

    public int SendMessage(final int msgId, final String json)
    {
        final HomeCloudCallBack cb = callback;
        if (cb == null)
        {
            return -1;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                cb.CallBackInfo(msgId, answer(msgId, json));
            }
        }).start();
        return 0;
    }

    private String answer(int msgId, String json)
    {
        JSONObject rsp = new JSONObject();
        try
        {
            JSONObject req = json == null ? new JSONObject() : new JSONObject(json);
            rsp.put("seq", req.optString("seq"));
            if (!loggedIn)
            {
                return rsp.put("returncode", 1).toString();
            }
            rsp.put("returncode", 0);
            synchronized (STATE)
            {
                switch (msgId)
                {
                    case 10916:
                        STATE.put("devicename", req.optString("newname"));
                        // fall through: the answer names the device
                    case 10915:
                        rsp.put("devicename", STATE.containsKey("devicename") ? STATE.get("devicename") : "HomeCloud");
                        break;
                    case 10905:
                        STATE.put("sleep:" + req.optString("devicepath"), req.optString("type"));
                        break;
                    case 10904:
                        String sleep = STATE.get("sleep:" + req.optString("devicepath"));
                        rsp.put("state", sleep == null ? "0" : sleep);
                        break;
                    case 10906:
                        STATE.put("samba", req.optString("type"));
                        break;
                    case 10907:
                        rsp.put("state", STATE.containsKey("samba") ? STATE.get("samba") : "0");
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e)
        {
            return "{\"returncode\":2}";
        }
        return rsp.toString();
    }

    /** Forgets what the box remembers (for tests). */
    public static void reset()
    {
        synchronized (STATE)
        {
            STATE.clear();
        }
    }
}
