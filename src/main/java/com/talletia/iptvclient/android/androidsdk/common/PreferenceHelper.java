/*
 * Wraps one private SharedPreferences file opened at construction. putString uses apply, so
 * getString sees the value at once, while the disk write happens later in the background.
 */
package com.talletia.iptvclient.android.androidsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/** One named SharedPreferences file. */
public class PreferenceHelper
{
    private final SharedPreferences prefs;

    public PreferenceHelper(Context context, String name)
    {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def)
    {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value)
    {
        prefs.edit().putString(key, value).apply();
    }
}
