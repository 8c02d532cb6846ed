/*
 * Opens a new host page for a URL requested by the web page. It makes a fresh tag, asks the host
 * to open a page for it, then stores a "url" config under that tag.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction
import com.iflytek.home.sdk.webview.RequestConfig
import org.json.JSONObject

internal class OpenUrlHandler(private val callback: IFlyHomeCallback) : BridgeHandler {

  override fun handler(data: String?, function: CallBackFunction) {
    val tag = IFlyHome.generateTag()
    callback.openNewPage(tag)
    val configMap = RequestConfig()
    // Invalid JSON throws JSONException here.
    val jsonObject = JSONObject(data)
    configMap.type = "url"
    // Missing keys fall back to optString's and optBoolean's defaults: an empty url and a
    // sendToken of false.
    configMap.url = jsonObject.optString("url")
    configMap.sendToken = jsonObject.optBoolean("sendToken")
    IFlyHome.tagConfigMap[tag] = configMap
  }
}
