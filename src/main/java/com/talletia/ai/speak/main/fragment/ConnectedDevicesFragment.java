/*
 * Shows the connected device's name, Wi-Fi state and Bluetooth state, and opens
 * DeviceManagerActivity when a logged-in user taps the device card. A DeviceInfo handed in through
 * setDeviceInfo before the view is created fills in the name once, in onCreateView. After that the
 * host pushes updates through initName, initWifi and initBlue. These write straight into the views
 * found in initWidget, so they must only run after onCreateView and while the fragment is attached
 * to an activity.
 */
package com.talletia.ai.speak.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.main.activity.DeviceManagerActivity;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.speaker.bean.DeviceInfo;

public class ConnectedDevicesFragment extends Fragment {
    private static final String TAG = ConnectedDevicesFragment.class.getSimpleName();

    private TextView mTxtname;
    private TextView mTxtssid;
    private TextView mTxtblue;

    private ImageView mImgssid;
    private ImageView mImgblue;

    /**
     * Set by setDeviceInfo and read only by initData, so a value set after onCreateView has no
     * effect until initName is called.
     */
    private DeviceInfo deviceInfo;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_connect_devices, container,false);

        // initWidget must run first because initData writes into mTxtname, which initWidget looks
        // up.
        initWidget(view);
        initData();

        return view;
    }

    private void initWidget(View view){
        mTxtname = (TextView)view.findViewById(R.id.device_name_text);
        mTxtssid = (TextView)view.findViewById(R.id.wifi_state_text);
        mTxtblue = (TextView)view.findViewById(R.id.bluetooth_name_text);

        mImgssid = (ImageView)view.findViewById(R.id.devices_wifi_name_img);
        mImgblue = (ImageView)view.findViewById(R.id.devices_bluetooth_state_img);

        RelativeLayout deviceLayout = (RelativeLayout)view.findViewById(R.id.devices_layout);
        deviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loginStatus of -1 shows the not-logged-in toast instead of opening the
                // manager; any other value opens it.
                if (Cache.loginStatus == -1){
                    ToastUtils.showToast(R.string.text_not_login);
                }else{
                    Intent intent = new Intent(getActivity(),DeviceManagerActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    private void initData(){
        if (deviceInfo != null){
            String strname = deviceInfo.getName();
            // A missing name or the literal text "null" falls back to the app name, the same rule
            // initName applies.
            if (TextUtils.isEmpty(strname)|| "null".equals(strname)){
                strname = getActivity().getString(R.string.app_name);
            }
            mTxtname.setText(strname);
        }
    }


    public void initWifi(String ssid){
        Log.i(TAG,"initWifi");
        // Null and "" both count as disconnected; any other ssid is shown as it is, with the
        // connected icon.
        if (TextUtils.isEmpty(ssid)){
            mImgssid.setBackground(getActivity().getDrawable(R.mipmap.icon_wifi_no));
            mTxtssid.setText(R.string.text_wifi_dis_connect);
        }else{
            mImgssid.setBackground(getActivity().getDrawable(R.mipmap.icon_wifi_ok));
            mTxtssid.setText(ssid);
        }
    }

    public void initBlue(String status){

        // Only the exact string "0" counts as Bluetooth off; null, "1" or any other value shows
        // the open icon and text.
        if ("0".equals(status)){
            mImgblue.setBackground(getActivity().getDrawable(R.mipmap.icon_bluetooth_no));
            mTxtblue.setText(R.string.text_blue_close);
        }else{
            mImgblue.setBackground(getActivity().getDrawable(R.mipmap.icon_bluetooth_ok));
            mTxtblue.setText(R.string.text_blue_open);
        }

    }

    public void initName(String strname){
        if (TextUtils.isEmpty(strname)||"null".equals(strname)){
            strname = getActivity().getString(R.string.app_name);
        }
        mTxtname.setText(strname);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
