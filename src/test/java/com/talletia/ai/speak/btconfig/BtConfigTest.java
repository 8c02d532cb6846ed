package com.talletia.ai.speak.btconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talletia.ai.speak.TestSupport.click;
import static com.talletia.ai.speak.TestSupport.next;
import static com.talletia.ai.speak.TestSupport.open;
import static com.talletia.ai.speak.TestSupport.text;
import static com.talletia.ai.speak.TestSupport.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MainActivity;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.TestSupport;
import com.talletia.ai.speak.login.AddDevicesActivity;
import com.talletia.ai.speak.login.SplashActivity;
import com.talletia.ai.speak.login.entity.BindResponse;
import com.talletia.ai.speak.main.activity.HelpActivity;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.BtConfig;
import com.talletia.standins.AccountServer;
import com.talletia.standins.SpeakerStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Bluetooth Wi-Fi set-up screens against the speaker's Bluetooth LE side (SpeakerStandIn),
 * with the account stand-in for binding and authorisation. The phone is on the 2.4 GHz network "Home" and sees
 * "Office5G" (5 GHz) and "Cafe".
 */
@RunWith(RobolectricTestRunner.class)
public class BtConfigTest {
    private static final String PHONE = "13812345678", SN = "S101B2C4", ADDRESS = "AA:BB:CC:DD:EE:01";
    private Application app;
    private SpeakerStandIn.Speaker speaker;
    private boolean resetOnBind;

    public class Probe {
        /** Ahead of the set-up screen (priority): the user resets the speaker once it is bound. */
        @Subscribe(priority = 1)
        public void on(BindResponse r) {
            if (resetOnBind && "ok".equals(r.getStatus())) {
                speaker.factoryReset();
            }
        }
    }

    private final Probe probe = new Probe();

    @Before
    public void setUp() throws Exception {
        TestSupport.beginSignedOut();
        app = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().getDeviceList().clear();
        MyApplication.getInstance().setCurrentBlueDevice(null);
        AccountServer.addUser(PHONE, "abc12345");
        TestSupport.saveLogin(PHONE, 0);
        // Robolectric gives each test a new default adapter; in an app process it is one for its life, and
        // BtConfig (a singleton) keeps the first one it saw.
        ReflectionHelpers.setStaticField(BtConfig.class, "bluetoothAdapter", BluetoothAdapter.getDefaultAdapter());
        phoneOnWifi("192.168.5.20");
        SpeakerStandIn.accessPoint("Home", "secret123");
        SpeakerStandIn.accessPoint("Cafe", "");
        speaker = SpeakerStandIn.advertise(SN, ADDRESS);
        EventBus.getDefault().register(probe);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(probe);
        TestSupport.closeScreens();
    }

    // From the settings page's "connect new": step one switches Bluetooth on and goes on only while it
    // is on; its help link opens the help page.
    @Test
    public void stepOneNeedsBluetooth() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        open(SplashActivity.class, null);
        MainActivity main = next(MainActivity.class);
        click(main, R.id.layout_setting_connect);
        BtConfigOneActivity one = next(BtConfigOneActivity.class);
        assertTrue(adapter.isEnabled());

        adapter.disable();
        click(one, R.id.config_next_btn);
        assertEquals(app.getString(R.string.toast_bluetooth_close), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        adapter.enable();
        click(one, R.id.config_next_btn);
        assertEquals(BtConfigSecondActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(one, R.id.config_help_txt);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("help", help.getStringExtra("type"));
    }

    // Step two lists the speakers the scan finds (not other devices), each once, and takes the picked one.
    @Test
    public void stepTwoListsTheSpeakersFound() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("AA:BB:CC:DD:EE:09");
        shadowOf(headset).setName("JBL Flip");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(headset,
                ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -60, SystemClock.elapsedRealtimeNanos()));
        BtConfigSecondActivity two = open(BtConfigSecondActivity.class, null);
        SpeakerStandIn.Speaker other = SpeakerStandIn.advertise("S101D4E6", "AA:BB:CC:DD:EE:02");
        SpeakerStandIn.advertise(SN, ADDRESS); // advertises again
        ListView list = two.findViewById(R.id.bluetooth_second_lst);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(speaker.btName, text(two, R.id.txt_ble_name));
        assertTrue(two.findViewById(R.id.ble_button).isEnabled());

