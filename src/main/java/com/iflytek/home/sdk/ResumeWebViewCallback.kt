/*
 * Singleton ValueCallback for String results whose handler ignores the value.
 */
package com.iflytek.home.sdk

import android.webkit.ValueCallback

internal object ResumeWebViewCallback : ValueCallback<String>{
    override fun onReceiveValue(it: String?) {

    }
}
