/*
 * When the page asks to log in, this starts the login flow and routes its requests for a new page
 * to the host callback.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.iflytek.home.sdk.callback.IFlyHomeLoginCallback
import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction

internal class LoginOpenPageHandler(private val callback: IFlyHomeCallback) : BridgeHandler {

  override fun handler(data: String?, function: CallBackFunction) {
    // The login callback only forwards page opening and always returns true; login success and
    // failure are ignored here.
    IFlyHome.openLogin(object : IFlyHomeLoginCallback {
      override fun openNewPage(tag: String): Boolean {
        callback.openNewPage(tag)
        return true
      }
      override fun onLoginFailed(type: Int, error: Throwable?) {
      }

      override fun onLoginSuccess() {
      }
    })
  }

}
