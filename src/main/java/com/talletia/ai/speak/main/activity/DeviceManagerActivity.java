/*
 * Hub screen for the current speaker. It shows the speaker's name and location and opens name or
 * location editing, reboot, factory reset, device info and new-device setup. onCreate registers
 * with EventBus, and onDestroy undoes that, so a ModifyDeviceNameResponse posted by
 * DeviceNameActivity can update the name label. onResume fetches the location again each time the
 * screen returns to the foreground, so a location saved in DeviceNameActivity appears on return.
 * Reboot and reset are each confirmed in a CommonDialog that is rebuilt on every tap before the
 * SDK call is made.
 */
package com.talletia.ai.speak.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.btconfig.BtConfigOneActivity;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.CommonDialog;
import com.talletia.ai.speak.login.entity.ModifyDeviceNameResponse;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.speaker.callback.IDeviceInfoListener;
import com.talletia.speaker.callback.IResponseCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManagerActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTxtname;
    private TextView mTxtLocation;
    private com.talletia.ai.speak.common.view.CommonDialog mDlgReboot;
    private CommonDialog mDlgrestore;
    /**
     * These hold the last known location and name, which are passed as extras so the
     * DeviceNameActivity edit box starts from the current value. Each stays null until a device is
     * present or a location fetch succeeds.
     */
    private String mstrLocation;
    private String mstrName;
    private static final String TAG = DeviceManagerActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.text_device_manage);
        // This must stay paired with the unregister in onDestroy, because EventBus otherwise keeps
        // a reference to the finished activity and keeps delivering events to it.
        EventBus.getDefault().register(this);
        initBackButton(true,null);
        initWidget();
    }

    private void initWidget(){
        getBackTextView().setVisibility(View.GONE);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        mTxtname = (TextView)findViewById(R.id.txt_device_name);
        mTxtLocation = (TextView)findViewById(R.id.txt_device_location);
        RelativeLayout mRlyundevicename = (RelativeLayout) findViewById(R.id.layout_device_name);
        mRlyundevicename.setOnClickListener(this);
        RelativeLayout mRlylocation = (RelativeLayout) findViewById(R.id.layout_device_location);
        mRlylocation.setOnClickListener(this);
        RelativeLayout mRlyreboot = (RelativeLayout) findViewById(R.id.layout_device_reboot);
        mRlyreboot.setOnClickListener(this);
        RelativeLayout mRlyrestore = (RelativeLayout) findViewById(R.id.layout_device_restore);
        mRlyrestore.setOnClickListener(this);
        RelativeLayout mRlydeviceinfo = (RelativeLayout)findViewById(R.id.layout_device_info);
        mRlydeviceinfo.setOnClickListener(this);
        Button configBtn = (Button) findViewById(R.id.config_new_btn);
        configBtn.setOnClickListener(this);
        // The name is read only once here; after that, changes reach the screen only through
        // onEventMainThread.
        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        if (deviceInfo!=null){
            mstrName = deviceInfo.getName();
            mTxtname.setText(mstrName);
        }

    }

    private void getDeviceLocation(){
        DeviceInfo currentDevice = MyApplication.getInstance().getCurrentDevice();
        Log.i(TAG,"marketopt: " + (currentDevice != null ? currentDevice.getMarketopt() : null));
        // A successful result overwrites both mstrLocation and the label. On failure, both keep
        // their previous values.
        AndroidSDK.getLocation(new IDeviceInfoListener() {
            @Override
            public void onSuccess(String s) {
                mstrLocation = s;
                mTxtLocation.setText(mstrLocation);
            }

            @Override
            public void onFailed() {

            }
        });
    }
    /**
     * 恢复出厂设置
     */
    private void initRestoreDialog() {
        // A new dialog and listener are built on every restore tap, replacing whatever was in the
        // field before.
        mDlgrestore = new CommonDialog(this);
        mDlgrestore.setTitleOK(R.string.text_recovery);
        mDlgrestore.setTitleOKColor(Color.RED);
        mDlgrestore.setTitle(R.string.dialog_restore);
        mDlgrestore.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDlgrestore.dismiss();
                // 显示环形progress
                showProgress();

                // Both callbacks call hideProgress first, so the spinner shown above is cleared
                // whichever callback the SDK invokes.
                AndroidSDK.restore(new IResponseCallback() {
                    @Override
                    public void onSuccess() {
                        hideProgress();
                        LogEx.i(TAG, "onSuccess");
                        ToastUtils.showToast(R.string.toast_restore_success);
                        // After a successful reset the SDK connection is dropped, but this screen
                        // is not closed.
                        AndroidSDK.disconnect();
                    }

                    @Override
                    public void onFailed() {
                        hideProgress();
                        LogEx.i(TAG, "onFailed");
                        ToastUtils.showToast(R.string.toast_restore_fail);
                    }
                });
            }
        });

    }
    private void initDeviceRebootDialog() {
        // Unlike reset, reboot shows no progress indicator and no toast; both outcomes are only
        // logged.
        mDlgReboot = new CommonDialog(this);
        mDlgReboot.setTitleOK(R.string.text_reboot);
        mDlgReboot.setTitle(R.string.dialog_device_reboot);
        mDlgReboot.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDlgReboot.dismiss();
                AndroidSDK.setDeviceReboot(new IResponseCallback() {
                    @Override
                    public void onSuccess() {
                        LogEx.i(TAG, "onSuccess");
                    }

                    @Override
                    public void onFailed() {
                        LogEx.i(TAG, "onFailed");
                    }
                });
            }
        });
    }


    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the label can be set directly even
     * when the event was posted from a network callback. The new name travels in the response's
     * message field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModifyDeviceNameResponse result) {
        if(result.isSuccess()){
            mTxtname.setText(result.getMessage());
            mstrName = result.getMessage();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume rather than once, returning from a location edit shows
        // the updated value, as long as the SDK reports it.
        getDeviceLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_device_name:
                Intent intent = new Intent(this,DeviceNameActivity.class);
                // A "from" value of 0 puts DeviceNameActivity into name mode and 1 into location
                // mode. Each mode reads its own extra key: devicename or devicelocation.
                intent.putExtra("from",0);
                intent.putExtra("devicename",mstrName);
                startActivity(intent);
                break;
            case R.id.layout_device_location:
                 intent = new Intent(this,DeviceNameActivity.class);
                intent.putExtra("from",1);
                 intent.putExtra("devicelocation",mstrLocation);
                startActivity(intent);
                break;
            case R.id.layout_device_reboot:
                // The dialog is initialised right before it is shown, so mDlgReboot stays null
                // until the first reboot tap.
                initDeviceRebootDialog();
                mDlgReboot.show();
                break;
            case R.id.layout_device_restore:
                initRestoreDialog();
                mDlgrestore.show();
                break;
            case R.id.layout_device_info:
                intent = new Intent(this,DeviceInfoActivity.class);
                startActivity(intent);

                break;
            case R.id.config_new_btn:
                startActivity(new Intent(this, BtConfigOneActivity.class));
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
