/*
 * A single shared instance maps names to values in a ConcurrentHashMap, so any thread can read or
 * write it.
 */
package com.talletia.iptvclient.android.androidsdk.uiframe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values the SDK's parts share by name (userLogin, terminalType ...). */
public class GlobalDataMgr
{
    private static final GlobalDataMgr INSTANCE = new GlobalDataMgr();

    private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

    public static GlobalDataMgr getInstance()
    {
        return INSTANCE;
    }

    /** null when unset. */
    public Object getData(String key)
    {
        return data.get(key);
    }

    public void setData(String key, Object value)
    {
        // ConcurrentHashMap rejects null values, so setting null removes the key instead, and
        // getData then returns null for it.
        if (value == null)
        {
            data.remove(key);
        }
        else
        {
            data.put(key, value);
        }
    }
}
