package com.iflytek.home.sdk.webview

/** The page's callback of one bridge call. */
fun interface CallBackFunction {
  fun onCallBack(data: String)
}
