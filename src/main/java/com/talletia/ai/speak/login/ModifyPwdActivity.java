/*
 * Changes the signed-in user's password in two server round trips delivered over EventBus. Three
 * text watchers keep the old, new and confirmation strings in fields and enable the submit button
 * when all pass their checks. The click then requires new and confirmation to match and asks
 * LoginMgr for a salt and nonce for the last saved account. The VcodeResponse handler hashes the
 * passwords and calls modifypwd, and the ModifyPwdResponse handler either closes the screen or
 * reports the error, with codes 9101 and 9102 leading to a forced logout dialog.
 */
package com.talletia.ai.speak.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.DialogNoCancel;
import com.talletia.ai.speak.login.entity.ModifyPwdResponse;
import com.talletia.ai.speak.login.entity.VcodeResponse;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = ModifyPwdActivity.class.getSimpleName();
    /**
     * Old, new and confirmation inputs; the string copies below are refreshed on each edit and
     * read by the click and event handlers.
     */
    private EditText mEdoldpwd;
    private EditText mEdnewpwd;
    private EditText mEdpwd;
    private Button mBtnregister;
    private String mStroldpwd;
    private String mStrnewpwd;
    private String mStrpwd;
    /**
     * Salt and nonce from the last successful VcodeResponse; a later reply with empty values keeps
     * these.
     */
    private String mStrsalt;
    private String mStrnonce;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.text_modify_pwd);
        // Subscribes the handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        initBackButton(true, null);
        initWidget();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        setDriverVisible(false);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        mEdoldpwd = findViewById(R.id.register_username_edt);
        mEdnewpwd = findViewById(R.id.login_message_edt);
        mEdpwd = findViewById(R.id.login_pwd_edt);
        mBtnregister = findViewById(R.id.register_btn);
        mBtnregister.setOnClickListener(this);
        mEdoldpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mStroldpwd = s.toString();
                // This watcher checks that the old password is non-empty and that the new and
                // confirmation fields pass isAcceptablePwd, as their own watchers do.
                if (!TextUtils.isEmpty(mStroldpwd)
                        && XUtils.isAcceptablePwd(mStrnewpwd) && XUtils.isAcceptablePwd(mStrpwd)) {
                    mBtnregister.setEnabled(true);
                } else {
                    mBtnregister.setEnabled(false);
                }
            }
        });
        mEdnewpwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mStrnewpwd = s.toString();
                if (!TextUtils.isEmpty(mStroldpwd)
                        && XUtils.isAcceptablePwd(mStrnewpwd) && XUtils.isAcceptablePwd(mStrpwd)) {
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
                if (!TextUtils.isEmpty(mStroldpwd)
                        && XUtils.isAcceptablePwd(mStrnewpwd) && XUtils.isAcceptablePwd(mStrpwd)) {
                    mBtnregister.setEnabled(true);
                } else {
                    mBtnregister.setEnabled(false);
                }
            }
        });
    }

    /**
     * Touching outside does not dismiss this dialog, so the positive button is the way out, and it
     * wipes the stored session and opens LoginActivity.
     */
    private void initLogoutDialog(String dialogTitle) {
        final DialogNoCancel mDlglogouterror = new DialogNoCancel(this);
        mDlglogouterror.setTitle(dialogTitle);
        mDlglogouterror.setCanceledOnTouchOutside(false);
        mDlglogouterror.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlglogouterror.dismiss();
                // Token, uid, current device, device list and Cache.loginStatus are all reset
                // before finishing, so the login screen starts with no session state left from
                // this user.
                XUtils.saveAccessToken("");
                XUtils.saveUid("");
                MyApplication.getInstance().setCurrentDevice(null);
                MyApplication.getInstance().getDeviceList().clear();
                Cache.loginStatus = -1;
                finish();
                startActivity(new Intent(ModifyPwdActivity.this, LoginActivity.class));
                ToastUtils.showToast(R.string.text_logout_success);
            }
        });
        mDlglogouterror.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModifyPwdResponse response) {
        String status = response.getStatus();
        // Any status other than exactly "error", null included, counts as success and closes the
        // screen.
        if ("error".equals(status)) {
            final int code = response.getCode();
            String message = response.getMessage();
            Log.i(TAG, "code: " + code);
            // Listed codes map to fixed toasts; any other code shows the server message as is.
            if (code == 1000) {
                ToastUtils.showToast(R.string.toast_user_exit);
            } else if (code == 1004) {
                ToastUtils.showToast(R.string.toast_validation_no);
            } else if (code == 1001) {
                ToastUtils.showToast(R.string.toast_user_no_exit);
            }else if (code == -1) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VcodeResponse response) {
        String tag = response.getTag();
        if (TAG.equals(tag)) {
            String status = response.getStatus();
            // On error only a toast appears and no change request is sent.
            if ("error".equals(status)) {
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
                // 加密结果不回写，避免再次提交时重复加密
                String oldPwd = XUtils.encryptPassword(mStroldpwd, mStrsalt);
                oldPwd = XUtils.encryptPassword(oldPwd, mStrnonce);
                String newPwd = XUtils.encryptPassword(mStrnewpwd, mStrsalt);
                Log.i(TAG, "pwd encrypted");
                LoginMgr.getInstance().modifypwd(oldPwd, newPwd);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                // Equality is checked only here, not in the watchers, so unequal new and
                // confirmation passwords still enable the button and get this toast on click.
                if (!mStrnewpwd.equals(mStrpwd)) {
                    ToastUtils.showToast(R.string.toast_pwd_not_equal);
                } else {
                    // The account is the one LoginPwdActivity saved with saveLastAccount, not a
                    // field on this screen; TAG lets the VcodeResponse handler skip replies meant
                    // for LoginPwdActivity.
                    LoginMgr.getInstance().getvcode(TAG, XUtils.getLastAccount(), "changepassword");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
