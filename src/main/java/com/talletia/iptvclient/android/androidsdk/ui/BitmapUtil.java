package com.talletia.iptvclient.android.androidsdk.ui;

/** The largest picture file size (bytes) the SDK's image code accepts. */
public class BitmapUtil
{
    private static int sMaxBitmapSize = 2 * 1024 * 1024;

    public static void setMaxBitmapSize(int bytes)
    {
        sMaxBitmapSize = bytes;
    }

    public static int getMaxBitmapSize()
    {
        return sMaxBitmapSize;
    }
}
