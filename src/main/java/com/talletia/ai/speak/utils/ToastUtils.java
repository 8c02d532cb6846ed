package com.talletia.ai.speak.utils;

import com.talletia.ai.speak.MyApplication;

/**
 * Toasts without a Context: the speaker package's ToastUtils with the application as context.
 */
public class ToastUtils {

    public static void showToast(int resId) {
        com.talletia.speaker.utils.ToastUtils.showToast(resId, MyApplication.getInstance());
    }

    public static void showToast(String msg) {
        com.talletia.speaker.utils.ToastUtils.showToast(msg, MyApplication.getInstance());
    }
}
