package com.iflytek.voiceplatform.train.audio;

/** What happens to one recording (by its id), on the recorder's thread. */
public interface RecordResultListener {
    void onRecordBegin(String id);

    /** Recording ended; filePath is the finished WAV file. */
    void onRecordResult(String id, String filePath);

    /** Recording was dropped by resetRecord. */
    void onRecordReset(String id);

    /** 608 recorder not started, 609 recording failed, 610 file not opened. */
    void onRecordError(String id, String errorCode);
}
