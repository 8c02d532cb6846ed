/*
 * Shows a login web page in a WebView and starts MainActivity once IFlyHome reports a successful
 * login. onCreate applies the WebView settings and attaches one WebViewClient and WebChromeClient
 * pair. It then wraps that same pair in an IFlyHomeCallback and passes it to login, which starts
 * IFlyHome.openLogin. When the login flow asks for a page, the WebView is registered with that
 * tag, and the returned tag is kept in mWebViewTag so onDestroy can unregister it.
 */
package com.talletia.ai.speak.login

import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.iflytek.home.sdk.callback.IFlyHomeLoginCallback
import com.talletia.ai.speak.MainActivity
import com.talletia.ai.speak.R
import com.talletia.ai.speak.common.BaseActivity

class LoginIFly : BaseActivity()
{
    /**
     * Holds the tag returned by IFlyHome.register in login. It stays null until openNewPage runs,
     * and onDestroy unregisters only when it is set.
     */
    var mWebViewTag: String? = null
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kt_login)
        // 初始化 WebView
        val webView: WebView = findViewById(R.id.webview)

        val webSettings = webView.settings
        initWebViewSettings(webSettings)

        // One client pair is created here and shared: it is set on the WebView directly and also
        // returned from the callback getters, so both paths use the same instances.
        val mWebViewClient = WebViewClient()
        val mWebChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int)
            {
                super.onProgressChanged(view, newProgress)
            }

        }
        webView.setWebViewClient(mWebViewClient)
        webView.setWebChromeClient(mWebChromeClient)

        // The callback passed to IFlyHome.register. closePage and openNewPage are left empty, so
        // these requests from the page do not change this activity.
        val mIFlyHomeCallback: IFlyHomeCallback = object : IFlyHomeCallback() {
            override fun updateHeaderColor(color: String)
            {
                super.updateHeaderColor(color)
            }

            override fun updateTitle(title: String)
            {
                super.updateTitle(title)
            }

            override fun getWebViewClient(): WebViewClient?
            {
                return mWebViewClient
            }

            override fun getWebChromeClient(): WebChromeClient?
            {
                return mWebChromeClient
            }

            override fun closePage()
            {
            }

            override fun openNewPage(tag: String)
            {
            }
        }


        // Login starts only after the callback exists, because openNewPage below passes it to
        // register.
        login(webView, mIFlyHomeCallback)

    }

    private fun login(webView: WebView, mIFlyHomeCallback: IFlyHomeCallback)
    {
        IFlyHome.openLogin(object : IFlyHomeLoginCallback
        {

            override fun openNewPage(tag: String): Boolean
            {
                // Registration happens here, with the tag supplied by the login flow. Each call
                // replaces mWebViewTag with the newest returned tag.
                mWebViewTag = IFlyHome.register(webView, mIFlyHomeCallback, tag)
                return true
            }

            override fun onLoginSuccess()
            {
                // Explicit intent to MainActivity. This activity is not finished, so it stays on
                // the back stack.
                val intent = Intent()
                intent.setClass(this@LoginIFly, MainActivity::class.java)
                startActivity(intent)
            }

            override fun onLoginFailed(type: Int, error: Throwable?)
            {
            }
        })
    }


    override fun onDestroy() {
        // Unregisters before super.onDestroy and then clears the field, so a repeated call does
        // nothing.
        mWebViewTag?.let { IFlyHome.unregisterWebView(it) }
        mWebViewTag = null
        super.onDestroy()
    }

    /**
     * 设置 WebView 设置
     * @param webSettings WebSettings
     */
    private fun initWebViewSettings(webSettings: WebSettings)
    {
        // 设置支持JavaScript
        webSettings.javaScriptEnabled = true

        // 设置可以支持缩放
        webSettings.setSupportZoom(true)

        // 设置出现缩放工具
        webSettings.builtInZoomControls = true

        // 单列方式显示
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        // 支持网页自适应缩放
        webSettings.loadWithOverviewMode = true
    }

}
