/*
 * Collects the Wi-Fi SSID and password for speaker setup, keeping them in static Cache fields
 * before BtConfigActivity is started. On resume it turns Wi-Fi on if it is off, or records the
 * current connection in Cache, then starts a worker-thread scan. The scan's results replace
 * malstWifi on the UI thread, fill the drop-down list, and prefill the SSID field. When
 * doBtnAction runs for the Next button, it finds the typed SSID among the scan results to get its
 * frequency. It shows a dialog for a 5 GHz network or an empty password, and otherwise starts
 * BtConfigActivity. The header row and list taps share the isopen flag to switch between the SSID
 * list and the password area.
 */
package com.talletia.ai.speak.btconfig;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.CommonDialog;
import com.talletia.ai.speak.utils.NetworkUtil;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BtConfigThirdActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = BtConfigThirdActivity.class.getSimpleName();
    private TextView mHelpTextView;
    private RelativeLayout mRlyssid;
    private EditText mTxtssid;
    private EditText mEdtpwd;
    private RelativeLayout mRlypwd;
    private ImageView mImgssid;
    private TextView mTxtnotice;
    private TextView mtvhint;
    private ListView mLsvssid;
    /**
     * True while the SSID list is expanded, in which case the password area and frequency hint are
     * hidden.
     */
    private boolean isopen;
    private CommonAdapter commonAdapter;
    private Button mNextBtn;
    private CommonDialog mdialog;
    private CheckBox mSeePwd;
    private List<String> mLstwifi = new ArrayList<>();
    /**
     * Holds the latest scan results. It starts empty and is replaced as a whole on the UI thread
     * after each scan. Row taps and the Next lookup index into it.
     */
    private ArrayList<ScanResult> malstWifi = new ArrayList<>();
    private View line2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_third);
        StatusBarUtil.setTransparent(BtConfigThirdActivity.this);
        StatusBarUtil.setLightMode(BtConfigThirdActivity.this);
        initBackButton(true, null);
        initWidget();
        checkWifi();
    }

    /**
     * Only changes the notice text when no Wi-Fi connection exists. The user can still proceed.
     */
    private void checkWifi() {
        if (!NetworkUtil.isWifiConnected(this)) {
            mTxtnotice.setText(R.string.guide_wifi_help_text);
        }
    }

    /**
     * The scan query runs on the worker thread. All field and view updates are posted with
     * runOnUiThread, so malstWifi and the views change only on the main thread.
     */
    private Runnable wifiScan = new Runnable() {
        @Override
        public void run() {
            final ArrayList<ScanResult> scanned = NetworkUtil.getScanWifiResult(BtConfigThirdActivity.this);
            Log.i(tag, "wifi size: " + scanned.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    malstWifi = scanned;
                    // A new adapter is built for each scan because the old one keeps a reference
                    // to the previous list instance.
                    commonAdapter = new CommonAdapter(BtConfigThirdActivity.this, malstWifi);
                    mLsvssid.setAdapter(commonAdapter);
                    commonAdapter.notifyDataSetChanged();
                    Log.i(tag, "Cache.mWIFISSID: " + Cache.mWIFISSID);
                    // If the cached SSID equals the platform's unknown-SSID value, the active
                    // network's extra info is used instead.
                    if (TextUtils.equals(Cache.mWIFISSID, "<unknown ssid>")) {
                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        String ssid = networkInfo != null ? networkInfo.getExtraInfo() : null;
                        if (!TextUtils.isEmpty(ssid)) {
                            // Drops the first and last characters, which removes surrounding
                            // quotes. For example, a 6-character quoted Home becomes substring(1,
                            // 5) = Home.
                            ssid = ssid.substring(1, ssid.length() - 1);
                            mTxtssid.setText(ssid);
                            Log.i(tag, "ssid: " + ssid);
                        }
                    } else {
                        mTxtssid.setText(Cache.mWIFISSID);
                    }
                }
            });
        }
    };

    /**
     * Each call starts a fresh thread. onResume calls it on every resume, in both branches.
     */
    private void startWifiScan() {
        Thread wifiScanThread = new Thread(wifiScan);
        wifiScanThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When Wi-Fi was off, it is switched on and a scan starts at once, without refreshing the
        // Cache connection fields. Those fields keep their earlier values.
        if (!NetworkUtil.getWifiManager(BtConfigThirdActivity.this).isWifiEnabled()) {
            NetworkUtil.getWifiManager(BtConfigThirdActivity.this).setWifiEnabled(true);
            startWifiScan();
        } else {
            if (NetworkUtil.isWifiConnected(this)) {
                Cache.mWifiInfo = NetworkUtil.getWifiInfo(BtConfigThirdActivity.this);
                if (Cache.mWifiInfo != null) {
                    Log.e(tag, "ssid: " + Cache.mWifiInfo.getSSID() + "ip: "
                            + NetworkUtil.getLocalIp(BtConfigThirdActivity.this));
                    // Strips the double quotes that getSSID puts around a readable SSID: a quoted
                    // Home becomes Home. The unknown-SSID value has no quotes, so it passes
                    // through unchanged and triggers the fallback in wifiScan.
                    Cache.mWIFISSID = Cache.mWifiInfo.getSSID().replace("\"", "");
                    Cache.mWIFIIP = Cache.mWifiInfo.getIpAddress();
                }
            }
            startWifiScan();
        }
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        setDriverVisible(false);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        getRightTextView().setVisibility(View.GONE);
        mRlyssid = (RelativeLayout) findViewById(R.id.edit_login_wifi_account_layout);
        mRlyssid.setOnClickListener(this);
        mRlypwd = (RelativeLayout) findViewById(R.id.edit_login_wifi_pwd_layout);
        mImgssid = (ImageView) findViewById(R.id.img_ssid);
        mTxtnotice = (TextView) findViewById(R.id.title_notice);
        mtvhint = (TextView) findViewById(R.id.tv_wifi_frequency_hint);
        mLsvssid = (ListView) findViewById(R.id.lst_wifi_name);
        mLsvssid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped scan row sets both the field text and Cache.mWIFISSID, then collapses
                // the list and shows the password area.
                String ssid = malstWifi.get(position).SSID;
                Log.i(tag, "ssid: " + ssid);
                Cache.mWIFISSID = ssid;
                isopen = false;
                mTxtssid.setText(ssid);
                mImgssid.setBackground(getDrawable(R.mipmap.btn_down));
                mLsvssid.setVisibility(View.GONE);
                mRlypwd.setVisibility(View.VISIBLE);
            }
        });
        mHelpTextView = (TextView) this.findViewById(R.id.wifi_button_text_notice);
        // Underlines the help link. Tapping it opens the system Wi-Fi settings screen.
        mHelpTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 下划线
        mHelpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifi = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifi);
            }
        });
        mTxtssid = (EditText) findViewById(R.id.txt_login_account);
        mEdtpwd = (EditText) findViewById(R.id.edit_login_pwd);

        line2 = (View) findViewById(R.id.login_divider_two);
        // The divider under the password field changes colour with focus.
        mEdtpwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line2.setBackgroundColor(getResources().getColor(R.color.edit_divider_line_color));
                } else {
                    line2.setBackgroundColor(getResources().getColor(R.color.text_disenable));
                }
            }
        });

        mEdtpwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                String ssid = mTxtssid.getText().toString();
                // Every edit copies the password into Cache, so Cache matches the field even
                // before Next is pressed.
                Cache.mWIFIPWD = pwd;
                mNextBtn.setEnabled(true);
            }
        });
        mNextBtn = (Button) findViewById(R.id.wifi_button_text);
        mNextBtn.setEnabled(true);
        mSeePwd = (CheckBox) findViewById(R.id.btn_login_seepwd);
        mSeePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switches between plain and masked password text. It then moves the cursor
                    // back to the end of the text after the transformation changes.
                    mEdtpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEdtpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                mEdtpwd.setSelection(mEdtpwd.getText().length());
            }
        });
    }


    @Override
    public void onClick(View v) {
        doBtnAction(v);
    }

    /**
     * Dispatches by view id. onClick forwards the header-row clicks here, and the wifi_button_text
     * case handles the Next button.
     */
    public void doBtnAction(View mbtnview) {
        int mbuttonlist = mbtnview.getId();
        switch (mbuttonlist) {
            case R.id.wifi_button_text:
                int position = 0;
                // The typed text wins over any earlier list pick. Cache.mWIFISSID is overwritten
                // before the lookup.
                Cache.mWIFISSID = mTxtssid.getText().toString();
                // Linear search for the first exact SSID match. When nothing matches, the loop
                // ends with position equal to the list size.
                for (; position < malstWifi.size(); position++) {
                    if (Cache.mWIFISSID.equals(malstWifi.get(position).SSID)) {
                        break;
                    }
                }
                Log.i(tag, "ssid position: " + position);
                int frequency;
                // An SSID missing from the scan is treated as 2400 MHz and skips the 5 GHz
                // warning. For example, with 10 results and no match, position is 10, so the
                // frequency is 2400.
                if (position == malstWifi.size()) {
                    frequency = 2400;
                } else {
                    frequency = malstWifi.get(position).frequency;
                }
                Log.i(tag, "ssid frequency: " + frequency);
                // The open range 4900 to 5900 MHz covers the 5 GHz band. A network at 5180 gets
                // the warning dialog and the screen does not advance, while one at 2437 continues
                // to the password check.
                if (frequency > 4900 && frequency < 5900) {
                    mdialog = new CommonDialog(BtConfigThirdActivity.this);
                    mdialog.setTitle(getString(R.string.choose_24G_wifi_hint));
                    mdialog.setPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mNextBtn.setEnabled(true);
                            mdialog.dismiss();
                        }
                    });
                    mdialog.setNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mNextBtn.setEnabled(true);
                            mdialog.dismiss();
                        }
                    });
                    mdialog.show();
                } else {
                    // When StringUtil.isEmptyString reports the password empty, a confirmation
                    // dialog appears. Its positive button clears Cache.mWIFIPWD before starting
                    // BtConfigActivity.
                    if (StringUtil.isEmptyString(mEdtpwd.getText().toString())) {
                        mdialog = new CommonDialog(BtConfigThirdActivity.this);
                        mdialog.setTitle(getString(R.string.emptypwdhint));
                        mdialog.setPositiveClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Cache.mWIFIPWD = "";
                                mdialog.dismiss();
                                startActivity(new Intent(BtConfigThirdActivity.this, BtConfigActivity.class));
                            }
                        });
                        mdialog.show();
                    } else {
                        // A non-empty password on a non-5 GHz network goes straight on. The
                        // password is already in Cache from the text watcher.
                        startActivity(new Intent(this, BtConfigActivity.class));
                    }
                }

                break;
            case R.id.edit_login_wifi_account_layout:

                // Opening the list hides the password area and frequency hint. Closing it restores
                // both and flips the arrow icon back.
                if (!isopen) {
                    isopen = true;
                    mImgssid.setBackground(getDrawable(R.mipmap.btn_up));
                    mLsvssid.setVisibility(View.VISIBLE);
                    mRlypwd.setVisibility(View.GONE);
                    mtvhint.setVisibility(View.GONE);
                } else {
                    isopen = false;
                    mImgssid.setBackground(getDrawable(R.mipmap.btn_down));
                    mLsvssid.setVisibility(View.GONE);
                    mRlypwd.setVisibility(View.VISIBLE);
                    mtvhint.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows each scan result's SSID. It keeps the list passed at construction, which is why
     * wifiScan builds a new instance for each result set.
     */
    private class CommonAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<ScanResult> mDatas;

        public CommonAdapter(Context context, ArrayList<ScanResult> datas) {
            mInflater = LayoutInflater.from(context);
            mDatas = datas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflates only when no recycled view is passed in. Otherwise the TextView cached
                // in the tag is reused.
                convertView = mInflater.inflate(R.layout.wifi_select_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String name = mDatas.get(position).SSID;
            viewHolder.name.setText(name);
            return convertView;
        }

        private class ViewHolder{
            TextView name;
        }
    }
}
