package com.iflytek.home.sdk.webview

/** What the WebView registered under a tag shows: type "url" (url, sendToken), "liu_sheng" (data, function) or "login". */
class RequestConfig {
  var type: String? = null
  var url: String? = null
  var sendToken = false
  var data: String? = null
  var function: CallBackFunction? = null
}
