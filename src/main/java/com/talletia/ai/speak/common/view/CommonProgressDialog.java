/*
 * Modal progress box with a bar and a caption, styled by its own theme. The constructor inflates
 * the layout and then caches both views, so the setters work straight after construction.
 */
package com.talletia.ai.speak.common.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.ai.speak.R;

public class CommonProgressDialog extends Dialog {


    private ProgressBar mProgress;
    private TextView textView;

    public CommonProgressDialog(Context context) {
        super(context, R.style.progressDialogTheme);
        setContentView(R.layout.view_common_progress_dialog);
        init();
    }

    public void init() {
        mProgress = (ProgressBar) findViewById(R.id.comm_progress_dialog_progress);
        textView = (TextView) findViewById(R.id.comm_progress_dialog_text);
    }

    /**
     * @param progress 百分比
     */
    public void setProgress(int progress) {
        // The value is meant as a percentage, and the ProgressBar clamps anything outside 0 to its
        // max.
        mProgress.setProgress(progress);
    }

    public void setProgressContent(String resId) {
        textView.setText(resId);
    }
}
