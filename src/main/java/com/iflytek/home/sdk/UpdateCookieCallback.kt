/*
 * Singleton ValueCallback for Boolean results that takes no action on the value.
 */
package com.iflytek.home.sdk

import android.webkit.ValueCallback

internal object UpdateCookieCallback : ValueCallback<Boolean>{

    override fun onReceiveValue(it: Boolean?) {

    }
}
