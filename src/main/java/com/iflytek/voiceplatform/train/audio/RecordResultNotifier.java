/*
 * Forwards each recording event to the matching RecordResultListener method on the caller's
 * thread. A null listener makes each call a no-op.
 */
package com.iflytek.voiceplatform.train.audio;

/** Calls a RecordResultListener that may be null. */
final class RecordResultNotifier {
    private RecordResultNotifier() {
    }

    static void notifyBegin(RecordResultListener listener, String id) {
        if (listener != null) {
            listener.onRecordBegin(id);
        }
    }

    static void notifyResult(RecordResultListener listener, String id, String filePath) {
        if (listener != null) {
            listener.onRecordResult(id, filePath);
        }
    }

    static void notifyReset(RecordResultListener listener, String id) {
        if (listener != null) {
            listener.onRecordReset(id);
        }
    }

    static void notifyError(RecordResultListener listener, String id, String errorCode) {
        if (listener != null) {
            listener.onRecordError(id, errorCode);
        }
    }
}
