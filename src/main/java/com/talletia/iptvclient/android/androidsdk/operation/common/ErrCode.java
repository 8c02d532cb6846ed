package com.talletia.iptvclient.android.androidsdk.operation.common;

/**
 * Error codes: base + module * 10000 + code. getErrCode(1700000000, 1000, 1) is 1710000001;
 * getErrCode(1060, 99) is 10600099.
 */
public class ErrCode
{
    public static int getErrCode(int module, int code)
    {
        return getErrCode(0, module, code);
    }

    public static int getErrCode(int base, int module, int code)
    {
        return base + module * 10000 + code;
    }
}
