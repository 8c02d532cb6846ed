/*
 * Shows a short toast from any thread. It drops the message with a warning log when
 * AndroidSDKMgr.context is unset, and otherwise posts the toast to the main looper.
 */
package com.talletia.iptvclient.android.androidsdk.player.download;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.uiframe.AndroidSDKMgr;

/** Toasts from any thread, with the context the SDK was started with. */
public class WorldToast
{
    private static final WorldToast INSTANCE = new WorldToast();

    private final Handler main = new Handler(Looper.getMainLooper());

    public static WorldToast getInstance()
    {
        return INSTANCE;
    }

    public void showToast(final String msg)
    {
        // The context is checked here at post time, but it is read again when the Runnable runs.
        if (AndroidSDKMgr.context == null)
        {
            LogEx.w("WorldToast", "no context for: " + msg);
            return;
        }
        // Toasts must be made on a looper thread, so the work is posted to the main looper instead
        // of being done on the caller's thread.
        main.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(AndroidSDKMgr.context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
