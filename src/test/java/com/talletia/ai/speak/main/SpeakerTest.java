package com.talletia.ai.speak.main;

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

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MainActivity;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.TestSupport;
import com.talletia.ai.speak.login.SplashActivity;
import com.talletia.ai.speak.main.activity.BluetoothSettingActivity;
import com.talletia.ai.speak.main.activity.DeviceInfoActivity;
import com.talletia.ai.speak.main.activity.DeviceManagerActivity;
import com.talletia.ai.speak.main.activity.DeviceNameActivity;
import com.talletia.ai.speak.main.activity.UpgradeActivity;
import com.talletia.ai.speak.main.fragment.AddDevicesFragment;
import com.talletia.ai.speak.main.fragment.ConnectedDevicesFragment;
import com.talletia.ai.speak.main.fragment.XingSettingFragment;
import com.talletia.standins.AccountServer;
import com.talletia.standins.CloudServer;
import com.talletia.standins.SpeakerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The speaker jobs through the app's screens, from its start, against the speaker behind the native SDK
 * (SpeakerStandIn) and the account and cloud stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
    private static final String PHONE = "13812345678", SN = "S101A7F3", SN2 = "S101B2E4", MARKETOPT = "51-1";
    private Application app;
    private String uid;
    private SpeakerStandIn.Speaker speaker;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.beginSignedOut();
        app = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().getDeviceList().clear();
        Cache.loginStatus = -1;
        uid = AccountServer.addUser(PHONE, "abc12345");
        speaker = SpeakerStandIn.speaker(SN);
        speaker.marketopt = MARKETOPT;
        TestSupport.saveLogin(PHONE, 0);
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** The speaker as set up earlier (bound on the account server, authorised in the cloud as "Kitchen"). */
    private void bound() {
        AccountServer.bind(PHONE, SN, MARKETOPT);
        CloudServer.addDevice(uid, SN).alias = "Kitchen";
    }

    /** A second speaker, set up later on another network and authorised as "Bedroom". */
    private void secondBound() {
        SpeakerStandIn.speaker(SN2).ssid = "Upstairs";
        SpeakerStandIn.speaker(SN2).marketopt = MARKETOPT;
        AccountServer.bind(PHONE, SN2, MARKETOPT);
        CloudServer.addDevice(uid, SN2).alias = "Bedroom";
    }

    /** Starts the app as the launcher does; returns when MainActivity shows and its speaker is connected. */
    private void start() throws Exception {
        open(SplashActivity.class, null);
        main = next(MainActivity.class);
        if (!MyApplication.getInstance().getDeviceList().isEmpty()) {
            waitFor(() -> Cache.loginStatus == 1 && speaker.ssid.equals(text(page(), R.id.wifi_state_text)));
            SpeakerStandIn.settle();
        }
    }

    // On line in the title; the settings page shows name, Wi-Fi and Bluetooth; the device's info page;
    // a lost link shows the speaker off line until it is back.
    @Test
    public void mainConnectsAndShowsTheSpeaker() throws Exception {
        bound();
        start();
        assertEquals("Kitchen", text(main, R.id.titlebar_back_text));
        assertEquals("Kitchen", text(page(), R.id.device_name_text));
        assertEquals("HomeWiFi", text(page(), R.id.wifi_state_text));
        assertEquals(app.getString(R.string.text_blue_open), text(page(), R.id.bluetooth_name_text));

        Activity info = open(DeviceInfoActivity.class, null);
        assertEquals("S101 1.0.0 " + speaker.mac + " " + speaker.ip + " " + SN, text(info, R.id.txt_device_model) + " "
                + text(info, R.id.txt_device_version) + " " + text(info, R.id.txt_device_mac) + " "
                + text(info, R.id.txt_device_ip) + " " + text(info, R.id.txt_device_sn));

        speaker.setOnline(false);
        SpeakerStandIn.settle();
        assertEquals(-1, Cache.loginStatus);
        assertEquals(app.getString(R.string.text_device_outline, "Kitchen"), text(main, R.id.titlebar_back_text));
        assertEquals(app.getString(R.string.text_wifi_dis_connect), text(page(), R.id.wifi_state_text));
        speaker.setOnline(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // MainActivity tries again every 5 s
        waitFor(() -> Cache.loginStatus == 1);
        assertEquals("Kitchen", text(main, R.id.titlebar_back_text));
    }

    // The device manager reads and sets the location, reboots, restores factory settings.
    @Test
    public void deviceManagerLocationRebootAndReset() throws Exception {
        speaker.location = "Shelf";
        bound();
        start();
        page().findViewById(R.id.devices_layout).performClick();
        ActivityController<DeviceManagerActivity> manager = controller(next(DeviceManagerActivity.class));
        waitFor(() -> "Shelf".equals(text(manager.get(), R.id.txt_device_location)));

        click(manager.get(), R.id.layout_device_location);
        DeviceNameActivity place = next(DeviceNameActivity.class);
        assertEquals("Shelf", text(place, R.id.edit_name));
        ((EditText) place.findViewById(R.id.edit_name)).setText("Bedroom");
        click(place, R.id.device_name_button_text);
        waitFor(place::isFinishing);
        assertEquals("Bedroom", speaker.location);
        manager.pause().resume();
        waitFor(() -> "Bedroom".equals(text(manager.get(), R.id.txt_device_location)));

        click(manager.get(), R.id.layout_device_reboot);
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        SpeakerStandIn.settle();
        assertEquals(1, speaker.reboots);
        waitFor(() -> Cache.loginStatus == 1); // back after the reboot

        click(manager.get(), R.id.layout_device_restore);
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        SpeakerStandIn.settle();
        assertEquals(app.getString(R.string.toast_restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, speaker.resets);
        assertEquals("", speaker.location);
        assertEquals(-1, Cache.loginStatus); // the speaker has forgotten the Wi-Fi
        assertEquals(app.getString(R.string.text_device_outline, "Kitchen"), text(main, R.id.titlebar_back_text));
    }

    // The Bluetooth page shows the speaker's Bluetooth name and state; the switch turns it off and on,
    // and the settings page follows.
    @Test
    public void bluetoothSwitch() throws Exception {
        bound();
        start();
        main.findViewById(R.id.layout_setting_bluetooth).performClick();
        BluetoothSettingActivity screen = next(BluetoothSettingActivity.class);
        CheckBox box = screen.findViewById(R.id.btn_setting_bluetooth);
        waitFor(() -> speaker.btName.equals(text(screen, R.id.text_setting_bluetooth_name)));
        assertTrue(box.isChecked());

        box.performClick();
        SpeakerStandIn.settle();
        assertFalse(speaker.btOn);
        assertEquals(app.getString(R.string.text_blue_close), text(page(), R.id.bluetooth_name_text));
        box.performClick();
        SpeakerStandIn.settle();
        assertTrue(speaker.btOn);
        assertEquals(app.getString(R.string.text_blue_open), text(page(), R.id.bluetooth_name_text));
    }

    // The speaker fails to switch its Bluetooth: the switch goes back to the speaker's state.
    @Test
    public void bluetoothSwitchFailingOnTheSpeakerPutsTheBoxBack() throws Exception {
        bound();
        start();
        speaker.btFails = true;
        BluetoothSettingActivity screen = open(BluetoothSettingActivity.class, null);
        CheckBox box = screen.findViewById(R.id.btn_setting_bluetooth);
        waitFor(() -> speaker.btName.equals(text(screen, R.id.text_setting_bluetooth_name)));
        box.performClick();
        SpeakerStandIn.settle();
        assertTrue(speaker.btOn);
        assertTrue(box.isChecked());
        assertEquals(app.getString(R.string.text_blue_open), text(page(), R.id.bluetooth_name_text));
    }

    // With no speaker chosen, the device manager and its device info page open, blank.
    @Test
    public void deviceManagerAndInfoOpenWithoutACurrentSpeaker() {
        MyApplication.getInstance().setCurrentDevice(null);
        DeviceManagerActivity manager = open(DeviceManagerActivity.class, null);
        SpeakerStandIn.settle();
        assertEquals("", text(manager, R.id.txt_device_name) + text(manager, R.id.txt_device_location));
        click(manager, R.id.layout_device_info);
        DeviceInfoActivity info = next(DeviceInfoActivity.class);
        assertEquals("", text(info, R.id.txt_device_model) + text(info, R.id.txt_device_sn));
    }

    // The firmware version on the settings page, "no new version" there, and an upgrade from UpgradeActivity.
    @Test
    public void firmwareVersionAndUpgrade() throws Exception {
        bound();
        start();
        waitFor(() -> "1.0.0".equals(text(main, R.id.text_setting_version)));
        ShadowToast.reset();
        click(main, R.id.layout_setting_device);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.toast_no_new_version), ShadowToast.getTextOfLatestToast());

        speaker.latest = "1.1.0";
        UpgradeActivity screen = open(UpgradeActivity.class, null);
        waitFor(() -> app.getString(R.string.text_version, "1.0.0").equals(text(screen, R.id.upgrade_version_txt)));
        click(screen, R.id.upgrade_btn);
        SpeakerStandIn.settle();
        assertEquals("1.1.0", speaker.version);
        waitFor(() -> Cache.loginStatus == 1); // back after the upgrade's reboot
    }

    // Unbind from the settings page: off the speaker, out of the cloud and the account, MainActivity reset;
    // the settings page then shows the speaker left, and the no-device page after the last one.
    @Test
    public void unbindFromSettings() throws Exception {
        bound();
        secondBound();
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page settles on its first card at 0.5 s
        settings().viewPager.setCurrentItem(1); // the second speaker's card: it becomes current
        waitFor(() -> Cache.loginStatus == 1 && SN2.equals(MyApplication.getInstance().getCurrentDevice().getDeviceId()));
        SpeakerStandIn.settle();
        click(main, R.id.layout_setting_unbind);
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        waitFor(() -> MyApplication.getInstance().getDeviceList().size() == 1 && Cache.loginStatus == 1);
        SpeakerStandIn.settle();
        assertEquals(Arrays.asList(SN), AccountServer.boundDevices(PHONE));
        waitFor(() -> CloudServer.device(uid, CloudServer.CLIENT_ID + "." + SN2 + ".1") == null);
        assertEquals("Kitchen", text(main, R.id.titlebar_back_text));
        assertEquals(Arrays.asList("Kitchen|HomeWiFi|" + app.getString(R.string.text_blue_open), "NoDevicesFragment"),
                settingsPages());

        click(main, R.id.layout_setting_unbind);
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        waitFor(() -> MyApplication.getInstance().getDeviceList().isEmpty());
        SpeakerStandIn.settle();
        assertTrue(AccountServer.boundDevices(PHONE).isEmpty());
        waitFor(() -> CloudServer.device(uid, CloudServer.CLIENT_ID + "." + SN + ".1") == null);
        assertEquals(-1, Cache.loginStatus);
        assertNull(MyApplication.getInstance().getCurrentDevice());
        assertEquals(app.getString(R.string.text_no_device), text(main, R.id.titlebar_back_text));
        assertTrue(firstPage() instanceof AddDevicesFragment);
        assertEquals(Arrays.asList("NoDevicesFragment"), settingsPages());
    }

    // With no speaker yet, the network comes back: SDK restarted, token and devices fetched again, and
    // the speakers bound meanwhile listed, the current one connected and shown on the settings page.
    @Test
    public void networkRecoveryFetchesDevicesAgain() throws Exception {
        start();
        assertTrue(firstPage() instanceof AddDevicesFragment);
        bound();
        secondBound();
        network(false);
        network(true);
        waitFor(() -> Cache.loginStatus == 1);
        assertEquals(SN, MyApplication.getInstance().getCurrentDevice().getDeviceId());
        assertEquals("Kitchen", MyApplication.getInstance().getCurrentDevice().getName());
        waitFor(() -> settingsPages().get(1).equals("Kitchen|HomeWiFi|" + app.getString(R.string.text_blue_open)));
        assertEquals(3, settingsPages().size());
        assertTrue(settingsPages().get(0).startsWith("Bedroom|"));
        assertEquals("NoDevicesFragment", settingsPages().get(2));
    }

    // Helpers.

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment firstPage() {
        return mainPage(0);
    }

    private Fragment mainPage(int position) {
        return ((com.talletia.ai.speak.main.adapter.ContentFragementAdapter) ((android.support.v4.view.ViewPager)
                main.findViewById(R.id.local_main_vPager)).getAdapter()).getItem(position);
    }

    private XingSettingFragment settings() {
        return (XingSettingFragment) mainPage(3);
    }

    /** What the settings page's pages show, sorted: a speaker's card as "name|Wi-Fi|Bluetooth", another page by its class. */
    private List<String> settingsPages() {
        List<String> pages = new ArrayList<>();
        for (Fragment f : settings().getChildFragmentManager().getFragments()) {
            pages.add(f instanceof ConnectedDevicesFragment ? text(f.getView(), R.id.device_name_text) + "|"
                    + text(f.getView(), R.id.wifi_state_text) + "|" + text(f.getView(), R.id.bluetooth_name_text)
                    : f.getClass().getSimpleName());
        }
        Collections.sort(pages);
        return pages;
    }

    /** The settings page's view of the current speaker. */
    private View page() {
        for (Fragment f : settings().getChildFragmentManager().getFragments()) {
            if (f instanceof ConnectedDevicesFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no device page");
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> c : TestSupport.SCREENS) {
            if (c.get() == activity) {
                return (ActivityController<T>) c;
            }
        }
        throw new AssertionError();
    }
}
