/*
 * One edit screen handles two jobs, chosen by the int extra "from". A value of 0 renames the
 * current device through IFlyHome, and any other value sets its location through AndroidSDK.
 * initData reads the mode and pre-fills the field, which fires the text watcher. The watcher keeps
 * mStrname in step with the field and enables the save button only for non-empty text, with a
 * 20-character limit in name mode. A confirmed rename is announced by posting
 * ModifyDeviceNameResponse, and each path closes the screen only when the response is handled as
 * described below.
 */
package com.talletia.ai.speak.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.contacts.view.ClearEditText;
import com.talletia.ai.speak.login.entity.ModifyDeviceNameResponse;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.callback.IResponseCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DeviceNameActivity extends BaseActivity {
    private ClearEditText mEditname;
    private String mStrname;
    /**
     * 0 means name mode and anything else means location mode. The value is set in initData and
     * read by both the watcher and the button.
     */
    private int mIntfrom;
    private static final String TAG = DeviceNameActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        initBackButton(true,null);
        // initWidget must run first, because the setText in initData relies on the watcher already
        // being attached to seed mStrname and set the button state.
        initWidget();
        initData();
    }

    private void initWidget(){
        getBackTextView().setVisibility(View.GONE);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        final Button btn = (Button)findViewById(R.id.device_name_button_text);
        mEditname = (ClearEditText)findViewById(R.id.edit_name);
        mEditname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mStrname mirrors the field on every edit, and the click handler sends this value
                // rather than reading the view.
                mStrname = s.toString();
                if (TextUtils.isEmpty(mStrname)) {
                    btn.setEnabled(false);
                }
                else {
                    if (mIntfrom==0){
                        // Length counts UTF-16 chars, so 20 characters keeps the button enabled
                        // and 21 disables it. Location mode has no upper limit.
                        if (mStrname.length()>20){
                            btn.setEnabled(false);
                        }else {
                            btn.setEnabled(true);
                        }

                    }else {
                        btn.setEnabled(true);
                    }

                }
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIntfrom==0){
                    // With no selected device, the tap does nothing and shows no message.
                    if (MyApplication.getInstance().getCurrentDevice() == null) {
                        return;
                    }
                    IFlyHome.INSTANCE.updateDeviceAlias(MyApplication.getInstance().getCurrentDevice().getIflydeviceId(), mStrname, new ResponseCallback() {

                        @Override
                        public void onResponse(Response<String> response) {
                            Log.i(TAG,"response: " + response.body());
                            try {
                                if (response!=null && response.body()!=null){
                                    ModifyDeviceNameResponse modifyNameResponse = new ModifyDeviceNameResponse();
                                    // The event starts out as a failure that carries the typed
                                    // name, and it is switched to success only when the server
                                    // text matches.
                                    modifyNameResponse.setSuccess(false);
                                    modifyNameResponse.setMessage(mStrname);
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    if (jsonObject.has("message")){
                                        String message = jsonObject.getString("message");
                                        // Success is detected by comparing the server's message
                                        // with the app's toast_modify_pwd_success string, so it
                                        // matches only when the server text exactly equals that
                                        // resource in the current locale.
                                        if (message.equals(getString(R.string.toast_modify_pwd_success))){
                                            modifyNameResponse.setSuccess(true);
                                            EventBus.getDefault().post(modifyNameResponse);
                                        }
                                        // Any response that carries a message, success or not, is
                                        // shown as a toast and closes the screen. A body without a
                                        // message leaves the screen open.
                                        ToastUtils.showToast(message);
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable th) {
                        }
                    });
                } else {
                    // In location mode the screen closes only on success; on failure it stays open
                    // with no message.
                    AndroidSDK.setLocation(mStrname, new IResponseCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i(TAG,"setLocation Success");
                            finish();
                        }
                        @Override
                        public void onFailed() {

                        }
                    });
                }
            }
        });
    }

    private void initData(){
        Intent intent = getIntent();
        // A missing extra defaults to 0, which means name mode.
        mIntfrom = intent.getIntExtra("from",0);
        if (mIntfrom==0){
            setTitle(R.string.text_device_name);
            String name = intent.getStringExtra("devicename");
            // An empty or missing name falls back to a string resource, so in name mode the
            // watcher always runs once with non-empty text.
            mEditname.setText(TextUtils.isEmpty(name) ? getString(R.string.guide_media_device_one) : name);
            // This places the cursor at the end of the pre-filled text.
            mEditname.setSelection(mEditname.getText().length());
        }else {
            setTitle(R.string.text_device_place);
            String location = intent.getStringExtra("devicelocation");
            // With no location, setText is never called, so the watcher has not run and mStrname
            // stays null until the user types.
            if (!TextUtils.isEmpty(location)){
                mEditname.setText(location);
                mEditname.setSelection(location.length());
            }
        }

    }
}
