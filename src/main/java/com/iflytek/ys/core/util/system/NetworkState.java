package com.iflytek.ys.core.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Connectivity as the system reports it; init gives it the application context. */
public final class NetworkState {
    private static Context context;

    private NetworkState() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** False before init. */
    public static boolean isConnected() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
