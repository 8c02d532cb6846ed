package com.iflytek.voiceplatform.base.record;

/** Called on PcmRecorder's reading thread. */
public interface PcmRecordListener {
    void onStartReadData();

    /** recData is reused by the next read: copy what you keep. */
    void onRecordData(byte[] recData, int recSize);

    void onError();
}
