package com.iflytek.voiceplatform;

import android.content.Context;

import com.iflytek.ys.core.util.system.NetworkState;

/**
 * The SDK's settings: the application context and the app's credentials on the voice platform
 * (app id; app key signs uploads, app secret signs JSON requests). Set once by initialize.
 */
public final class SdkConfig {
    private static Context context;
    private static String appId;
    private static String appKey;
    private static String appSecret;

    private SdkConfig() {
    }

    public static void initialize(Context ctx, String id, String key, String secret) {
        context = ctx.getApplicationContext();
        appId = id;
        appKey = key;
        appSecret = secret;
        NetworkState.init(context);
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }
}
