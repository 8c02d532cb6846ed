/*
 * Password-reset screen: the user enters a phone number, a verification code and a new password,
 * then submits them through LoginMgr. Three text watchers keep mStrphone, mStrcode and mStrpwd in
 * step with the fields and enable the submit button only when all three pass validation. Tapping
 * the code link starts a 60-second countdown and requests a code tagged with TAG. Results arrive
 * later as EventBus events on the main thread: the code response supplies the salt used to encrypt
 * the password, and the reset response either closes the screen or reports the error. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.talletia.ai.speak.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.DialogNoCancel;
import com.talletia.ai.speak.login.entity.ForgetPwdResponse;
import com.talletia.ai.speak.login.entity.VcodeResponse;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ForgetPwdActivity.class.getSimpleName();

    private EditText mEdnumber;
    private EditText mEdmessage;
    private EditText mEdpwd;

    private Button mBtnregister;

    private TextView mTxtcode;
    /**
     * Created on the first code request and reused afterwards; cancelled in onDestroy.
     */
    private TimerCountDown timerCountDown;

    /**
     * Mirrors of the three input fields, written by the text watchers after each edit; each stays
     * null until its field is first edited.
     */
    private String mStrphone;
    private String mStrcode;
    private String mStrpwd;
    /**
     * Salt from the latest successful VcodeResponse for this screen; left unchanged when a
     * response carries an empty salt.
     */
    private String mStrsalt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.text_forget_pwd);
        // Registering here, before any request can be sent, lets the VcodeResponse and
        // ForgetPwdResponse events posted back reach this activity.
        EventBus.getDefault().register(this);
        initBackButton(true, null);
        initWidget();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        setDriverVisible(false);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        mEdnumber = (EditText) findViewById(R.id.register_username_edt);
        mEdmessage = (EditText) findViewById(R.id.login_message_edt);
        mEdpwd = (EditText) findViewById(R.id.login_pwd_edt);
        mTxtcode = (TextView) findViewById(R.id.register_query_message_txt);
        mTxtcode.setOnClickListener(this);
        mBtnregister = (Button) findViewById(R.id.register_btn);
        mBtnregister.setOnClickListener(this);

        // Each of the three watchers stores its own field's text, then re-runs the same three-part
        // check, so the button reflects the latest value of every field whichever one changed;
        // e.g. a valid phone and a code with an unacceptable password leaves the button disabled.
        mEdnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mStrphone = s.toString();
                if (XUtils.isMobileNO(mStrphone) && XUtils.isAcceptablePwd(mStrpwd)
                        && !TextUtils.isEmpty(mStrcode)) {
                    mBtnregister.setEnabled(true);
                } else {
                    mBtnregister.setEnabled(false);
                }
            }
        });

        mEdmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mStrcode = s.toString();
                if (XUtils.isMobileNO(mStrphone) && XUtils.isAcceptablePwd(mStrpwd)
                        && !TextUtils.isEmpty(mStrcode)) {
                    mBtnregister.setEnabled(true);
                } else {
                    mBtnregister.setEnabled(false);
                }
            }
        });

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
                if (XUtils.isMobileNO(mStrphone) && XUtils.isAcceptablePwd(mStrpwd)
                        && !TextUtils.isEmpty(mStrcode)) {
                    mBtnregister.setEnabled(true);
                } else {
                    mBtnregister.setEnabled(false);
                }
            }
        });
    }

    /**
     * The timer is built once with a 60 000 ms span and 1 000 ms ticks, then started again on each
     * code request.
     */
    private void startCountDown() {
        if (timerCountDown == null) {
            timerCountDown = new TimerCountDown(60000, 1000);
        }
        timerCountDown.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_query_message_txt:
                startCountDown();
                // The request carries TAG so that onEventMainThread(VcodeResponse) can ignore code
                // responses addressed to other screens.
                LoginMgr.getInstance().getvcode(TAG, mStrphone, "resetpassword");
                break;
            case R.id.register_btn:
                // The new password is combined with mStrsalt, the salt captured from the latest
                // code response, before it is sent along with the phone number and code.
                String encryptedPwd = XUtils.encryptPassword(mStrpwd, mStrsalt);
                LoginMgr.getInstance().forgetpwd(mStrphone, encryptedPwd, mStrcode);
                break;
        }
    }

    /**
     * Builds a dialog with no cancel option, used when the reset response reports code 9101 or
     * 9102; its positive button signs the user out and returns to LoginActivity.
     */
    private void initLogoutDialog(String strtitle) {
        final DialogNoCancel mDlglogouterror = new DialogNoCancel(this);
        mDlglogouterror.setTitle(strtitle);
        mDlglogouterror.setCanceledOnTouchOutside(false);
        mDlglogouterror.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlglogouterror.dismiss();
                // Stored credentials and device state are cleared before navigating, so the login
                // screen opened below starts from a signed-out state with loginStatus set to -1.
                XUtils.saveAccessToken("");
                XUtils.saveUid("");
                MyApplication.getInstance().setCurrentDevice(null);
                MyApplication.getInstance().getDeviceList().clear();
                Cache.loginStatus = -1;
                // finish() only schedules closing, so the following startActivity still runs with
                // this activity as its context.
                finish();
                startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
                ToastUtils.showToast(R.string.text_logout_success);
            }
        });
        mDlglogouterror.show();
    }

    /**
     * Any status other than "error" counts as success and closes the screen. On error the code
     * selects the feedback: e.g. 1004 shows toast_validation_no, 9101 or 9102 opens the logout
     * dialog, and an unlisted code such as 500 shows the server's own message text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ForgetPwdResponse response) {
        String status = response.getStatus();
        if ("error".equals(status)) {
            int code = response.getCode();
            String message = response.getMessage();
            Log.i(TAG, "code: " + code);
            if (code == 1000) {
                ToastUtils.showToast(R.string.toast_user_exit);
            } else if (code == 1004) {
                ToastUtils.showToast(R.string.toast_validation_no);
            } else if (code == 1001) {
                ToastUtils.showToast(R.string.toast_user_no_exit);
            } else if (code == -1) {
                ToastUtils.showToast(R.string.toast_modify_pwd_fail);
            } else if (code == 401) {
                ToastUtils.showToast(R.string.toast_auth_fail);
            } else if (9101 == code || 9102 == code) {
                initLogoutDialog(getString(R.string.text_login_repeat));
            } else {
                ToastUtils.showToast(message);
            }
        } else {
            finish();
        }
    }

    /**
     * Only responses whose tag equals TAG are handled, since other screens can request codes
     * through the same LoginMgr and EventBus. An error shows the server message; a success stores
     * the salt if one is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VcodeResponse response) {
        String tag = response.getTag();
        if (TAG.equals(tag)) {
            String status = response.getStatus();
            if ("error".equals(status)) {
                String message = response.getMessage();
                ToastUtils.showToast(message);
            } else {
                String salt = response.getSalt();
                if (!TextUtils.isEmpty(salt)) {
                    mStrsalt = salt;
                }
            }
        }
    }

    /**
     * Unregistering stops events reaching a destroyed activity, and cancelling the timer stops
     * later onTick or onFinish calls from updating mTxtcode.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timerCountDown != null) {
            timerCountDown.cancel();
        }
    }

    /**
     * Drives the code link's label. Each one-second tick appends the remaining whole seconds and
     * disables clicks; e.g. 42 500 ms left shows 42, since the division truncates. onFinish
     * restores the plain label and makes the link clickable again.
     */
    private class TimerCountDown extends CountDownTimer {
        public TimerCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTxtcode.setText(getResources().getString(R.string.get_newvalidation) + " " + String.valueOf(millisUntilFinished / 1000));
            mTxtcode.setClickable(false);
        }

        @Override
        public void onFinish() {
            mTxtcode.setText(getResources().getString(R.string.get_newvalidation));
            mTxtcode.setClickable(true);
        }
    }
}
