/*
 * Read-only screen that copies the current device's model, version, MAC address, IP address and
 * serial number into five labels. onCreate must call initWidget before initData, because initData
 * writes into the views that initWidget looks up. When no device is selected, the labels keep
 * their layout defaults.
 */
package com.talletia.ai.speak.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.speaker.bean.DeviceInfo;

public class DeviceInfoActivity extends BaseActivity {
    private TextView mtxtSn;
    private TextView mtxtModel;
    private TextView mtxtVersion;
    private TextView mtxtMac;
    private TextView mtxtIp;
    private DeviceInfo deviceInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.text_device_info);
        initBackButton(true,null);
        initWidget();
        initData();
    }
    private void initWidget(){
        getBackTextView().setVisibility(View.GONE);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        mtxtModel = (TextView)findViewById(R.id.txt_device_model);
        mtxtVersion = (TextView)findViewById(R.id.txt_device_version);
        mtxtMac = (TextView)findViewById(R.id.txt_device_mac);
        mtxtIp = (TextView)findViewById(R.id.txt_device_ip);
        mtxtSn = (TextView)findViewById(R.id.txt_device_sn);
    }
    private void initData(){

        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        // This runs once from onCreate, so the labels are not refreshed if the current device
        // changes while the screen is open.
        if (deviceInfo == null) {
            return;
        }
        mtxtModel.setText(deviceInfo.getModel());
        mtxtVersion.setText(deviceInfo.getVersion());
        mtxtMac.setText(deviceInfo.getMacAddress());
        mtxtIp.setText(deviceInfo.getIp());
        mtxtSn.setText(deviceInfo.getSn());
    }
}
