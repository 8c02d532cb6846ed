package com.iflytek.voiceplatform.result;

import com.iflytek.voiceplatform.request.HttpRequest2;
import com.iflytek.ys.core.resultlistener.IResultListener;

import org.json.JSONObject;

/** Uploads one WAV recording (raw body, audio/wav), signed with the app key. */
public class FileUploader extends HttpRequest2 {
    public FileUploader(String appId, String appKey, String token, long uploadId) {
        super(appId, appKey, token, uploadId);
        setTag("FileUploader");
        setJson(true);
        setContentType("audio/wav");
    }

    public void setListener(IResultListener<JSONObject> listener) {
        setResultListener(listener);
    }

    /** A null file is sent as an empty body. */
    public void upload(int retries, String url, byte[] data) {
        post(retries, url, data == null ? new byte[0] : data);
    }
}
