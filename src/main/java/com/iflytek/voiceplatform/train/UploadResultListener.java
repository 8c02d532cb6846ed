/*
 * Turns the uploader's response for one recording into a success or error call on the controller's
 * JsPageController, keyed by the id given at construction.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.request.BaseResponseParser;
import com.iflytek.voiceplatform.request.BaseResult;
import com.iflytek.ys.core.resultlistener.IResultListener;

import org.json.JSONObject;

/**
 * 上传结果监听
 * 
 */
class UploadResultListener implements IResultListener<JSONObject> {

	final TrainAudioController owner;

	private String recordId;

	public UploadResultListener(TrainAudioController owner, String id) {
		this.owner = owner;
		recordId = id;
	}

	@Override
	public void onError(String errorCode, String errorMsg, long extra) {
		owner.listener.onUploadError(recordId, errorCode, errorMsg);
	}

	@Override
	public void onResult(JSONObject response, long extra) {
		// A null response, or one BaseResponseParser cannot read, becomes error 600106 with an
		// empty message. A failed result forwards the server's code and message; otherwise the
		// audio_url field, empty if absent, is reported. extra is not used.
		if (response == null) {
			onError("600106", "", extra);
		} else {
			BaseResult result = BaseResponseParser.parseBase(response);
			if (result == null) {
				onError("600106", "", extra);
			} else if (!result.isSuccess()) {
				onError(result.getErrorCode(), result.getErrorMessage(), extra);
			} else {
				String audioUrl = response.optString("audio_url");
				owner.listener.onUploadSuccess(recordId, audioUrl);
			}
		}
	}
}
