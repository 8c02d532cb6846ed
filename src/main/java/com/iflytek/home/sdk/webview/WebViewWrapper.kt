/*
 * Wraps one WebView for the SDK. Its init enables JavaScript and DOM storage, installs the host's
 * WebViewClient if one is given, and always installs its own WebChromeClient, which passes titles
 * to IFlyHomeCallback and forwards each overridden event to the host's chrome client or else to
 * the platform default. A fixed map of named bridge handlers is built per wrapper. callHandler
 * hops to the main looper to run the named handler, then posts the handler's answer back to the
 * main looper again before evaluating it in the page.
 */
package com.iflytek.home.sdk.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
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
  /**
   * JavascriptInterface methods run off the UI thread, while handlers and evaluateJavascript work
   * on the WebView, so both steps are posted here.
   */
  private val main = Handler(Looper.getMainLooper())
  /**
   * Fixed at construction; a name not in this map is ignored. The Auth and LoginResult handlers
   * receive this wrapper rather than the WebView.
   */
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
    // Set only when the host supplies one; otherwise the WebView keeps whatever client it already
    // had.
    callback.getWebViewClient()?.let { webView.webViewClient = it }
    // Read once, so a different client returned by getWebChromeClient later is never used.
    val chrome = callback.getWebChromeClient()
    // Always installed, even without a host chrome client, so page titles still reach updateTitle.
    webView.webChromeClient = object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, newProgress: Int) {
        chrome?.onProgressChanged(view, newProgress)
      }

      override fun onReceivedTitle(view: WebView?, title: String?) {
        chrome?.onReceivedTitle(view, title)
        // A null title is reported as an empty string.
        callback.updateTitle(title ?: "")
      }

      override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        chrome?.onReceivedIcon(view, icon)
      }

      // The host's Boolean answer is used whenever a host client exists; super runs only when
      // chrome is null.
      override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                     fileChooserParams: FileChooserParams?): Boolean =
        chrome?.onShowFileChooser(webView, filePathCallback, fileChooserParams)
          ?: super.onShowFileChooser(webView, filePathCallback, fileChooserParams)

      override fun onPermissionRequest(request: PermissionRequest?) {
        // For Unit methods, a non-null chrome yields Unit and so skips the elvis; super is called
        // only when there is no host client.
        chrome?.onPermissionRequest(request) ?: super.onPermissionRequest(request)
      }

      override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        chrome?.onPermissionRequestCanceled(request) ?: super.onPermissionRequestCanceled(request)
      }

      override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        chrome?.onGeolocationPermissionsShowPrompt(origin, callback)
          ?: super.onGeolocationPermissionsShowPrompt(origin, callback)
      }

      override fun onGeolocationPermissionsHidePrompt() {
        chrome?.onGeolocationPermissionsHidePrompt() ?: super.onGeolocationPermissionsHidePrompt()
      }

      override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        chrome?.onJsAlert(view, url, message, result) ?: super.onJsAlert(view, url, message, result)

      override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        chrome?.onJsConfirm(view, url, message, result) ?: super.onJsConfirm(view, url, message, result)

      override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?,
                              result: JsPromptResult?): Boolean =
        chrome?.onJsPrompt(view, url, message, defaultValue, result)
          ?: super.onJsPrompt(view, url, message, defaultValue, result)

      override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        chrome?.onJsBeforeUnload(view, url, message, result) ?: super.onJsBeforeUnload(view, url, message, result)

      override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean =
        chrome?.onConsoleMessage(consoleMessage) ?: super.onConsoleMessage(consoleMessage)

      override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean =
        chrome?.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
          ?: super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)

      override fun onCloseWindow(window: WebView?) {
        chrome?.onCloseWindow(window) ?: super.onCloseWindow(window)
      }

      override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        chrome?.onShowCustomView(view, callback) ?: super.onShowCustomView(view, callback)
      }

      override fun onHideCustomView() {
        chrome?.onHideCustomView() ?: super.onHideCustomView()
      }

      // An if/else is used instead of an elvis because a host may legitimately return null here,
      // and that null must not fall through to the default.
      override fun getDefaultVideoPoster(): Bitmap? =
        if (chrome != null) chrome.defaultVideoPoster else super.getDefaultVideoPoster()

      override fun getVideoLoadingProgressView(): View? =
        if (chrome != null) chrome.videoLoadingProgressView else super.getVideoLoadingProgressView()
    }
    // Pages see the object as IFlyHomeJsBridge; an interface added this way becomes visible to
    // pages loaded after this call.
    webView.addJavascriptInterface(this, NAME)
  }

  /** The bridge's entry point (called by the page's script, on the WebView's JavaScript thread). */
  @JavascriptInterface
  fun callHandler(name: String, data: String?, callbackId: String?) {
    main.post {
      // For an unknown name nothing runs and the page's callback is never invoked.
      handlers[name]?.handler(data, CallBackFunction { answer ->
        main.post {
          // JSONObject.quote turns both values into JavaScript string literals (a null callbackId
          // becomes ""). For example, id cb1 with answer {"status":1} runs
          // window.IFlyHomeJsBridgeCallback("cb1", "{\"status\":1}"), so the page receives the
          // answer as a string it has to parse.
          webView.evaluateJavascript("window.${NAME}Callback(${JSONObject.quote(callbackId)}, ${JSONObject.quote(answer)})", null)
        }
      })
    }
  }

  companion object {
    /**
     * Names both the bridge object and, with the suffix Callback, the page function that receives
     * answers.
     */
    const val NAME = "IFlyHomeJsBridge"
  }
}
