/*
 * Singleton ValueCallback for Boolean results; onReceiveValue discards what it receives.
 */
package com.iflytek.home.sdk

import android.webkit.ValueCallback

internal object SaveTokenCallback : ValueCallback<Boolean> {

    override fun onReceiveValue(result: Boolean?) {

    }
}
