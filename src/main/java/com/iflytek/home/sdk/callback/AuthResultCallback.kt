package com.iflytek.home.sdk.callback

/** Result of an authorisation page (the page's AuthSuccess / AuthFail calls). */
interface AuthResultCallback {
  fun onSuccess()

  fun onFailed(message: String)
}
