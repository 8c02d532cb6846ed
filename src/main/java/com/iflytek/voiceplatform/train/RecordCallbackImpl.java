/*
 * Forwards recorder events to the page's JsPageController through the owner's listener. Begin,
 * result and reset pass their id unchanged. An error gets a text description added, because the
 * recorder supplies only a code.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.train.audio.RecordResultListener;

/** Passes the recorder's events to the page. */
class RecordCallbackImpl implements RecordResultListener {
    private final TrainAudioController owner;

    RecordCallbackImpl(TrainAudioController owner) {
        this.owner = owner;
    }

    @Override
    public void onRecordBegin(String id) {
        owner.listener.onRecordBegin(id);
    }

    @Override
    public void onRecordResult(String id, String filePath) {
        owner.listener.onRecordResult(id, filePath);
    }

    @Override
    public void onRecordReset(String id) {
        owner.listener.onRecordReset(id);
    }

    @Override
    public void onRecordError(String id, String errorCode) {
        // "608" becomes "recorder not started" and "610" becomes "audio file not opened". Any
        // other code, such as "609", becomes "record failed".
        String desc = "608".equals(errorCode) ? "recorder not started"
                : "610".equals(errorCode) ? "audio file not opened" : "record failed";
        owner.listener.onRecordError(id, errorCode, desc);
    }
}
