package com.iflytek.home.sdk

import com.iflytek.home.sdk.webview.CallBackFunction
import com.zaltatro.kgmusicsdk.IKGMusicHttpResp

/** The music-login SDK's answer to a Register call: relayed to the page by VerifyCodeResultCallback. */
internal class LoginResponseHandler(handler: RegisterBridgeHandler, function: CallBackFunction) :
  IKGMusicHttpResp by VerifyCodeResultCallback(handler.webView, function)
