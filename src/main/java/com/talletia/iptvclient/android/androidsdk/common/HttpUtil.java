package com.talletia.iptvclient.android.androidsdk.common;

import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Download sessions ("uri : path" keys), valid until ended; and the port an address is reached on. */
public class HttpUtil
{
    private static final Set<String> ENDED = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isSessionValid(String key)
    {
        return !ENDED.contains(key);
    }

    /** Starts a download of that key: an end of an earlier one no longer stops it. */
    public static void beginSession(String key)
    {
        ENDED.remove(key);
    }

    /** Stops a running download of that key: HttpHelper drops what it reads from then on. */
    public static void endSession(String key)
    {
        ENDED.add(key);
    }

    /** The address's port, or its protocol's default port when it names none. */
    public static int portOf(URL url)
    {
        return -1 == url.getPort() ? url.getDefaultPort() : url.getPort();
    }
}
