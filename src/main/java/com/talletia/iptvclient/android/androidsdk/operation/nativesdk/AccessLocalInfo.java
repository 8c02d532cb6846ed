package com.talletia.iptvclient.android.androidsdk.operation.nativesdk;

import com.talletia.iptvclient.android.androidsdk.configure.PortalConfig;

/** Local settings as the portal gave them. */
public class AccessLocalInfo
{
    /** The portal property of that name as it stands now, null when unset. */
    public static String getPortalPropertyValueDirectly(String key)
    {
        return PortalConfig.getInstance().getProperty(key);
    }
}
