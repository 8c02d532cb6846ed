/*
 * Wraps the host callback's closePage in a no-argument function so it can be passed around and
 * invoked later.
 */
package com.iflytek.home.sdk

import com.iflytek.home.sdk.callback.IFlyHomeCallback

internal class ClosePageAction(val callback: IFlyHomeCallback) : () -> Unit {
  override fun invoke() {
    callback.closePage()
  }

}
