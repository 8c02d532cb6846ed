package com.iflytek.voiceplatform.core.jsbridge;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iflytek.voiceplatform.core.jsbridge.handler.JsActionHandler;
import com.iflytek.voiceplatform.core.jsbridge.handler.JsResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's way in: the JavaScript object "ysvpJsBridge" whose callNative(handler, action, json)
 * runs the action on the handler registered under that name and returns its JsResult as JSON.
 */
public class JsBridge {
    private static final String NAME = "ysvpJsBridge";
    private final WebView webView;
    private final Map<String, JsActionHandler> handlers = new HashMap<String, JsActionHandler>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public JsBridge(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, NAME);
    }

    public void registerHandler(String name, JsActionHandler handler) {
        synchronized (handlers) {
            handlers.put(name, handler);
        }
        handler.attach(webView.getContext(), this);
    }

    @JavascriptInterface
    public String callNative(String handlerName, String action, String json) {
        JsActionHandler handler;
        synchronized (handlers) {
            handler = handlers.get(handlerName);
        }
        JsResult result = handler == null ? new JsResult("Error", "handler not found") : handler.handleAction(action, json);
        return result.toString();
    }

    /** Releases every handler and removes the JavaScript object. */
    public void release() {
        synchronized (handlers) {
            for (JsActionHandler handler : handlers.values()) {
                handler.release();
            }
            handlers.clear();
        }
        webView.removeJavascriptInterface(NAME);
    }
}
