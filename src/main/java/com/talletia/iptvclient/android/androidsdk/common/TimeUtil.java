/*
 * Gives the current time and formats dates. A new SimpleDateFormat per call avoids sharing that
 * non-thread-safe class, and Locale.US keeps the output independent of the device locale.
 */
package com.talletia.iptvclient.android.androidsdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil
{
    public static Date getNow()
    {
        return new Date();
    }

    public static String format(Date date, String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
