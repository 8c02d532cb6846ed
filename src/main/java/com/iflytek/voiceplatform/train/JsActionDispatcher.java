/*
 * Routes named actions arriving over the JsBridge to the matching JsAbility method, passing the
 * JSON string unchanged, and returns a JsResult telling the bridge whether the action name was
 * known.
 */
package com.iflytek.voiceplatform.train;

import android.content.Context;

import com.iflytek.voiceplatform.core.jsbridge.JsBridge;
import com.iflytek.voiceplatform.core.jsbridge.handler.JsActionHandler;
import com.iflytek.voiceplatform.core.jsbridge.handler.JsResult;

class JsActionDispatcher implements JsActionHandler {

	private JsHandler jsAbility;

	JsActionDispatcher(JsHandler jsAbility) {
		this.jsAbility = jsAbility;
	}

	@Override
	public JsResult handleAction(String action, String json) {
		// No branch assigns result, so the status always comes from match: a known action gives
		// OK/handled even when JsAbility ignored malformed JSON, and an unknown one gives
		// Error/action not match.
		JsResult result = null;
		boolean match = true;
		if ("getInitParam".equals(action)) {
			jsAbility.getInitParam(json);
		} else if ("startRecord".equals(action)) {
			jsAbility.startRecord(json);
		} else if ("stopRecord".equals(action)) {
			jsAbility.stopRecord(json);
		} else if ("playAudio".equals(action)) {
			jsAbility.playAudio(json);
		} else if ("stopPlay".equals(action)) {
			jsAbility.stopPlay(json);
		}  else if ("uploadFile".equals(action)) {
			jsAbility.uploadFile(json);
		} else if ("trainFinish".equals(action)) {
			jsAbility.trainFinish(json);
		} else if ("trainError".equals(action)) {
			jsAbility.trainError(json);
		} else if ("pageFinish".equals(action)) {
			jsAbility.pageFinish(json);
		}else {
			match = false;
		}

		if (null == result) {
			if (match) {
				result = new JsResult("OK", "handled");
			} else {
				result = new JsResult("Error", "action not match");
			}
		}

		return result;
	}

	/**
	 * Both lifecycle hooks are empty, so the dispatcher keeps no reference to the context or the
	 * bridge.
	 */
	@Override
	public void attach(Context context, JsBridge jsBridge) {

	}

	@Override
	public void release() {

	}

}
