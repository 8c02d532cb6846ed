/*
 * Shows the SDK's "controlled-devices" page in a fragment and forwards page-open requests from the
 * web content to the rest of the app through EventBus. onCreateView configures the WebView and
 * registers it with "controlled-devices" as the tag argument. It then opens the same page with the
 * returned tag and only logs the outcome. Each openNewPage call from the page is posted as a
 * SmartHomeResult event carrying the requested tag, and whatever subscribes to that event handles
 * the navigation.
 */
package com.talletia.ai.speak.main.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.talletia.ai.speak.R
import com.talletia.ai.speak.login.entity.SmartHomeResult

import org.greenrobot.eventbus.EventBus

class SmartHomeFragment : Fragment() {

  
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         Log.i("SmartHomeFragment", "onCreateView")
        val view = inflater.inflate(R.layout.kt_adddevice, container, false)
        // 初始化 WebView
        val webView = view.findViewById<WebView>(R.id.add_device_webview)

        val webSettings = webView.settings
        initWebViewSettings(webSettings)
        
        // 设置 WebViewClient 处理页面加载
        val webViewClient = WebViewClient()
        val webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        }

        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient

        // 添加WebView回调
        val webViewCallback = object : IFlyHomeCallback() {
            override fun updateTitle(title: String) {

                super.updateTitle(title)
            }

            // Posts on the default bus, so only subscribers registered there receive the event;
            // nothing here opens a page itself.
            override fun openNewPage(tag: String) {
                val event = SmartHomeResult()
                event.tag = tag
                EventBus.getDefault().post(event)

            }

            override fun closePage() {
                
            }

            override fun getWebViewClient(): WebViewClient {
                return webViewClient
            }

            override fun getWebChromeClient(): WebChromeClient {
                return webChromeClient
            }
        }

        // 注册WebView并加载智能家居界面
        val webViewTag = IFlyHome.register(webView!!, webViewCallback, "controlled-devices")

                Log.i("SmartHomeFragment", "webViewTag: ${webViewTag}")
        val result = IFlyHome.openWebPage(webViewTag, "controlled-devices")
         handleResult(result)

        return view
    }

    // 处理智能家居页面打开结果
    private fun handleResult(result: Int) {
        android.util.Log.d("SmartHomeFragment", "result: $result")

        when (result) {
            -2 -> {
                Log.i("SmartHomeFragment", "参数不合法")
            }
            -3 -> {
                Log.i("SmartHomeFragment", "未登录")
            }
            0 -> {
                Log.i("SmartHomeFragment", "SDK 未初始化")
            }
            -1 -> {
                Log.i("SmartHomeFragment", "WebView 未注册成功")
            }
        }
    }

    // 初始化 WebView 设置
    private fun initWebViewSettings(webSettings: WebSettings) {
        // JavaScript on, zoom with built-in controls, a single-column layout and overview mode,
        // the same as in SkillFragment.
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = true
    }

  
    override fun onDestroyView() {
        // Unregisters using the string literal given to register in onCreateView; the returned
        // webViewTag is not stored.
        IFlyHome.unregisterWebView("controlled-devices")
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

   
}
