/*
 * Bridges a web-page login request to KGMusicSDK: the JSON payload's mobile and verifyCode strings
 * go to loginWithMobile, and LoginResponseHandler receives this handler and the page's
 * CallBackFunction to deliver the result.
 */
package com.iflytek.home.sdk

import android.webkit.WebView
import com.google.gson.JsonParser
import com.iflytek.home.sdk.webview.BridgeHandler
import com.iflytek.home.sdk.webview.CallBackFunction
import com.zaltatro.kgmusicsdk.KGMusicSDK

class RegisterBridgeHandler(val webView: WebView) : BridgeHandler{


    override fun handler(data: String?, function: CallBackFunction) {
        var parser: JsonParser? = JsonParser()
        val element = parser!!.parse(data)
        val params = element.asJsonObject

        // Null when IFlyHome holds no soft reference or its referent has been cleared.
        val context = IFlyHome.softReference?.get()
        val mobile = params.get("mobile").asString
        val verifyCode = params.get("verifyCode").asString
        KGMusicSDK.sharedInstance().loginWithMobile(context, mobile, verifyCode, LoginResponseHandler(this,function))
    }
}
