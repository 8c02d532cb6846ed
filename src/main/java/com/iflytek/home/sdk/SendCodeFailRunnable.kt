package com.iflytek.home.sdk

import com.iflytek.home.sdk.webview.CallBackFunction
import org.json.JSONObject

/** On the main thread: tells the page that the verify code could not be sent ({"status":0,"message":...}). */
internal class SendCodeFailRunnable(private val function: CallBackFunction, private val errorMsg: String) : Runnable {
  override fun run() = function.onCallBack(JSONObject().put("status", 0).put("message", errorMsg).toString())
}
