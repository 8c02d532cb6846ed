/*
 * Registers a phone-state monitor for call-state changes when built and unregisters it in release.
 * The monitor is constructed with this session, so it can reach lastState and callListener.
 */
package com.iflytek.voiceplatform.train;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Watches phone calls while the page records (PhoneStateMonitor) until release. */
class RecordingSession {
    /**
     * Starts as idle before any change has been seen.
     */
    int lastState = TelephonyManager.CALL_STATE_IDLE;

    RecordingListener callListener;

    private final TelephonyManager telephony;

    /**
     * The same instance is passed to listen on register and unregister.
     */
    private final PhoneStateMonitor monitor = new PhoneStateMonitor(this);

    RecordingSession(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service nothing is registered, and release skips unregistering too.
        if (telephony != null) {
            telephony.listen(monitor, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    void setListener(RecordingListener listener) {
        callListener = listener;
    }

    void release() {
        // The listener is cleared first, so call events that arrive during or after release have
        // no listener to reach.
        callListener = null;
        if (telephony != null) {
            telephony.listen(monitor, PhoneStateListener.LISTEN_NONE);
        }
    }
}
