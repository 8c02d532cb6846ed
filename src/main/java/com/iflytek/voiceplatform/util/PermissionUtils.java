/*
 * Reports whether the app holds the microphone permission. It asks the context only on versions
 * that have runtime permissions.
 */
package com.iflytek.voiceplatform.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    public static boolean hasRecordAudioPermission(Context context) {
        return checkPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkPermission(Context context, String permission) {
        // Before runtime permissions, permissions are granted at install time, so the check
        // returns true. A null context or an empty permission name also returns true without a
        // check.
        if (!com.iflytek.ys.core.util.system.OsVersion.supportsRuntimePermissions()) {
            return true;
        }
        if (context == null || com.iflytek.ys.core.util.text.StringUtils.isEmpty(permission)) {
            return true;
        }

        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
