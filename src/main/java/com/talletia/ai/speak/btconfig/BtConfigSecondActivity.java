/*
 * Collects the Bluetooth device to configure: discovery runs through AndroidSDK between onResume
 * and onPause and reports each found device to onDiscovery. Matching devices go into
 * bleDevicelist, which the adapter reads directly, so the list view shows them after
 * notifyDataSetChanged. The chosen device lives in the MyApplication singleton. It defaults to the
 * first match, changes when the user taps a row, and is cleared in onDestroy. The Next button
 * opens BtConfigThirdActivity. On Android 6.0 and later, fine location permission is requested
 * once at creation, and its result only produces a warning toast.
 */
package com.talletia.ai.speak.btconfig;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.callback.IBlueToothDiscoveryListener;

import java.util.ArrayList;
import java.util.List;

public class BtConfigSecondActivity extends BaseActivity implements IBlueToothDiscoveryListener {
    private static final String TAG = BtConfigSecondActivity.class.getSimpleName();
    private RelativeLayout mRlyble;
    private ImageView mImgble;
    private TextView mTxtble;
    private ListView mLsvble;
    private Button mBtnnext;
    /**
     * True while the device list is expanded. The header row toggles it, and picking a row resets
     * it to false.
     */
    private boolean isopen;
    private CommonAdapter bleDeviceAdapter;
    /**
     * The adapter holds this same list instance, so any add or clear here shows up in the list
     * view once notifyDataSetChanged is called.
     */
    private List<BluetoothDevice> bleDevicelist = new ArrayList<>();
    private ObjectAnimator objectAnimator;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location request.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_second);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        initBackButton(true, null);
        initWidget();
        getlocatePermission();
    }

    private void initWidget() {
        getBackTextView().setVisibility(View.GONE);
        setDriverVisible(false);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        getRightTextView().setVisibility(View.GONE);
        mRlyble = (RelativeLayout) findViewById(R.id.ble_name_layout);
        mImgble = (ImageView) findViewById(R.id.img_name);
        mTxtble = (TextView) findViewById(R.id.txt_ble_name);
        mLsvble = (ListView) findViewById(R.id.bluetooth_second_lst);
        bleDeviceAdapter = new CommonAdapter(this, bleDevicelist);
        mLsvble.setAdapter(bleDeviceAdapter);
        bleDeviceAdapter.notifyDataSetChanged();

        ImageView search = findViewById(R.id.config_search);
        Path path = new Path();
        // Circle of radius 30 around the icon's current translation. Driving translationX and
        // translationY together along this path moves the icon round it once per second until
        // onDestroy cancels the animator.
        path.addCircle(search.getTranslationX(), search.getTranslationY(), 30, Path.Direction.CW);
        objectAnimator = ObjectAnimator.ofFloat(search, "translationX", "translationY", path);
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();

        mLsvble.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked device becomes the application-wide current device, which later steps
                // read. The list then collapses and the Next button reappears.
                MyApplication.getInstance().setCurrentBlueDevice(bleDevicelist.get(position));
                mTxtble.setText(bleDevicelist.get(position).getName());
                mLsvble.setVisibility(View.GONE);
                mBtnnext.setVisibility(View.VISIBLE);
                isopen = false;
            }
        });

        // The item listener above uses mBtnnext only when a row is clicked, and that happens after
        // this assignment, so the field is set by then.
        mBtnnext = (Button) findViewById(R.id.ble_button);
        mBtnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BtConfigSecondActivity.this, BtConfigThirdActivity.class));
            }
        });
        mRlyble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the expanded list, with Next hidden, and the collapsed list,
                // with Next shown. The arrow icon follows the state.
                if (!isopen) {
                    isopen = true;
                    mImgble.setBackground(getDrawable(R.mipmap.btn_up));
                    mLsvble.setVisibility(View.VISIBLE);
                    mBtnnext.setVisibility(View.GONE);
                } else {
                    isopen = false;
                    mImgble.setBackground(getDrawable(R.mipmap.btn_down));
                    mLsvble.setVisibility(View.GONE);
                    mBtnnext.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Below API 23 the permission is granted at install, so nothing is requested there. The
     * request is asynchronous, and discovery in onResume does not wait for its result.
     */
    private void getlocatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(BtConfigSecondActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(BtConfigSecondActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            }
        }

    }

    @Override
    public void onDiscovery(BluetoothDevice bluetoothDevice) {
        // Devices with a null or empty name, or a name without the fixed fragment below, are
        // ignored.
        String name = bluetoothDevice.getName();
        if (!TextUtils.isEmpty(name) && name.contains("ZTE AI Speaker")) {
            Log.i(TAG, "name: " + name);
            bleDevicelist.add(bluetoothDevice);
            // The list goes to XUtils.removeDuplicate after every add, so whatever it removes is
            // gone before the adapter redraws.
            XUtils.removeDuplicate(bleDevicelist);
            bleDeviceAdapter.notifyDataSetChanged();
            BluetoothDevice currentDevice = MyApplication.getInstance().getCurrentBlueDevice();
            // The first match becomes the current device only if none is set yet. For example, if
            // devices A then B are found, A is selected and B only extends the list, unless the
            // user taps B.
            if (currentDevice == null) {
                mTxtble.setText(bleDevicelist.get(0).getName());
                MyApplication.getInstance().setCurrentBlueDevice(bleDevicelist.get(0));
            } else {
                mTxtble.setText(currentDevice.getName());
            }

            // Next becomes enabled as soon as at least one matching device has been found.
            mBtnnext.setEnabled(true);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_FINE_LOCATION) {
            for (int i = 0; i < grantResults.length; i++) {
                // For each denied permission, a toast appears only when the system says a
                // rationale should be shown. A denial marked "don't ask again" passes silently.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Should we show an explanation?
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (showRequestPermission) {
                        ToastUtils.showToast(R.string.toast_permissions_warning);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts from an empty list, refilled by the discovery restarted
        // below. The current device in MyApplication is kept, so the header may still name an
        // earlier choice.
        bleDevicelist.clear();
        bleDeviceAdapter.notifyDataSetChanged();
        AndroidSDK.startBlueToothDiscovery(BtConfigSecondActivity.this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops discovery so no onDiscovery callbacks touch the views while the screen is paused.
        AndroidSDK.stopBlueToothDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the selection means the next visit again defaults to the first device found.
        MyApplication.getInstance().setCurrentBlueDevice(null);
        objectAnimator.cancel();
    }

    /**
     * Shows one row per device with its getName text. Rows are recycled through a ViewHolder kept
     * in the view tag.
     */
    private class CommonAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<BluetoothDevice> mDatas;

        public CommonAdapter(Context context, List<BluetoothDevice> datas) {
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
            // Inflates only when no recycled view is passed in. Otherwise the cached TextView is
            // reused, which avoids findViewById on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sd_select_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.sd_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String name = mDatas.get(position).getName();
            viewHolder.name.setText(name);
            return convertView;
        }

        private class ViewHolder{
            TextView name;
        }
    }
}
