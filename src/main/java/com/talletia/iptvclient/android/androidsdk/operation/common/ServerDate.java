package com.talletia.iptvclient.android.androidsdk.operation.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The EPG server's clock, kept as an offset from ours taken from an HTTP Date header. */
public class ServerDate
{
    private static volatile long sOffset;

    /** httpDate like "Tue, 15 Nov 1994 08:12:31 GMT"; an unreadable one leaves the offset as it was. */
    public static void setEpgTimeOffset(String httpDate)
    {
        try
        {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            sOffset = f.parse(httpDate).getTime() - System.currentTimeMillis();
        }
        catch (Exception e)
        {
            // keep the last offset
        }
    }

    public static Date getEpgTime()
    {
        return new Date(System.currentTimeMillis() + sOffset);
    }
}
