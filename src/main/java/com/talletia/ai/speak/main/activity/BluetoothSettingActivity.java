/*
 * Lets the user view and toggle the speaker's Bluetooth. onCreate wires the checkbox and then
 * calls getBluInfo, which asks the SDK for the current name and status and fills the label and the
 * box. A tap sends the box's new state to the SDK. On success a SetBlueResponse event is posted
 * for subscribers elsewhere, and on failure the box is flipped back.
 */
package com.talletia.ai.speak.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.login.entity.SetBlueResponse;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.speaker.callback.IBlueToothInfoListener;
import com.talletia.speaker.callback.IResponseCallback;

import org.greenrobot.eventbus.EventBus;

public class BluetoothSettingActivity extends BaseActivity{
    private TextView mTxtname;
    private CheckBox mCbblue;
    private static final String TAG = BluetoothSettingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_bluetooth);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.text_bluetooth);
        initBackButton(true,null);
        initWidget();

        getBluInfo();
    }

    private void initWidget(){
        getBackTextView().setVisibility(View.GONE);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        mTxtname = (TextView)findViewById(R.id.text_setting_bluetooth_name);
        mCbblue = (CheckBox)findViewById(R.id.btn_setting_bluetooth);
        mCbblue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the box by the time this listener runs, so checked
                // is the state the user wants rather than the previous one.
                final boolean checked = ((CheckBox) view).isChecked();
                AndroidSDK.setBluetooth(checked, new IResponseCallback() {
                    @Override
                    public void onSuccess() {
                        SetBlueResponse setBlueResponse = new SetBlueResponse();
                        setBlueResponse.setSuccess(true);
                        setBlueResponse.setChecked(checked);
                        // The event is posted only on success. On failure nothing is posted and
                        // the box returns to its previous state.
                        EventBus.getDefault().post(setBlueResponse);
                    }

                    @Override
                    public void onFailed() {
                        // Negating the requested value undoes the toggle that the tap already
                        // applied.
                        mCbblue.setChecked(!checked);
                    }
                });
            }
        });
    }
    private void getBluInfo(){
        DeviceInfo currentDevice = MyApplication.getInstance().getCurrentDevice();
        // This only logs. currentDevice is null-checked so the log line cannot throw when no
        // device is selected, and the SDK query below runs either way.
        Log.i(TAG,"marketopt: " + (currentDevice != null ? currentDevice.getMarketopt() : null));
        AndroidSDK.getBlueToothInfo(new IBlueToothInfoListener() {
            @Override
            public void onSuccess(String name, String status) {
                // A null or empty value leaves the layout's default in place instead of blanking
                // it.
                if (!TextUtils.isEmpty(name)){
                    mTxtname.setText(name);
                }
                if (!TextUtils.isEmpty(status)){
                    // Only the status "0" unchecks the box; any other non-empty status, such as
                    // "1", checks it.
                    if ("0".equals(status)){
                        mCbblue.setChecked(false);
                    }else {
                        mCbblue.setChecked(true);
                    }
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }
}
