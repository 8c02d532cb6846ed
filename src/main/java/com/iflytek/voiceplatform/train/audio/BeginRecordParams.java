package com.iflytek.voiceplatform.train.audio;

/** The arguments of beginRecord, carried to the recorder's thread. */
final class BeginRecordParams {
    final String recordId;
    final String saveDir;
    final RecordResultListener resultListener;

    BeginRecordParams(String recordId, String saveDir, RecordResultListener resultListener) {
        this.recordId = recordId;
        this.saveDir = saveDir;
        this.resultListener = resultListener;
    }
}
