/*
 * Records one session to a WAV file and reports the outcome through RecordResultNotifier.
 * beginRecord and stopRecord only post messages; a dedicated HandlerThread runs handleAudioBegin,
 * each data append and handleAudioStop in queue order. handleAudioBegin creates the PcmRecorder,
 * opens the file at 16000 Hz and starts capture. handleAudioStop writes the recorder's last
 * buffer, closes the file, reports its path and releases. resetRecord runs on the caller's thread,
 * drops queued messages and releases; stopRecordFlag is shared with the listener to stop queuing
 * data.
 */
package com.iflytek.voiceplatform.train.audio;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.iflytek.voiceplatform.base.record.PcmRecordListener;
import com.iflytek.voiceplatform.base.record.PcmRecorder;
import com.iflytek.ys.core.util.log.Logging;

public class AudioRecorder {
    private final Context context;
    /**
     * 底层录音相关操作类
     */
    PcmRecorder recorder;
    /**
     * 消息处理
     */
    private RecordHandler handler;
    private AudioFileWriter writer;
    /**
     * 录音ID
     */
    String recordId;
    /**
     * Set from writer.open in handleAudioBegin and cleared by release; if it is null at stop,
     * error "609" is reported instead of a path.
     */
    private AudioFile audioFile;
    /**
     * 实现录音数据底层通知的接口
     */
    private PcmRecordListener recorderListener = new AudioRecordListener(this);
    /**
     * 记录停止录音标志
     */
    boolean stopRecordFlag = false;
    /**
     * 结果返回给调用方的
     */
    RecordResultListener resultListener;

    public AudioRecorder(Context context) {
        this.context = context;
        recorder = new PcmRecorder(this.context);
        // 录音逻辑线程,录音优先级比较高
        HandlerThread thread = new HandlerThread("AudioRecord");
        // Priority 6 is one above Thread.NORM_PRIORITY (5).
        thread.setPriority(6);

        // 必须保证该HandlerThread已start
        thread.start();
        // The handler uses this thread's looper, so handleMessage and all the handle* methods run
        // on that thread.
        handler = new RecordHandler(this, thread.getLooper());

        writer = new AudioFileWriter();
    }

    /**
     * 发送录音相关操作的消息
     */
    private void sendMessage(int what) {
        // obtainMessage takes a pooled Message that is already bound to this handler.
        Message message = handler.obtainMessage();
        message.what = what;
        handler.sendMessage(message);
    }


    // 调用到handler的sendmessage,是发送带有what，data的消息
    final void postMessage(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * 音频数据写入wav文件
     */
    void writeAudioData(byte[] data) {
        if (writer != null) {
            writer.write(data);
        }
    }


    final void handleAudioBegin(String id, String saveDir, RecordResultListener resultListener) {

        Logging.debug("AudioRecord", "handleMsgAudioBegin recordId= " + id);
        this.recordId = id;
        this.resultListener = resultListener;

        recorder.setRecordListener(recorderListener);
        // 创建recorder，返回recorder句柄
        long recorderHandle = recorder.createRecorder();
        // A handle of zero or below means creation failed, which is reported as "608" before any
        // file is opened.
        if (recorderHandle <= 0) {
            Logging.debug("AudioRecord", "handleMsgAudioBegin()| createRecorder error");

            // 传入recordId保持不变，为创建recorder失败
            RecordResultNotifier.notifyError(this.resultListener, id, "608");
            return;
        }

        // 打开音频文件并写入wav头
        audioFile = writer.open(saveDir, 16000);
        if (audioFile == null) {
            // A null entry from open is reported as "610".
            RecordResultNotifier.notifyError(this.resultListener, id, "610");
            return;
        }

        // 音源采集状态
        boolean recResult = recorder.startRecord();
        if (recResult) {
            RecordResultNotifier.notifyBegin(this.resultListener, id); // 开始录音状态返回
        } else {
            // A failed start is reported as "608".
            RecordResultNotifier.notifyError(this.resultListener, id, "608");
        }
    }


    final void release() {
        Logging.debug("AudioRecord", "release()");
        // Clearing the flag here makes the state ready for the next beginRecord, which also clears
        // it.
        stopRecordFlag = false;
        resultListener = null;

        recorder.destroy();
        audioFile = null;
        recordId = null;

    }


    final void handleAudioStop() {
        Logging.debug("AudioRecord", "handleMsgAudioStop");

        // 需要立即取最后的buffer保存
        byte[] data = recorder.getLastBuffer();
        if (null != data) {
            writeAudioData(data);
        }

        if (writer == null) {
            RecordResultNotifier.notifyError(resultListener, recordId, "609");
            return;
        }

        // Closing patches the header sizes and stamps the end time on audioFile before the path is
        // reported.
        writer.close();
        if (audioFile == null) {
            RecordResultNotifier.notifyError(resultListener, recordId, "609");
        } else {
            RecordResultNotifier.notifyResult(resultListener, recordId, audioFile.getFilePath());
        }

        release();
    }

    public void stopRecord() {
        Logging.debug("AudioRecord", "stopRecord()");
        stopRecordFlag = true;
        // 2 is RecordHandler.MSG_STOP_REC; it is queued behind any data already posted, so that
        // data is written first.
        sendMessage(2);
    }


    public void beginRecord(String id, String saveDir, RecordResultListener resultListener) {
        Logging.debug("AudioRecord", "beginRecord()| id= " + id);
        stopRecordFlag = false;
        BeginRecordParams bean = new BeginRecordParams(id, saveDir, resultListener);
        // 1 is RecordHandler.MSG_BEGIN_REC; the params object carries the id, directory and
        // listener to the handler thread.
        postMessage(1, bean);
    }


    public void resetRecord() {
        Logging.debug("AudioRecord", "resetRecord()");
        stopRecordFlag = true;
        // A null token removes every pending begin, stop and append message, so queued data is
        // never written.
        handler.removeCallbacksAndMessages(null);
        // Only a recording in progress gets its file closed and a reset notification; release runs
        // in either case.
        if (recorder.isRecording()) {
            writer.close();
            RecordResultNotifier.notifyReset(resultListener, recordId);
        }
        release();
    }

    public boolean isRecording() {
        // Reports false when there is no PcmRecorder instead of throwing.
        return recorder == null ? false : recorder.isRecording();
    }
}
