/*
 * Shows the SDK's "skills" page inside a fragment and lets the host send back presses into the
 * WebView's history. onCreateView builds the WebView and sets one WebViewClient and one
 * WebChromeClient on it. It hands those same instances back through the IFlyHomeCallback getters,
 * registers the view and opens "skills" with the returned tag. onDestroyView unregisters that tag.
 * webView is only assigned in onCreateView, so onBackPressed and canGoBack must not run before it.
 */
package com.talletia.ai.speak.main.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.talletia.ai.speak.MainActivity
import com.talletia.ai.speak.R
import com.talletia.ai.speak.main.interf.BackInterface

class SkillFragment : Fragment(), BackInterface {
private var webView: WebView? = null
    private var skillWebViewTag: String? = null
    private val TAG = "SkillFragment"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.kt_skill, container, false)

        // 初始化 WebView
        webView = view.findViewById<WebView>(R.id.skill_webview)
        // Settings are applied before the page is opened below, so it loads with JavaScript and
        // zoom already enabled.
        val webSettings = webView!!.settings
        initWebViewSettings(webSettings)
        
        // 设置 WebViewClient 处理页面加载
        val webViewClient = WebViewClient()
        val webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        }
        webView!!.webViewClient = webViewClient
        webView!!.webChromeClient = webChromeClient

        // 添加WebView回调
        val webViewCallback = object : IFlyHomeCallback() {
            override fun updateHeaderColor(headerColor: String) {
                super.updateHeaderColor(headerColor)
            }
            override fun updateTitle(title: String) {
                // Title changes double as a navigation signal: with history to return to, the
                // host's backView replaces backTextView, and otherwise the reverse. The cast
                // assumes the host is MainActivity.
                if(webView!!.canGoBack()){
                    val mainActivity = activity as MainActivity?
                    mainActivity!!.backTextView.visibility = View.GONE
                    mainActivity.backView.visibility = View.VISIBLE
                }else{
                    val mainActivity = activity as MainActivity?
                    mainActivity!!.backTextView.visibility = View.VISIBLE
                    mainActivity.backView.visibility = View.GONE
                }
                super.updateTitle(title)
            }

            override fun openNewPage(tag: String) {
            }

            override fun closePage() {
            }

            // The getters return the same instances set on the view above rather than new ones.
            override fun getWebViewClient(): WebViewClient {
                return webViewClient
            }

            override fun getWebChromeClient(): WebChromeClient {
                return webChromeClient
            }
        }
        
        // 注册WebView并加载技能界面
        val webViewTag = IFlyHome.register(webView!!, webViewCallback)
        skillWebViewTag = webViewTag
        // The result code of this call is not checked.
        IFlyHome.openWebPage(webViewTag, "skills")

        return view
    }

    override fun onDestroyView() {
        skillWebViewTag?.let { IFlyHome.unregisterWebView(it) }
        skillWebViewTag = null
        super.onDestroyView()
    }

    // 初始化 WebView 设置
    private fun initWebViewSettings(webSettings: WebSettings) {
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = true
    }


/**
 * Returns true when the press was consumed by stepping back one page. Returns false on the first
 * page of history, so the caller handles the press.
 */
override fun onBackPressed(): Boolean {
                if (webView!!.canGoBack()) {
                    webView!!.goBack()
                    return true
                } else {
                    return false
                }
            }
            

            fun canGoBack(): Boolean {
                return webView!!.canGoBack()
            }
}
