/*
 * Drives a speaker app's settings screen. It shows the saved account with four characters masked,
 * and a pager with one ConnectedDevicesFragment per bound device followed by a single
 * NoDevicesFragment. It also wires rows that open other screens or start upgrade, unbind and
 * logout. It shares state with the rest of the app through Cache.loginStatus, Cache.bLogout and
 * the device list and current device held by MyApplication. Unbinding sends a tagged request
 * through LoginMgr; the reply arrives as an UnbindResponse on the EventBus, is filtered by that
 * tag, removes the device and notifies the unauth listener. Selecting a device page makes it the
 * current device and reports it to the page-changed listener.
 */
package com.talletia.ai.speak.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.btconfig.BtConfigOneActivity;
import com.talletia.ai.speak.common.view.CommonDialog;
import com.talletia.ai.speak.common.view.CommonProgressDialog;
import com.talletia.ai.speak.common.view.CustomViewPager;
import com.talletia.ai.speak.common.view.DialogNoCancel;
import com.talletia.ai.speak.contacts.ContactsActivity;
import com.talletia.ai.speak.login.LoginActivity;
import com.talletia.ai.speak.login.entity.UnbindResponse;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.main.activity.AboutActivity;
import com.talletia.ai.speak.main.activity.BluetoothSettingActivity;
import com.talletia.ai.speak.main.activity.MusicListActivity;
import com.talletia.ai.speak.main.activity.MyInfoActivity;
import com.talletia.ai.speak.main.adapter.ViewPagerAdapter;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.Constants;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.speaker.callback.IDeviceInfoListener;
import com.talletia.speaker.callback.IUpgradeCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class XingSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Used for logging and also as the request tag given to LoginMgr.unbindDevice, so
     * onEventMainThread can ignore unbind replies that were started by other screens.
     */
    private static final String tag = XingSettingFragment.class.getSimpleName();

    /**
     * The last page is always the no-device page, so index size - 1 means "no device" and every
     * lower index matches the same index in deviceInfos.
     */
    public CustomViewPager viewPager;

    private TextView mAccountTextView;
    private LinearLayout mLlysetting;

    // deviceinfo
    private TextView mTxtversion;

    private RelativeLayout mContactLayout;
    private View mContactLine;

    private ViewPagerAdapter mFragementAdapter;

    private CommonDialog mDlgunbind;
    private CommonDialog mDlglogout;
    private DialogNoCancel mDlglogouterror;

    /**
     * Rebuilt by both initViewPager and refreshViewPager; its size is read by onPageSelected to
     * recognise the trailing no-device page.
     */
    private List<Fragment> listViews = new ArrayList<>();

    /**
     * Snapshot of the device list taken when the pages were built; page index i maps to
     * deviceInfos.get(i) for every page but the last.
     */
    private List<DeviceInfo> deviceInfos;

    private IUnAuthListener listener;
    /**
     * Called without a null check in onResume, so it must be set before onResume runs while
     * Cache.bLogout is true.
     */
    private IReloginListener reloginListener;
    private CommonProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_setting, container, false);

        // Created once per view; shown before unbind and logout requests and dismissed when an
        // UnbindResponse for this screen arrives.
        mProgressDialog = XUtils.getProgressDialog(getActivity(), getResources().getString(R.string.text_loading));
        // onCreateView can run again for the same fragment instance while it is still registered,
        // and EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initWidget(view);
        initViewPager();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(tag, "onResume");

        // Masks characters 3 to 6; for example "13812345678" gives sub "1234" and shows
        // "138****5678". replaceAll treats sub as a regex and replaces every match, and accounts
        // shorter than 7 characters leave the text unchanged.
        String account = XUtils.getLastAccount();
        if (!TextUtils.isEmpty(account) && account.length() >= 7) {
            String sub = account.substring(3, 7);
            mAccountTextView.setText(XUtils.getLastAccount().replaceAll(sub, "****"));
        }
        // The flag is cleared right after use so the rebuild and the relogin callback happen once
        // per logout.
        if (Cache.bLogout) {
            refreshViewPager();
            Cache.bLogout = false;
            // after logout, refresh the device pages and notify the relogin listener
            reloginListener.relogin();
        }
    }

    // get device version
    private void getDeviceVersion() {
        // The version text is only overwritten when the result is non-empty; a failure leaves the
        // previous text in place.
        AndroidSDK.getDeviceVerision(new IDeviceInfoListener() {
            @Override
            public void onSuccess(final String deviceInfo) {
                if(!TextUtils.isEmpty(deviceInfo)) {
                    mTxtversion.setText(deviceInfo);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void showProgress() {
        // The dialog is created in onCreateView, so these calls are no-ops if they run before the
        // view exists.
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void setReloginListener(IReloginListener listener) {
        reloginListener = listener;
    }

    /**
     * Implemented by the host to react after onResume has rebuilt the device pages following a
     * logout.
     */
    public interface IReloginListener {
        public void relogin();
    }

    public void setUnAuthListener(IUnAuthListener loginListener) {
        listener = loginListener;
    }

    /**
     * Implemented by the host; invoked through initData after a successful unbind.
     */
    public interface IUnAuthListener {
        public void unauth();
    }

    /**
     * Every clickable row is routed to this fragment's onClick, which switches on the view id; the
     * account text is filled here and refreshed again in onResume.
     */
    private void initWidget(View v) {
        viewPager = (CustomViewPager) v.findViewById(R.id.local_setting_vPager);

        mAccountTextView = (TextView) v.findViewById(R.id.baidu_account_tx);
        String account = XUtils.getLastAccount();
        if (!TextUtils.isEmpty(account) && account.length() >= 7) {
            String sub = account.substring(3, 7);
            mAccountTextView.setText(XUtils.getLastAccount().replaceAll(sub, "****"));
        }

        mTxtversion = (TextView) v.findViewById(R.id.text_setting_version);
        mLlysetting = (LinearLayout) v.findViewById(R.id.setting_layout);

        // device bluetooth connection
        RelativeLayout mBlueToothRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_setting_bluetooth);
        mBlueToothRelativeLayout.setOnClickListener(this);

        // device upgrade
        RelativeLayout mDeviceUpdateRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_setting_device);
        mDeviceUpdateRelativeLayout.setOnClickListener(this);

        // device unbind button
        RelativeLayout mUnbindRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_setting_unbind);
        mUnbindRelativeLayout.setOnClickListener(this);

        //  about
        RelativeLayout mAboutRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_setting_about);
        mAboutRelativeLayout.setOnClickListener(this);
        RelativeLayout mConnectRlay = (RelativeLayout) v.findViewById(R.id.layout_setting_connect);
        mConnectRlay.setOnClickListener(this);

        // contacts
        mContactLayout = (RelativeLayout) v.findViewById(R.id.layout_setting_contact);
        mContactLayout.setOnClickListener(this);

        mContactLine = v.findViewById(R.id.layout_home_directory_contact);

        RelativeLayout mFavLayout = (RelativeLayout) v.findViewById(R.id.layout_setting_fav);
        mFavLayout.setOnClickListener(this);

        RelativeLayout mLogoutLayout = (RelativeLayout) v.findViewById(R.id.logout_layout);
        mLogoutLayout.setOnClickListener(this);

        ImageView icon = (ImageView) v.findViewById(R.id.baidu_account_image);
        icon.setOnClickListener(this);
    }

    /**
     * Builds the pages and selects the current device. For example, with devices [A, B, C] and
     * current B, the pages are [A, B, C, NoDevices] and index is 1. When no id matches, index
     * stays 0.
     */
    private void initViewPager() {
        listViews.clear();
        // current is dereferenced for every device in the loop, so a non-empty device list
        // requires a non-null current device.
        deviceInfos = MyApplication.getInstance().getDeviceList();
        DeviceInfo current = MyApplication.getInstance().getCurrentDevice();
        Log.i(tag, "deviceInfos size: " + deviceInfos.size());

        // With no devices the pager holds only the no-device page. The settings rows are hidden,
        // and onPageSelected(0) with size 1 hides them again.
        if (deviceInfos.isEmpty()) {
            mLlysetting.setVisibility(View.GONE);
        }
        // 初始化View列表
        int index = 0;
        for (int i = 0; i < deviceInfos.size(); i++) {
            DeviceInfo deviceInfo = deviceInfos.get(i);
            ConnectedDevicesFragment connectedDevicesFragment = new ConnectedDevicesFragment();
            connectedDevicesFragment.setDeviceInfo(deviceInfo);
            listViews.add(connectedDevicesFragment);

            Log.i(tag, "deviceid: " + deviceInfo.getDeviceId());
            if (deviceInfo.getDeviceId().equals(current.getDeviceId())) {
                index = i;
            }
        }
        NoDevicesFragment noDevicesFragment = new NoDevicesFragment();
        listViews.add(noDevicesFragment);
        Log.i(tag, "initViewPager view size: " + listViews.size() + "index: " + index);
        myOnPageChangeListener = new MyOnPageChangeListener();

        mFragementAdapter = new ViewPagerAdapter(getChildFragmentManager(), listViews);
        viewPager.setCanScroll(true);
        // A limit equal to the page count keeps every device page alive, so swiping never destroys
        // them.
        viewPager.setOffscreenPageLimit(listViews.size());
        viewPager.setAdapter(mFragementAdapter);
        mFragementAdapter.notifyDataSetChanged();
        // Clearing first stops repeated calls from stacking several listeners that would each
        // change the current device.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(myOnPageChangeListener);
        // The pager starts at page 0, so selecting 0 would not report a change. The listener is
        // invoked directly, and a delayed setCurrentItem(0) is posted 500 ms later.
        if (index == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    viewPager.setCurrentItem(0);
                }
            }, 500);

            myOnPageChangeListener.onPageSelected(index);
        } else {
            Log.i(tag, "in other index");
            // Moving to a non-zero page makes the pager itself call the registered listener.
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Repeats initViewPager's page building after a logout, but keeps the already registered
     * listener and adds no delayed reset. It therefore needs initViewPager to have run first so
     * myOnPageChangeListener is set.
     */
    private void refreshViewPager() {
        listViews.clear();
        deviceInfos = MyApplication.getInstance().getDeviceList();
        DeviceInfo current = MyApplication.getInstance().getCurrentDevice();
        Log.i(tag, "deviceInfos size: " + deviceInfos.size());

        if (deviceInfos.isEmpty()) {
            mLlysetting.setVisibility(View.GONE);
        }
        // 初始化View列表
        int index = 0;
        for (int i = 0; i < deviceInfos.size(); i++) {
            DeviceInfo deviceInfo = deviceInfos.get(i);
            ConnectedDevicesFragment connectedDevicesFragment = new ConnectedDevicesFragment();
            connectedDevicesFragment.setDeviceInfo(deviceInfo);
            listViews.add(connectedDevicesFragment);

            Log.i(tag, "deviceid: " + deviceInfo.getDeviceId());
            if (deviceInfo.getDeviceId().equals(current.getDeviceId())) {
                index = i;
            }
        }
        NoDevicesFragment noDevicesFragment = new NoDevicesFragment();
        listViews.add(noDevicesFragment);
        Log.i(tag, "refreshViewPager view size: " + listViews.size() + "index: " + index);

        if (mFragementAdapter != null) {
            mFragementAdapter = null;
        }
        // The new adapter wraps the same listViews object that was just refilled; the adapter is
        // always replaced, never reused.
        mFragementAdapter = new ViewPagerAdapter(getChildFragmentManager(), listViews);
        Log.i(tag, "listViews.size()" + listViews.size());
        viewPager.setAdapter(mFragementAdapter);
        mFragementAdapter.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(listViews.size());
        if (index == 0) {
            // Same reasoning as in initViewPager: page 0 would not report a selection on its own.
            myOnPageChangeListener.onPageSelected(index);
        } else {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Runs after a successful unbind so the host can react to the device being removed.
     */
    private void initData() {
        if (listener != null) {
            Log.i(tag, "listener is not null");
            listener.unauth();
        }
    }

    /**
     * The contact row and its separator line are always shown or hidden together.
     */
    private void setContactVisible(boolean flag) {
        if (flag) {
            mContactLayout.setVisibility(View.VISIBLE);
            mContactLine.setVisibility(View.VISIBLE);
        } else {
            mContactLayout.setVisibility(View.GONE);
            mContactLine.setVisibility(View.GONE);
        }
    }

    private void initUnbindDialog() {
        // The dialog is rebuilt on every unbind click so the listener captures the device that is
        // current at click time. With no current device, the field keeps whatever dialog it held
        // before.
        final DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();

        if (deviceInfo != null) {
            final String deviceId = deviceInfo.getDeviceId();

            mDlgunbind = new CommonDialog(getActivity());
            mDlgunbind.setTitle(R.string.dialog_unbind);
            mDlgunbind.setTitleOK(R.string.text_unbind_ok);
            mDlgunbind.setPositiveClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDlgunbind.dismiss();
                    showProgress();
                    // The local connection is dropped before the server-side unbind is requested.
                    AndroidSDK.disconnect();

                    // delete from iflyhome
                    String iflydeviceid = deviceInfo.getIflydeviceId();
                    // The iFlytek-side deletion runs only for devices that carry an iFlytek id.
                    // Its reply is only logged, a failure is ignored, and it does not wait for or
                    // affect the LoginMgr unbind below.
                    if (!TextUtils.isEmpty(iflydeviceid)) {
                        Log.i(tag, "unbind deviceid: " + iflydeviceid);
                        IFlyHome.INSTANCE.deleteUserDevice(iflydeviceid, new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(tag, "unbinde response: " + response.body());
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                            }
                        });
                    }

                    // The fragment tag routes the reply back to onEventMainThread(UnbindResponse);
                    // an empty marketopt is replaced by "100-10".
                    LoginMgr.getInstance().unbindDevice(tag, deviceId, TextUtils.isEmpty(deviceInfo.getMarketopt()) ? "100-10" : deviceInfo.getMarketopt());
                }
            });
        }
    }

    private void initLogoutDialog() {
        // Rebuilt on each logout click; confirming disconnects the device, shows progress and asks
        // LoginMgr to log out.
        mDlglogout = new CommonDialog(getActivity());
        mDlglogout.setTitle(R.string.dialog_logout);
        mDlglogout.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidSDK.disconnect();
                mDlglogout.dismiss();
                showProgress();
                LoginMgr.getInstance().logout();
            }
        });
    }

    /**
     * A dialog that cannot be dismissed by touching outside forces the user to confirm. Confirming
     * clears the stored token and uid, marks the user logged out, finishes the host activity and
     * opens LoginActivity.
     */
    private void initLogoutErrorDialog(String text) {
        mDlglogouterror = new DialogNoCancel(getActivity());
        mDlglogouterror.setTitle(text);
        mDlglogouterror.setCanceledOnTouchOutside(false);
        mDlglogouterror.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlglogouterror.dismiss();
                XUtils.saveAccessToken("");
                XUtils.saveUid("");
                Cache.loginStatus = -1;
                getActivity().finish();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                ToastUtils.showToast(R.string.text_logout_success);
            }
        });
    }

    /**
     * Delivered on the main thread, so views and dialogs can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnbindResponse response) {
        String tag = response.getTag();
        // The local variable tag shadows the field, so the field is referenced through the class
        // name; replies carrying any other tag are ignored.
        if (XingSettingFragment.tag.equals(tag)) {
            hideProgress();
            String status = response.getStatus();
            // On success the current device is filtered out of the app's list. For example, [A, B,
            // C] with current B leaves [A, C], which is handed to addDevice. loginStatus is reset
            // to -1 and the unauth listener is notified.
            if ("ok".equals(status)) {
                ToastUtils.showToast(R.string.text_unbind_success);
                final DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
                if (deviceInfo != null) {
                    String deviceId = deviceInfo.getDeviceId();
                    // The saved last device is cleared only when it is the one just unbound;
                    // getLastDeviceid must not return null here.
                    if (XUtils.getLastDeviceid().equals(deviceId)) {
                        XUtils.saveLastDevice("");
                    }

                    List<DeviceInfo> deviceInfos = MyApplication.getInstance().getDeviceList();
                    List<DeviceInfo> lstdevices = new ArrayList<DeviceInfo>();
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        DeviceInfo device = deviceInfos.get(i);
                        if (!deviceId.equals(device.getDeviceId())) {
                            lstdevices.add(device);
                        }
                    }
                    MyApplication.getInstance().addDevice(lstdevices);
                    Log.i(XingSettingFragment.tag, "unbind: " + MyApplication.getInstance().getDeviceList().size());
                    Cache.loginStatus = -1;
                    initData();
                }
            } else {
                int code = response.getCode();
                Log.i(tag, "code: " + code);
                String message = response.getMessage();
                // Codes 9101 and 9102 lead to the forced re-login dialog with the repeated-login
                // text; any other code shows the server message as a toast.
                if (9101 == code || 9102 == code) {
                    initLogoutErrorDialog(getString(R.string.text_login_repeat));
                    mDlglogouterror.show();
                } else {
                    ToastUtils.showToast(message);
                }
            }
        }
    }

    /**
     * A DeviceInfo event with the CTCC marketopt fetches the device version and shows the contacts
     * row; any other marketopt, including null, hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceInfo response) {
        Log.i(tag, "DeviceInfo: " + response.getMarketopt());
        String marketopt = response.getMarketopt();
        if (Constants.MarketOpt.CTCC.equals(marketopt)) {
            getDeviceVersion();
            setContactVisible(true);
        } else {
            setContactVisible(false);
        }
    }

    /**
     * While loginStatus is -1 the bluetooth and upgrade rows refuse with a toast; the other rows
     * open their screens regardless.
     */
    @Override
    public void onClick(View v) {
        Log.i(tag, "loginStatus: " + Cache.loginStatus);
        switch (v.getId()) {
            case R.id.baidu_account_image:

                // The account details screen opens only when an account has been saved.
                if (TextUtils.isEmpty(XUtils.getLastAccount())) {
                    ToastUtils.showToast(R.string.text_not_account);
                    return;
                } else {
                    startActivity(new Intent(getActivity(), MyInfoActivity.class));
                }
                break;

            case R.id.layout_setting_bluetooth:
                if (Cache.loginStatus == -1) {
                    ToastUtils.showToast(R.string.text_not_login);
                    return;
                }
                startActivity(new Intent(getActivity(), BluetoothSettingActivity.class));
                break;

            case R.id.layout_setting_connect:
                startActivity(new Intent(getActivity(), BtConfigOneActivity.class));
                break;

            case R.id.layout_setting_contact:
                startActivity(new Intent(getActivity(), ContactsActivity.class));
                break;
            case R.id.layout_setting_fav:
                Intent intent = new Intent(getActivity(), MusicListActivity.class);
                // Passes ContentFragment.FAV_TYPE under the "type" key to the music list screen.
                intent.putExtra("type", ContentFragment.FAV_TYPE);
                startActivity(intent);
                break;
            case R.id.layout_setting_device:
                if (Cache.loginStatus == -1) {
                    ToastUtils.showToast(R.string.text_not_login);
                    return;
                }

                // The upgrade reply is checked as raw text. Either of the two markers produces the
                // no-new-version toast, and any other reply is only logged.
                AndroidSDK.setUpgrade(new IUpgradeCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(tag, "upgrade onresponse: " + response);
                        if (response.contains("ZteSpeakerUpgrade NonUpgrade") || response.contains("\"returncode\":\"2\"")) {
                            ToastUtils.showToast(R.string.toast_no_new_version);
                        }
                    }
                });
                break;

            case R.id.layout_setting_unbind:
                // Built fresh each time so the dialog targets the device that is current when the
                // row is clicked.
                initUnbindDialog();
                mDlgunbind.show();
                break;

            case R.id.layout_setting_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.logout_layout:
                // Rebuilt on every click, replacing any earlier logout dialog.
                initLogoutDialog();
                mDlglogout.show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(tag, "onDestroy");
        // Pairs with the registration in onCreateView, so events keep arriving until the fragment
        // itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Keeps the app's current device and the settings rows in step with the visible pager page.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int arg0) {
            int size = listViews.size();
            Log.i(tag, "arg0: " + arg0 + "view size: " + size);
            // The trailing page has no device, so only the rows are hidden and the current device
            // is left unchanged.
            if (arg0 == (size - 1)) {
                mLlysetting.setVisibility(View.GONE);
            } else {
                mLlysetting.setVisibility(View.VISIBLE);

                // skip the device switch for a single device while loginStatus is 1
                if (size != 2 || Cache.loginStatus != 1) {
                    DeviceInfo deviceInfo = deviceInfos.get(arg0);
                    // Switching devices resets loginStatus to -1, so the bluetooth and upgrade
                    // rows stay blocked until it is set again.
                    Cache.loginStatus = -1;
                    MyApplication.getInstance().setCurrentDevice(deviceInfo);
                    String marketopt = deviceInfo.getMarketopt();
                    Log.i(tag, "deviceId: " + deviceInfo.getDeviceId() + "marketopt: " + deviceInfo.getMarketopt());
                    if (Constants.MarketOpt.CTCC.equals(marketopt)) {
                        setContactVisible(true);
                    } else {
                        setContactVisible(false);
                    }
                    // The host is told which device and page index were selected, but only when a
                    // listener has been set.
                    if(pageChangedListener != null){
                        pageChangedListener.pageChanged(deviceInfo, arg0);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Created in initViewPager and reused by refreshViewPager.
     */
    private MyOnPageChangeListener myOnPageChangeListener;

    private IPageChangedListener pageChangedListener;

    public void setPageChangedListener(IPageChangedListener pageChangedListener) {
        this.pageChangedListener = pageChangedListener;
    }

    /**
     * Implemented by the host to follow device switches made by swiping the pager.
     */
    public interface IPageChangedListener {
        void pageChanged(DeviceInfo deviceInfo, int pageIndex);
    }
}
