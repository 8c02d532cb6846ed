/*
 * Shows a web page in a WebView with the title picked from the "type" extra. For type "kugou" it
 * builds a default url from the current device's iFly device id when none is passed, and it sets a
 * token cookie. After loading, the WebView is registered with the IFlyHome SDK, which returns a
 * tag kept in webViewTag; the new-page and close-page callbacks only log. On destroy the activity
 * posts the GetKugouCardResult event, unregisters the tag if one was obtained and destroys the
 * WebView. Registration and unregistration are paired through that field.
 */
package com.talletia.ai.speak.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.IFlyHomeCallback;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.bean.GetKugouCardResult;

import org.greenrobot.eventbus.EventBus;

public class KugouMusicActivity extends BaseActivity {
    private static final String TAG = KugouMusicActivity.class.getSimpleName();

    private WebView webView;
    private String type;
    private String url;
    /**
     * Handle returned by IFlyHome.register, needed to unregister the same WebView on destroy; it
     * stays null until registration runs.
     */
    private String webViewTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the help screen's layout, so the WebView is found under help_webview.
        setContentView(R.layout.activity_help);
        //实现状态栏图标和文字颜色的变更
        StatusBarUtil.setTransparent(KugouMusicActivity.this);
        StatusBarUtil.setLightMode(KugouMusicActivity.this);
        initBackButton(true,null);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        url = intent.getStringExtra("url");
        initWidget();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        webView = findViewById(R.id.help_webview);
        if ("help".equals(type)) {
            //使用帮助
            setTitle(R.string.text_device_setting_help);
        } else if ("protocal".equals(type)) {
            //用户协议
            setTitle(R.string.text_protocal);
        } else if ("product".equals(type)) {
            setTitle(R.string.text_product);
        } else if("kugou".equals(type)){
            //未传入url时打开当前设备的酷狗音乐页面
            if (TextUtils.isEmpty(url) || "null".equals(url)){
                setTitle(R.string.text_my_kugou);
                String urlXXX = "https://homev2.iflyos.cn/#/device/%s/smooth-music";
                // The device id fills the %s slot of the template, which requires
                // getCurrentDevice() to return a device.
                url = String.format(urlXXX, MyApplication.getInstance().getCurrentDevice().getIflydeviceId());
            }else {
                setTitle(R.string.text_kugou);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            // All existing cookies are cleared, without waiting for the removal, so the page sees
            // only the fresh token cookie.
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.setAcceptCookie(true);
            String token = "token=" + XUtils.getIFlyAccessToken();
            cookieManager.setCookie("https://homev2.iflyos.cn/#", token);
        }

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        Log.i(TAG,"url: " + url);

        webView.loadUrl(url);

        // Registration happens after loadUrl has been issued. Because openNewPage and closePage
        // only log, pages the SDK routes here open no other screen, and a close request does not
        // finish this activity.
        webViewTag = IFlyHome.INSTANCE.register(webView, new IFlyHomeCallback() {
            @Override
            public void openNewPage(String url) {
                Log.i(TAG, "openNewPage: " + url);
            }

            @Override
            public void closePage() {
                Log.i(TAG, "closePage: ");
            }
        });

    }

    /**
     * A client with no overrides, so default Chrome client behaviour applies.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

    };

    /**
     * Setting any WebViewClient keeps link navigation inside this WebView rather than handing it
     * to an outside browser.
     */
    private WebViewClient webViewClient = new WebViewClient() {

    };

    @Override
    protected void onDestroy() {
        Log.i(TAG, "ondestroy");
        GetKugouCardResult getKugouCardResult = new GetKugouCardResult();
        getKugouCardResult.setMessage("isgetkugoucard");
        EventBus.getDefault().post(getKugouCardResult);
        super.onDestroy();
        // If registration was never reached, webViewTag is still null and there is nothing to
        // unregister.
        if (webViewTag != null) {
            IFlyHome.INSTANCE.unregisterWebView(webViewTag);
        }
        webView.destroy();
        webView = null;
    }

}
