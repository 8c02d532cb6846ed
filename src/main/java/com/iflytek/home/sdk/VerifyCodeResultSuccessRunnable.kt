package com.iflytek.home.sdk

import com.iflytek.home.sdk.webview.CallBackFunction
import org.json.JSONObject

/** On the main thread: tells the page that the music login with the verify code succeeded. */
internal class VerifyCodeResultSuccessRunnable(private val function: CallBackFunction, private val json: JSONObject?) : Runnable {
  override fun run() = function.onCallBack(JSONObject().put("status", 1).put("data", json).toString())
}
