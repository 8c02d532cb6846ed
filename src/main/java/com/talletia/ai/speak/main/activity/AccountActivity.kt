/*
 * Shows the IFlyHome account page in a WebView, with a black title, a back button and a
 * transparent light status bar. onCreate configures the WebView and registers it under "accounts"
 * with a callback that returns the same client pair. It then opens the "accounts" page through the
 * tag that register returned. handleResult turns error codes from that call into an alert whose
 * button closes the activity. New-page requests from the page are posted on the default EventBus
 * instead of being opened here, and onDestroy unregisters the tag.
 */
package com.talletia.ai.speak.main.activity

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.talletia.ai.speak.R
import com.talletia.ai.speak.common.BaseActivity
import com.talletia.ai.speak.login.entity.SmartHomeResult
import com.talletia.ai.speak.utils.StatusBarUtil
import org.greenrobot.eventbus.EventBus

class AccountActivity : BaseActivity() {
    companion object {
        const val EXTRA_TAG = "tag"
        const val EXTRA_URL = "url"
        const val EXTRA_TARGET = "target"
        const val EXTRA_DEVICE_ID = "device_id"
        const val EXTRA_AUTH = "auth"
        const val EXTRA_AUTH_CODE = "auth_code"
        const val EXTRA_CUSTOM_URL = "custom_url"
    }
    /**
     * The tag returned by register in onCreate. It is kept so onDestroy can unregister the
     * WebView.
     */
    private var mWebViewTag: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        getBackTextView().visibility = View.GONE
        setTitle(R.string.text_account)
        getTitleView().setTextColor(resources.getColor(R.color.black))
        initBackButton(true,null)
        // 初始化 WebView
        val webView: WebView = findViewById(com.talletia.xhs.s101.R.id.web_view)

        val webSettings = webView.settings
        initWebViewSettings(webSettings)

        // One client pair is created here and shared: it is set on the WebView directly and also
        // returned from the callback getters.
        val mWebViewClient = WebViewClient()
        val mWebChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

        }
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);

        val mIFlyHomeCallback: IFlyHomeCallback = object : IFlyHomeCallback() {
            override fun updateTitle(title: String) {
                super.updateTitle(title)
            }

            override fun updateHeaderColor(color: String) {
                super.updateHeaderColor(color)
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

            // The requested tag is wrapped in a SmartHomeResult and posted on the default
            // EventBus. Any registered subscriber decides what to open; this activity itself does
            // not navigate.
            override fun openNewPage(tag: String)
            {
                val smartHome = SmartHomeResult()
                smartHome.tag =tag
                EventBus.getDefault().post(smartHome)
            }
        }
        // "accounts" is the registration tag here. openWebPage below uses the tag that register
        // returned, together with "accounts" as the page.
        val webViewTag = IFlyHome.register(webView, mIFlyHomeCallback, "accounts")
        mWebViewTag = webViewTag
        Log.i("SmartHomeFragment", "webViewTag: $webViewTag")
        // The result is an int status code. 0 and the listed negative values are errors handled in
        // handleResult; any other value only gets logged.
        val result: Int = IFlyHome.openWebPage(webViewTag, "accounts")
      handleResult(result)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy and clears the field, so a repeated call does
        // nothing.
        mWebViewTag?.let { IFlyHome.unregisterWebView(it) }
        mWebViewTag = null
        super.onDestroy()
    }


    /**
     * 设置 WebView 设置
     * @param webSettings WebSettings
     */
    private fun initWebViewSettings(webSettings: WebSettings) {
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


    /**
     * Maps the status to an alert: -3 not logged in, -2 invalid arguments, -1 WebView not
     * registered, 0 SDK not initialised. Any other value, such as 1, falls through the when and
     * only logs.
     */
    private fun handleResult(result: Int) {
        Log.d("WebView", "result: " + result)
        when (result) {
            -3 -> showAlert("未登录")
            -2 -> showAlert("参数不合法")
            -1 -> showAlert("WebView 未注册成功")
            0 -> showAlert("SDK 未初始化")
        }
    }


    private fun showAlert(message: String)
    {
        // Only the positive button calls finish. Dismissing the dialog with back closes it but
        // leaves the activity open.
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        DialogInterface.OnClickListener { dialog, which -> finish() }
                )
                .show()
    }
}
