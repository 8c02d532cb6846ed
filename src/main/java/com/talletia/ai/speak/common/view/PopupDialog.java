/*
 * Base dialog that applies the pop theme, allows cancelling by touching outside, and sizes the
 * window to MyApplication.SCREEN_WIDTH when shown. The three show variants differ only in gravity
 * and enter animation, and each rewrites the cached layout params on the window before calling
 * Dialog.show.
 */
package com.talletia.ai.speak.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;

/**
 * @des 对话框基类
 */
public class PopupDialog extends Dialog {

    private Window mWindow;
    private WindowManager.LayoutParams mLayoutParams;

    public PopupDialog(Context context) {
        super(context, R.style.pop_dialogTheme); //default dialog Theme
        // The window and its attributes are cached once, and every show method mutates this same
        // params object and writes it back.
        mWindow = getWindow();
        setCanceledOnTouchOutside(true); //Dialog cancel when you touch other dialog place
        mLayoutParams = mWindow.getAttributes();
    }

    public void show() {
        mWindow.setGravity(Gravity.CENTER);
        // The width is forced to the screen width on every show, overriding any width the layout
        // asked for.
        mLayoutParams.width = MyApplication.SCREEN_WIDTH;
        mWindow.setAttributes(mLayoutParams);
        super.show();
    }

    public void showAtBottom() {
        mWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mWindow.setWindowAnimations(R.style.pop_dialog_bottom_in_animation);
        mLayoutParams.width = MyApplication.SCREEN_WIDTH;
        mWindow.setAttributes(mLayoutParams);
        super.show();
    }

    public void showAtTop() {
        mWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mWindow.setWindowAnimations(R.style.pop_dialog_top_in_animation);
        mLayoutParams.width = MyApplication.SCREEN_WIDTH;
        mWindow.setAttributes(mLayoutParams);
        super.show();
    }
}
