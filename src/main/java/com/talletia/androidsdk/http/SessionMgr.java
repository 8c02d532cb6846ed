package com.talletia.androidsdk.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The session id each server (by domain) gave at login. */
public class SessionMgr
{
    private static final SessionMgr INSTANCE = new SessionMgr();

    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    public static SessionMgr getInstance()
    {
        return INSTANCE;
    }

    public void putSessionID(String domain, String sessionId)
    {
        if (domain != null && sessionId != null)
        {
            sessions.put(domain, sessionId);
        }
    }

    /** null when that server gave none. */
    public String getSessionID(String domain)
    {
        return domain == null ? null : sessions.get(domain);
    }

    public void clearSessionCache()
    {
        sessions.clear();
    }
}
