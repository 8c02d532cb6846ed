package com.talletia.androidsdk;

import android.content.Context;

import java.io.File;

/** Where the SDK caches pictures (the app's cache dir, "images") and how much room (KB) it may take. */
public class ImageLoader
{
    private static final ImageLoader INSTANCE = new ImageLoader();

    private File cacheDir;
    private int preferenceImageSpace = 1024;

    public static ImageLoader getInstance()
    {
        return INSTANCE;
    }

    public void init(Context context)
    {
        cacheDir = new File(context.getCacheDir(), "images");
    }

    public void setPreferenceImageSpace(int kb)
    {
        preferenceImageSpace = kb;
    }
}
