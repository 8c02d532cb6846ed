/*
 * Handles the page's request to record audio. On Android 6.0 and later without RECORD_AUDIO, it
 * asks for the permission. Otherwise it stores a config with the payload and reply function under
 * a new tag and has the host open a page for it.
 */
package com.iflytek.home.sdk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.webkit.WebView
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction
import com.iflytek.home.sdk.webview.RequestConfig

internal class RecordAudioHandler(
        private val webView: WebView,
        private val callback: IFlyHomeCallback
) : BridgeHandler {

  override fun handler(data: String?, function: CallBackFunction) {
    // Runtime permission checks exist only from API 23. Below that, permissions are granted at
    // install time, so the else branch runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && webView.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      // Permission can only be requested from an Activity. The result arrives in its
      // onRequestPermissionsResult with code 1000, and this call neither records nor replies.
      if (webView.context is Activity) {
        (webView.context as Activity).requestPermissions(arrayOf(android.Manifest.permission.RECORD_AUDIO), 1000)
      }
    } else {
      val tag = IFlyHome.generateTag()
      val config = RequestConfig()
      config.type = "liu_sheng"
      config.data = data
      config.function = function
      // The config is stored before openNewPage, so the tag already resolves when the host opens
      // the page.
      IFlyHome.tagConfigMap[tag] = config
      callback.openNewPage(tag)
    }
  }

}
