/*
 * Phone login screen that enables its login button only for a valid mobile number with a non-empty
 * password of at most 28 characters. Watchers on both fields copy their text into mStrphone and
 * mStrpwd and re-check that condition after every edit. Two text links open the password-login and
 * registration screens.
 */
package com.talletia.ai.speak.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.XUtils;

public class LoginMessageActivity extends BaseActivity implements View.OnClickListener{

    private Button mBtnlogin;

    private String mStrphone;
    private String mStrpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_message);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle("");
        initBackButton(true, null);
        initWidget();
    }

    private void initWidget() {
        mBtnlogin = (Button) findViewById(R.id.splash_layout_login);
        mBtnlogin.setOnClickListener(this);

        EditText mEdphone = (EditText) findViewById(R.id.login_username_edt);
        // Both watchers run the same check, so the button follows whichever field changed last;
        // e.g. a valid number with a 29-character password disables it, and trimming the password
        // to 28 characters enables it again.
        mEdphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mStrphone = s.toString();
                // isEmpty is tested before length(), so a password field not yet edited, with
                // mStrpwd still null, makes the check false without calling length().
                if(XUtils.isMobileNO(mStrphone) && !TextUtils.isEmpty(mStrpwd) && mStrpwd.length() <= 28){
                    mBtnlogin.setEnabled(true);
                }else{
                    mBtnlogin.setEnabled(false);
                }
            }
        });

        EditText mEdpwd = (EditText) findViewById(R.id.login_pwd_edt);
        mEdpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mStrpwd = s.toString();
                if(XUtils.isMobileNO(mStrphone) && !TextUtils.isEmpty(mStrpwd) && mStrpwd.length() <= 28){
                    mBtnlogin.setEnabled(true);
                }else{
                    mBtnlogin.setEnabled(false);
                }
            }
        });

        TextView mTxtpwd = (TextView) findViewById(R.id.pwd_login);
        mTxtpwd.setOnClickListener(this);
        TextView mTxtregister = (TextView) findViewById(R.id.register_new_user);
        mTxtregister.setOnClickListener(this);
        TextView mTxtforgetpwd = (TextView) findViewById(R.id.forget_pwd);
        mTxtforgetpwd.setOnClickListener(this);
    }

    /**
     * Handles the two navigation links; each opens its screen on top of this one without finishing
     * it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pwd_login:
                startActivity(new Intent(this,LoginPwdActivity.class));
                break;
            case R.id.register_new_user:
                startActivity(new Intent(this,RegisterActivity.class));
                break;
        }
    }
}
