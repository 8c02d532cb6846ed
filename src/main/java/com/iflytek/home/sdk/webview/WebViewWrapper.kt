package com.iflytek.home.sdk.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.iflytek.home.sdk.AuthFailHandler
import com.iflytek.home.sdk.AuthSuccessHandler
import com.iflytek.home.sdk.ClosePageHandler
import com.iflytek.home.sdk.LoginOpenPageHandler
import com.iflytek.home.sdk.LoginResultHandler
import com.iflytek.home.sdk.OpenUrlHandler
import com.iflytek.home.sdk.RecordAudioHandler
import com.iflytek.home.sdk.RegisterBridgeHandler
import com.iflytek.home.sdk.SendVerifyCodeHandler
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import org.json.JSONObject

/**
 * A registered WebView and its JavaScript bridge: a page calls
 * `IFlyHomeJsBridge.callHandler(name, data, callbackId)`; the named handler runs on the main thread and its
 * answer goes back to the page as `window.IFlyHomeJsBridgeCallback(callbackId, data)`.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class WebViewWrapper(val webView: WebView, val tag: String?, val callback: IFlyHomeCallback) {
  private val main = Handler(Looper.getMainLooper())
  private val handlers: Map<String, BridgeHandler> = mapOf(
    "ClosePage" to ClosePageHandler(callback),
    "LoginOpenPage" to LoginOpenPageHandler(callback),
    "OpenUrl" to OpenUrlHandler(callback),
    "RecordAudio" to RecordAudioHandler(webView, callback),
    "Register" to RegisterBridgeHandler(webView),
    "SendVerifyCode" to SendVerifyCodeHandler(webView),
    "AuthSuccess" to AuthSuccessHandler(this),
    "AuthFail" to AuthFailHandler(this),
    "LoginResult" to LoginResultHandler(this))

  init {
    webView.settings.javaScriptEnabled = true
    webView.settings.domStorageEnabled = true
    callback.getWebViewClient()?.let { webView.webViewClient = it }
    val chrome = callback.getWebChromeClient()
    webView.webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, newProgress: Int) {
        chrome?.onProgressChanged(view, newProgress)
      }

      override fun onReceivedTitle(view: WebView?, title: String?) {
        chrome?.onReceivedTitle(view, title)
        callback.updateTitle(title ?: "")
      }

      override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        chrome?.onReceivedIcon(view, icon)
      }
    }
    webView.addJavascriptInterface(this, NAME)
  }

  /** The bridge's entry point (called by the page's script, on the WebView's JavaScript thread). */
  @JavascriptInterface
  fun callHandler(name: String, data: String?, callbackId: String?) {
    main.post {
      handlers[name]?.handler(data, CallBackFunction { answer ->
        main.post {
          webView.evaluateJavascript("window.${NAME}Callback(${JSONObject.quote(callbackId)}, ${JSONObject.quote(answer)})", null)
        }
      })
    }
  }

  companion object {
    const val NAME = "IFlyHomeJsBridge"
  }
}
