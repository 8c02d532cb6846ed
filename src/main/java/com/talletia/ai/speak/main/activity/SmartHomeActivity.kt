/*
 * Hosts an IFlyHome web page in a WebView, chosen from the extras of the intent that started it.
 * onCreate first registers the WebView under the EXTRA_TAG value. Only when that tag is null or
 * empty does it pick one action by the first extra present, checking URL, auth, auth code, target
 * and custom URL in that order; with none of these it finishes. A new page requested by the web
 * content starts SmartHomeOneActivity with the new tag, and closePage finishes this one. Status
 * codes from the open calls go through handleResult, and onDestroy unregisters the tag.
 */
package com.talletia.ai.speak.main.activity

import android.content.DialogInterface
import android.content.Intent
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

class SmartHomeActivity : BaseActivity()
{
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
     * The tag returned by register in onCreate. It is cleared in onDestroy after unregistering.
     */
    private var mWebViewTag: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        getBackTextView().visibility = View.GONE
        initBackButton(true,null)
        // 获取 一级页面 tag
        val webTag = intent.getStringExtra(EXTRA_TAG)
        // 若启动该页面时 附带设备信息，需指定为某个设备类型，可不传
        val deviceId = intent.getStringExtra(EXTRA_DEVICE_ID)

        // 注册 WebView
        val webViewTag: String = IFlyHome.register(findViewById(R.id.web_view), object : IFlyHomeCallback() {
            // Header color and title updates from the page are ignored here.
            override fun updateHeaderColor(color: String)
            {

            }

            override fun updateTitle(title: String) {

            }

            // Each requested page opens its own SmartHomeOneActivity, which receives the tag under
            // EXTRA_TAG. This activity stays on the back stack.
            override fun openNewPage(tag: String) {
                // 打开新页面，此处默认打开智能家居 sdk 提供的二级页面，需传入 tag
                val smartHomeOne = Intent(
                        this@SmartHomeActivity,
                        SmartHomeOneActivity::class.java
                )
                smartHomeOne.putExtra(EXTRA_TAG, tag)
                this@SmartHomeActivity.startActivity(smartHomeOne)
            }

            override fun closePage()
            {
                // The page can close this screen; onDestroy then unregisters the WebView.
                finish()
            }

            override fun getWebViewClient(): WebViewClient?
            {
                // A new WebViewClient is built on every call, and onPageFinished only delegates to
                // super. getWebChromeClient is not overridden here.
                return object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?)
                    {
                        super.onPageFinished(view, url)

                    }
                }
            }
        }, webTag)
        // Stored right after register, so onDestroy unregisters even when a branch below shows an
        // error or finishes early.
        mWebViewTag = webViewTag

        // A non-empty EXTRA_TAG means registering with that tag is the whole setup, and none of
        // the extras below are read.
        if (webTag.isNullOrEmpty())
        {
            // Only the first branch whose extra is present runs. For example, with both EXTRA_URL
            // and EXTRA_TARGET set, only the URL is opened.
            when
            {
                // 打开授权 url
                intent.hasExtra(EXTRA_URL) ->
                {
                    // If the URL extra exists but holds null, the also block is skipped; nothing
                    // is opened and no message is shown.
                    intent.getStringExtra(EXTRA_URL)?.also {
                        handleResult(
                                IFlyHome.openAuthorizePage(
                                        findViewById(
                                                R.id.web_view),
                                        it
                                )
                        )
                    }
                }
                // 打开授权页面
                intent.hasExtra(EXTRA_AUTH) ->
                {
                    // authResultCallback is a property initialised when the activity object is
                    // built, so it is ready here even though it is declared below onCreate.
                    handleResult(
                            IFlyHome.openAuthorizePage(
                                    findViewById(R.id.web_view),
                                    intent.getStringExtra(EXTRA_AUTH),
                                    authResultCallback
                            )
                    )
                }

                // 打开授权码
                intent.hasExtra(EXTRA_AUTH_CODE) ->
                {
                    // -1 is the default and counts as missing. A stored value of -1, or an extra
                    // that is not an Int, both lead to the toast and finish.
                    intent.getIntExtra(EXTRA_AUTH_CODE, -1)
                            .takeIf { it != -1 }?.also {
                                handleResult(
                                        IFlyHome.openAuthorizePage(
                                                findViewById(R.id.web_view),
                                                it,
                                                authResultCallback
                                        )
                                )
                            } ?: run {
                        Toast.makeText(this, "授权码为空", Toast.LENGTH_SHORT).show()
                        finish()
                    }

                }

                // 打开某个页面，由 target 指定
                intent.hasExtra(EXTRA_TARGET) ->
                {
                    val target = intent.getStringExtra(EXTRA_TARGET)
                    // 有设备信息时，随页面一并传入 deviceId
                    if (deviceId.isNullOrEmpty())
                    {
                        // Without a device id, the target is opened alone. With one, it is also
                        // passed as the map entry "deviceId".
                        handleResult(IFlyHome.openWebPage(webViewTag, target))
                    }
                    else
                    {
                        handleResult(
                                IFlyHome.openWebPage(
                                        webViewTag,
                                        target,
                                        HashMap<String, String>().apply {
                                            put("deviceId", deviceId)
                                        }
                                )
                        )
                    }
                }
                // 加载自己的 url 地址
                intent.hasExtra(EXTRA_CUSTOM_URL) -> findViewById<WebView>(R.id.web_view).loadUrl(
                    intent.getStringExtra(
                        EXTRA_CUSTOM_URL
                    )
                )

                else ->
                {
                    // None of the handled extras is present, so the user sees a toast and the
                    // activity closes.
                    Toast.makeText(this, "无法识别意图", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    /**
     * 授权回调
     */
    private val authResultCallback = object : AuthResultCallback
    {
        /**
         * 授权成功
         */
        override fun onSuccess()
        {
            // Both outcomes only show a toast; the activity stays open after authorization either
            // way.
            Toast.makeText(this@SmartHomeActivity, "授权成功", Toast.LENGTH_SHORT).show()
        }

        /**
         * 授权失败
         * @param message failed message
         */
        override fun onFailed(message: String)
        {
            Toast.makeText(this@SmartHomeActivity, message, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Maps the status to an alert that finishes the activity on confirm: -3 not logged in, -2
     * invalid arguments, -1 WebView not registered, 0 SDK not initialised. Any other value only
     * logs.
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


    override fun onDestroy() {
        // Unregisters before super.onDestroy and clears the field, so a repeated call does
        // nothing.
        mWebViewTag?.let { IFlyHome.unregisterWebView(it) }
        mWebViewTag = null
        super.onDestroy()
    }

    private fun showAlert(message: String)
    {
        // Only the positive button calls finish. Dismissing the dialog with back leaves the
        // activity open.
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                        DialogInterface.OnClickListener { dialog, which -> finish() }
                )
                .show()
    }
}
