/*
 * Reports a failed authorization from the web page to the result callback registered for this
 * wrapper's WebView, passing the page's JSON on as text.
 */
package com.iflytek.home.sdk

import com.google.gson.JsonParser
import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction
import com.iflytek.home.sdk.webview.WebViewWrapper

internal class AuthFailHandler(private val wrapper: WebViewWrapper) : BridgeHandler {

  override fun handler(data: String?, function: CallBackFunction) {
    val callback = IFlyHome.authResultCallbackMap[wrapper.webView]
    callback?.let {
      // A payload that is not a JSON object makes asJsonObject throw; parsing first and calling
      // toString hands the callback re-serialized JSON.
      val params = JsonParser().parse(data).asJsonObject
      callback.onFailed(params.toString())
    }
  }

}
