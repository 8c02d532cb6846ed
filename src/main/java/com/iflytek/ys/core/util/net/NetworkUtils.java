/*
 * Reports connectivity through NetworkState, so it stays false until NetworkState.init runs.
 */
package com.iflytek.ys.core.util.net;

import com.iflytek.ys.core.util.system.NetworkState;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        return NetworkState.isConnected();
    }
}
