/*
 * Device upgrade screen that shows the current device's firmware version and lets the user start
 * an upgrade. onCreate builds the views, registers with EventBus, then asks AndroidSDK for the
 * version, whose success callback fills the version text. The upgrade button calls
 * AndroidSDK.setUpgrade, whose reply is only logged.
 */
package com.talletia.ai.speak.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.login.entity.UpgradeResponse;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.speaker.callback.IDeviceInfoListener;
import com.talletia.speaker.callback.IUpgradeCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpgradeActivity extends BaseActivity {
    private static final String TAG = UpgradeActivity.class.getSimpleName();

    private RelativeLayout mRlyupgrade;
    private CheckBox mChupgrade;
    private Button mBtnupgrade;
    private TextView mTxtversion;
    private String markeopt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);


        setTitle(R.string.text_device_update);
        initBackButton(true, null);
        // Builds the views before getDeviceVersion, so mTxtversion exists when the version
        // callback sets it.
        initWidget();
        EventBus.getDefault().register(this);
        getDeviceVersion();
    }

    private void initWidget() {
        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        // Reads the current device without a null check, so a device must be selected before this
        // screen opens.
        markeopt = deviceInfo.getMarketopt();
        getBackTextView().setVisibility(View.GONE);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        mRlyupgrade = (RelativeLayout) findViewById(R.id.layout_setting_upgrade);
        mTxtversion = (TextView) findViewById(R.id.upgrade_version_txt);
        mChupgrade = (CheckBox) findViewById(R.id.btn_setting_upgrade);
        mBtnupgrade = (Button) findViewById(R.id.upgrade_btn);
        mBtnupgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response string is only written to the log; the screen shows nothing of the
                // upgrade's outcome.
                AndroidSDK.setUpgrade(new IUpgradeCallback() {
                    @Override
                    public void onResponse(String response) {
                        LogEx.i(TAG, "upgrade onresponse: " + response);
                    }
                });
            }
        });
    }

    private void getDeviceVersion() {
        AndroidSDK.getDeviceVerision(new IDeviceInfoListener() {
            @Override
            public void onSuccess(String version) {
                // An empty or null version leaves the text as laid out; onFailed does nothing
                // either.
                if (!TextUtils.isEmpty(version)) {
                    mTxtversion.setText(String.format(getString(R.string.text_version), version));
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Receives UpgradeResponse events; a status of "ok" currently leads to no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpgradeResponse response) {
        String status = response.getStatus();
        if ("ok".equals(status)) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
