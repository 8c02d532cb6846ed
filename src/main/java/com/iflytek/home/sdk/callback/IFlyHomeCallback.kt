package com.iflytek.home.sdk.callback

import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** What a registered page asks of the screen that hosts it. */
abstract class IFlyHomeCallback {
  /** The page opens a new page: the host shows a screen and registers its WebView with this tag. */
  abstract fun openNewPage(tag: String)

  abstract fun closePage()

  open fun updateTitle(title: String) {}

  open fun updateHeaderColor(color: String) {}

  open fun getWebViewClient(): WebViewClient? = null

  open fun getWebChromeClient(): WebChromeClient? = null
}
