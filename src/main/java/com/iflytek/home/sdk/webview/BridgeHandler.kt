package com.iflytek.home.sdk.webview

/** Handles one named call of a page; answers the page through function. */
interface BridgeHandler {
  fun handler(data: String?, function: CallBackFunction)
}