        click(two, R.id.ble_name_layout);
        assertTrue(list.isShown());
        int i = other.btName.equals(((BluetoothDevice) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        assertEquals(other.btName, text(two, R.id.txt_ble_name));
        assertEquals("AA:BB:CC:DD:EE:02", MyApplication.getInstance().getCurrentBlueDevice().getAddress());
        click(two, R.id.ble_button);
        assertEquals(BtConfigThirdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Step three lists the scanned networks, takes the password (shown or hidden), warns on a 5 GHz
    // network and asks before an empty password.
    @Test
    public void stepThreeTakesTheWifi() throws Exception {
        BtConfigThirdActivity three = open(BtConfigThirdActivity.class, null);
        ListView list = three.findViewById(R.id.lst_wifi_name);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Home", text(three, R.id.txt_login_account));
        EditText pwd = three.findViewById(R.id.edit_login_pwd);
        pwd.setText("secret123");
        click(three, R.id.btn_login_seepwd);
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(three, R.id.btn_login_seepwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(three, R.id.edit_login_wifi_account_layout);
        list.performItemClick(null, 1, 1);
        assertEquals("Office5G", text(three, R.id.txt_login_account));
        click(three, R.id.wifi_button_text);
        assertEquals(app.getString(R.string.choose_24G_wifi_hint), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        click(three, R.id.edit_login_wifi_account_layout);
        list.performItemClick(null, 2, 2);
        pwd.setText("");
        click(three, R.id.wifi_button_text);
        assertEquals(app.getString(R.string.emptypwdhint), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        assertEquals(BtConfigActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Cafe", Cache.mWIFISSID);
        assertEquals("", Cache.mWIFIPWD);
    }

    // The set-up, with MainActivity open and no speaker yet: connect (25%), send the Wi-Fi (75%, creeping
    // to 99% while the speaker takes long to join), the speaker's report, bind and authorisation (100%); the
    // speaker becomes the current device, and MainActivity lists it as the cloud now does and connects it.
    @Test
    public void setUpBindsAndAuthorisesTheSpeaker() throws Exception {
        open(SplashActivity.class, null);
        MainActivity main = next(MainActivity.class);
        assertEquals(app.getString(R.string.text_no_device), text(main, R.id.titlebar_back_text));
        speaker.holdReport = true;
        List<String> shown = new ArrayList<>();
        BtConfigActivity config = configure("Home", "secret123", shown);
        ProgressBar bar = config.findViewById(R.id.progress_bar);
        assertEquals("192.168.5.20 Home secret123", speaker.writtenIp + " " + speaker.writtenSsid + " " + speaker.writtenPassword);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        List<String> expected = new ArrayList<>(Collections.singletonList("25%"));
        for (int p = 75; p <= 99; p++) {
            expected.add(p + "%");
        }
        assertEquals(expected, shown);
        assertEquals(99, bar.getProgress());
        speaker.report();
        waitFor(() -> bar.getProgress() == 100);
        assertEquals("Home", speaker.ssid);
        assertEquals("100%", text(config, R.id.config_progress_txt));
        int done = app.getColor(R.color.immerse_color);
        for (int id : new int[]{R.id.search_speaker_txt, R.id.send_wifi_txt, R.id.config_txt, R.id.config_success_txt, R.id.authorize_success_txt}) {
            assertEquals(done, ((TextView) config.findViewById(id)).getCurrentTextColor());
        }
        assertEquals(Arrays.asList(SN), AccountServer.boundDevices(PHONE));
        assertEquals(SN, MyApplication.getInstance().getCurrentDevice().getDeviceId());
        assertEquals(SN, XUtils.getLastDeviceid());

        click(config, R.id.config_tomain_btn);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String name = app.getString(R.string.app_name) + "-B2C4"; // the cloud's default alias, as the app shows it
        waitFor(() -> name.equals(text(main, R.id.titlebar_back_text))); // listed, then connected
        assertEquals(SN, MyApplication.getInstance().getDeviceList().get(0).getDeviceId());
    }

    // Authorisation fails when the speaker no longer shows the user code (reset between bind and authorisation):
    // the app says so and unbinds the speaker again; the set-up does not finish.
    @Test
    public void failedAuthorisationUnbindsAgain() throws Exception {
        resetOnBind = true;
        BtConfigActivity config = configure("Home", "secret123", null);
        waitFor(() -> app.getString(R.string.toast_confirm_fail).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> AccountServer.boundDevices(PHONE).isEmpty());
        assertEquals(1, speaker.resets); // it was bound
        assertTrue(((ProgressBar) config.findViewById(R.id.progress_bar)).getProgress() < 100);
        assertFalse(config.findViewById(R.id.config_tomain_btn).isEnabled());
        assertEquals("", XUtils.getLastDeviceid());
    }

    // A speaker bound to another account (2702) is refused.
    @Test
    public void speakerOfAnotherAccountIsRefused() throws Exception {
        AccountServer.addUser("13900000000", "abc12345");
        AccountServer.bind("13900000000", SN, "100-10");
        BtConfigActivity config = configure("Home", "secret123", null);
        waitFor(() -> app.getString(R.string.toast_box_binded).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AccountServer.boundDevices(PHONE).isEmpty());
        assertEquals("", XUtils.getLastDeviceid());
        assertFalse(config.findViewById(R.id.config_tomain_btn).isEnabled());
    }

    // The speaker's network-config status: no such network (1), wrong password (2), other error (3: it was not
    // given a usable address of the phone); each dialog leads back to step three.
    @Test
    public void networkErrorsLeadBackToStepThree() throws Exception {
        String[][] cases = {{"Cellar", "x", "192.168.5.20", "ssid_incorrect_hint"},
                {"Home", "wrong", "192.168.5.20", "wifipwd_incorrect_hint"}, {"Home", "secret123", "0.0.0.0", "other_mistake_hint"}};
        for (String[] c : cases) {
            phoneOnWifi(c[2]);
            BtConfigActivity config = configure(c[0], c[1], null);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(app.getString(app.getResources().getIdentifier(c[3], "string", app.getPackageName())), dialogTitle());
            assertEquals("", speaker.ssid);
            ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
            assertEquals(BtConfigThirdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(AccountServer.boundDevices(PHONE).isEmpty());
            ShadowDialog.reset();
        }
    }

    // Step two left with the speaker list open (to the phone's settings, say) and the speaker switched off
    // meanwhile: back on it, the speaker's row is gone and a tap where it was does nothing.
    @Test
    public void backToStepTwoAfterTheSpeakerWentAway() {
        BtConfigSecondActivity two = open(BtConfigSecondActivity.class, null);
        ListView list = two.findViewById(R.id.bluetooth_second_lst);
        click(two, R.id.ble_name_layout);
        assertEquals(1, list.getChildCount());
        ActivityController<?> c = TestSupport.SCREENS.get(0);
        c.pause().stop();
        speaker.stopAdvertising();
        c.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, list.getWidth() / 2f, 10, 0));
        assertEquals(0, list.getChildCount());
    }

    // The phone hides the network's name ("<unknown ssid>") and then drops off the Wi-Fi: step three opens
    // with the name empty.
    @Test
    public void unknownNetworkNameWithoutNetworkLeavesTheNameEmpty() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("<unknown ssid>");
        shadowOf(wifi).setConnectionInfo(info);
        open(BtConfigThirdActivity.class, null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BtConfigThirdActivity three = open(BtConfigThirdActivity.class, null);
        ListView list = three.findViewById(R.id.lst_wifi_name);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("", text(three, R.id.txt_login_account));
    }

    // Leaving the set-up screen right after authorisation cancels the skip to MainActivity 5 s later.
    @Test
    public void leavingAfterAuthorisationDoesNotOpenMain() throws Exception {
        BtConfigActivity config = configure("Home", "secret123", null);
        ProgressBar bar = config.findViewById(R.id.progress_bar);
        waitFor(() -> bar.getProgress() == 100);
        config.onBackPressed();
        TestSupport.closeScreens();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Step two opened and left with Bluetooth off (and the phone's "Bluetooth scanning" off): no scan, no crash.
    @Test
    public void stepTwoWithBluetoothOff() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        BtConfigSecondActivity two = open(BtConfigSecondActivity.class, null);
        assertEquals(0, ((ListView) two.findViewById(R.id.bluetooth_second_lst)).getAdapter().getCount());
        TestSupport.closeScreens();
        assertTrue(two.isDestroyed());
    }

    // The speaker reports "no such network" twice before the user answers: each dialog goes with its own tap.
    @Test
    public void twoStatusDialogsCloseOneByOne() throws Exception {
        speaker.holdReport = true;
        configure("Cellar", "x", null);
        speaker.report();
        speaker.report();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog first = ShadowDialog.getShownDialogs().get(0), second = ShadowDialog.getShownDialogs().get(1);
        first.findViewById(R.id.comm_dialog_positive).performClick();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    // AddDevicesActivity's three tiles are wired; the first opens step three.
    @Test
    public void addDevicesTiles() throws Exception {
        AddDevicesActivity screen = open(AddDevicesActivity.class, null);
        assertTrue(screen.findViewById(R.id.devices_image_two_layout).hasOnClickListeners());
        assertTrue(screen.findViewById(R.id.devices_image_three_layout).hasOnClickListeners());
        click(screen, R.id.devices_image_one_layout);
        assertEquals(BtConfigThirdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // Helpers.

    /**
     * Steps two and three as the user does them (speaker picked, network and password typed); the set-up screen.
     * Each progress text it shows from its start is added to shown (unless null).
     */
    private BtConfigActivity configure(String ssid, String password, List<String> shown) throws Exception {
        MyApplication.getInstance().setCurrentBlueDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        BtConfigThirdActivity three = open(BtConfigThirdActivity.class, null);
        ((EditText) three.findViewById(R.id.txt_login_account)).setText(ssid);
        ((EditText) three.findViewById(R.id.edit_login_pwd)).setText(password);
        click(three, R.id.wifi_button_text);
        Intent intent = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(BtConfigActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BtConfigActivity> c = Robolectric.buildActivity(BtConfigActivity.class, intent).create();
        TestSupport.SCREENS.add(0, c);
        if (shown != null) {
            ((TextView) c.get().findViewById(R.id.config_progress_txt)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence t, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence t, int start, int before, int count) {
                }

                public void afterTextChanged(Editable e) {
                    shown.add(e.toString());
                }
            });
        }
        c.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The phone on "Home" with this IPv4 address; its Wi-Fi scan sees Home, Office5G (5 GHz) and Cafe. */
    private void phoneOnWifi(String ip) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Home\"");
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:11:22:33:44:01", "[WPA2-PSK]", -40, 2437),
                ShadowScanResult.newInstance("Office5G", "00:11:22:33:44:02", "[WPA2-PSK]", -50, 5180),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:03", "[ESS]", -70, 2412)));
    }

    private static String dialogTitle() {
        return text(ShadowDialog.getLatestDialog(), R.id.comm_dialog_title);
    }
}
