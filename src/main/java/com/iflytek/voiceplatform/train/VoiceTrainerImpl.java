/*
 * Public entry point for voice training, offering two server queries and the start and stop of a
 * training session inside a WebView. The queries check their inputs and SDK initialisation, then
 * send a JsonRequest whose parser shapes the result for the caller's listener. startTrain checks
 * inputs, initialisation, network and record permission in that order, and prepares a shared
 * TrainAudioController. It then exposes one JsAbility to the page both as a JavaScript interface
 * and through a JsBridge handler, and loads the training page. stopTrain clears recordings and
 * audio state and releases the bridge, while keeping the controller for the next session.
 */
package com.iflytek.voiceplatform.train;

import android.content.Context;
import android.webkit.WebView;

import com.iflytek.voiceplatform.SdkConfig;
import com.iflytek.voiceplatform.core.jsbridge.BridgeWebView;
import com.iflytek.voiceplatform.core.jsbridge.JsBridge;
import com.iflytek.voiceplatform.request.JsonParams;
import com.iflytek.voiceplatform.request.JsonRequest;
import com.iflytek.voiceplatform.util.HexUtils;
import com.iflytek.voiceplatform.util.PermissionUtils;
import com.iflytek.voiceplatform.util.ResultNotifier;
import com.iflytek.voiceplatform.entities.TrainAuthority;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.voiceplatform.interfaces.ITrainListener;
import com.iflytek.voiceplatform.interfaces.IVoiceTrainer;
import com.iflytek.voiceplatform.result.ErrorCodeMappingListener;
import com.iflytek.voiceplatform.result.TrainAuthorityParser;
import com.iflytek.voiceplatform.result.TrainStateParser;
import com.iflytek.ys.core.resultlistener.IActionResultListener;
import com.iflytek.ys.core.util.common.ListUtils;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.io.FileUtils;
import com.iflytek.ys.core.util.log.Logging;
import com.iflytek.ys.core.util.net.NetworkUtils;

import java.text.MessageFormat;
import java.util.List;

/**
 * 音频训练器
 * 
 */
public class VoiceTrainerImpl implements IVoiceTrainer {

	private JsBridge jsBridge;

	/**
	 * Made on the first startTrain that passes its checks and reused by later ones; stopTrain
	 * resets it but keeps it.
	 */
	private AudioController trainer;

	@Override
	public void queryTrainAuth(String userId, String token,
			IActionResultListener<TrainAuthority> resultListener) {
		Logging.d("VoiceTrainerImpl", "queryTrainAuth()| userId= " + userId
				+ " listener= " + resultListener);
		// Errors are reported through ResultNotifier before any request is built, and the appId
		// check catches use before the SDK is initialised.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(token)) {
			ResultNotifier.notifyError(resultListener,
					"600100",
					"param is null or empty!");
			return;
		}

		if (StringUtils.isEmpty(SdkConfig.getAppId())) {
			Logging.d("VoiceTrainerImpl", "queryTrainAuth()| appId is empty");
			ResultNotifier.notifyError(resultListener,
					"600100",
					"initialize not called?");
			return;
		}

		JsonRequest request = JsonRequest.create(new TrainAuthorityParser());
		request.setTag("queryTrainAuth");
		request.setToken(token);
		request.setPath("/user/rights");
		// The base address comes from a system property, with a built-in fallback when the
		// property is unset.
		request.setBaseUrl(System.getProperty("open.voice-platform.example", "https://open.voice-platform.example") + "/api");

		request.setCustomParams(JsonParams.create().putParamStrings(
				"third_user_id", new String[] { userId }));

