/*
 * Asks the music SDK to send a verification code to the mobile number from the page's JSON, then
 * replies to the page through runnables posted on the WebView.
 */
package com.iflytek.home.sdk

import android.webkit.WebView
import com.google.gson.JsonParser
import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction
import com.zaltatro.kgmusicsdk.IKGMusicHttpResp
import com.zaltatro.kgmusicsdk.KGMusicSDK
import org.json.JSONObject

internal class SendVerifyCodeHandler(private val webView: WebView) : BridgeHandler {

  override fun handler(data: String?, function: CallBackFunction) {
    val params = JsonParser().parse(data).asJsonObject
    // A missing "mobile" key yields null, so asString throws. Results are posted to the WebView's
    // UI thread before the reply function is used.
    KGMusicSDK.sharedInstance().requestVerifyCode(params["mobile"].asString,
            object : IKGMusicHttpResp {
              override fun onSuccess(json: JSONObject?) {
                webView.post(SendCodeSuccessRunnable(function, json))
              }

              override fun onFail(errorMsg: String) {
                webView.post(SendCodeFailRunnable(function, errorMsg))
              }
            })
  }

}
