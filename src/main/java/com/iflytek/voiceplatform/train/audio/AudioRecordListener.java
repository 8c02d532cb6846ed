/*
 * Turns PcmRecorder callbacks into work on the AudioRecorder's handler thread. Each captured PCM
 * chunk is copied and queued as an append message, unless a stop or reset has set stopRecordFlag.
 * A capture error reports code "609" to the result listener, then releases the recorder and calls
 * stop on the underlying PcmRecorder.
 */
package com.iflytek.voiceplatform.train.audio;

import com.iflytek.voiceplatform.base.record.PcmRecordListener;
import com.iflytek.ys.core.util.log.Logging;

class AudioRecordListener implements PcmRecordListener {

    final AudioRecorder recorder;

    AudioRecordListener(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onStartReadData() {
        Logging.debug("AudioRecord", "startReadData()");
    }

    @Override
    public void onRecordData(byte[] recData, int recSize) {
        Logging.debug("AudioRecord", "hasRecordData()| len= " + recSize);
        //通知外部停止录音后，对于还没有处理的录音buffer不押入执行队列了
        if (recorder.stopRecordFlag) {
            Logging.debug("AudioRecord", "hasRecordData()| mStopRecFlag = true, not add data");
            return;
        }

        // 必须管理自己的录音buffer拷贝
        byte[] audioData = new byte[recSize];
        // Only the first recSize bytes are copied, so the queued array holds exactly one chunk.
        System.arraycopy(recData, 0, audioData, 0, recSize);
        recorder.postMessage(RecordHandler.MSG_APPEND_DATA, audioData);
    }

    @Override
    public void onError() {
        Logging.debug("AudioRecord", "onError()");
        RecordResultNotifier.notifyError(recorder.resultListener, recorder.recordId, "609");
        // release clears the listener, id and flag and destroys the recorder before stop is called
        // on it.
        recorder.release();
        recorder.recorder.stop();
    }
}
