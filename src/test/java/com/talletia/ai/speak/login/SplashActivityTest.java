/*
 * Drives the app from a cold launch of SplashActivity to the login or main screen. TestSupport,
 * AccountServer, CloudServer and SpeakerStandIn prepare the accounts, cloud devices and speakers
 * for each test. Each test starts signed out, seeds users, bindings and a saved login of a chosen
 * age, then reads the Intent the splash screen starts and builds that activity from it. The
 * servers answer on other threads, so checks go through waitFor or explicit idling of the main
 * looper rather than reading state straight after a click. Tests that reach MainActivity destroy
 * its controller at the end.
 */
package com.talletia.ai.speak.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talletia.ai.speak.TestSupport.saveLogin;
import static com.talletia.ai.speak.TestSupport.text;
import static com.talletia.ai.speak.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.talletia.ai.speak.Cache;
import com.talletia.ai.speak.MainActivity;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.main.adapter.ContentFragementAdapter;
import com.talletia.ai.speak.main.fragment.AddDevicesFragment;
import com.talletia.ai.speak.main.fragment.ContentFragment;
import com.talletia.ai.speak.main.fragment.XingSettingFragment;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.standins.AccountServer;
import com.talletia.standins.CloudServer;
import com.talletia.standins.SpeakerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The app's start: SplashActivity, from the launcher, to LoginActivity or MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The phone number used as the account for every seeded user and every saved login in these
     * tests.
     */
    private static final String PHONE = "13812345678";

    @Before
    public void setUp() throws Exception {
        // Every test starts signed out, so a saved login exists only where the test itself calls
        // saveLogin.
        com.talletia.ai.speak.TestSupport.beginSignedOut();
    }

    /** Launches SplashActivity and returns the screen it opens (the servers answer on their own threads). */
    private static Intent start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() has run create, start and resume, so the splash screen has begun its login
        // check. getNextStartedActivity returns null until a screen is started and removes the
        // intent once read, so waitFor polls until it appears.
        return waitFor(() -> shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstStartShowsLogin() throws Exception {
        // With no saved login, the splash screen goes to LoginActivity.
        Intent next = start();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Advances the fake clock three seconds so the main-thread work LoginActivity posted or
        // delayed has run before its texts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(login.getString(R.string.app_welcome), text(login, R.id.login_welcome_txt));
        assertTrue(login.findViewById(R.id.login_welcome_txt).isShown());
        assertEquals(login.getString(R.string.app_login), text(login, R.id.splash_layout_login));
        assertEquals(login.getString(R.string.app_register), text(login, R.id.splash_layout_register));

        // Each click's intent is read and removed before the next click, so the second assertion
        // sees only the register screen.
        login.findViewById(R.id.splash_layout_login).performClick();
        assertEquals(LoginPwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.splash_layout_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freshTokenOpensMainWithItsFourPages() throws Exception {
        AccountServer.addUser(PHONE, "secret123");
        // The saved login is 29 days old, one day inside the limit that
        // tokenOlderThanThirtyDaysShowsLogin crosses with 31.
        saveLogin(PHONE, 29);

        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue("the cloud token is kept", !XUtils.getIFlyAccessToken().isEmpty());
        // Through the device lists of the cloud and the account server, not the 5 s fallback.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_login_success), ShadowToast.getTextOfLatestToast());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Runs the main-thread work MainActivity posted during setup so the pager and its
        // fragments exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.local_main_vPager);
        assertNotNull(pager.getAdapter());
        assertEquals(4, pager.getAdapter().getCount());
        // No speaker bound yet: the first page offers the set-up; the last is the settings ("Me") page.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof AddDevicesFragment);
        assertTrue(main.getSupportFragmentManager().getFragments().get(3) instanceof XingSettingFragment);

        // The settings tab moves the pager to index 3, sets the title to the "mine" text and marks
        // the tab as selected.
        main.findViewById(R.id.common_bottom_menu_setting).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(main.getString(R.string.media_content_mine), text(main, R.id.titelbar_title));
        assertTrue(main.findViewById(R.id.common_bottom_menu_setting).isSelected());

        // No page takes the back press (BackHandlerHelper): the first one only warns.
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_back_again), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        controller.destroy(); // stops its 5 s service timer
    }

    @Test
    public void titleSpinnerSwitchesBetweenTwoSpeakers() throws Exception {
        // addUser returns the account's cloud uid, which is the key CloudServer files the devices
        // under.
        String uid = AccountServer.addUser(PHONE, "secret123");
        String[][] speakers = {{"SN0001", "Kitchen"}, {"SN0002", "Bedroom"}};
        for (String[] sp : speakers) {
            // Each serial is bound to the phone's account and given a cloud alias. The title bar
            // shows aliases, so Kitchen is the first row and Bedroom the second.
            AccountServer.bind(PHONE, sp[0], "51-1");
            CloudServer.addDevice(uid, sp[0]).alias = sp[1];
        }
        // Age 0 means the login was saved just now.
        saveLogin(PHONE, 0);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start()).setup();
        MainActivity main = controller.get();
        waitFor(() -> "Kitchen".equals(text(main, R.id.titlebar_back_text))); // on line once connected
        ViewPager pager = (ViewPager) main.findViewById(R.id.local_main_vPager);
        assertTrue(((ContentFragementAdapter) pager.getAdapter()).getItem(0) instanceof ContentFragment);
        assertEquals("SN0001", MyApplication.getInstance().getCurrentDevice().getDeviceId());
        assertEquals("Kitchen", text(main, R.id.titlebar_back_text));

        // let the start-up's own device sync and connection answers land before switching
        SpeakerStandIn.settle();
        waitFor(() -> Cache.loginStatus == 1);
        // After the speakers settle and loginStatus reaches 1, each of forty rounds advances the
        // fake clock 50 ms and sleeps 10 ms of real time. That is two seconds of fake time in all,
        // which gives background answers time to post back and run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        main.findViewById(R.id.titlebar_back_text).performClick();
        // The title click opens a ListPopupWindow, and the application shadow keeps the latest one
        // so its rows can be read.
        ListPopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertEquals(2, list.getListView().getCount());
        // Position 1 is the second row, Bedroom. With a null view, performItemClick calls the
        // list's item listener directly.
        list.getListView().performItemClick(null, 1, 1);
        waitFor(() -> "Bedroom".equals(text(main, R.id.titlebar_back_text)));
        assertEquals("SN0002", MyApplication.getInstance().getCurrentDevice().getDeviceId());
        assertEquals("Bedroom", text(main, R.id.titlebar_back_text));
        XingSettingFragment settings = (XingSettingFragment) ((ContentFragementAdapter) pager.getAdapter()).getItem(3);
        // Switching the speaker also moves the settings page's inner pager to its second page.
        assertEquals(1, settings.viewPager.getCurrentItem());
        SpeakerStandIn.settle(); // no answer is left for the next test's looper
        controller.destroy();
    }

    @Test
    public void lostLinkWhileShowingAnOfflineSpeakerKeepsOneOfflineMark() throws Exception {
        String uid = AccountServer.addUser(PHONE, "secret123");
        String[][] speakers = {{"SN0001", "Kitchen"}, {"SN0002", "Bedroom"}};
        for (String[] sp : speakers) {
            AccountServer.bind(PHONE, sp[0], "51-1");
            CloudServer.addDevice(uid, sp[0]).alias = sp[1];
        }
        // Bedroom's speaker is offline from the start, so selecting it cannot connect.
        SpeakerStandIn.speaker("SN0002").setOnline(false);
        saveLogin(PHONE, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start()).setup();
        MainActivity main = controller.get();
        waitFor(() -> "Kitchen".equals(text(main, R.id.titlebar_back_text)));
        SpeakerStandIn.settle();
        main.findViewById(R.id.titlebar_back_text).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView().performItemClick(null, 1, 1);
        SpeakerStandIn.settle(); // Bedroom cannot be reached; the link to Kitchen stays
        List<String> shown = new ArrayList<>();
        ((TextView) main.findViewById(R.id.titlebar_back_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }
            public void afterTextChanged(Editable s) { }
        });
        // The speaker still linked, Kitchen, now drops as well.
        SpeakerStandIn.speaker("SN0001").setOnline(false);
        SpeakerStandIn.settle();
        // Comparing as a set lets the offline mark be written more than once but fails if any
        // other title, such as Kitchen's, appears.
        assertEquals(Collections.singleton(main.getString(R.string.text_device_outline, "Bedroom")), new HashSet<>(shown));
        controller.destroy();
    }

    @Test
    public void loadingDialogShowsItsMessage() {
        // Built without an intent, LoginActivity still sets up. showProgress opens the loading
        // dialog, which ShadowDialog returns as the latest.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.showProgress();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comm_progress_dialog_text);
        assertEquals(login.getString(R.string.text_loading), message.getText().toString());
    }

    @Test
    public void tokenOlderThanThirtyDaysShowsLogin() throws Exception {
        AccountServer.addUser(PHONE, "secret123");
        // At 31 days the login is one day past the limit, so the splash screen asks for login
        // again although the account exists.
        saveLogin(PHONE, 31);

        assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
    }
}
