/*
 * Shows short or long toasts while keeping at most one visible: each show first cancels the toast
 * held in a shared static field, then replaces it with the new one.
 */
package com.talletia.speaker.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义的Toast
 *
 */
public class ToastUtils {

  /**
   * Most recently shown toast; null until the first show, and still referenced after it is
   * cancelled.
   */
  private static Toast toast;

  public static void showToast(int resId, Context context) {
    showToast(context.getString(resId), context);
  }

  public static void showToastLong(int resId, Context context) {
    showToastLong(context.getString(resId), context);
  }
  /**
   * 显示Toast
   *
   * @param msg      内容
   * @param context Context
   */
  public static void showToast(String msg, Context context) {
    cancelToast();
    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    toast.show();
  }

  /**
   * 显示Toast,时间更加长一些
   *
   * @param msg      内容
   * @param context Context
   */
  public static void showToastLong(String msg, Context context) {
    cancelToast();
    toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * 如果正在显示,则关闭Toast
   */
  public static void cancelToast() {
    if (toast != null) {
      toast.cancel();
    }
  }
}
