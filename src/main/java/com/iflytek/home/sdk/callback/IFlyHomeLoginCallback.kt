package com.iflytek.home.sdk.callback

interface IFlyHomeLoginCallback {
  /** Shows the login page: the host registers a WebView with this tag; false when it can't. */
  fun openNewPage(tag: String): Boolean

  fun onLoginSuccess()

  /** type 1: the user left the login, 2: login failed (error says why). */
  fun onLoginFailed(type: Int, error: Throwable?)
}
