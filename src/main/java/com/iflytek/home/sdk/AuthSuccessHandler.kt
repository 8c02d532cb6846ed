/*
 * Tells the result callback registered for this wrapper's WebView that authorization succeeded;
 * the payload is ignored, and nothing happens when no callback is registered.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction
import com.iflytek.home.sdk.webview.WebViewWrapper

internal class AuthSuccessHandler(private val wrapper: WebViewWrapper) : BridgeHandler {

  override fun handler(data: String?, function: CallBackFunction) {
    val callback = IFlyHome.authResultCallbackMap[wrapper.webView]
    callback?.onSuccess()
  }

}
