/*
 * Drives the app's screens under Robolectric, from the splash screen to MainActivity and beyond,
 * and checks the cloud SDK's jobs against the in-process CloudServer and AccountServer: device
 * sync, renaming, unbinding, and the web pages each screen loads. setUp registers one account with
 * one bound speaker and saves its log-in, so start() reaches MainActivity signed in and with at
 * least one listed device. Bridge calls go in through call(), which invokes the page's JavaScript
 * interface directly and then runs 10 ms of the main looper. What the page was answered is read
 * back by answer() from the last evaluated script, and tearDown closes every screen TestSupport
 * opened.
 */
package com.iflytek.home.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talletia.ai.speak.TestSupport.next;
import static com.talletia.ai.speak.TestSupport.open;
import static com.talletia.ai.speak.TestSupport.sleep;
import static com.talletia.ai.speak.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.iflytek.home.sdk.webview.WebViewWrapper;
import com.talletia.ai.speak.MainActivity;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.TestSupport;
import com.talletia.ai.speak.login.LoginActivity;
import com.talletia.ai.speak.login.LoginIFly;
import com.talletia.ai.speak.login.SplashActivity;
import com.talletia.ai.speak.main.activity.AccountActivity;
import com.talletia.ai.speak.main.activity.DeviceManagerActivity;
import com.talletia.ai.speak.main.activity.DeviceNameActivity;
import com.talletia.ai.speak.main.activity.KugouMusicActivity;
import com.talletia.ai.speak.main.activity.MyInfoActivity;
import com.talletia.ai.speak.main.activity.SmartHomeActivity;
import com.talletia.ai.speak.main.activity.SmartHomeOneActivity;
import com.talletia.standins.AccountServer;
import com.talletia.standins.CloudServer;
import com.talletia.standins.SpeakerStandIn;
import com.zaltatro.kgmusicsdk.KGMusicSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The cloud SDK's jobs (IFlyHome and its pages) through the app's screens, with the cloud and account stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * The one account and serial number setUp creates; tests compare against them, e.g.
     * AccountServer.boundDevices(PHONE) must still be [SN] after the cloud refuses the device
     * list.
     */
    private static final String PHONE = "13800000001", SN = "SN20240817";
    /**
     * Robolectric keeps statics between tests, so once set this stays true and the LoginActivity
     * warm-up below runs once per run, not once per test.
     */
    private static boolean warm;
    /**
     * uid is the id AccountServer.addUser returns and is the key for CloudServer lookups; web is
     * the base address of the cloud pages, and every expected page URL is built as web plus
     * "/#/...".
     */
    private String uid, web;
    /**
     * The cloud record for SN; tests compare its id with the app's current device and read or set
     * its alias and redirectUrl.
     */
    private CloudServer.Device device;

    @Before
    public void setUp() throws Exception {
        // Must come first: it clears the servers and the app's preferences that the following
        // lines then fill.
        TestSupport.beginSignedOut();
        web = System.getProperty("homev2.iflyos.cn");
        uid = AccountServer.addUser(PHONE, "secret1");
        // The binding and the cloud device are separate records; a device that is in the cloud but
        // not bound to the account is left out of the app's list.
        AccountServer.bind(PHONE, SN, "100-10");
        device = CloudServer.addDevice(uid, SN);
        // Zero days ago, so the splash starts from a log-in saved just now.
        TestSupport.saveLogin(PHONE, 0);
        if (!warm) { // the first screen of a run costs seconds; the splash's 5 s fallback timer runs in real time
            warm = true;
            // Built without TestSupport.open, so it is not in SCREENS and closeScreens never
            // closes it.
            Robolectric.buildActivity(LoginActivity.class).setup();
        }
    }

    @After
    public void tearDown() {
        // Closing first stops the screens from acting on answers that are still in flight.
        TestSupport.closeScreens();
        // Let answers in flight reach the main looper before it is reset, else EventBus's main poster stays
        // marked active without a message and delivers nothing on the main thread any more.
        for (int i = 0; i < 5; i++) {
            // Each of the five rounds lets the speaker finish, sleeps 20 ms of real time, and then
            // runs 10 ms of the main looper.
            SpeakerStandIn.settle();
            sleep(20);
            idle();
        }
    }

    @Test
    public void deviceSyncTakesTheCloudListAndWritesAliasesBack() {
        // A second bound speaker whose cloud record already has an alias.
        AccountServer.bind(PHONE, "SN99990001", "100-10");
        CloudServer.addDevice(uid, "SN99990001").alias = "Kitchen";
        CloudServer.addDevice(uid, "SN55550000"); // in the cloud only: not this account's speaker
        MainActivity main = start();
        String name = "Speaker-0817"; // app name and the last four of the short id, since the alias held the name
        // Two entries: SN and SN99990001. SN55550000 is absent because the account does not bind
        // it. setUp's device comes first.
        assertEquals(2, MyApplication.getInstance().getDeviceList().size());
        assertEquals(name, MyApplication.getInstance().getDeviceList().get(0).getName());
        assertEquals("Kitchen", MyApplication.getInstance().getDeviceList().get(1).getName());
        // The current device is the first one in the list.
        assertEquals(device.id, MyApplication.getInstance().getCurrentDevice().getIflydeviceId());
        // The name is written back to the cloud asynchronously, so the test waits until the alias
        // changes.
        waitFor(() -> name.equals(CloudServer.device(uid, device.id).alias));
        assertTrue(main.getBackTextView().getText().toString().contains(name));
    }

    @Test
    public void renameDeviceUpdatesTheCloudTheSpinnerAndRejectsOverLongNames() {
        MainActivity main = start();
        // Waits for the logged-in state before the device manager is opened.
        waitFor(() -> com.talletia.ai.speak.Cache.loginStatus == 1);
        main.findViewById(R.id.devices_layout).performClick();
        Activity manager = next(DeviceManagerActivity.class);
        manager.findViewById(R.id.layout_device_name).performClick();
        Activity rename = next(DeviceNameActivity.class);
        EditText edit = rename.findViewById(R.id.edit_name);
        // 21 characters disable the confirm button; the 7-character "Kitchen" below enables it.
        edit.setText("123456789012345678901");
        assertFalse(rename.findViewById(R.id.device_name_button_text).isEnabled());
        edit.setText("Kitchen");
        rename.findViewById(R.id.device_name_button_text).performClick();
        // The screen finishes only after the cloud has accepted the name, so the checks below see
        // the final state.
        waitFor(rename::isFinishing);
        assertEquals("Kitchen", CloudServer.device(uid, device.id).alias);
        assertEquals("Modified successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Kitchen", main.getBackTextView().getText().toString());
        assertEquals("Kitchen", MyApplication.getInstance().getCurrentDevice().getName());
    }

    @Test
    public void renameRefusedByTheCloudKeepsTheScreenAndTheName() {
        MainActivity main = start();
        // Also waits for setUp's name to be synced as the alias, so the later alias check proves
        // the refused rename changed nothing, rather than passing because the sync had not
        // happened yet.
        waitFor(() -> com.talletia.ai.speak.Cache.loginStatus == 1 && "Speaker-0817".equals(CloudServer.device(uid, device.id).alias));
        main.findViewById(R.id.devices_layout).performClick();
        next(DeviceManagerActivity.class).findViewById(R.id.layout_device_name).performClick();
        Activity rename = next(DeviceNameActivity.class);
        ((EditText) rename.findViewById(R.id.edit_name)).setText("Kitchen");
        CloudServer.tokensExpired = true; // the cloud answers 401
        rename.findViewById(R.id.device_name_button_text).performClick();
        // On a 401 the screen logs a null response; that log line marks the moment the answer has
        // been handled.
        waitFor(() -> ShadowLog.getLogsForTag("DeviceNameActivity").stream().anyMatch(l -> l.msg.equals("response: null")));
        idle();
        assertFalse(rename.isFinishing());
        assertEquals("Speaker-0817", CloudServer.device(uid, device.id).alias);
        assertEquals("Speaker-0817", MyApplication.getInstance().getCurrentDevice().getName());
    }

    @Test
    public void deviceListRefusedByTheCloudOpensMainAndKeepsTheBinding() {
        CloudServer.tokensExpired = true; // the cloud answers 401
        // Opened directly rather than through start(), whose wait for a non-empty device list
        // would never end here.
        open(SplashActivity.class, null);
        next(MainActivity.class);
        assertTrue(MyApplication.getInstance().getDeviceList().isEmpty());
        // A refused list leaves the account's binding in place.
        assertEquals(java.util.Arrays.asList(SN), AccountServer.boundDevices(PHONE));
    }

    @Test
    public void badAuthorisationRequestIsRefusedOnTheScreen() {
        MainActivity main = start();
        // An empty EXTRA_AUTH value is the bad request.
        Activity auth = open(SmartHomeActivity.class, new Intent(main, SmartHomeActivity.class).putExtra(SmartHomeActivity.EXTRA_AUTH, ""));
        // Cast to the support AlertDialog so its button can be reached with getButton.
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("参数不合法", ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(auth.isFinishing());
        // A refused request loads no page at all.
        assertNull(shadowOf((WebView) auth.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void unbindRemovesTheDeviceFromTheCloud() {
        MainActivity main = start();
        main.findViewById(R.id.layout_setting_unbind).performClick();
        // Confirms the unbind; the wait then needs both the cloud record and the binding to be
        // gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        waitFor(() -> CloudServer.device(uid, device.id) == null && AccountServer.boundDevices(PHONE).isEmpty());
    }

    @Test
    public void skillsPageLoadsAndBackGoesBackInThePage() {
        MainActivity main = start();
        main.findViewById(R.id.common_bottom_menu_skilled).performClick();
        idle();
        WebView skills = main.findViewById(R.id.skill_webview);
        assertEquals(web + "/#/skills", shadowOf(skills).getLastLoadedUrl());
        // Two history entries give the page something to go back to, so back goes back in the page
        // instead of closing MainActivity.
        shadowOf(skills).pushEntryToHistory(web + "/#/skills");
        shadowOf(skills).pushEntryToHistory(web + "/#/skills/weather"); // the page moved on
        main.onBackPressed();
        assertEquals(1, shadowOf(skills).getGoBackInvocations());
        assertFalse(main.isFinishing());
    }

    @Test
    public void smartHomePageOpensItsPagesInSmartHomeScreens() {
        MainActivity main = start();
        WebView home = main.findViewById(R.id.add_device_webview);
        assertEquals(web + "/#/controlled-devices", shadowOf(home).getLastLoadedUrl());
        // With sendToken true, the page opens with an Authorization: Bearer header, as the check
        // below shows.
        call(home, "OpenUrl", "{\"url\":\"" + web + "/#/device/lamp\",\"sendToken\":true}");
        Activity one = next(SmartHomeActivity.class);
        WebView page = one.findViewById(R.id.web_view);
        assertEquals(web + "/#/device/lamp", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer "));
        // A page opened from inside SmartHomeActivity opens in SmartHomeOneActivity.
        call(page, "OpenUrl", "{\"url\":\"" + web + "/#/device/lamp/timer\"}");
        Activity two = next(SmartHomeOneActivity.class);
        assertEquals(web + "/#/device/lamp/timer", shadowOf((WebView) two.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void closedSmartHomePageLeavesTheSdk() {
        start();
        // openWebPage gives 1 while a smart-home page is open and -1 once closeScreens has
        // destroyed it.
        assertEquals(1, IFlyHome.INSTANCE.openWebPage("controlled-devices", "controlled-devices"));
        TestSupport.closeScreens();
        assertEquals(-1, IFlyHome.INSTANCE.openWebPage("controlled-devices", "controlled-devices"));
    }

    @Test
    public void accountPageOpensFromMyInfo() {
        MainActivity main = start();
        main.findViewById(R.id.baidu_account_image).performClick();
        Activity info = next(MyInfoActivity.class);
        info.findViewById(R.id.layout_accout).performClick();
        Activity account = next(AccountActivity.class);
        assertEquals(web + "/#/accounts", shadowOf((WebView) account.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void musicCardDialogOpensTheDevicesMusicPage() {
        // Set before start(), because the card dialog appears as MainActivity starts.
        device.redirectUrl = web + "/#/device/" + device.id + "/smooth-music";
        MainActivity main = start();
        Dialog card = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.btn_get_kugou_card).performClick();
        Activity music = next(KugouMusicActivity.class);
        assertEquals(device.redirectUrl, shadowOf((WebView) music.findViewById(R.id.help_webview)).getLastLoadedUrl());
    }

    @Test
    public void authorisationPageAnswersThroughAuthSuccessAndAuthFail() {
        MainActivity main = start();
        Activity auth = open(SmartHomeActivity.class,
                new Intent(main, SmartHomeActivity.class).putExtra(SmartHomeActivity.EXTRA_AUTH, "speaker-1"));
        WebView page = auth.findViewById(R.id.web_view);
        // The EXTRA_AUTH value is appended as the auth query parameter.
        assertEquals(web + "/#/authorize?auth=speaker-1", shadowOf(page).getLastLoadedUrl());
        call(page, "AuthSuccess", "{}");
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        call(page, "AuthFail", "{\"message\":\"denied\"}");
        // AuthFail shows the raw data it was called with as the toast.
        assertEquals("{\"message\":\"denied\"}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeCallsReachTheirHandlersAndAnswerThePage() {
        MainActivity main = start();
        call(main.findViewById(R.id.add_device_webview), "OpenUrl", "{\"url\":\"" + web + "/#/music-login\"}");
        Activity screen = next(SmartHomeActivity.class);
        WebView page = screen.findViewById(R.id.web_view);
        call(page, "SendVerifyCode", "{\"mobile\":\"13900000002\"}");
        // The answer is a JSON string nested inside the script, so its quotes appear escaped.
        waitFor(() -> answer(page).contains("\\\"status\\\":1"));
        // A wrong code is refused before the right one is tried.
        call(page, "Register", "{\"mobile\":\"13900000002\",\"verifyCode\":\"000000x\"}");
        waitFor(() -> answer(page).contains("verify code error"));
        // Takes the last code the music SDK issued for this number.
        call(page, "Register", "{\"mobile\":\"13900000002\",\"verifyCode\":\"" + KGMusicSDK.sharedInstance().lastCode("13900000002") + "\"}");
        waitFor(() -> answer(page).contains("token"));
        call(page, "LoginOpenPage", "{}");
        Activity login = next(SmartHomeOneActivity.class);
        assertEquals(web + "/#/login", shadowOf((WebView) login.findViewById(R.id.web_view)).getLastLoadedUrl());
        // ClosePage on the first page finishes its screen.
        call(page, "ClosePage", "{}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cloudLogInScreenResolvesAndOpensTheLogInPage() {
        Intent intent = new Intent(MyApplication.getInstance(), LoginIFly.class);
        // Checks that the manifest declares LoginIFly before the screen is opened.
        assertNotNull(MyApplication.getInstance().getPackageManager().resolveActivity(intent, 0));
        Activity login = open(LoginIFly.class, intent);
        assertEquals(web + "/#/login", shadowOf((WebView) login.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** From the app's start (logged in earlier) to MainActivity. */
    private MainActivity start() {
        // Not added through next(), so the test does not depend on which screen the splash starts.
        open(SplashActivity.class, null);
        waitFor(() -> !MyApplication.getInstance().getDeviceList().isEmpty()); // (the splash's 5 s fallback may open Main first)
        return next(MainActivity.class);
    }

    /** What the page would send through its bridge (the page's script calls the bridge's Java entry point). */
    private static void call(WebView page, String handler, String data) {
        ((WebViewWrapper) shadowOf(page).getJavascriptInterface(WebViewWrapper.NAME)).callHandler(handler, data, "cb");
        // Runs what the handler posted, so the next check sees its effect.
        idle();
    }

    private static String answer(WebView page) {
        String js = shadowOf(page).getLastEvaluatedJavascript();
        // Returns "" rather than null when nothing has been evaluated yet, so the callers'
        // contains() checks give false.
        return js == null ? "" : js;
    }

    private static void idle() {
        // Runs only the tasks due within the next 10 ms of the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }
}
