/*
 * Runs the Bluetooth Wi-Fi setup screen for a speaker. On creation it reads the chosen Bluetooth
 * device and the cached Wi-Fi SSID, password and IP, and passes them to AndroidSDK.startConfig
 * with itself as the ConfigCallback. SDK callbacks move the progress bar to 25% on Bluetooth
 * connect and 75% when Wi-Fi is sent, then a timed creep adds one point every two seconds. A
 * successful config gives a serial, marketopt and auth URL; the device is then bound through
 * LoginMgr. The BindResponse and AuthResult events, delivered on the main thread by EventBus, lead
 * to an auth query, then 100% and an automatic jump to MainActivity.
 */
package com.talletia.ai.speak.btconfig;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MainActivity;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.CommonDialog;
import com.talletia.ai.speak.common.view.DialogNoCancel;
import com.talletia.ai.speak.entity.AuthResult;
import com.talletia.ai.speak.login.LoginActivity;
import com.talletia.ai.speak.login.entity.AuthResponse;
import com.talletia.ai.speak.login.entity.BindResponse;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.main.activity.HelpActivity;
import com.talletia.ai.speak.utils.NetworkUtil;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.speaker.callback.ConfigCallback;
import com.talletia.speaker.callback.INetStatusListener;
import com.talletia.speaker.interf.UIInterface;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BtConfigActivity extends BaseActivity implements ConfigCallback {
    private static final String TAG = BtConfigActivity.class.getSimpleName();
    private BluetoothDevice mConfigdevice;
    private DialogNoCancel mDlglogouterror;
    private CommonDialog mdialog;
    /**
     * Created with no looper argument while the activity is built on the main thread, so the
     * runnables posted here run on the UI thread.
     */
    private Handler mhandler = new Handler();
    /**
     * mrunnable is the automatic jump to MainActivity and mSmoothRunable is the progress creep;
     * both are posted on mhandler and removed in onDestroy.
     */
    private Runnable mrunnable, mSmoothRunable;
    /**
     * Filled by configsuccess (serial, marketopt, and the user code cut from the auth URL) and
     * read later by the bind and auth event handlers, so those events only make sense after
     * configsuccess.
     */
    private String mStrid, mStrmarketopt, mStrusercode;
    private TextView mTxtsearch, mTxtsend, mTxtconfig, mTxtfinish, mTxtAuthorize, mTxtprogress;
    private Button mBtnmain;
    private ProgressBar mProgressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        // Needed for both onEventMainThread handlers to receive BindResponse and AuthResult; it is
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        initBackButton(true, null);
        initWidget();
        startConfig();
        initSkipRunnable();
        mSmoothRunable = new Runnable() {

            @Override
            public void run() {
                final int val = mProgressbar.getProgress();
                // Creeps only while progress is between 75 and 98. For example, at 98 it sets 99
                // and reschedules; the next run sees 99 and stops, so only a successful AuthResult
                // reaches 100.
                if (val > 74 && val < 99 && val != 100) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            String text = (val + 1) + "%";
                            mTxtprogress.setText(text);
                            mProgressbar.setProgress(val + 1);
                        }
                    });
                    // Removing before reposting keeps at most one pending copy of the creep.
                    mhandler.removeCallbacks(mSmoothRunable);
                    mhandler.postDelayed(mSmoothRunable, 2000);
                } else if (val == 99 || val == 100) {
                    mhandler.removeCallbacks(mSmoothRunable);
                }

            }
        };
    }

    private void initSkipRunnable() {
        mrunnable = new Runnable() {
            @Override
            public void run() {
                // Posts a successful AuthResponse for other subscribers, then opens MainActivity
                // and closes this screen. It is the same action as the main button and is
                // scheduled five seconds after auth succeeds.
                AuthResponse authResponse = new AuthResponse();
                authResponse.setSuccess(true);
                EventBus.getDefault().post(authResponse);
                Intent intent = new Intent(BtConfigActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        setDriverVisible(false);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        mTxtsearch = findViewById(R.id.search_speaker_txt);
        mTxtsearch.setTextColor(getResources().getColor(R.color.immerse_color));
        mTxtsend = findViewById(R.id.send_wifi_txt);
        mTxtconfig = findViewById(R.id.config_txt);
        mTxtfinish = findViewById(R.id.config_success_txt);
        mTxtAuthorize = findViewById(R.id.authorize_success_txt);
        mTxtprogress = findViewById(R.id.config_progress_txt);
        mBtnmain = findViewById(R.id.config_tomain_btn);
        mProgressbar = findViewById(R.id.progress_bar);
        final TextView help = findViewById(R.id.config_help_txt);
        help.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(BtConfigActivity.this, HelpActivity.class);
                intent.putExtra("type", "help");
                intent.putExtra("url", "http://help.example:90/speaker/s101/100-10/web/help.html");
                startActivity(intent);
            }
        });
        mBtnmain.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Cancels the pending automatic jump so MainActivity is not started a second time
                // after this tap.
                if (mhandler != null) {
                    mhandler.removeCallbacks(mrunnable);
                }
                AuthResponse authResponse = new AuthResponse();
                authResponse.setSuccess(true);
                EventBus.getDefault().post(authResponse);
                Intent intent = new Intent(BtConfigActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Without a current Bluetooth device it only shows a toast. No SDK config or status listener
     * starts, so the progress bar stays where it was.
     */
    private void startConfig() {
        UIInterface.mstrVersionSource = getString(R.string.self_app);
        mConfigdevice = MyApplication.getInstance().getCurrentBlueDevice();

        if (mConfigdevice == null) {
            Log.e(TAG, "device is null");
            ToastUtils.showToast(R.string.toast_config_connect_fail);
        } else {
            Log.i(TAG, "blue name: " + mConfigdevice.getName());
            // The cache holds the Wi-Fi IP as an int, and NetworkUtil.Int2String turns it into the
            // text form the SDK takes.
            String ip = NetworkUtil.Int2String(MyApplication.getInstance().getCache().getWIFIIP());
            Log.d(TAG, "ip: " + ip);
            String ssid = MyApplication.getInstance().getCache().getWiFiAccount();
            Log.d(TAG, "ssid: " + ssid);
            String password = MyApplication.getInstance().getCache().getWiFiPWD();
            // The password is logged only as empty or masked, never in clear.
            Log.d(TAG, "password: " + (TextUtils.isEmpty(password) ? "empty" : "***"));
            // The activity is passed twice, as the Context and as the ConfigCallback that receives
            // connectbtsuccess, sendwifi, configsuccess and the other callbacks.
            AndroidSDK.startConfig(this, mConfigdevice, ssid, password, ip, this);
            AndroidSDK.getNetStatus(new INetStatusListener() {

                public void netStatus(String arg0) {

                    Log.i(TAG, "netstatus:" + arg0);

                    try {
                        JSONObject jsonObj = new JSONObject(arg0);
                        String strMsg = jsonObj.optString("status");
                        Log.i(TAG, "netstatus: " + strMsg);
                        final CommonDialog dialog = new CommonDialog(BtConfigActivity.this);
                        mdialog = dialog;
                        // Status "0" only marks the success step. Any other value opens a dialog
                        // titled for "1" (SSID), "2" (password) or "3" (other); for any other
                        // value the title is left unset. Its positive button dismisses it and
                        // opens BtConfigThirdActivity.
                        if ("0".equals(strMsg)) {
                            mTxtfinish.setTextColor(getResources().getColor(R.color.immerse_color));
                        } else {
                            if ("1".equals(strMsg)) {
                                mdialog.setTitle(getString(R.string.ssid_incorrect_hint));

                            }
                            if ("2".equals(strMsg)) {

                                mdialog.setTitle(getString(R.string.wifipwd_incorrect_hint));

                            }
                            if ("3".equals(strMsg)) {
                                mdialog.setTitle(getString(R.string.other_mistake_hint));
                            }
                            mdialog.setCanceledOnTouchOutside(false);
                            mdialog.setPositiveClickListener(new View.OnClickListener() {

                                public void onClick(View arg0) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(BtConfigActivity.this, BtConfigThirdActivity.class);
                                    startActivity(intent);
                                }
                            });
                            mdialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void limitvowifi() {
        Log.i(TAG, "limitvowifi");
    }

    public void connectbtfailed() {
        Log.i(TAG, "configfailed");
    }

    /**
     * Wrapped in runOnUiThread so the view changes happen on the main thread whichever thread the
     * SDK calls from.
     */
    public void connectbtsuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtsearch.setTextColor(getResources().getColor(R.color.immerse_color));
                mTxtprogress.setText("25%");
                mProgressbar.setProgress(25);
            }
        });

    }

    public void configfailed() {
        Log.i(TAG, "configfailed");
    }

    public void configsuccess(String sn, String marketopt, String authURL) {
        Log.i(TAG, "sn: " + sn + "marketopt: " + marketopt + "authURL: " + authURL);

        // All three values must be non-empty; otherwise the device is not bound and the flow stops
        // here with no message.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(marketopt) || TextUtils.isEmpty(authURL)) {
            return;
        }

        mStrid = sn;
        mStrmarketopt = marketopt;
        if (!TextUtils.isEmpty(authURL)) {
            // Keeps everything after the 10-character marker "user_code=". For example,
            // "...?user_code=AB12" gives "AB12". If the marker is absent, indexOf returns -1 and
            // the substring starts at index 9.
            mStrusercode = authURL.substring(authURL.indexOf("user_code=") + 10, authURL.length());
            LogEx.i(TAG, "usercode: " + mStrusercode);
            // The bind result comes back asynchronously as a BindResponse event. marketopt falls
            // back to "100-10" when empty, as in the other LoginMgr calls.
            LoginMgr.getInstance().bindDevice(mStrid, TextUtils.isEmpty(mStrmarketopt) ? "100-10" : mStrmarketopt);
        }

    }

    /**
     * Marks both the send and config steps, sets 75%, and restarts the creep from a single pending
     * copy.
     */
    public void sendwifi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtsend.setTextColor(getResources().getColor(R.color.immerse_color));
                mTxtconfig.setTextColor(getResources().getColor(R.color.immerse_color));
                mTxtprogress.setText("75%");
                mProgressbar.setProgress(75);
                mhandler.removeCallbacks(mSmoothRunable);
                mhandler.post(mSmoothRunable);

            }
        });

    }

    public void authsuccess() {
        Log.i(TAG, "authsuccess");

    }

    public void authfailed(String authfailed, String reason) {
        Log.i(TAG, "authfailed: " + authfailed + reason);

    }

    /**
     * Builds the dialog shown for bind codes 9101 and 9102. Its button clears the saved token and
     * uid, the current device and the device list, sets Cache.loginStatus to -1, and opens
     * LoginActivity.
     */
    private void initLogoutDialog(String message) {
        mDlglogouterror = new DialogNoCancel(this);
        mDlglogouterror.setTitle(message);
        mDlglogouterror.setCanceledOnTouchOutside(false);
        mDlglogouterror.setPositiveClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                BtConfigActivity.this.finish();
                XUtils.saveAccessToken("");
                XUtils.saveUid("");
                MyApplication.getInstance().setCurrentDevice(null);
                MyApplication.getInstance().getDeviceList().clear();
                Cache.loginStatus = -1;
                Intent intent = new Intent(BtConfigActivity.this, LoginActivity.class);
                startActivity(intent);
                ToastUtils.showToast(R.string.text_logout_success);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindResponse response) {
        String status = response.getStatus();
        if ("ok".equals(status)) {
            LoginMgr.getInstance().queryAuth(mStrusercode, TextUtils.isEmpty(mStrmarketopt) ? "100-10" : mStrmarketopt);

        } else {
            XUtils.saveLastDevice("");
            int code = response.getCode();
            String message = response.getMessage();
            Log.i(TAG, "code: " + code + "message: " + message);
            if (code == 2702) {
                ToastUtils.showToast(R.string.toast_box_binded);
            } else if (code == 9101 || code == 9102) {
                initLogoutDialog(message);
                mDlglogouterror.show();
            } else {
                ToastUtils.showToast(message);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthResult response) {
        LogEx.i(TAG, "isSuccess: " + response.isSuccess());
        if (response.isSuccess()) {
            if (!TextUtils.isEmpty(mStrid)) {

                //保存当前蓝牙音箱id到本地
                XUtils.saveLastDevice(mStrid);
                // Devices are matched by id only. A new device becomes the current device but is
                // not added to the list here.
                boolean isContained = false;
                List<DeviceInfo> currentlist = MyApplication.getInstance().getDeviceList();
                for (int i = 0; i < currentlist.size(); i++) {
                    DeviceInfo deviceInfo = currentlist.get(i);
                    if (mStrid.equals(deviceInfo.getDeviceId())) {
                        isContained = true;
                        break;
                    }
                }
                Log.i(TAG, "isContained: " + isContained);
                if (!isContained) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    deviceInfo.setDeviceId(mStrid);
                    deviceInfo.setMarketopt(mStrmarketopt);
                    MyApplication.getInstance().setCurrentDevice(deviceInfo);
                }
            }
            mTxtAuthorize.setTextColor(getResources().getColor(R.color.immerse_color));
            mProgressbar.setProgress(100);
            mTxtprogress.setText("100%");
            mBtnmain.setEnabled(true);
            mhandler.postDelayed(mrunnable, 5000);
        } else {
            ToastUtils.showToast(R.string.toast_confirm_fail);
            LoginMgr.getInstance().unbindDevice(TAG, mStrid, TextUtils.isEmpty(mStrmarketopt) ? "100-10" : mStrmarketopt);
        }
    }


    /**
     * Stops the SDK config, the progress creep and the pending auto-skip so none keeps running
     * after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AndroidSDK.stopConfig();
        mhandler.removeCallbacks(mSmoothRunable);
        mhandler.removeCallbacks(mrunnable);
        EventBus.getDefault().unregister(this);
    }


}
