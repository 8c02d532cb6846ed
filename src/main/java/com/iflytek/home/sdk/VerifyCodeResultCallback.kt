/*
 * Receives the music SDK's verification result and posts a success or failure runnable to the
 * WebView, so the page's reply function runs on its UI thread.
 */
package com.iflytek.home.sdk

import android.webkit.WebView
import com.iflytek.home.sdk.webview.CallBackFunction
import com.zaltatro.kgmusicsdk.IKGMusicHttpResp
import org.json.JSONObject

class VerifyCodeResultCallback(private val webView: WebView, private val function: CallBackFunction) : IKGMusicHttpResp {

  override fun onSuccess(json: JSONObject?) {
    webView.post(VerifyCodeResultSuccessRunnable(function, json))
  }

  override fun onFail(errorMsg: String) {
    webView.post(VerifyCodeResultFailRunnable(function, errorMsg))
  }

}
