/*
 * Hosts an IFlyHome-registered WebView in a full activity and chooses what to load from its launch
 * intent extras. onCreate registers web_view with a callback whose closePage finishes the
 * activity, and keeps the returned tag in mWebViewTag. When no tag extra is given, it tries the
 * url, auth, auth_code, target and custom_url extras in that order and uses only the first one
 * present. SDK result codes go through handleResult, and onDestroy unregisters the stored tag.
 */
package com.talletia.ai.speak.main.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.AuthResultCallback
import com.iflytek.home.sdk.callback.IFlyHomeCallback
import com.talletia.ai.speak.R
import com.talletia.ai.speak.common.BaseActivity
import com.talletia.ai.speak.utils.StatusBarUtil

import kotlinx.android.synthetic.main.activity_web_view.*

class SmartHomeOneActivity : BaseActivity() {
    
    // Intent extra keys read in onCreate; all are read as strings except EXTRA_AUTH_CODE, which is
    // read as an Int.
    companion object {
        const val EXTRA_TAG = "tag"
        const val EXTRA_AUTH = "auth"
        const val EXTRA_AUTH_CODE = "auth_code"
        const val EXTRA_TARGET = "target"
        const val EXTRA_URL = "url"
        const val EXTRA_CUSTOM_URL = "custom_url"
        const val EXTRA_DEVICE_ID = "device_id"  // 设备ID参数
    }

    private var mWebViewTag: String? = null

    // Used only by the auth and auth-code flows; success and failure just show a toast, and the
    // activity stays open either way.
    private val authResultCallback = object : AuthResultCallback {

        override fun onFailed(message: String) {
            Toast.makeText(this@SmartHomeOneActivity, message, Toast.LENGTH_SHORT).show()
        }

        override fun onSuccess() {
            Toast.makeText(this@SmartHomeOneActivity, "授权成功", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        backTextView.visibility = View.GONE
        initBackButton(true, null)

        // The tag is passed to register and also decides whether anything is opened here: a
        // non-empty tag skips the whole extra-driven branch below.
        val tag = intent.getStringExtra(EXTRA_TAG)
        // 获取 device_id 参数
        val deviceId = intent.getStringExtra(EXTRA_DEVICE_ID)

        // register WebView
        val webViewTag = IFlyHome.register(web_view, object : IFlyHomeCallback() {

            override fun updateHeaderColor(headerColor: String) {

            }

            override fun updateTitle(title: String) {

            }

            override fun openNewPage(tag: String) {
                
            }

            override fun closePage() {
                finish()
            }

            override fun getWebViewClient(): WebViewClient? {
                return object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                    }
                }
            }
        }, tag)
        mWebViewTag = webViewTag

        if (tag.isNullOrEmpty()) {
            // 通过授权地址授权
            if (intent.hasExtra(EXTRA_URL)) {
                val url = intent.getStringExtra(EXTRA_URL)
                url?.let {
                    val result = IFlyHome.openAuthorizePage(web_view, it)
                    handleResult(result)
                }
            }
            // 通过 auth 参数授权
            else if (intent.hasExtra(EXTRA_AUTH)) {
                val auth = intent.getStringExtra(EXTRA_AUTH)
                val result = IFlyHome.openAuthorizePage(web_view, auth, authResultCallback)
                handleResult(result)
            }
            // 授权码方式授权
            else if (intent.hasExtra(EXTRA_AUTH_CODE)) {
                // -1 is the missing marker because getIntExtra returns it when the extra is absent
                // or not an Int, so a real code of -1 is also treated as empty.
                val code = intent.getIntExtra(EXTRA_AUTH_CODE, -1)
                if (code != -1) {
                    val result = IFlyHome.openAuthorizePage(web_view, code, authResultCallback)
                    handleResult(result)
                } else {
                    Toast.makeText(this, "授权码为空", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
            // 按目标跳转页面
            else if (intent.hasExtra(EXTRA_TARGET)) {
                val target = intent.getStringExtra(EXTRA_TARGET)
                
                // 如果有设备ID，则添加到参数中
                if (!deviceId.isNullOrEmpty()) {
                    val params = HashMap<String, String>()
                    params["deviceId"] = deviceId
                    val result = IFlyHome.openWebPage(webViewTag, target, params)
                    handleResult(result)
                } else {
                    val result = IFlyHome.openWebPage(webViewTag, target)
                    handleResult(result)
                }
            }
            // 直接加载url
            else if (intent.hasExtra(EXTRA_CUSTOM_URL)) {
                val url = intent.getStringExtra(EXTRA_CUSTOM_URL)

                // This path loads the URL directly on the view, so no SDK result code is produced
                // or checked.
                web_view.loadUrl(url)
            }
            else {
                Toast.makeText(this, "无法识别意图", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
    
    // Only the four listed codes react; any other value, such as 1, is only logged.
    private fun handleResult(result: Int) {
        Log.d("WebView", "result: $result")

        when (result) {
            -2 -> {
                showAlert("参数不合法")
            }
            -3 -> {
                showAlert("未登录")
            }
            0 -> {
                showAlert("SDK 未初始化")
            }
            -1 -> {
                showAlert("WebView 未注册成功")
            }
        }
    }
    
    override fun onDestroy() {
        // Clearing the field after unregistering makes a repeated call do nothing.
        mWebViewTag?.let { IFlyHome.unregisterWebView(it) }
        mWebViewTag = null
        super.onDestroy()
    }

    // The positive button finishes the activity, so every error code that reaches here closes the
    // screen once the button is pressed.
    private fun showAlert(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.yes) { 
                _, _ ->
                finish()
            }
            .show()
    }
}
