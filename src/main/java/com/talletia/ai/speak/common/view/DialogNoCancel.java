/*
 * Same title and positive-bar layout as CommonDialog, but with no negative bar, so nothing in this
 * class dismisses the dialog when a bar is tapped; the base class still cancels it on an outside
 * touch. The constructor inflates the layout and then caches the views, and the caller closes the
 * dialog from the positive listener.
 */
package com.talletia.ai.speak.common.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.ai.speak.R;

/**
 * 通用弹窗, 适用于大部分情况
 *
 */

public class DialogNoCancel extends PopupDialog {

    private static final String tag = "CommonDialog";
    protected Context mContext;
    private LinearLayout mRootView;
    private TextView mTitle;
    private LinearLayout mLaypositive;

    public DialogNoCancel(Context context) {
        super(context);
        super.setContentView(R.layout.view_dialog_no_cancel); //override default setContentView method
        mContext = context;
        init();
    }

    public void init() {
        mRootView = (LinearLayout) findViewById(R.id.comm_dialog_root);
        mTitle = (TextView) findViewById(R.id.comm_dialog_title);
        // The clickable positive area is the layout's bottom container, not a separate button
        // view.
        mLaypositive = (LinearLayout) findViewById(R.id.comm_dialog_bottom);
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        // Null is ignored, so the bottom bar keeps whatever listener it had before.
        if (listener != null) {
            mLaypositive.setOnClickListener(listener);
        }
    }

    public LinearLayout getRootView() {
        return mRootView;
    }

    /**
     * @param title 不显示传null
     */
    public void setTitle(CharSequence title) {
        if (title == null || title.length() == 0) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    /**
     * @param colId color id
     */
    public void setTitleColor(int colId) {
        mTitle.setTextColor(colId);
    }

    public void setTitle(int titleId) {
        // A negative id hides the title; otherwise it is read as a string resource.
        if (titleId < 0)
            mTitle.setVisibility(View.GONE);
        else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(titleId);
        }
    }

    /**
     * @param size 字体大小
     */
    public void setTitleSize(int size) {
        mTitle.setTextSize(size);
    }
}
