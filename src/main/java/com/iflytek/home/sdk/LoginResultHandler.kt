/*
 * Turns the login page's result into a login-failure report for the login callback stored under
 * this wrapper's tag.
 */
package com.iflytek.home.sdk

import com.google.gson.JsonParser
import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction
import com.iflytek.home.sdk.webview.WebViewWrapper

internal class LoginResultHandler(private val wrapper: WebViewWrapper) : BridgeHandler {

  override fun handler(data: String?, function: CallBackFunction) {
    // Without a tag there is no callback to look up, so the result is dropped.
    wrapper.tag?.let {
      val callback = IFlyHome.tagLoginCallbackMap[it]
      val jsonData = JsonParser().parse(data).asJsonObject
      val type = jsonData["type"].asInt
      // A type of 0 reports failure code 1 with no error; any other type, for example 3, reports
      // code 2 with a configuration error.
      when (type) {
        0 -> callback?.onLoginFailed(1, null)
        else ->
          callback?.onLoginFailed(2, Throwable("Config not right."))
      }
    }
  }

}
