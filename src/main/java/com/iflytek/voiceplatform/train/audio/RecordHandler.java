/*
 * Runs AudioRecorder's work on the recording thread's looper. Message codes 1, 2 and 3 go to
 * begin, stop and append handling. Begin carries a BeginRecordParams, append carries a byte array,
 * and other codes are ignored. Because one looper handles them in order, data posted before a stop
 * is written before the file is closed.
 */
package com.iflytek.voiceplatform.train.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.ys.core.util.log.Logging;

class RecordHandler extends Handler {

    static final int MSG_BEGIN_REC = 1;
    static final int MSG_STOP_REC = 2;
    static final int MSG_APPEND_DATA = 3;

    final AudioRecorder recorder;

    RecordHandler(AudioRecorder recorder, Looper looper) {
        super(looper);
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_BEGIN_REC:
                // The cast relies on every MSG_BEGIN_REC being posted with a BeginRecordParams, as
                // beginRecord does.
                BeginRecordParams bean = (BeginRecordParams) msg.obj;
                recorder.handleAudioBegin(bean.recordId, bean.saveDir, bean.resultListener);
                break;
            case MSG_STOP_REC:
                recorder.handleAudioStop();
                break;
            case MSG_APPEND_DATA:
                Logging.debug("AudioRecord", "MSG_APPEND_DATA");
                // An append whose payload is not a byte array is skipped without writing.
                if (msg.obj instanceof byte[]) {
                    recorder.writeAudioData((byte[]) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
