package com.talletia.iptvclient.android.androidsdk.configure;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;

import java.io.InputStream;
import java.util.Properties;

import zenverix.MarkCode;

/**
 * The portal's business settings (DRM server ...): portal_&lt;markcode&gt;.properties on the class
 * path (package zenverix), read by configure() once the login has found the domain. None ships.
 */
public class PortalConfig
{
    private static final PortalConfig INSTANCE = new PortalConfig();

    private final Properties props = new Properties();

    public static PortalConfig getInstance()
    {
        return INSTANCE;
    }

    public synchronized void configure()
    {
        props.clear();
        InputStream in = PortalConfig.class.getResourceAsStream("/zenverix/portal_" + MarkCode.markcode + ".properties");
        if (in != null)
        {
            try
            {
                props.load(in);
                in.close();
            }
            catch (Exception e)
            {
                LogEx.w("PortalConfig", "read portal config failed: " + e);
            }
        }
    }

    /** null when unset. */
    public synchronized String getProperty(String key)
    {
        return props.getProperty(key);
    }
}
