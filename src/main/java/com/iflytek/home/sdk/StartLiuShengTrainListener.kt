/*
 * Turns training events into JSON replies for the web page: an error sends status 0 with the error
 * code, page completion runs the given hook and then sends status 1 after 500 ms, and training
 * completion sends nothing.
 */
package com.iflytek.home.sdk

import android.webkit.WebView
import com.google.gson.JsonObject
import com.iflytek.home.sdk.webview.CallBackFunction
import com.iflytek.voiceplatform.entities.TrainTask
import com.iflytek.voiceplatform.interfaces.ITrainListener

class StartLiuShengTrainListener(private val function: CallBackFunction, private val onPageFinish: () -> Unit, private val webView: WebView) : ITrainListener {
    override fun onTrainFinish(trainTasks: List<TrainTask?>?) {
    }

    override fun onTrainError(errorCode: String?, errorDescription: String?) {
        //{"status":0, "errorCode":xxxx}
        val responseData = JsonObject()
        responseData.addProperty("status", 0)
        responseData.addProperty("errorCode", errorCode)
        function.onCallBack(responseData.toString())
    }

    override fun onPageFinish() {
        onPageFinish.invoke()

        // The reply is posted through the WebView, so it runs later on the UI thread, after the
        // hook has run.
        webView.postDelayed({
            val responseData = JsonObject()
            responseData.addProperty("status", 1)
            function.onCallBack(responseData.toString())
        }, 500)
    }

}
