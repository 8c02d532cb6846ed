/*
 * Receives calls from the training web page, each carrying a JSON string, and turns them into
 * native actions. Audio requests (record, play, stop, upload) go to the AudioController. The
 * page's request for start-up data is answered through JsPageController with the user id, token
 * and mode stored by setTrainParams. Finish, error and page-close events reach the ITrainListener
 * through TrainNotifier. Each method parses its argument with parseJson and does nothing further
 * when that yields null, and every method can be reached both as a WebView JavaScript interface
 * method and through JsActionDispatcher.
 */
package com.iflytek.voiceplatform.train;

import android.webkit.JavascriptInterface;

import com.iflytek.voiceplatform.util.HexUtils;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.interfaces.ITrainListener;
import com.iflytek.voiceplatform.result.ResultTypes;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.io.FileUtils;
import com.iflytek.ys.core.util.json.JsonUtils;
import com.iflytek.ys.core.util.log.Logging;

import org.json.JSONObject;

import java.util.List;

class JsAbility implements JsHandler {

	private final AudioController audioController;

	private final JsPageController trainHandler;

	private final ITrainListener trainListener;

	/**
	 * Held until the page asks for them in getInitParam; all three stay null until setTrainParams
	 * runs.
	 */
	private String userId;

	private String token;

	private TrainMode trainMode;

	JsAbility(JsPageController handler, AudioController controller,
			ITrainListener listener) {
		trainHandler = handler;
		audioController = controller;
		trainListener = listener;
	}

	void setTrainParams(String userId, String token, TrainMode trainMode) {
		this.userId = userId;
		this.token = token;
		this.trainMode = trainMode;
	}

	/**
	 * Returns null for a null or empty string and for text that is not a JSON object, logging the
	 * parse failure; callers treat null as a reason to ignore the call.
	 */
	private JSONObject parseJson(String jsonParams) {
		JSONObject json = null;
		if (!StringUtils.isEmpty(jsonParams)) {
			try {
				json = new JSONObject(jsonParams);
			} catch (Exception e) {
				Logging.d("JsAbility", "getJsonObject()| error happened", e);
			}
		}
		return json;
	}

	@Override
	@JavascriptInterface
	public void getInitParam(String jsonParams) {
		Logging.d("JsAbility", "getInitParam()| jsonParams= " + jsonParams);
		JSONObject jsonObject = parseJson(jsonParams);
		if (null != jsonObject) {
			// optString yields an empty string for a missing key, so the reply still goes out,
			// just with an empty id.
			String id = jsonObject.optString("id");
			trainHandler.sendInitParams(id, userId, token, trainMode);
		}
	}

	@Override
	@JavascriptInterface
	public void pageFinish(String jsonParams) {
		Logging.d("JsAbility", "pageFinish()| jsonParams= " + jsonParams);
		
		// The argument is never parsed, so any call, even with an empty or malformed string,
		// reports the page as finished.
		TrainNotifier.notifyPageFinish(trainListener);
	}

	@Override
	@JavascriptInterface
	public void playAudio(String jsonParams) {
		Logging.d("JsAbility", "playAudio()| jsonParams= " + jsonParams);
		JSONObject jsonObject = parseJson(jsonParams);
		if (null != jsonObject) {
			String id = jsonObject.optString("id");
			String filePath = jsonObject.optString("filePath");
			// The page sends the path hex-encoded; it is decoded here, and the controller then
			// checks that it lies inside the recording directory.
			filePath = HexUtils.fromHex(filePath);
			audioController.playAudio(id, filePath);
		}
	}

	@Override
	@JavascriptInterface
	public void startRecord(String jsonParams) {
		Logging.d("JsAbility", "startRecord()| jsonParams= " + jsonParams);
		JSONObject jsonObject = parseJson(jsonParams);
		if (null != jsonObject) {
			String id = jsonObject.optString("id");
			audioController.startRecord(id);
		}
	}

	@Override
	@JavascriptInterface
	public void stopPlay(String jsonParams) {
		Logging.d("JsAbility", "stopPlay()| jsonParams= " + jsonParams);
		JSONObject jsonObject = parseJson(jsonParams);
		if (null != jsonObject) {
			String id = jsonObject.optString("id");
			audioController.stopPlay(id);
		}
	}

	@Override
	@JavascriptInterface
	public void stopRecord(String jsonParams) {
		Logging.d("JsAbility", "stopRecord()| jsonParams= " + jsonParams);
		JSONObject jsonObject = parseJson(jsonParams);
		if (null != jsonObject) {
			String id = jsonObject.optString("id");
			audioController.stopRecord(id);
		}
	}

	@Override
	@JavascriptInterface
	public void trainError(String jsonParams) {
		Logging.d("JsAbility", "trainError()| jsonParams= " + jsonParams);
		JSONObject jsonObject = parseJson(jsonParams);
		if (null != jsonObject) {
			String id = jsonObject.optString("id");
			String errorCode = jsonObject.optString("errorCode");
			String errorDesc = jsonObject.optString("errorDesc");
			// Only the code and description reach the listener, and a missing key arrives as an
			// empty string.
			TrainNotifier.notifyError(trainListener, errorCode, errorDesc);
		}
	}

	@Override
	@JavascriptInterface
	public void trainFinish(String jsonParams) {
		Logging.d("JsAbility", "trainFinish()| jsonParams= " + jsonParams);
		JSONObject jsonObject = parseJson(jsonParams);
		if (null != jsonObject) {
			String id = jsonObject.optString("id");
			// 清空录制的音频
			FileUtils.deleteFile(audioController.getRecordDir());
			
			// The recordings are deleted before the task ids are read, so they are already gone
			// when the listener hears of the finish; taskIds is read as a list of the type
			// ResultTypes.TASK_IDS.
			List<String> taskIds = JsonUtils.optList(jsonObject, "taskIds",
					ResultTypes.TASK_IDS);
			TrainNotifier.notifyFinish(trainListener, taskIds);
		}
	}

	@Override
	@JavascriptInterface
	public void uploadFile(String jsonParams) {
		// 参数中含有token，不输出到日志
		Logging.d("JsAbility", "uploadFile()");
		// Token and file path both arrive hex-encoded and are decoded before use, while
		// compressCode is passed on as given.
		JSONObject jsonObject = parseJson(jsonParams);
		if (null != jsonObject) {
			String id = jsonObject.optString("id");
			String token = jsonObject.optString("token");
			String filePath = jsonObject.optString("filePath");
			String compressCode = jsonObject
					.optString("compressCode");

			token = HexUtils.fromHex(token);
			filePath = HexUtils.fromHex(filePath);
			audioController.uploadFile(id, token, filePath, compressCode);
		}
	}

}
