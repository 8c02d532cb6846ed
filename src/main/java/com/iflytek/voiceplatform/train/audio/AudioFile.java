/*
 * Holds the metadata of one WAV recording: its path, start and end times, a sample rate, and mono,
 * 16-bit format values. AudioFileWriter fills it in between open and close and reads channels,
 * sample rate and bit depth to build the header. toJsonObject and toString expose it as JSON.
 */
package com.iflytek.voiceplatform.train.audio;

import org.json.JSONException;
import org.json.JSONObject;

final class AudioFile {
    private String filePath;
    /**
     * 录音起始时间
     */
    private long startTime;
    /**
     * 录音结束时间
     */
    private long endTime;
    /**
     * 单声道，固定值
     */
    private short channels = 1;
    /**
     * 录音采样率
     */
    private int sampleRate = 0;
    /**
     * 采样点位数，固定值16
     */
    private short bitSamples = 16;

    AudioFile() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public short getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public short getBitSamples() {
        return bitSamples;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("file_path", filePath);
        object.put("start_time", startTime);
        // Unlike the other snake_case keys, the end time goes under "endTime", so readers of this
        // JSON must use that exact key.
        object.put("endTime", endTime);
        object.put("channels", channels);
        object.put("sample_rate", sampleRate);
        object.put("bit_samples", bitSamples);
        return object;
    }

    public String toJsonString() throws JSONException {
        JSONObject object = toJsonObject();
        // toJsonObject always returns a new object, so the null branch is not reached from this
        // class.
        return object != null ? object.toString() : null;
    }

    @Override
    public String toString() {
        String json = null;
        try {
            json = toJsonString();
        } catch (Exception e) {
            json = "AudioFile{" + filePath + "}";
        }
        return json;
    }

}
