package com.iflytek.voiceplatform.base.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * Reads 16 kHz mono 16-bit PCM from the microphone (AudioRecord) on its own thread and hands each
 * buffer (100 ms at least) to the listener.
 */
public class PcmRecorder {
    private static final int SAMPLE_RATE = 16000;
    private static long lastHandle;

    private AudioRecord audioRecord;
    private PcmRecordListener listener;
    private Thread reader;
    private volatile boolean recording;
    private int bufferSize;
    /** The read that ended after the stop: getLastBuffer hands it on. */
    private byte[] lastRead = new byte[0];

    public PcmRecorder(Context context) {
    }

    public void setRecordListener(PcmRecordListener listener) {
        this.listener = listener;
    }

    /** A handle above 0, or 0 when the microphone can't be opened. */
    public long createRecorder() {
        destroy();
        synchronized (this) {
            return open();
        }
    }

    private long open() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        bufferSize = Math.max(min, SAMPLE_RATE * 2 / 10);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (RuntimeException e) {
            audioRecord = null;
            return 0;
        }
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            return 0;
        }
        return ++lastHandle;
    }

    /** Starts capturing and the reading thread; false when the microphone does not start. */
    public synchronized boolean startRecord() {
        if (audioRecord == null) {
            return false;
        }
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            return false;
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        }
        recording = true;
        lastRead = new byte[0];
        final AudioRecord record = audioRecord;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(record);
            }
        }, "PcmRecorder");
        reader.start();
        return true;
    }

    private void readLoop(AudioRecord record) {
        PcmRecordListener l = listener;
        if (l != null) {
            l.onStartReadData();
        }
        byte[] buffer = new byte[bufferSize];
        while (recording) {
            int n = record.read(buffer, 0, buffer.length);
            if (n < 0) {
                recording = false;
                if (l != null) {
                    l.onError();
                }
            } else if (n > 0 && recording && l != null) {
                l.onRecordData(buffer, n);
            } else if (n > 0) {
                lastRead = Arrays.copyOf(buffer, n);
            }
        }
    }

    /** Stops the reading thread and returns its last read with what the microphone still holds, or null. */
    public byte[] getLastBuffer() {
        stop();
        byte[] buffer = new byte[bufferSize];
        int n;
        synchronized (this) {
            n = audioRecord == null ? 0 : audioRecord.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        }
        n = Math.max(n, 0);
        if (lastRead.length + n == 0) {
            return null;
        }
        byte[] data = Arrays.copyOf(lastRead, lastRead.length + n);
        System.arraycopy(buffer, 0, data, lastRead.length, n);
        return data;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Ends the reading thread (waits for it unless called from it). */
    public void stop() {
        recording = false;
        Thread t = reader;
        reader = null;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Stops and frees the microphone. */
    public void destroy() {
        stop();
        synchronized (this) {
            if (audioRecord == null) {
                return;
            }
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            audioRecord = null;
        }
    }
}
