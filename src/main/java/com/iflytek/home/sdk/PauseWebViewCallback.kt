/*
 * A shared ValueCallback that discards whatever string it receives.
 */
package com.iflytek.home.sdk

import android.webkit.ValueCallback

object PauseWebViewCallback : ValueCallback<String> {

  override fun onReceiveValue(value: String?) {
  }

}
