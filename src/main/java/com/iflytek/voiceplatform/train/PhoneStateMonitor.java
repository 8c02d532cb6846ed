/*
 * Forwards telephony call-state changes to the call listener of the RecordingSession that owns it.
 * It filters out repeated states using the session's lastState field, which this monitor both
 * reads and updates.
 */
package com.iflytek.voiceplatform.train;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.iflytek.ys.core.util.log.Logging;

/**
 * 电话监听
 * 
 */
class PhoneStateMonitor extends PhoneStateListener {
	final RecordingSession owner;

	PhoneStateMonitor(RecordingSession session) {
		super();
		owner = session;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		Logging.d("PhoneStateMonitor", "onCallStateChanged() state= " + state
				+ " incomingNumber= " + incomingNumber + " mLastState = "
				+ owner.lastState);
		// Only a change from the stored state is forwarded, so a repeated idle, ringing or
		// off-hook report is logged and then dropped. lastState is updated even for a state
		// outside the three cases and even when no callListener is set.
		if (owner.lastState != state) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Logging.d("PhoneStateMonitor", "CALL_STATE_IDLE");
				if (null != owner.callListener) {
					owner.callListener.onCallIdle(incomingNumber);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Logging.d("PhoneStateMonitor", "CALL_STATE_RINGING");
				if (null != owner.callListener) {
					owner.callListener.onCallRinging(incomingNumber);
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Logging.d("PhoneStateMonitor", "CALL_STATE_OFFHOOK");
				if (null != owner.callListener) {
					owner.callListener.onCallOffhook(incomingNumber);
				}
				break;
			}
			owner.lastState = state;
		}
	}
}
