package com.iflytek.home.sdk

import com.iflytek.home.sdk.webview.CallBackFunction
import org.json.JSONObject

/** On the main thread: tells the page that the music login with the verify code failed. */
internal class VerifyCodeResultFailRunnable(private val function: CallBackFunction, private val errorMsg: String) : Runnable {
  override fun run() = function.onCallBack(JSONObject().put("status", 0).put("message", errorMsg).toString())
}
