/*
 * Collects free-text feedback in one edit box and sends it through the Bugly crash-report channel.
 * A text watcher stores the latest text in a field and enables the send button only while that
 * text is non-empty. The click handler reads that same field, so it depends on the watcher having
 * run. On send, the text is attached as user data and posted as a caught exception, a toast
 * confirms it and the screen closes.
 */
package com.talletia.ai.speak.main.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.bugly.crashreport.CrashReport;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;

public class FeedBackActivity extends BaseActivity {

    /**
     * Latest contents of the edit box, rewritten on every text change; null until the user first
     * types.
     */
    private String mStrfeedback;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        //实现状态栏图标和文字颜色的变更
        StatusBarUtil.setTransparent(FeedBackActivity.this);
        StatusBarUtil.setLightMode(FeedBackActivity.this);

        setTitle(R.string.text_callback);
        initBackButton(true,null);
        initWidget();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        getTitleView().setTextColor(getResources().getColor(R.color.black));

        EditText edittext = (EditText) findViewById(R.id.edit_feedback);
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                mStrfeedback = s.toString();

                if (!TextUtils.isEmpty(mStrfeedback) && mStrfeedback.length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }

            }
        });


        // Starts disabled because nothing has been typed yet. The watcher above is registered
        // before this assignment, but it only fires on later edits, and by then button is set.
        button = (Button) findViewById(R.id.feedback_button_text);
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //反馈内容通过Bugly上报，最多200字
                if (!TextUtils.isEmpty(mStrfeedback) && mStrfeedback.length() <= 200) {
                    CrashReport.putUserData(FeedBackActivity.this, "FeedBack", mStrfeedback);
                    CrashReport.postCatchedException(new Exception(mStrfeedback));
                    ToastUtils.showToast(R.string.toast_feed_back_success);
                    finish();
                }
            }
        });
    }
}
