/*
 * Runs the sign-up screen, where the user enters a mobile number, an SMS verification code and a
 * password. Three text watchers keep the phone, code and password fields in sync, and enable the
 * register button only when all three pass validation. Tapping the code link starts a 60-second
 * countdown and asks LoginMgr for a "signup" code tagged with this class's name. The VcodeResponse
 * subscriber stores the returned salt, which the register click then uses to encrypt the password.
 * The RegisterResponse subscriber ends the flow, either with an error toast or by opening the
 * password login screen.
 */
package com.talletia.ai.speak.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.login.entity.RegisterResponse;
import com.talletia.ai.speak.login.entity.VcodeResponse;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.main.activity.HelpActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//注册
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent with the code request and compared in the VcodeResponse handler, so replies to requests
     * from other screens are ignored.
     */
    private static final String TAG = RegisterActivity.class.getSimpleName();

    private EditText mEdnumber;
    private EditText mEdmessage;
    private EditText mEdpwd;
    private TextView mTxtcode;
    private Button mBtnregister;
    private TextView mTxtprotocal;//服务协议
    private CheckBox mCbprotocal;//协议选择框
    /**
     * Mirrors the agreement checkbox; registration is refused while it is false.
     */
    private boolean mBchecked;
    private CheckBox mSeePwd;

    /**
     * The next three fields are written only by the text watchers below, so they hold the latest
     * field text or null if that field was never edited.
     */
    private String mStrphone;
    private String mStrpwd;
    private String mStrcode;
    /**
     * Set only from a successful VcodeResponse that carries a non-empty salt, so a code must be
     * requested before registering.
     */
    private String mStrsalt;

    /**
     * Created lazily by startCountDown and reused for later requests; cancelled in onDestroy.
     */
    private TimerCountDown timerCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        // Must stay paired with the unregister in onDestroy so the subscribers stop receiving
        // events once the screen is gone.
        EventBus.getDefault().register(this);
        initBackButton(true,null);
        initWidget();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        setDriverVisible(false);

        mEdnumber = (EditText) findViewById(R.id.register_username_edt);
        mEdmessage = (EditText) findViewById(R.id.login_message_edt);
        mEdpwd = (EditText) findViewById(R.id.login_pwd_edt);

        mTxtcode = (TextView) findViewById(R.id.register_query_message_txt);
        mTxtcode.setOnClickListener(this);

        mTxtprotocal = (TextView) findViewById(R.id.soft_txt);
        mTxtprotocal.setOnClickListener(this);

        TextView mTxtprivacy = (TextView) findViewById(R.id.privacy_txt);
        mTxtprivacy.setOnClickListener(this);

        mCbprotocal = (CheckBox) findViewById(R.id.register_protocal_cb);

        mBtnregister = (Button) findViewById(R.id.register_btn);

        findViewById(R.id.has_account_layout).setOnClickListener(this);
        mBtnregister.setOnClickListener(this);

        // Each of the three watchers stores its own field and then re-runs the same three-part
        // check, so an edit to any field re-evaluates the button against the current state of all
        // three.
        mEdnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mStrphone = editable.toString();
                // The button is enabled only if the number passes isMobileNO, the password passes
                // isAcceptablePwd and the code is non-empty; failing any one disables it.
                if (!XUtils.isMobileNO(mStrphone)  || !XUtils.isAcceptablePwd(mStrpwd)||TextUtils.isEmpty(mStrcode)) {
                    mBtnregister.setEnabled(false);
                }else {
                    mBtnregister.setEnabled(true);
                }
            } });

        mEdmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mStrcode = editable.toString();
                if (!XUtils.isMobileNO(mStrphone)  || !XUtils.isAcceptablePwd(mStrpwd)||TextUtils.isEmpty(mStrcode)) {
                    mBtnregister.setEnabled(false);
                }else {
                    mBtnregister.setEnabled(true);
                }
            }
        });

        mEdpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mStrpwd = editable.toString();
                if (!XUtils.isMobileNO(mStrphone) || !XUtils.isAcceptablePwd(mStrpwd)||TextUtils.isEmpty(mStrcode)) {
                    mBtnregister.setEnabled(false);
                }else {
                    mBtnregister.setEnabled(true);
                }

            }
        });

        // Only records the state; the check against it happens when the register button is
        // clicked.
        mCbprotocal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mBchecked = isChecked;
        }
    });

        mSeePwd = (CheckBox) findViewById(R.id.btn_register_seepwd);
        //密码可见监听事件
        mSeePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEdpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEdpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the password after the display mode switches
                // between plain and masked text.
                mEdpwd.setSelection(mEdpwd.getText().length());
            }
        });

    }

    /**
     * Calling start again on the existing timer restarts the full 60 seconds rather than creating
     * a second timer.
     */
    private void startCountDown() {
        if (timerCountDown == null) {
            // 60 * 1000 ms in total with a tick every 1000 ms, so the label counts down roughly
            // once per second.
            timerCountDown = new TimerCountDown(60 * 1000, 1000);
        }
        timerCountDown.start();
    }

    /**
     * 验证码倒计时
     *
     */
    private class TimerCountDown extends CountDownTimer {
        public TimerCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, e.g. 42700 ms remaining displays 42, and keeps the label
            // unclickable so no new code can be requested mid-countdown.
            mTxtcode.setText(getResources().getString(R.string.get_newvalidation) + " " + String.valueOf(millisUntilFinished / 1000));
            mTxtcode.setClickable(false);
        }

        @Override
        public void onFinish() {
            mTxtcode.setText(getResources().getString(R.string.get_newvalidation));
            // Restores the plain label and lets the user request a new code.
            mTxtcode.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_query_message_txt://获取验证码
                /**注册验证码*/
                startCountDown();
                LoginMgr.getInstance().getvcode(TAG,mStrphone,"signup");
                break;
            case R.id.register_btn:

                // Without the agreement box ticked, a toast is shown and no progress dialog or
                // request is started.
                if (!mBchecked) {
                    ToastUtils.showToast(R.string.toast_protocal);
                    return;
                }
                showProgress();
                // The password is encrypted with the salt from the latest successful code response
                // before it leaves the screen.
                String encryptedPwd = XUtils.encryptPassword(mStrpwd,mStrsalt);

                LoginMgr.getInstance().register(mStrphone,encryptedPwd,mStrcode);
                break;
            case R.id.has_account_layout:
               startActivity(new Intent(this,LoginPwdActivity.class));
                break;
            case R.id.soft_txt:
                Intent intent = new Intent(this,HelpActivity.class);
                intent.putExtra("type","product");
                intent.putExtra("url","http://speaker.example:90/speaker/s101/100-10/web/agreement.html");
                startActivity(intent);
                break;
            case R.id.privacy_txt:
                Intent intent1 = new Intent(this,HelpActivity.class);
                intent1.putExtra("type","protocal");
                intent1.putExtra("url","http://speaker.example:90/speaker/s101/100-10/web/privacy.html");
                startActivity(intent1);

                break;

            default:
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VcodeResponse event){
        String tag = event.getTag();
        if (TAG.equals(tag)){
            String status = event.getStatus();
            if ("error".equals(status)){
                String message = event.getMessage();
                ToastUtils.showToast(message);
            }else {
                String salt = event.getSalt();
                if (!TextUtils.isEmpty(salt)){
                    mStrsalt = salt;
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RegisterResponse event){
        // Hides the progress indicator shown when the register button was clicked.
        hideProgress();
        int code = event.getCode();
        String uid = event.getUid();
        Log.i(TAG,"code: "+code);
        // The uid is saved whenever the response carries one, before the result code is checked.
        if (!TextUtils.isEmpty(uid)){
            //保存uid
            XUtils.saveUid(uid);
        }
        // Code 1000 shows toast_user_exit and code 1004 shows toast_validation_no; any other code,
        // including 0, is treated as success, which closes this screen and opens the password
        // login screen.
        if (code ==1000){
            ToastUtils.showToast(R.string.toast_user_exit);
        }else if (code==1004){
            ToastUtils.showToast(R.string.toast_validation_no);
        }else {
            finish();
            ToastUtils.showToast(R.string.toast_register_success);
            startActivity(new Intent(this,LoginPwdActivity.class));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops further ticks from updating the label after the activity is destroyed.
        if (timerCountDown != null) {
            timerCountDown.cancel();
        }
    }

}
