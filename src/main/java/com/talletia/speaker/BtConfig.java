/*
 * Drives Bluetooth LE Wi-Fi setup of a speaker through one shared instance. A scan reports named
 * devices to a discovery listener. startConfig then connects to the chosen device, and
 * GattCallback walks a fixed chain: connect, service discovery, MTU request, then sendWifi once
 * the MTU callback fires. sendWifi queues notification enables and the IP, SSID and password
 * writes in mRequestQueue, which each GATT completion callback advances. Notifications bring back
 * device id, market option, auth URL and network status for the ConfigCallback, UIInterface and
 * EventBus. EventBus events are in turn mapped onto ConfigCallback calls.
 */
package com.talletia.speaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.speaker.bean.AuthResult;
import com.talletia.speaker.bean.CommonResult;
import com.talletia.speaker.bean.ConfigResult;
import com.talletia.speaker.callback.ConfigCallback;
import com.talletia.speaker.callback.IBlueToothDiscoveryListener;
import com.talletia.speaker.interf.UIInterface;
import com.talletia.speaker.utils.GattUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BtConfig {
    private static final String TAG = BtConfig.class.getSimpleName();
    private static volatile BtConfig m_Instance = null;
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Holds GATT operations so they run one after another. sendWifi fills it and calls execute(),
     * and each read, write and descriptor callback calls next(), so a callback that skipped next()
     * would stall every later operation.
     */
    private final GattUtils.RequestQueue mRequestQueue = GattUtils.createRequestQueue();
    private BluetoothDevice mConfigdevice;
    private Context mContext;
    private ConfigCallback configCallback;
    private IBlueToothDiscoveryListener blueToothDiscoveryListener;
    private BluetoothGatt mConfigdevicegatt;
    private String ssid;
    private String pwd;
    private String ip;
    private GattCallback mGattCallback;
    private String mStrmarketopt;
    private String mStrid;
    private String mStrusercode;
    /**
     * Counts reconnect attempts after a failed connection or discovery start; it is reset to 0
     * once discovery starts or after the third retry also fails.
     */
    private int repeat = 0;
    /**
     * Extra attempts made by requestMtu when the request returns false, capped at 3.
     */
    private int miMtuRepeat = 0;
    /**
     * Retry counter shared by the four dealWith methods for setCharacteristicNotification. Each
     * method sets it back to 0 when it finishes, so the next method starts from zero.
     */
    private int miDescriptorRepeat = 0;

    public BtConfig() {
        EventBus.getDefault().register(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mGattCallback = new GattCallback();
    }

    public static BtConfig getInstance() {
        if (m_Instance == null) {
            m_Instance = new BtConfig();
        }
        return m_Instance;
    }

    /**
     * Stores the context for later connectGatt calls and starts an unfiltered LE scan; nothing
     * happens when there is no adapter or no scanner.
     */
    public void startBlueToothScan(Context context) {

        mContext = context;
        if (bluetoothAdapter != null) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(scanCallback);
            }
        }
    }

    /**
     * Must be given the same scanCallback instance that was passed to startScan, which is why the
     * callback is kept in a field.
     */
    public void stopBlueToothScan() {
        if (bluetoothAdapter != null) {
            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }
    }

    /**
     * Keeps the Wi-Fi credentials and IP until sendWifi runs after the MTU exchange, then starts
     * the connection; results arrive only through the ConfigCallback set beforehand.
     */
    public void startConfig(Context context, BluetoothDevice device, String strSsid, String strPwd, String strIp) {
        this.ssid = strSsid;
        this.pwd = strPwd;
        this.ip = strIp;
        mContext = context;
        mConfigdevice = device;
        connectBluetooth();
    }

    /**
     * Releases the current connection and clears the reference; with no connection it does
     * nothing.
     */
    public void stopConfig() {
        if (mConfigdevicegatt != null) {
            mConfigdevicegatt.close();
            mConfigdevicegatt.disconnect();
            mConfigdevicegatt = null;
        }
    }

    public void setBlueToothDiscoveryListener(IBlueToothDiscoveryListener blueToothDiscoveryListener) {
        this.blueToothDiscoveryListener = blueToothDiscoveryListener;
    }

    public void setConfigCallback(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    public ConfigCallback getConfigCallback() {
        return configCallback;
    }

    /**
     * Forwards each result whose device has a non-empty name to the discovery listener. Unnamed
     * devices are dropped, and duplicates are not filtered here.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            if (!TextUtils.isEmpty(name)) {
                Log.i(TAG, "name: " + name);
                if (blueToothDiscoveryListener != null) {
                    blueToothDiscoveryListener.onDiscovery(device);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.i(TAG, "onBatchScanResults: " + results.size());
        }
    };

    /**
     * Runs after the MTU exchange. Descriptor writes enabling notifications for device id, auth
     * URL, market option and network status are queued first, then the IP, SSID and password
     * writes, so the descriptors reach the device before the credentials. Values are encoded with
     * the platform default charset, and a characteristic the device lacks is skipped without
     * error.
     */
    private void sendWifi() {
        dealWithDeviceid();
        dealWithAuthurl();
        dealWithMarketOpt();
        dealWithNetcfgStatus();
        //IP地址
        {
            Log.i(TAG, "ip: " + ip);
            BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mConfigdevicegatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWIpUUID);
            if (characteristic != null) {
                mConfigdevicegatt.setCharacteristicNotification(characteristic, true);
                boolean bIpSuccess = characteristic.setValue(ip.getBytes());
                Log.d(TAG, "bIpSuccess: " + bIpSuccess);
                mRequestQueue.addWriteCharacteristic(mConfigdevicegatt, characteristic);
            }

        }

        //SSID
        {
            Log.i(TAG, "ssid: " + ssid);
            BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mConfigdevicegatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWSSIDUUID);
            if (characteristic != null) {
                mConfigdevicegatt.setCharacteristicNotification(characteristic, true);
                boolean bSsidSuccess = characteristic.setValue(ssid.getBytes());
                Log.d(TAG, "bSsidSuccess: " + bSsidSuccess);
                mRequestQueue.addWriteCharacteristic(mConfigdevicegatt, characteristic);
            }

        }

        //密码
        {
            Log.i(TAG, "password: ******");
            BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mConfigdevicegatt, Constants.WIFI_SERVICE_UUID, Constants.WiFiIntroducerConfigNWPassphraseUUID);
            // 密码这里并没有发送最后的"/r"
            if (characteristic != null) {
                mConfigdevicegatt.setCharacteristicNotification(characteristic, true);
                boolean bPwdSuccess = characteristic.setValue(pwd.getBytes());
                Log.d(TAG, "bPwdSuccess: " + bPwdSuccess);
                mRequestQueue.addWriteCharacteristic(mConfigdevicegatt, characteristic);
            }
        }

        // Starts the queued operations; sendwifi is reported right after execute returns, not when
        // the writes finish, whose outcome arrives in onCharacteristicWrite.
        mRequestQueue.execute();
        if (configCallback != null) {
            configCallback.sendwifi();
        }
    }

    /**
     * Receives every GATT event for the configured device; completion callbacks call
     * mRequestQueue.next() to release the next queued operation.
     */
    private class GattCallback extends BluetoothGattCallback {

        /**
         * Calls sendWifi on every MTU callback whatever the status, so a rejected MTU still leads
         * to the writes.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.i(TAG, "onMtuChanged: " + mtu);
            super.onMtuChanged(gatt, mtu, status);
            sendWifi();
        }

        /**
         * Only a successful connect whose discoverServices call is accepted goes on to
         * onServicesDiscovered. On failure it closes and reconnects: with repeat at 0, 1 and 2 it
         * retries, and the fourth failure resets repeat and reports connectbtfailed. A disconnect
         * with success status leaves isOk true and reaches processConnectionStateChanged(false,
         * false), which does nothing.
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange(): address==" + gatt.getDevice().getAddress() + ", status = " + status + ", state=" + newState);
            boolean isConnected = newState == BluetoothProfile.STATE_CONNECTED;
            boolean isOk = status == BluetoothGatt.GATT_SUCCESS;

            if (isConnected && isOk) {
                isOk = gatt.discoverServices();
                if (isOk) {
                    Log.i(TAG, "discoverServices ok");
                    repeat = 0;//发现服务后重置计数
                    return;
                }
            }
            if (!isOk) {
                Log.i(TAG, "discoverServices failed");
                gatt.disconnect();
                gatt.close();
                if (repeat < 3) {
                    Log.i(TAG, "repeat: " + repeat);
                    repeat++;
                    // Also releases the connection held in the field before connectBluetooth
                    // replaces it with a new one.
                    mConfigdevicegatt.disconnect();
                    mConfigdevicegatt.close();
                    mConfigdevicegatt = null;
                    connectBluetooth();
                    return;
                } else {
                    repeat = 0;
                    //超过运行次数
                }

            }
            //notify user hasError
            processConnectionStateChanged(false, !isOk);
        }

        /**
         * A failed discovery closes the connection and reports connectbtfailed; success reports
         * connectbtsuccess and requests the MTU. Exceptions from the handler are logged, not
         * rethrown.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onServicesDiscovered: address==" + gatt.getDevice().getAddress() + ", status = " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                //notify data to UI
                try {
                    processConnectionStateChanged(false, true);
                } catch (Throwable t) {
                    Log.e(TAG, "error", t);
                }
                return;
            }
            try {
                processConnectionStateChanged(true, false);
            } catch (Throwable t) {
                Log.e(TAG, "error", t);
            }
        }

        /**
         * Advances the queue on each read completion, even when the characteristic is null.
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == null) {
                Log.i(TAG, "characteristic == null");
            }
            mRequestQueue.next();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mRequestQueue.next();
        }

        /**
         * The value is read as a string from offset 0 and dispatched by UUID in
         * processCharacteristicNotification; errors there are logged and swallowed.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i(TAG, "onCharacteristicChanged: " + characteristic.getStringValue(0));
            try {
                processCharacteristicNotification(characteristic);
            } catch (Throwable t) {
                Log.e(TAG, "error", t);
            }
        }

        /**
         * Each descriptor write queued by the dealWith methods completes here, and the queue
         * advances whatever the status.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorWrite: address==" + gatt.getDevice().getAddress() + ", status = " + status + "UUID: " + descriptor.getCharacteristic().getUuid() + ";" + Arrays.toString(descriptor.getCharacteristic().getValue()));
            mRequestQueue.next();
        }


        /**
         * Failure and write-not-permitted report configfailed, and other non-success statuses are
         * only logged. next() runs in every case, so a failed IP write does not stop the SSID and
         * password writes, and configfailed can be reported more than once.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            Log.i(TAG, "onCharacteristicWrite: address==" + gatt.getDevice().getAddress() + ", status = " + status + "UUID = " + characteristic.getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "写入成功");
            } else if (status == BluetoothGatt.GATT_FAILURE) {
                Log.i(TAG, "写入失败");
                if (configCallback != null) {
                    configCallback.configfailed();
                }
            } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
                Log.i(TAG, "没权限");
                if (configCallback != null) {
                    configCallback.configfailed();
                }
            }
            mRequestQueue.next();
        }

    }

    /**
     * Enables network-status notifications. If the lookup fails or setCharacteristicNotification
     * returns false, it calls itself again: with miDescriptorRepeat at 0, 1 and 2 it recurses, and
     * at 3 it resets and gives up. On success each non-null descriptor gets the notify or indicate
     * enable value matching the characteristic's properties and is queued. With neither property,
     * the descriptor is queued with its current value.
     */
    private void dealWithNetcfgStatus() {
        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mConfigdevicegatt, Constants.WIFI_SERVICE_UUID, Constants.NETCFG_STATUS_UUID);

        boolean statussuccess = characteristic != null && mConfigdevicegatt.setCharacteristicNotification(characteristic, true);
        Log.i(TAG, "statussuccess: " + statussuccess);
        if (!statussuccess && miDescriptorRepeat < 3) {
            miDescriptorRepeat++;
            dealWithNetcfgStatus();
        } else {
            miDescriptorRepeat = 0;
            if (statussuccess && characteristic != null) {
                for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
                    if (dp != null) {
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                            dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }
                        mRequestQueue.addWriteDescriptor(mConfigdevicegatt, dp);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as dealWithNetcfgStatus, except that a missing characteristic skips the retries
     * entirely and leaves miDescriptorRepeat untouched.
     */
    private void dealWithMarketOpt() {
        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mConfigdevicegatt, Constants.WIFI_SERVICE_UUID, Constants.CLIENT_CONFIG_MARKETOPT);
        if (characteristic != null) {
            boolean optsuccess = mConfigdevicegatt.setCharacteristicNotification(characteristic, true);
            if (!optsuccess && miDescriptorRepeat < 3) {
                miDescriptorRepeat++;
                dealWithMarketOpt();
            } else {
                miDescriptorRepeat = 0;
                if (optsuccess) {
                    for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
                        if (dp != null) {
                            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            }
                            mRequestQueue.addWriteDescriptor(mConfigdevicegatt, dp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same retry-and-queue pattern for the auth URL characteristic, whose notification later
     * yields the user code.
     */
    private void dealWithAuthurl() {
        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mConfigdevicegatt, Constants.WIFI_SERVICE_UUID, Constants.CLIENT_CONFIG_AUTH_URL);
        boolean success = characteristic != null && mConfigdevicegatt.setCharacteristicNotification(characteristic, true);

        if (!success && miDescriptorRepeat < 3) {
            miDescriptorRepeat++;
            dealWithAuthurl();
        } else {
            miDescriptorRepeat = 0;
            if (success && characteristic != null) {
                for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
                    if (dp != null) {
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                            dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }
                        mRequestQueue.addWriteDescriptor(mConfigdevicegatt, dp);
                    }
                }
            }
        }
    }

    /**
     * Same pattern for the device id characteristic; the id notified here becomes mStrid, later
     * passed to configsuccess and queryAuth.
     */
    private void dealWithDeviceid() {
        BluetoothGattCharacteristic characteristic = GattUtils.getCharacteristic(mConfigdevicegatt, Constants.WIFI_SERVICE_UUID, Constants.CLIENT_CONFIG_DEVICE_ID);
        boolean issuccess = characteristic != null && mConfigdevicegatt.setCharacteristicNotification(characteristic, true);
        if (!issuccess && miDescriptorRepeat < 3) {
            miDescriptorRepeat++;
            dealWithDeviceid();
        } else {
            miDescriptorRepeat = 0;
            if (issuccess && characteristic != null) {
                for (BluetoothGattDescriptor dp : characteristic.getDescriptors()) {
                    if (dp != null) {
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                            dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }
                        mRequestQueue.addWriteDescriptor(mConfigdevicegatt, dp);
                    }
                }
            }
        }
    }

    /**
     * Opens a new connection with autoConnect false, a direct attempt whose events all go to the
     * shared mGattCallback; with no device, connectbtfailed is reported instead.
     */
    private void connectBluetooth() {

        if (mConfigdevice == null) {
            // 保护，防止无法连接的情况
            Log.d(TAG, "mConfigdevice == null");
            if (configCallback != null) {
                Log.d(TAG, "connectBluetooth mConfigdevice == null");
                configCallback.connectbtfailed();
            }
        } else {
            mConfigdevicegatt = mConfigdevice.connectGatt(mContext, false, mGattCallback);
        }
    }

    /**
     * Asks for an MTU of 256 bytes; the result arrives in onMtuChanged, which starts sendWifi. A
     * false return retries at once, up to three more times, and exceptions are logged rather than
     * rethrown.
     */
    private void requestMtu() {
        try {
            boolean bisrequestMtuSuccess = mConfigdevicegatt.requestMtu(256);
            Log.i(TAG, "isrequestMtuSuccess: " + bisrequestMtuSuccess);
            if (!bisrequestMtuSuccess && miMtuRepeat < 3) {
                miMtuRepeat++;
                requestMtu();
            } else {
                miMtuRepeat = 0;
            }
        } catch (Exception e) {
            Log.d(TAG, "requestMtu error");
            e.printStackTrace();
        }
    }


    /**
     * Maps outcomes onto the ConfigCallback: connected reports connectbtsuccess and requests the
     * MTU, an error reports connectbtfailed, and (false, false) does nothing. The MTU request, and
     * so the write sequence started from onMtuChanged, only runs when a ConfigCallback is set.
     */
    private void processConnectionStateChanged(boolean isConnected, boolean hasError) {
        if (isConnected) {
            Log.d(TAG, "in processConnectionStateChanged isConnected");
            if (configCallback != null) {
                configCallback.connectbtsuccess();
                requestMtu();
            }
        }
        if (hasError) {
            // error handle
            if (configCallback != null) {
                Log.d(TAG, "processConnectionStateChanged hasError");
                configCallback.connectbtfailed();
            }
        }
    }

    /**
     * Routes each notification by characteristic UUID. Market option and device id are only
     * stored; the market option also goes to UIInterface.Marketopt for the ConfigResult handler.
     * The auth URL triggers the success report, and network status is republished on the EventBus
     * as a CommonResult.
     */
    private void processCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        Log.i(TAG, "notification callback uuid: " + uuid);
        if (Constants.CLIENT_CONFIG_MARKETOPT.equals(uuid)) {
            mStrmarketopt = characteristic.getStringValue(0);
            UIInterface.Marketopt = mStrmarketopt;
            Log.i(TAG, "marketopt: " + mStrmarketopt);
        } else if (Constants.CLIENT_CONFIG_DEVICE_ID.equals(uuid)) {
            mStrid = characteristic.getStringValue(0);
            Log.i(TAG, "deviceId: " + mStrid);
        } else if (Constants.CLIENT_CONFIG_AUTH_URL.equals(uuid)) {
            String authURL = characteristic.getStringValue(0);
            Log.i(TAG, "authURL: " + authURL);


            if (!TextUtils.isEmpty(authURL)) {
                // Takes the text after the marker: for an auth URL ending in ?user_code=AB12,
                // indexOf finds the marker, and adding its 10 characters leaves AB12.
                mStrusercode = authURL.substring(authURL.indexOf("user_code=") + 10, authURL.length());
                Log.i(TAG, "usercode: " + mStrusercode);
                if (!TextUtils.isEmpty(mStrusercode)) {
                    if (configCallback != null) {
                        // mStrid and mStrmarketopt hold whatever earlier notifications stored and
                        // are still null if those have not arrived.
                        configCallback.configsuccess(mStrid, mStrmarketopt, authURL);
                    }

                    Log.i(TAG, "mstrVersionSource: " + UIInterface.mstrVersionSource);
                    //非self_app时自行查询授权状态
                    if ("self_app".equals(UIInterface.mstrVersionSource)) {
                        Log.i(TAG, "self_app return");
                    } else {
                        UIInterface.queryAuth(mStrusercode, mStrid);
                    }
                }
            }
        } else if (Constants.NETCFG_STATUS_UUID.equals(uuid)) {
            //蓝牙配网状态上报
            String strResult = characteristic.getStringValue(0);
            Log.i(TAG, "蓝牙配网状态上报:" + strResult);
            // This object's own CommonResult handler ignores the netstatus seq set here.
            CommonResult commonResult = new CommonResult();
            commonResult.setSeq("netstatus");
            commonResult.setMsg(strResult);
            EventBus.getDefault().post(commonResult);
        }
    }

    /**
     * Handles an auth URL delivered as a ConfigResult on the main thread, extracting the user code
     * as the notification path does. Here the authorization query is skipped when
     * UIInterface.Marketopt equals MarketOpt.CMCC, not based on the version source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfigResult msg) {
        Log.i(TAG, "sn: " + msg.getSn() + "authURL: " + msg.getAuthURL());
        String authURL = msg.getAuthURL();
        mStrusercode = authURL.substring(authURL.indexOf("user_code=") + 10, authURL.length());
        if (!TextUtils.isEmpty(mStrusercode)) {
            if (configCallback != null) {
                configCallback.configsuccess(mStrid, mStrmarketopt, authURL);
            }
            //非中国移动执行
            if (!Constants.MarketOpt.CMCC.equals(UIInterface.Marketopt)) {
                UIInterface.queryAuth(mStrusercode, mStrid);
            }

        }
    }

    /**
     * Turns an AuthResult event into authsuccess, or into authfailed with its error code and
     * message; nothing happens without a ConfigCallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AuthResult msg) {
        if (msg.isSuccess()) {
            if (configCallback != null) {
                configCallback.authsuccess();
            }
        } else {
            if (configCallback != null) {
                configCallback.authfailed(msg.getErrorCode(), msg.getMessage());
            }
        }
    }

    /**
     * Only the limit seq is acted on, forwarding limitvowifi; other CommonResult events, including
     * the netstatus ones posted above, are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommonResult msg) {
        String strSeq = msg.getSeq();
        if (Constants.Seq.LIMITVOWIFI == strSeq) {
            if (configCallback != null) {
                configCallback.limitvowifi();
            }
        }
    }
}
