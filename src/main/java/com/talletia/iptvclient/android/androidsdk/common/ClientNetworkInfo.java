/*
 * Connectivity check through the platform ConnectivityManager. The Context form fetches that
 * service and delegates; both forms return false on null input.
 */
package com.talletia.iptvclient.android.androidsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ClientNetworkInfo
{
    /** True when the active network is connected. */
    public static boolean isNetworkAvailable(ConnectivityManager cm)
    {
        if (cm == null)
        {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, hence the null check.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context)
    {
        return context != null
                && isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }
}