		// Only a non-null listener is wrapped, so a null listener reaches the request as null.
		if (null != resultListener) {
			resultListener = new ErrorCodeMappingListener<TrainAuthority>(
					resultListener);
		}
		request.setListener(resultListener);
		request.start();
	}

	@Override
	public void queryTrainStates(String userId, String token,
			List<String> trainIds,
			IActionResultListener<List<UserVoice>> resultListener) {
		Logging.d("VoiceTrainerImpl", "queryTrainState()| userId= " + userId
				+ ", trainIds= " + trainIds
				+ " listener= " + resultListener);
		// The task id list must also pass ListUtils.isEmpty; its ids are then sent as the task_ids
		// list.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(token) || ListUtils.isEmpty(trainIds)) {
			ResultNotifier.notifyError(resultListener,
					"600100",
					"param is null or empty!");
			return;
		}
		
		if (StringUtils.isEmpty(SdkConfig.getAppId())) {
			Logging.d("VoiceTrainerImpl", "queryTrainState()| appId is empty");
			ResultNotifier.notifyError(resultListener,
					"600100",
					"initialize not called?");
			return;
		}

		JsonRequest request = JsonRequest.create(new TrainStateParser());
		request.setTag("queryTrainState");
		request.setToken(token);
		request.setPath("/train/taskdetails");
		request.setBaseUrl(System.getProperty("open.voice-platform.example", "https://open.voice-platform.example") + "/api");

		request.setCustomParams(JsonParams.create().putParamList(
				"task_ids", trainIds));

		if (null != resultListener) {
			resultListener = new ErrorCodeMappingListener<List<UserVoice>>(
					resultListener);
		}
		request.setListener(resultListener);
		request.start();

	}

	@Override
	public void startTrain(WebView webView, String userId, String accessToken,
			TrainMode trainMode, ITrainListener listener) {
		Logging.d("VoiceTrainerImpl", "startTrain()| webView= " + webView
				+ ", userId= " + userId
				+ " trainMode= " + trainMode);
		if (null == webView || StringUtils.isEmpty(userId) || StringUtils.isEmpty(accessToken)
				|| null == trainMode) {
			TrainNotifier.notifyError(listener,
					"600100",
					"param is null or empty!");
			return;
		}

		final Context appContext = SdkConfig.getContext();
		final String appId = SdkConfig.getAppId();
		if (null == appContext || StringUtils.isEmpty(appId)) {
			Logging.d("VoiceTrainerImpl", "startTrain()| initialize not called? ");
			TrainNotifier.notifyError(listener,
					"600100",
					"initialize not called?");
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			Logging.d("VoiceTrainerImpl", "startTrain()| no network");
			TrainNotifier.notifyError(listener, "600103",
					"no network");
			return;
		}

		if (!PermissionUtils.hasRecordAudioPermission(SdkConfig.getContext())) {
			Logging.d("VoiceTrainerImpl", "startTrain()| no record permission");
			TrainNotifier.notifyError(listener,
					"600108",
					"no record_permission");
			return;
		}

		if (null == trainer) {
			trainer = new TrainAudioController(appContext);
		}

		// Recordings from any earlier session are deleted before the new page starts.
		FileUtils.deleteFile(trainer.getRecordDir());
		// 页面控制器
		JsPageController pageController = new JsPageController(webView);
		// A new JsPageController is made for each call and replaces the previous listener, so
		// audio results go to the current page.
		trainer.setListener(pageController);

		// Flag sent to the page: 1 when the WebView is a BridgeWebView, otherwise 0.
		String callback = "0";
		if (webView instanceof BridgeWebView) {
			callback = "1";
		}

		// MessageFormat fills {0} to {2} with the hex-encoded app id, platform name and callback
		// flag, so each value goes into the URL fragment as hex digits only.
		String trainUrl = MessageFormat.format(
				System.getProperty("www.voice-platform.example", "https://www.voice-platform.example") + "/trainh5/#/?appId={0}&platform={1}&callback={2}",
				HexUtils.toHex(appId), HexUtils.toHex("android"),
				HexUtils.toHex(callback));
		// 交互能力
		JsAbility ability = new JsAbility(pageController, trainer,
				listener);
		// These are the values getInitParam returns to the page, so they are set before the page
		// is loaded.
		ability.setTrainParams(userId, accessToken, trainMode);
		// 通过addJavascriptInterface将Java对象映射到JS对象
		//webview能力参数名称
		String ablityName = "ysvp_sdk_js_callback";
		webView.addJavascriptInterface(ability, ablityName);

		jsBridge = new JsBridge(webView);
		// The same JsAbility is also reached through the bridge under the name JsAbility, with
		// JsActionDispatcher mapping action names to its methods.
		jsBridge.registerHandler("JsAbility", new JsActionDispatcher(ability));

		// 打开网页
		webView.loadUrl(trainUrl);
	}

	@Override
	public void stopTrain() {
		Logging.d("VoiceTrainerImpl", "stopTrain()");
		if (null != trainer) {
			// reset deletes the recordings and releases the player and recording session, while
			// the trainer object itself is kept.
			trainer.reset();
		}
		
		if (null != jsBridge) {
			// The bridge is released and dropped, and the next startTrain builds a new one.
			jsBridge.release();
			jsBridge = null;
		}
	}
}
