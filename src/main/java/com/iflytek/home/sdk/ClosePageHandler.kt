/*
 * Bridge handler that lets the web page ask the host to close the current page; the payload and
 * the reply function are not used.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction

/**
 * 关闭页面
 */
internal class ClosePageHandler(private val callback: IFlyHomeCallback) : BridgeHandler {

  override fun handler(data: String?, function: CallBackFunction) {
    callback.closePage()
  }

}
