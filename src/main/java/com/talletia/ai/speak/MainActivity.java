/*
 * Runs the app's main screen: a four-page pager with a bottom tab bar, and a title bar whose left
 * text view doubles as the device selector. The first page is the add-device page when
 * MyApplication's device list is empty and the content page otherwise, followed by skill,
 * smart-home and settings pages. The page list is filled on the first onResume, and afterwards
 * only index 0 is swapped. The device chosen as MyApplication's current device is connected
 * through AndroidSDK. Connect and disconnect callbacks update the title label and push Wi-Fi,
 * Bluetooth and name data into the ConnectedDevicesFragment children of the settings page.
 * EventBus subscribers on the main thread react to re-authorization, renames, Bluetooth toggles
 * and smart-home results, and one Handler carries the delayed reconnect and refresh tasks until
 * onDestroy clears it.
 */
package com.talletia.ai.speak;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.talletia.ai.speak.common.BaseFragmentActivity;
import com.talletia.ai.speak.common.view.CustomViewPager;
import com.talletia.ai.speak.common.view.ImageTextView;
import com.talletia.ai.speak.common.view.KugouDialog;
import com.talletia.ai.speak.login.entity.AuthResponse;
import com.talletia.ai.speak.login.entity.ModifyDeviceNameResponse;
import com.talletia.ai.speak.login.entity.SetBlueResponse;
import com.talletia.ai.speak.login.entity.SmartHomeResult;
import com.talletia.ai.speak.login.manager.LoginMgr;
import com.talletia.ai.speak.main.activity.SearchActivity;
import com.talletia.ai.speak.main.activity.SmartHomeActivity;
import com.talletia.ai.speak.main.adapter.ContentFragementAdapter;
import com.talletia.ai.speak.main.fragment.AddDevicesFragment;
import com.talletia.ai.speak.main.fragment.ConnectedDevicesFragment;
import com.talletia.ai.speak.main.fragment.ContentFragment;
import com.talletia.ai.speak.main.fragment.SkillFragment;
import com.talletia.ai.speak.main.fragment.SmartHomeFragment;
import com.talletia.ai.speak.main.fragment.XingSettingFragment;
import com.talletia.ai.speak.main.interf.BackHandlerHelper;
import com.talletia.ai.speak.main.interf.QueryDeviceListListener;
import com.talletia.ai.speak.main.manager.IFlyMgr;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.AndroidSDK;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.speaker.callback.IAllInfoListener;
import com.talletia.speaker.callback.IBlueToothInfoListener;
import com.talletia.speaker.callback.IConnectListener;
import com.talletia.speaker.callback.IDisConnectListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for the bottom-menu clicks, the title-bar device selector, the SDK
 * connect and disconnect callbacks, and the unauthorize, page-change and relogin callbacks of the
 * settings fragment.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, IDisConnectListener, IConnectListener,
        XingSettingFragment.IUnAuthListener, XingSettingFragment.IPageChangedListener, XingSettingFragment.IReloginListener {

    /**
     * Also passed to AndroidSDK.connect as its second argument, besides being the log tag.
     */
    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * The five page fragments are created once per activity instance and reused, so swapping index
     * 0 between the content and add-device pages re-inserts these same objects rather than new
     * ones.
     */
    private ContentFragment contentFragment = new ContentFragment();
    private AddDevicesFragment addDevicesFragment = new AddDevicesFragment();
    private SmartHomeFragment smartHomeFragment = new SmartHomeFragment();
    private SkillFragment skillFragment = new SkillFragment();
    private XingSettingFragment mSettingFragment = new XingSettingFragment();
    /**
     * Pager that shows listViews; MyOnPageChangeListener keeps the title bar and tab highlight in
     * step with it.
     */
    private CustomViewPager localAlbumVPager;
    private ContentFragementAdapter mFragementAdapter;
    private ImageTextView mContentTextView;
    private ImageTextView mSkilledTextView;
    private ImageTextView mXingTextView;
    private ImageTextView mSettingTextView;

    /**
     * Shared by reference with mFragementAdapter, so every change here must be followed by
     * notifyDataSetChanged. Layout once filled: index 0 add-device or content, 1 skill, 2 smart
     * home, 3 settings. Several methods cast getItem(3) to XingSettingFragment and rely on that
     * order.
     */
    private List<Fragment> listViews;

    private ImageView mRightView;

    /**
     * Snapshot of MyApplication's device list. onItemSelected indexes it by selector position, so
     * it has to line up with the list attached to the selector.
     */
    private List<DeviceInfo> mLstdevices;

    /**
     * Set by onRestart and checked in onResume, so initData runs only on the resumes of a fresh
     * instance. Nothing in this class sets it back to false.
     */
    private boolean restart = false;
    /**
     * Created while the activity is constructed, so its posted tasks (the 5 s reconnect and the
     * 500 ms refresh) run on the main thread. onDestroy removes them.
     */
    private Handler mhandler = new Handler();

    /**
     * init must run before setfouces(0), because setfouces uses the tab views that init looks up.
     * The pager starts empty here, and its pages are added in onResume through initData.
     */
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.guide_duer_content);
        init();
        initViewPager();
        setfouces(0);
        isNeedShowKugouDialog();
    }

    /**
     * Shows the dialog when the current device has a redirect URL that is neither null nor the
     * literal text "null". With no current device, nothing is shown.
     */
    private void isNeedShowKugouDialog(){
        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        if(deviceInfo == null) return;
        String url = MyApplication.getInstance().getCurrentDevice().getRedirect_url();
        Log.i(TAG, "getRedirect_url: "+url);
        if(null != url && !"null".equals(url)){
            Log.i(TAG, "null != eedirect_url");
            KugouDialog kugouDialog = new KugouDialog(this,0);
            // A ColorDrawable of 0 is fully transparent, so only the dialog's own content is
            // drawn.
            kugouDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            kugouDialog.show();
        }else{
            Log.i(TAG, "null == redirect_url");
        }
    }

    public void init() {
        // Starts in the no-device state: the back arrow is hidden and the left text reads the
        // no-device label until initData attaches a device list.
        getBackView().setVisibility(View.INVISIBLE);
        getBackTextView().setVisibility(View.VISIBLE);
        getBackTextView().setText(R.string.text_no_device);
        // The left text view works as a drop-down of devices, and a pick comes back to
        // onItemSelected.
        getBackTextView().setOnItemSelectedListener(this);
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow is shown only on page 1 when the skill fragment can go back (see
                // MyOnPageChangeListener), so it steps back inside that fragment.
                skillFragment.onBackPressed();
            }
        });

        mRightView = getRightView();
        mRightView.setVisibility(View.VISIBLE);
        mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right icon is visible only on page 0 and opens the search screen.
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        mContentTextView = (ImageTextView) findViewById(R.id.common_bottom_menu_content);
        mContentTextView.setDrawableSize(75, 60, 1);
        mContentTextView.setOnClickListener(this);

        mSkilledTextView = (ImageTextView) findViewById(R.id.common_bottom_menu_skilled);
        mSkilledTextView.setOnClickListener(this);
        mSkilledTextView.setDrawableSize(75, 60, 1);

        mXingTextView = (ImageTextView) findViewById(R.id.common_bottom_menu_xing);
        mXingTextView.setOnClickListener(this);
        mXingTextView.setDrawableSize(75, 60, 1);

        mSettingTextView = (ImageTextView) findViewById(R.id.common_bottom_menu_setting);
        mSettingTextView.setOnClickListener(this);
        mSettingTextView.setDrawableSize(75, 60, 1);
        // Drops any SDK connection with this activity as listener before the pages exist; initData
        // later reconnects through connectDevice when devices are known.
        AndroidSDK.disconnect(this);
    }

    private void initViewPager() {
        localAlbumVPager = (CustomViewPager) findViewById(R.id.local_main_vPager);
        // With four pages, a limit of 4 keeps every page alive. The settings page and its child
        // fragments therefore stay available to the callbacks that reach into them.
        localAlbumVPager.setOffscreenPageLimit(4);
        localAlbumVPager.setCanScroll(true);
        listViews = new ArrayList<Fragment>();
        // Settings callbacks are wired before the fragment is handed to the adapter, so unauth,
        // pageChanged and relogin reach this activity.
        mSettingFragment.setUnAuthListener(this);
        mSettingFragment.setPageChangedListener(this);
        mSettingFragment.setReloginListener(this);
        // The adapter receives the still-empty listViews; initData fills that same list object
        // later.
        mFragementAdapter = new ContentFragementAdapter(getSupportFragmentManager(), listViews);
        localAlbumVPager.setAdapter(mFragementAdapter);
        localAlbumVPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Rebuilds all four pages from scratch. For an empty device list the first page is the
     * add-device page. Otherwise it connects the current device, fills the selector and marks the
     * current device in it, then uses the content page.
     */
    private void initData() {
        listViews.clear();
        mLstdevices = MyApplication.getInstance().getDeviceList();
        String lastdeviceId = XUtils.getLastDeviceid();
        // lastdeviceId is read for this log line only.
        Log.i(TAG, "device size: " + mLstdevices.size()+"lastdeviceId: "+lastdeviceId);
        if(mLstdevices.isEmpty()) {
            listViews.add(addDevicesFragment);
        } else {
            // The matching loop below calls currentDevice.getDeviceId() for every entry, so a
            // current device must be set whenever the list is non-empty.
            DeviceInfo currentDevice=MyApplication.getInstance().getCurrentDevice();
            connectDevice();
            getBackTextView().attachDataSource(mLstdevices);

            //获取当前设备的index
            for(int i = 0;i<mLstdevices.size(); ++i){
                String deviceId= mLstdevices.get(i).getDeviceId();
                if(deviceId.equals(currentDevice.getDeviceId())){
                    // Example: devices [A, B] with B current gives selector index 1. The next line
                    // wraps whatever text the view shows after that selection in the
                    // text_device_outline format, marking it as not yet connected.
                    getBackTextView().setSelectedIndex(i);
                    //获取当前设备的名字
                    Log.i(TAG,"initData connecting");
                    getBackTextView().setText(String.format(getString(R.string.text_device_outline),getBackTextView().getText().toString()));
                }
            }
            listViews.add(contentFragment);
        }

        // These three pages follow the first page in every case, which keeps the settings page at
        // index 3.
        listViews.add(skillFragment);
        listViews.add(smartHomeFragment);
        listViews.add(mSettingFragment);
        mFragementAdapter.notifyDataSetChanged();
    }

    //重新刷新数据
    private void refreshData(){
        mLstdevices = MyApplication.getInstance().getDeviceList();
        String lastdeviceId = XUtils.getLastDeviceid();
        Log.i(TAG, "device size: " + mLstdevices.size()+"lastdeviceId: "+lastdeviceId);
        if(mLstdevices.isEmpty()) {
            // The instanceof check avoids removing and re-adding the same fragment when the first
            // page already fits.
            if(!(listViews.get(0) instanceof  AddDevicesFragment)) {
                listViews.remove(0);
                listViews.add(0, addDevicesFragment);
            }
        }  else {
            DeviceInfo currentDevice=MyApplication.getInstance().getCurrentDevice();
            connectDevice();
            getBackTextView().attachDataSource(mLstdevices);

            //获取当前设备的index
            for(int i = 0;i<mLstdevices.size(); ++i){
                String deviceId= mLstdevices.get(i).getDeviceId();
                if(deviceId.equals(currentDevice.getDeviceId())){
                    getBackTextView().setSelectedIndex(i);
                    //获取当前设备的名字
                    Log.i(TAG,"initData connecting");
                    getBackTextView().setText(String.format(getString(R.string.text_device_outline),getBackTextView().getText().toString()));
                }
            }
            // The page is replaced only when it is not already the content page, with the same
            // intent as the check in the empty branch.
            if(!(listViews.get(0) instanceof  ContentFragment)) {
                listViews.remove(0);
                listViews.add(0, contentFragment);
            }
        }

        mFragementAdapter.notifyDataSetChanged();
    }

     //恢复设备到初始状态
    private void resetData() {
        mLstdevices = MyApplication.getInstance().getDeviceList();
        Log.i(TAG, "device size: " + mLstdevices.size());
        if(mLstdevices.isEmpty()) {
            listViews.remove(0);
            listViews.add(0, addDevicesFragment);
            getBackTextView().setText(R.string.text_no_device);
            XUtils.saveLastDevice("");
            MyApplication.getInstance().setCurrentDevice(null);
        } else {
            // The list entry at index 0 is chosen regardless of which device was current before.
            DeviceInfo currentDevice = mLstdevices.get(0);
            MyApplication.getInstance().setCurrentDevice(currentDevice);
            XUtils.saveLastDevice(currentDevice.getDeviceId());
            connectDevice();
            getBackTextView().attachDataSource(mLstdevices);
            Log.i(TAG, "resetData connecting");
            // The label uses the outline format because the connect just started has not yet
            // succeeded; onConnectSuccess replaces it with the plain name.
            getBackTextView().setText(String.format(getString(R.string.text_device_outline), currentDevice.getName()));
        }

        mFragementAdapter.notifyDataSetChanged();
    }

    /**
     * Connects MyApplication's current device, not a device passed in, and skips it when none is
     * set or its id is empty. This activity is the listener, so the outcome arrives in
     * onConnectSuccess or onConnectFailed. Each call issues a fresh connect request.
     */
    private void connectDevice() {
        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        if(deviceInfo != null) {
            Log.i(TAG, "connectDevice: "+deviceInfo.getDeviceId());
            if(!TextUtils.isEmpty(deviceInfo.getDeviceId())) {
                AndroidSDK.connect(deviceInfo.getDeviceId(), TAG, this);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        DeviceInfo deviceInfo = mLstdevices.get(position);
        Log.i(TAG, "select index: " + position+"name: " + deviceInfo.getName());
        // Marks the device as not connected. In this class the value is set to 1 only in
        // onConnectSuccess and to -1 in every failure and change path.
        Cache.loginStatus = -1;
        MyApplication.getInstance().setCurrentDevice(deviceInfo);
        Log.i(TAG, "deviceId: " + deviceInfo.getDeviceId());
        XingSettingFragment settingFragment = (XingSettingFragment)mFragementAdapter.getItem(3);
        // Moves the settings page's inner device pager to the same position, so both device
        // pickers show the same device.
        settingFragment.viewPager.setCurrentItem(position);
        Fragment fragment = mFragementAdapter.getItem(0);
        // When the first page is the content page, visibility is signalled to it again after the
        // device changes.
        if(fragment instanceof ContentFragment){
            ((ContentFragment)fragment).setUserVisibleHint(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onDisConnect() {
        Log.i(TAG, "onDisConnect");
        Cache.loginStatus = -1;
        String name=MyApplication.getInstance().getCurrentDevice()!=null?MyApplication.getInstance().getCurrentDevice().getName():"";
        Log.i(TAG,"onDisConnect connecting");
        // Falls back to the default device label when the current device's name is empty.
        getBackTextView().setText(TextUtils.isEmpty(name)?String.format(getString(R.string.text_device_outline),getString(R.string.guide_media_device_one)):String.format(getString(R.string.text_device_outline),name));
        connectDevice();

        DeviceInfo currentDevice = MyApplication.getInstance().getCurrentDevice();

        XingSettingFragment settingFragment = (XingSettingFragment)mFragementAdapter.getItem(3);
        Log.i(TAG, "settingFragment size: "+settingFragment.getChildFragmentManager().getFragments());
        // Only the children that the settings fragment's child manager holds right now are
        // updated; cards for other devices are left untouched.
        List<Fragment> fragments = settingFragment.getChildFragmentManager().getFragments();
        Log.i(TAG, "fragments size: "+ fragments.size());
        for (Fragment fragment:fragments) {
            if(fragment instanceof ConnectedDevicesFragment) {
                ConnectedDevicesFragment connectedDevicesFragment = (ConnectedDevicesFragment) fragment;
                DeviceInfo deviceInfo = connectedDevicesFragment.getDeviceInfo();
                if(deviceInfo!=null&&deviceInfo.getDeviceId().equals(currentDevice.getDeviceId())) {
                    // An empty SSID is passed to show that no Wi-Fi is known while disconnected.
                    connectedDevicesFragment.initWifi("");
                }
            }
        }
    }

    @Override
    public void onConnectFailed(String errorcode, String message) {
        Log.i(TAG, "onConnectFailed");
        Log.i(TAG, "onConnectFailed errorcode, String message: " + errorcode + ";" + message);
        Cache.loginStatus = -1;
        // deviceInfo.getName() is read without a null check, so a current device must be set
        // whenever a connect is attempted; connectDevice only starts one in that case.
        DeviceInfo deviceInfo =MyApplication.getInstance().getCurrentDevice();
        Log.i(TAG,"onConnectFailed connecting");
        getBackTextView().setText(TextUtils.isEmpty(deviceInfo.getName())?String.format(getString(R.string.text_device_outline),getString(R.string.guide_media_device_one)):String.format(getString(R.string.text_device_outline),deviceInfo.getName()));
        // Retries after 5000 ms. Each further failure schedules another retry, so attempts repeat
        // every 5 s for as long as connecting fails, until the screen is destroyed.
        if (isDestroyed()) {
            return;
        }
        // The isDestroyed check above stops new retries from being queued for a finished activity,
        // and onDestroy removes any that are still pending.
        mhandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                connectDevice();
            }
        }, 5000);

    }

    @Override
    public void onConnectSuccess() {
        Cache.loginStatus = 1;
        Log.i(TAG, "onConnectSuccess: "+Cache.loginStatus);
        DeviceInfo currentdeviceInfo = MyApplication.getInstance().getCurrentDevice();
        XUtils.saveLastDevice(currentdeviceInfo.getDeviceId());
        Log.i(TAG,"onConnectSuccess connect");
        // Falls back to the default device label when the name is empty or the literal text
        // "null".
        getBackTextView().setText(!TextUtils.isEmpty(currentdeviceInfo.getName())&&!currentdeviceInfo.getName().equals("null")?currentdeviceInfo.getName():getString(R.string.guide_media_device_one));
        Log.i(TAG, "device name : "+getBackTextView().getText());
        final XingSettingFragment settingFragment = (XingSettingFragment)mFragementAdapter.getItem(3);
        Log.i(TAG, "setting fragments size: "+settingFragment.getChildFragmentManager().getFragments());
        // The child list is read once, before the queries start, so both callbacks act on the
        // settings children that exist at connect time.
        final List<Fragment> fragments = settingFragment.getChildFragmentManager().getFragments();
        Log.i(TAG, "fragments size: "+ settingFragment.getChildFragmentManager().getFragments().size());
        AndroidSDK.getAllInfo(new IAllInfoListener() {

            @Override
            public void onSuccess(DeviceInfo deviceInfo) {
                // A null reply is ignored, and the stored device fields stay as they were.
                if (deviceInfo != null) {
                    Log.i(TAG, "Deviceinfo: "+ fragments.size());
                    for (Fragment fragment:fragments){
                        if(fragment instanceof ConnectedDevicesFragment) {
                            ConnectedDevicesFragment connectedDevicesFragment = (ConnectedDevicesFragment) fragment;
                            DeviceInfo deviceInfo1 = connectedDevicesFragment.getDeviceInfo();
                            if(deviceInfo1==null){
                                continue;
                            }
                            Log.i(TAG, "initWifi: " + deviceInfo1.getDeviceId());
                            // Only the card whose device id matches the current device gets the
                            // SSID; cards for other devices keep their values.
                            if (deviceInfo1!=null&&deviceInfo1.getDeviceId().equals(MyApplication.getInstance().getCurrentDevice().getDeviceId())) {
                                Log.i(TAG, "initWifi: " + deviceInfo.getSsid());
                                connectedDevicesFragment.initWifi(deviceInfo.getSsid());
                            }
                        }
                    }
                    Log.i(TAG, "initWifi end: "+deviceInfo.getMarketopt());
                    List<DeviceInfo> deviceInfos = MyApplication.getInstance().getDeviceList();
                    // indexOf relies on DeviceInfo.equals. When no entry matches, only the
                    // current-device object below receives the new marketopt.
                    int index = deviceInfos.indexOf(MyApplication.getInstance().getCurrentDevice());
                    if( -1 != index) {
                        deviceInfos.get(MyApplication.getInstance().getDeviceList().indexOf(MyApplication.getInstance().getCurrentDevice())).
                                setMarketopt(TextUtils.isEmpty(deviceInfo.getMarketopt())? "100-10": deviceInfo.getMarketopt());
                    }
                    // The reply's fields are copied into the current device object one by one, so
                    // the current device itself is updated, not replaced.
                    MyApplication.getInstance().getCurrentDevice().setMarketopt(TextUtils.isEmpty(deviceInfo.getMarketopt())? "100-10": deviceInfo.getMarketopt());
                    MyApplication.getInstance().getCurrentDevice().setSn(deviceInfo.getSn());
                    MyApplication.getInstance().getCurrentDevice().setIp(deviceInfo.getIp());
                    MyApplication.getInstance().getCurrentDevice().setMacAddress(deviceInfo.getMacAddress());
                    MyApplication.getInstance().getCurrentDevice().setModel(deviceInfo.getModel());
                    MyApplication.getInstance().getCurrentDevice().setVersion(deviceInfo.getVersion());
                    // Posts the fresh DeviceInfo on the default EventBus, so that any subscriber
                    // for DeviceInfo sees the connected device's details.
                    EventBus.getDefault().post(deviceInfo);
                }
            }

            @Override
            public void onFailed() {
            }
        });

        AndroidSDK.getBlueToothInfo(new IBlueToothInfoListener() {
            @Override
            public void onSuccess(String name, String state) {
                for (Fragment fragment:fragments){
                    if(fragment instanceof ConnectedDevicesFragment) {
                        ConnectedDevicesFragment connectedDevicesFragment = (ConnectedDevicesFragment) fragment;
                        DeviceInfo deviceInfo = connectedDevicesFragment.getDeviceInfo();
                        if (deviceInfo!=null&&deviceInfo.getDeviceId().equals(MyApplication.getInstance().getCurrentDevice().getDeviceId())) {
                            // The state string goes to initBlue unchanged; the SetBlueResponse
                            // handler below feeds the same method "1" or "0".
                            connectedDevicesFragment.initBlue(state);
                        }
                    }
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }
    @Override
    public void pageChanged(DeviceInfo deviceInfo, int index) {
        Log.i(TAG, "pageChanged: "+ index+"name: "+deviceInfo.getName());
        getBackTextView().setSelectedIndex(index);
        Log.i(TAG,"pageChanged connecting");
        getBackTextView().setText(TextUtils.isEmpty(deviceInfo.getName())?String.format(getString(R.string.text_device_outline),getString(R.string.guide_media_device_one)):String.format(getString(R.string.text_device_outline),deviceInfo.getName()));
        Log.i(TAG, "text name: " + getBackTextView().getText().toString());
        connectDevice();
        //获取当前显示后fragment
        Fragment fragment = mFragementAdapter.getItem(0);
        // As in onItemSelected, the content page is told again that it is visible after the device
        // changes.
        if(fragment instanceof ContentFragment){
            ContentFragment contentFragment = (ContentFragment)fragment;
            contentFragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void unauth() {
        Log.i(TAG, "unauth");
        resetData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthResponse result){
        if(result != null) {
            Log.i(TAG, "authresponse: "+result.isSuccess());
            boolean isSuccess = result.isSuccess();
            if(isSuccess){
                final DeviceInfo currentDevice = MyApplication.getInstance().getCurrentDevice();
                final List<DeviceInfo> currentinfos = MyApplication.getInstance().getDeviceList();
                // -1 also covers a null current device, as long as the list holds no null entry.
                int index  = currentinfos.indexOf(currentDevice);
                Log.i(TAG, "index: "+index);
                if (-1 != index) {
                    connectDevice();
                } else {
                        IFlyMgr.getInstance().getIFlyDevices(new QueryDeviceListListener() {
                            @Override
                            public void deviceInfos(final List<DeviceInfo> iflylist) {
                                Log.i(TAG, "info size: "+ iflylist.size());
                                if (!iflylist.isEmpty()){
                                    LoginMgr.getInstance().getDeviceList(new QueryDeviceListListener() {
                                        @Override
                                        public void onFailed() {

                                        }

                                        @Override
                                        public void deviceInfos(List<DeviceInfo> infos) {
                                            if (!infos.isEmpty()) {
                                                // Keeps only devices present in both queries, using
                                                // DeviceInfo.equals. Example: iFly list [A, B, C]
                                                // and account list [B, C, D] leave [B, C]; with no
                                                // current device, B becomes current in the loop
                                                // below.
                                                iflylist.retainAll(infos);
                                                MyApplication.getInstance().addDevice(iflylist);
                                                for(int i=0; i < iflylist.size(); i++){
                                                    DeviceInfo deviceInfo = iflylist.get(i);
                                                    String deviceid = deviceInfo.getDeviceId();
                                                    Log.i(TAG, "iflydeviceid: "+deviceInfo.getIflydeviceId());
                                                    Log.i(TAG, "deviceid: "+deviceid+"current deviceid: "+(currentDevice == null ? null : currentDevice.getDeviceId()));
                                                    // Makes the matching entry current so it carries the
                                                    // fields from the fresh query. If there is no match,
                                                    // the old current device stays. When none is set,
                                                    // the first entry becomes current.
                                                    if(currentDevice == null || deviceid.equals(currentDevice.getDeviceId())) {

                                                        MyApplication.getInstance().setCurrentDevice(deviceInfo);
                                                        Log.i(TAG, "device redirecturl: "+deviceInfo.getRedirect_url());
                                                        break;
                                                    }

                                                }
                                                // The chosen device and its redirect URL are read
                                                // here, outside the UI runnable, and the captured
                                                // URL is what the runnable tests later.
                                                final DeviceInfo chosen = MyApplication.getInstance().getCurrentDevice();
                                                final String strUrl = chosen == null ? null : chosen.getRedirect_url();
                                                Log.i(TAG, "current redirecturl: "+strUrl);
                                                // Refreshed so that onItemSelected indexes the list
                                                // after addDevice.
                                                mLstdevices = MyApplication.getInstance().getDeviceList();
                                                // The Thread is used only as a Runnable:
                                                // runOnUiThread calls its run() on the main thread,
                                                // and no new thread is started.
                                                runOnUiThread(new Thread(){

                                                    @Override
                                                    public void run() {
                                                        // The selector gets the intersected list, and the
                                                        // label is set only when the current device has a
                                                        // non-empty name.
                                                        getBackTextView().attachDataSource(iflylist);
                                                        if(MyApplication.getInstance().getCurrentDevice() != null && !TextUtils.isEmpty(MyApplication.getInstance().getCurrentDevice().getName())){
                                                            Log.i(TAG,"AuthResponse connecting");
                                                            getBackTextView().setText(String.format(getString(R.string.text_device_outline), MyApplication.getInstance().getCurrentDevice().getName()));
                                                        }
                                                        Fragment fragment = mFragementAdapter.getItem(0);
                                                        // An add-device first page is swapped for the
                                                        // content page. If the content page is already
                                                        // there, it is told again that it is visible.
                                                        if(fragment instanceof AddDevicesFragment) {
                                                            listViews.remove(0);
                                                            listViews.add(0, contentFragment);
                                                        } else if(fragment instanceof ContentFragment){
                                                            ContentFragment contentFragment = (ContentFragment)fragment;
                                                            contentFragment.setUserVisibleHint(true);
                                                        }
                                                        mFragementAdapter.notifyDataSetChanged();
                                                        // Jumps to the first page so the newly bound
                                                        // device's content is in view.
                                                        localAlbumVPager.setCurrentItem(0);

                                                        //弹出酷狗弹窗
                                                        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
                                                        if(deviceInfo != null) {
                                                            // Same test as isNeedShowKugouDialog, applied to the
                                                            // URL captured before this runnable was posted.
                                                            if(null != strUrl && !"null".equals(strUrl)){
                                                                Log.i(TAG, "in null != url");
                                                                KugouDialog kugouDialog = new KugouDialog(MainActivity.this,0);
                                                                kugouDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                                                kugouDialog.show();
                                                            } else{
                                                                Log.i(TAG, "in null == url");
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });

                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModifyDeviceNameResponse result){
        if(result.isSuccess()){
            String modifyname = result.getMessage();
            XingSettingFragment settingFragment = (XingSettingFragment)mFragementAdapter.getItem(3);
            DeviceInfo currentDevice = MyApplication.getInstance().getCurrentDevice();
            List<Fragment> fragments = settingFragment.getChildFragmentManager().getFragments();
            List<DeviceInfo> infos = MyApplication.getInstance().getDeviceList();
            // Stays 0 when the current device's id is not in the list. Example: list [A, B] with B
            // current gives index 1 and renames both B objects.
            int index = 0;
            for(int i=0;i<infos.size();i++){
                DeviceInfo deviceInfo = infos.get(i);
                if(currentDevice.getDeviceId().equals(deviceInfo.getDeviceId())){
                    index = i;
                    Log.i(TAG, "modifyname: "+modifyname);
                    MyApplication.getInstance().getCurrentDevice().setName(modifyname);
                    MyApplication.getInstance().getDeviceList().get(i).setName(modifyname);
                    break;
                }
            }
            getBackTextView().attachDataSource(infos);
            getBackTextView().setSelectedIndex(index);
            // The plain new name is shown, without the outline format used for devices that are
            // not connected.
            getBackTextView().setText(modifyname);
            for(Fragment fragment : fragments) {
                if(fragment instanceof ConnectedDevicesFragment) {
                    ConnectedDevicesFragment connectedDevicesFragment = (ConnectedDevicesFragment) fragment;
                    final DeviceInfo deviceInfo = connectedDevicesFragment.getDeviceInfo();
                    if(deviceInfo!=null&&deviceInfo.getDeviceId().equals(currentDevice.getDeviceId())) {
                        connectedDevicesFragment.initName(MyApplication.getInstance().getCurrentDevice().getName());
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetBlueResponse result) {
        if(result.isSuccess()) {
            String state;
            boolean isChecked = result.isChecked();
            if(isChecked) {
                state = "1";
            } else {
                state = "0";
            }
            DeviceInfo currentDevice = MyApplication.getInstance().getCurrentDevice();

            XingSettingFragment settingFragment = (XingSettingFragment)mFragementAdapter.getItem(3);
            List<Fragment> fragments = settingFragment.getChildFragmentManager().getFragments();
            for (Fragment fragment:fragments) {
                if(fragment instanceof ConnectedDevicesFragment) {
                    ConnectedDevicesFragment connectedDevicesFragment = (ConnectedDevicesFragment) fragment;
                    DeviceInfo deviceInfo = connectedDevicesFragment.getDeviceInfo();
                    if(deviceInfo!=null&&deviceInfo.getDeviceId().equals(currentDevice.getDeviceId())) {
                        connectedDevicesFragment.initBlue(state);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SmartHomeResult result) {
        String tag = result.getTag();
        Log.i(TAG, "SmartHomeResult: "+tag);
        if("netrecovery".equals(tag)) {
            Log.i(tag, "netrecovery");
            initData();
        } else {
            Intent intent = new Intent(this, SmartHomeActivity.class);
            intent.putExtra("tag",tag);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart");
        super.onRestart();
        restart = true;
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        if(!restart) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_bottom_menu_content:
                localAlbumVPager.setCurrentItem(0);
                break;
            case R.id.common_bottom_menu_skilled:
                localAlbumVPager.setCurrentItem(1);
                break;
            case R.id.common_bottom_menu_xing:
                localAlbumVPager.setCurrentItem(2);
                break;
            case R.id.common_bottom_menu_setting:
                localAlbumVPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights exactly one tab for positions 0 to 3; any other value leaves the highlight as it
     * was.
     */
    private void setfouces(int pos) {
        if (pos == 0) {
            mContentTextView.setSelected(true);
            mSkilledTextView.setSelected(false);
            mXingTextView.setSelected(false);
            mSettingTextView.setSelected(false);
        } else if (pos == 1) {
            mContentTextView.setSelected(false);
            mSkilledTextView.setSelected(true);
            mXingTextView.setSelected(false);
            mSettingTextView.setSelected(false);
        } else if (pos == 2) {
            mContentTextView.setSelected(false);
            mSkilledTextView.setSelected(false);
            mXingTextView.setSelected(true);
            mSettingTextView.setSelected(false);
        } else if (pos == 3) {
            mContentTextView.setSelected(false);
            mSkilledTextView.setSelected(false);
            mXingTextView.setSelected(false);
            mSettingTextView.setSelected(true);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void relogin() {
        Log.i(TAG, "in relogin");
        mhandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                refreshData();
            }
        },500);

    }

    /**
     * Sets the title bar for each page. Page 0 shows the search icon and the device selector. Page
     * 1 shows the back arrow instead of the selector only while the skill fragment can go back.
     * Page 2 shows only the selector, and page 3 hides both.
     */
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    setTitle(R.string.guide_duer_content);
                    mRightView.setVisibility(View.VISIBLE);
                    getBackTextView().setVisibility(View.VISIBLE);
                    getBackView().setVisibility(View.GONE);
                    break;
                case 1:
                    setTitle(R.string.guide_duer_skilled);
                    mRightView.setVisibility(View.GONE);
                    if(skillFragment.canGoBack()){
                        getBackView().setVisibility(View.VISIBLE);
                        getBackTextView().setVisibility(View.GONE);
                    } else {
                        getBackView().setVisibility(View.GONE);
                        getBackTextView().setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    setTitle(R.string.media_content_xing);
                    mRightView.setVisibility(View.GONE);
                    getBackTextView().setVisibility(View.VISIBLE);
                    getBackView().setVisibility(View.GONE);
                    break;
                case 3:
                    setTitle(R.string.media_content_mine);
                    mRightView.setVisibility(View.GONE);
                    getBackTextView().setVisibility(View.GONE);
                    getBackView().setVisibility(View.GONE);
                    break;
            }
            // The tab highlight follows the pager, so swipes and tab clicks end up in the same
            // state.
            setfouces(position);
        }

        public void onPageScrolled(int position, float offset, int view) {
        }

        public void onPageScrollStateChanged(int i) {
        }
    }

    @Override
    public void onBackPressed() {
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mhandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
