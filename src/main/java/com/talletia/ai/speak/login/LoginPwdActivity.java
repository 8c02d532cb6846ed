/*
 * Signs a user in with phone number and password through a chain of EventBus replies. A login
 * click asks LoginMgr for a salt and nonce tagged with this screen's TAG. The VcodeResponse
 * handler hashes the typed password with both values and calls login. A LoginResponse carrying a
 * token stores it and requests login info, and an ok LoginInfoResponse stores the uid, starts the
 * timer and queries the SDK token. The SdkTokenResponse handler hands that token to IFlyHome and
 * loads the device list; the fields carry phone, password, uid, salt and nonce from one step to
 * the next.
 */
package com.talletia.ai.speak.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.home.sdk.IFlyHome;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.login.entity.LoginInfoResponse;
import com.talletia.ai.speak.login.entity.LoginResponse;
import com.talletia.ai.speak.login.entity.SdkTokenResponse;
import com.talletia.ai.speak.login.entity.VcodeResponse;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginPwdActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = LoginPwdActivity.class.getSimpleName();
    // 手机号
    private String mStrphone;
    // 密码
    private String mStrpwd;
    // token
    private String mStrtoken;
    // uid
    private String mStruid;

    /**
     * Salt from the last successful VcodeResponse; a later reply with an empty salt leaves this
     * value in place.
     */
    private String mStrsalt;

    private String mStrnonce;

    /**
     * Enabled only while the phone passes XUtils.isMobileNO and the password is non-empty and at
     * most 28 characters, as both text watchers check.
     */
    private Button mBtnlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pwd);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle("");

        initBackButton(true, null);

        // Subscribes the onEventMainThread handlers below; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        initWidget();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        setDriverVisible(false);
        mBtnlogin = findViewById(R.id.splash_layout_login);
        mBtnlogin.setOnClickListener(this);

        final EditText mEdphone = findViewById(R.id.login_username_edt);
        mEdphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher stores its own field and then re-checks both fields, since either
                // edit can make the pair valid or invalid; a 29-character password disables the
                // button even with a valid phone.
                mStrphone = s.toString();
                if (XUtils.isMobileNO(mStrphone)
                        && !TextUtils.isEmpty(mStrpwd) && mStrpwd.length() <= 28) {
                    mBtnlogin.setEnabled(true);
                } else {
                    mBtnlogin.setEnabled(false);
                }
            }
        });
        // Pre-filling the last saved account fires the phone watcher, so mStrphone is set before
        // any typing, but the button stays disabled because mStrpwd is still null.
        String account = XUtils.getLastAccount();
        if (!TextUtils.isEmpty(account)) {
            mEdphone.setText(account);
            // Puts the cursor after the pre-filled number.
            mEdphone.setSelection(account.length());
        }

        final EditText mEdpwd = findViewById(R.id.login_pwd_edt);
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
                if (XUtils.isMobileNO(mStrphone)
                        && !TextUtils.isEmpty(mStrpwd) && mStrpwd.length() <= 28) {
                    mBtnlogin.setEnabled(true);
                } else {
                    mBtnlogin.setEnabled(false);
                }
            }
        });

        CheckBox mSeePwd = findViewById(R.id.login_pwd_see);
        mSeePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it; the selection
                // is then set to the end so the cursor stays after the text.
                if (isChecked) {
                    mEdpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEdpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mEdpwd.setSelection(mEdpwd.getText().length());
            }
        });

        TextView mTxtregister = findViewById(R.id.register_new_user);
        mTxtregister.setOnClickListener(this);

        TextView mTxtforgetpwd = findViewById(R.id.forget_pwd);
        mTxtforgetpwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.splash_layout_login:
                // In this class the progress is hidden only on the failure branches of the later
                // handlers.
                showProgress();
                Log.i(TAG, "mStrphone: " + mStrphone);
                // Saved before the server answers, so even a failed attempt pre-fills this number
                // next time.
                XUtils.saveLastAccount(mStrphone);
                // The TAG comes back in VcodeResponse.getTag, letting the handler below ignore
                // code replies requested by other screens, such as ModifyPwdActivity.
                LoginMgr.getInstance().getvcode(TAG, mStrphone, "login");
                break;
            case R.id.register_new_user:
                startActivity(new Intent(LoginPwdActivity.this, RegisterActivity.class));
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(LoginPwdActivity.this, ForgetPwdActivity.class));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginResponse response) {
        // An empty access token marks a failed login; on success the uid stays only in the field
        // until the login-info step reports ok.
        mStrtoken = response.getAccess_token();
        if (!TextUtils.isEmpty(mStrtoken)) {
            mStruid = response.getUid();
            // 将token存入sp
            XUtils.saveAccessToken(mStrtoken);
            // 记录进入app时间，即刷新token时间
            XUtils.saveFirstTime(System.currentTimeMillis());

            //获取开始登录接口
            LoginMgr.getInstance().getLoginInfo();
        } else {
            hideProgress();
            int code = response.getCode();
            Log.i(TAG, "code: " + code);
            String message = response.getMessage();
            // Codes 1001 and 1007 share the user-or-password toast, 1008 has its own, and any
            // other code shows the server message.
            if (code == 1001 || code == 1007) {
                ToastUtils.showToast(R.string.toast_user_or_pwd_error);
            } else if (code == 1008){
                ToastUtils.showToast(R.string.toast_user_outdate);
            } else {
                ToastUtils.showToast(message);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VcodeResponse response) {
        String tag = response.getTag();
        if (TAG.equals(tag)) {
            String status = response.getStatus();
            // Only a status of exactly "error" counts as failure; any other status, null included,
            // goes on to hashing.
            if ("error".equals(status)) {
                hideProgress();
                String message = response.getMessage();
                ToastUtils.showToast(message);
            } else {
                String salt = response.getSalt();
                String nonce = response.getNonce();
                if (!TextUtils.isEmpty(salt)) {
                    this.mStrsalt = salt;
                }
                if (!TextUtils.isEmpty(nonce)) {
                    this.mStrnonce = nonce;
                }
                // 加密结果不回写，避免再次登录时重复加密
                String encode = XUtils.encryptPassword(mStrpwd, mStrsalt);
                String pwd = XUtils.encryptPassword(encode, mStrnonce);
                Log.i(TAG, "pwd encrypted");
                LoginMgr.getInstance().login(mStrphone, pwd);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginInfoResponse response) {
        String status = response.getStatus();
        if ("ok".equals(status)) {
            if (!TextUtils.isEmpty(mStruid)) {
                XUtils.saveUid(mStruid);
            }
            // The SDK token queried next arrives in the SdkTokenResponse handler below.
            startTimer();
            LoginMgr.getInstance().querySDKtoken();
        } else {
            // A rejected login takes down the progress shown at the click.
            hideProgress();
            // Clears the token and time saved in the LoginResponse step, so nothing from the
            // rejected attempt stays stored.
            XUtils.saveAccessToken("");
            XUtils.saveFirstTime(0L);
            int code = response.getCode();
            Log.i(TAG, "code: " + code);
            String message = response.getMessage();
            // Unlike the LoginResponse handler, 1001 and 1007 get separate toasts here.
            if (code == 1001) {
                ToastUtils.showToast(R.string.toast_user_no_exit);
            } else if (code == 1007) {
                ToastUtils.showToast(R.string.toast_pwd_fail);
            } else if (code == 1008) {
                ToastUtils.showToast(R.string.toast_user_outdate);
            } else {
                ToastUtils.showToast(message);
            }
        }
    }

    // 登录成功后获取sdk的token，保存并设置到sdk，然后加载设备列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SdkTokenResponse result) {
        String token = result.getAccess_token();
        // An empty token ends the chain here without a message.
        if (!TextUtils.isEmpty(token)) {
            Log.i(TAG, "set sdk token");
            XUtils.saveIFlyAccessToken(token);
            IFlyHome.INSTANCE.setCustomToken(token);
            initDeviceList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
