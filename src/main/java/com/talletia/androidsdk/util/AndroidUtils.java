/*
 * Thin static wrappers over android.os.Build that give the device manufacturer, the model and the
 * OS release string.
 */
package com.talletia.androidsdk.util;

import android.os.Build;

public class AndroidUtils
{
    public static String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    public static String getReleaseVersion()
    {
        return Build.VERSION.RELEASE;
    }
}
