package com.iflytek.ys.core.util.system;

import android.os.Build;

public final class OsVersion {
    private OsVersion() {
    }

    /** Runtime permissions exist from Android 6.0 (API 23). */
    public static boolean supportsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
