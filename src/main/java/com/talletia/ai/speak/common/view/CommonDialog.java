/*
 * Centered popup with a title, a positive label and two clickable bars, built on PopupDialog's
 * window setup. The constructor inflates the layout before init looks up the views, so every
 * setter can be called right after construction. The negative bar dismisses the dialog until a
 * caller installs its own listener, while the positive bar does nothing until one is set.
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

public class CommonDialog extends PopupDialog {

    private static final String tag = "CommonDialog";
    protected Context mContext;
    private LinearLayout mRootView;
    private TextView mTitle;
    private TextView mTitleOK;
    private LinearLayout mLaypositive;
    private LinearLayout mLaynagetive;

    public CommonDialog(Context context) {
        super(context);
        // The layout has to be in place before init runs, since init finds all its views inside
        // it.
        super.setContentView(R.layout.view_common_dialog); //override default setContentView method
        mContext = context;
        init();
    }

    public void init() {
        mRootView = (LinearLayout) findViewById(R.id.comm_dialog_root);
        mTitle = (TextView) findViewById(R.id.comm_dialog_title);
        mTitleOK = (TextView) findViewById(R.id.comm_textview_positive);
        mLaypositive = (LinearLayout) findViewById(R.id.comm_dialog_positive);
        mLaynagetive = (LinearLayout) findViewById(R.id.comm_dialog_nagtive);
        // setNegativeClickListener replaces this default, so a replacement listener must call
        // dismiss itself if the dialog should close.
        mLaynagetive.setOnClickListener(new View.OnClickListener() {  //Provide a default "cancel" event
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setNegativeClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so the earlier listener, or the default dismiss, stays in
        // place.
        if (listener != null) {
            mLaynagetive.setOnClickListener(listener);
        }
    }

    public void setPositiveClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mLaypositive.setOnClickListener(listener);
        }
    }

    /**
     * Gives callers the root container so they can add or change content beyond the title and
     * bars.
     */
    public LinearLayout getRootView() {
        return mRootView;
    }

    /**
     * @param title 不显示传null
     */
    public void setTitle(CharSequence title) {
        // A null or empty title hides the view, so the layout collapses instead of leaving a blank
        // row.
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

    public void setTitleOK(int titleId) {
        // A negative id such as -1 hides the positive label; any other value is loaded as a string
        // resource.
        if (titleId < 0)
            mTitleOK.setVisibility(View.GONE);
        else {
            mTitleOK.setVisibility(View.VISIBLE);
            mTitleOK.setText(titleId);
        }
    }

    /**
     * @param colId color id
     */
    public void setTitleOKColor(int colId) {
        mTitleOK.setTextColor(colId);
    }

    public void setTitle(int titleId) {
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
        // TextView.setTextSize with a plain number uses scaled pixel units, so the size follows
        // the user's font scale.
        mTitle.setTextSize(size);
    }
}
