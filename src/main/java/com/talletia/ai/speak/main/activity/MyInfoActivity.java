/*
 * Shows the signed-in account with its middle characters masked, and links to password change,
 * password reset, account switch and logout. initWidget fills the account text and decides from
 * the current device's client id whether the account-switch row is shown. onClick routes each row
 * to its screen or to the logout dialog. Confirming logout disconnects the SDK, clears the saved
 * token, uid, current device and device list, sets the cached login flags, and opens the login
 * screen before finishing.
 */
package com.talletia.ai.speak.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.CommonDialog;
import com.talletia.ai.speak.common.view.DialogNoCancel;
import com.talletia.ai.speak.login.ForgetPwdActivity;
import com.talletia.ai.speak.login.LoginActivity;
import com.talletia.ai.speak.login.ModifyPwdActivity;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.bean.DeviceInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的信息界面
 *
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MyInfoActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.text_my_info);
        initBackButton(true, null);
        initWidget();
    }

    private void initWidget(){
        //账户号码
        TextView accout = (TextView)findViewById(R.id.txt_my_account);
        String account = XUtils.getLastAccount();
        if (!TextUtils.isEmpty(account) && account.length() >= 7){
            // Masks characters 3 to 6; an account shorter than 7 characters is not shown. Example:
            // "13812345678" gives sub "1234" and shows "138****5678". replaceAll treats sub as a
            // regex and masks every occurrence of it.
            String sub = account.substring(3, 7);
            accout.setText(XUtils.getLastAccount().replaceAll(sub,"****"));
        }
        //隐藏返回按钮
        getBackTextView().setVisibility(View.GONE);
        //标题颜色
        getTitleView().setTextColor(getResources().getColor(R.color.black));

        //修改密码
        RelativeLayout rlymodifypwd = (RelativeLayout) findViewById(R.id.layout_modify_pwd);
        rlymodifypwd.setOnClickListener(this);
        //忘记密码
        RelativeLayout rlyforgetpwd = (RelativeLayout) findViewById(R.id.layout_forget_pwd);
        rlyforgetpwd.setOnClickListener(this);
        //更换账号
        RelativeLayout rlyaccount = (RelativeLayout) findViewById(R.id.layout_accout);
        View diriver = findViewById(R.id.layout_accout_driver);
        DeviceInfo curDeviceInfo = MyApplication.getInstance().getCurrentDevice();
        // The empty default stands for "no device", so the comparison below hides the row.
        String clientId = "";
        // The row hidden here is hidden again by the check below, because clientId stays "".
        if (curDeviceInfo == null) {
            diriver.setVisibility(View.GONE);
            rlyaccount.setVisibility(View.GONE);
        } else {
            clientId = curDeviceInfo.getClientId();
        }
        // The account-switch row and its divider are shown only when the device's client id equals
        // this fixed string. Any other id, null, or no device hides them.
        if ("YOUR_CLIENT_ID".equals(clientId)){
            diriver.setVisibility(View.VISIBLE);
            rlyaccount.setVisibility(View.VISIBLE);
        }else {
            diriver.setVisibility(View.GONE);
            rlyaccount.setVisibility(View.GONE);
        }
        rlyaccount.setOnClickListener(this);
        //退出登录
        RelativeLayout rlylogout = (RelativeLayout) findViewById(R.id.layout_logout);
        rlylogout.setOnClickListener(this);
    }

    /**
     * 退出登录弹框
     */
    private void initLogoutDialog(){
        final CommonDialog mDlglogout = new CommonDialog(this);
        mDlglogout.setTitle(R.string.dialog_logout);
        mDlglogout.setTitleOK(R.string.text_exit);
        mDlglogout.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK connection and the login manager are cleared before the saved
                // credentials and device state are wiped; then LoginActivity opens.
                AndroidSDK.disconnect();
                mDlglogout.dismiss();
                LoginMgr.getInstance().logout();
                XUtils.saveAccessToken("");
                XUtils.saveUid("");
                MyApplication.getInstance().setCurrentDevice(null);
                MyApplication.getInstance().getDeviceList().clear();
                // Cache fields are static, so these values stay for the rest of the process after
                // this activity finishes.
                Cache.loginStatus = -1;
                Cache.bLogout = true;
                startActivity(new Intent(MyInfoActivity.this, LoginActivity.class));
                ToastUtils.showToast(R.string.text_logout_success);
                finish();
            }
        });
        mDlglogout.show();
    }
    /**
     * 退出登录失败弹框
     */
    private void initLogoutErrorDialog(String message){
        // Does the same reset as the logout dialog, except that it skips the SDK disconnect,
        // LoginMgr.logout and bLogout. Touching outside the dialog does not close it.
        final DialogNoCancel mDlglogouterror = new DialogNoCancel(this);
        mDlglogouterror.setTitle(message);
        mDlglogouterror.setCanceledOnTouchOutside(false);
        mDlglogouterror.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlglogouterror.dismiss();
                XUtils.saveAccessToken("");
                XUtils.saveUid("");
                MyApplication.getInstance().setCurrentDevice(null);
                MyApplication.getInstance().getDeviceList().clear();
                Cache.loginStatus = -1;
                finish();
                startActivity(new Intent(MyInfoActivity.this, LoginActivity.class));
                ToastUtils.showToast(R.string.text_logout_success);
            }
        });
        mDlglogouterror.show();
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action. The account row is reachable only when initWidget left
        // it visible.
        switch (v.getId()){
            //修改密码
            case R.id.layout_modify_pwd:
                startActivity(new Intent(this,ModifyPwdActivity.class));
                break;
            //忘记密码
            case R.id.layout_forget_pwd:
                startActivity(new Intent(this,ForgetPwdActivity.class));
                break;
            //更换账号
            case R.id.layout_accout:
                startActivity(new Intent(this,AccountActivity.class));
                break;
            //退出登录
            case R.id.layout_logout:
                initLogoutDialog();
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
