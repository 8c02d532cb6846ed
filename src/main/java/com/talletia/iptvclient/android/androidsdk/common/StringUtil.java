package com.talletia.iptvclient.android.androidsdk.common;

public final class StringUtil
{
    private StringUtil()
    {
    }

    /** null or "". */
    public static boolean isEmptyString(String str)
    {
        return str == null || str.length() == 0;
    }

    /** Equal text; two nulls are the same. */
    public static boolean isSameString(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
