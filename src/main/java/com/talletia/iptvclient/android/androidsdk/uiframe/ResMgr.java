package com.talletia.iptvclient.android.androidsdk.uiframe;

import android.content.Context;
import android.content.res.Resources;

/** The application's resources, for the SDK's parts that have no Context. */
public class ResMgr
{
    private static Resources sResources;

    public static void initResource(Context context)
    {
        sResources = context.getApplicationContext().getResources();
    }

    public static Resources getResources()
    {
        return sResources;
    }
}
