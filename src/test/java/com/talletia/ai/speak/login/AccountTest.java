/*
 * Drives the account screens under Robolectric against AccountServer and CloudServer, then checks
 * toasts, dialogs, stored tokens and server state. Each test opens a screen through TestSupport,
 * types into its fields, clicks, and then blocks in await until a named BaseResponse subclass has
 * been posted on EventBus and recorded by the Probe. The Probe and await share the events list:
 * the Probe appends each answer, and each await call removes one matching entry. Two priority-1
 * subscribers change server state between an answer and the screen's next request. setUp resets
 * the session and device list before it registers the Probe, and tearDown unregisters it and
 * closes the screens.
 */
package com.talletia.ai.speak.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.ai.speak.MainActivity;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.TestSupport;
import com.talletia.ai.speak.login.entity.BaseResponse;
import com.talletia.ai.speak.login.entity.LoginResponse;
import com.talletia.ai.speak.login.entity.SdkTokenResponse;
import com.talletia.ai.speak.main.activity.MyInfoActivity;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.standins.AccountServer;
import com.talletia.standins.CloudServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talletia.ai.speak.TestSupport.click;
import static com.talletia.ai.speak.TestSupport.next;
import static com.talletia.ai.speak.TestSupport.open;
import static com.talletia.ai.speak.TestSupport.text;
import static com.talletia.ai.speak.TestSupport.waitFor;

/**
 * The account jobs through the account screens against the account stand-in (and the cloud stand-in for the
 * device sync): register, log in, auto log-in, forget and modify password, log out, device sync; then the
 * error paths the screens check.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * PWD and NEW_PWD enable the submit buttons, while "short" keeps them disabled (see the
     * register and modify-password checks below).
     */
    private static final String PHONE = "13812345678", PWD = "abc12345", NEW_PWD = "xyz98765";

    /**
     * The Probe appends on the main thread and await scans and removes under the list's own lock.
     * An entry stays until an await with its class name takes it, so an answer that no test awaits
     * can satisfy a later await of the same name.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private Application app;

    /** Records every account answer when it reaches the main thread, so a test can wait for it. */
    public class Probe {
        /**
         * Subscribing to the base type receives every subclass posted, because EventBus delivers
         * along the event's type hierarchy by default. Its default priority of 0 lets the
         * priority-1 subscribers below see the same event first.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(BaseResponse response) {
            events.add(response);
        }
    }

    private final Probe probe = new Probe();

    @Before
    public void setUp() throws Exception {
        TestSupport.beginSignedOut();
        app = RuntimeEnvironment.getApplication();
        // The application singleton outlives a test, so its device list is emptied; otherwise
        // deviceSyncUnbindsWhatTheCloudLacks would count speakers left over from earlier tests.
        MyApplication.getInstance().getDeviceList().clear();
        EventBus.getDefault().register(probe);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance's Probe from also appending to its list during the
        // next test.
        EventBus.getDefault().unregister(probe);
        TestSupport.closeScreens();
    }

    // Code (countdown), agreement, register -> toast and the log-in screen.
    @Test
    public void registerWithCode() throws Exception {
        click(open(LoginActivity.class, null), R.id.splash_layout_register);
        RegisterActivity screen = next(RegisterActivity.class);
        type(screen, R.id.register_username_edt, PHONE);
        click(screen, R.id.register_query_message_txt);
        TextView link = screen.findViewById(R.id.register_query_message_txt);
        // The countdown label is get_newvalidation followed by the seconds left; either 60 or 59
        // is accepted because one tick may already have passed.
        assertTrue(link.getText().toString().matches(screen.getString(R.string.get_newvalidation) + " (60|59)"));
        assertFalse(link.isClickable());
        // The code only exists on AccountServer once the code request is answered, so lastCode
        // must not be read before this.
        await("VcodeResponse");
        type(screen, R.id.login_message_edt, AccountServer.lastCode(PHONE));
        type(screen, R.id.login_pwd_edt, PWD);
        click(screen, R.id.register_btn);
        // The first submit, with the agreement box unticked, only shows toast_protocal, and no
        // RegisterResponse is awaited for it.
        assertEquals(screen.getString(R.string.toast_protocal), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.register_protocal_cb)).performClick();
        click(screen, R.id.register_btn);
        await("RegisterResponse");
        assertEquals(screen.getString(R.string.toast_register_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(next(LoginPwdActivity.class));
        assertTrue(AccountServer.checkPassword(PHONE, PWD));
        // Advancing the main looper by 60 seconds of virtual time runs the countdown out, which
        // makes the code link clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(link.isClickable());
    }

    // Vcode -> login -> login info -> cloud token -> device sync -> MainActivity.
    @Test
    public void logInWithPassword() throws Exception {
        AccountServer.addUser(PHONE, PWD);
        // logIn returns after LoginResponse, and the rest of the chain (login info, cloud token,
        // device sync) still runs after it.
        LoginPwdActivity screen = logIn(PWD);
        await("SdkTokenResponse");
        assertNotNull(next(MainActivity.class));
        // A successful chain stores all three tokens; the failure tests below check that the
        // access token stays empty instead.
        assertFalse(XUtils.getAccessToken().isEmpty());
        assertFalse(XUtils.getUid().isEmpty());
        assertFalse(XUtils.getIFlyAccessToken().isEmpty());
        assertTrue(screen.isFinishing());
    }

    /** Logs the account in on another phone as soon as this log-in is answered, before its login-info call. */
    public static class ElsewhereAtLogIn {
        /**
         * At priority 1 this runs ahead of subscribers of LoginResponse at the default priority.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
        public void on(LoginResponse response) {
            // A second sign-in for the same phone makes the session from this log-in stale, so the
            // login-info request that follows is refused.
            AccountServer.signIn(PHONE);
        }
    }

    @Test
    public void refusedLogInInfoTakesTheProgressDown() throws Exception {
        AccountServer.addUser(PHONE, PWD);
        ElsewhereAtLogIn elsewhere = new ElsewhereAtLogIn();
        EventBus.getDefault().register(elsewhere);
        // Unregistering in finally keeps this subscriber from firing in later tests, even if logIn
        // throws.
        try {
            logIn(PWD);
        } finally {
            EventBus.getDefault().unregister(elsewhere);
        }
        await("LoginInfoResponse");
        // After the refusal the progress dialog is hidden, and no access token is kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", XUtils.getAccessToken());
    }

    /** Logs the account in on another phone when the cloud token comes, before the bound-device query. */
    public static class ElsewhereAtSdkToken {
        @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
        public void on(SdkTokenResponse response) {
            // The second sign-in lands after the cloud token arrives, so only the bound-device
            // query meets a stale session.
            AccountServer.signIn(PHONE);
        }
    }

    @Test
    public void refusedBoundDeviceQueryStillOpensMain() throws Exception {
        AccountServer.addUser(PHONE, PWD);
        ElsewhereAtSdkToken elsewhere = new ElsewhereAtSdkToken();
        EventBus.getDefault().register(elsewhere);
        try {
            LoginPwdActivity screen = logIn(PWD);
            // MainActivity opens even though the bound-device query was refused, the login screen
            // finishes, and the progress dialog is gone.
            assertNotNull(next(MainActivity.class));
            assertTrue(screen.isFinishing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            EventBus.getDefault().unregister(elsewhere);
        }
    }

    // Auto log-in with a token younger or older than 30 days: SplashActivityTest.

    // Reset the password with a code.
    @Test
    public void forgetPassword() throws Exception {
        AccountServer.addUser(PHONE, PWD);
        ForgetPwdActivity screen = open(ForgetPwdActivity.class, null);
        type(screen, R.id.register_username_edt, PHONE);
        click(screen, R.id.register_query_message_txt);
        await("VcodeResponse");
        type(screen, R.id.login_message_edt, AccountServer.lastCode(PHONE));
        type(screen, R.id.login_pwd_edt, NEW_PWD);
        click(screen, R.id.register_btn);
        await("ForgetPwdResponse");
        // On success the screen finishes itself, and the server now accepts the new password.
        assertTrue(screen.isFinishing());
        assertTrue(AccountServer.checkPassword(PHONE, NEW_PWD));
    }

    // Change the password from My account.
    @Test
    public void modifyPassword() throws Exception {
        signedIn();
        // This reaches the modify screen the way a user does, from the My account page.
        open(MyInfoActivity.class, null).findViewById(R.id.layout_modify_pwd).performClick();
        ModifyPwdActivity screen = next(ModifyPwdActivity.class);
        ModifyPwdActivity done = modify(screen, PWD, NEW_PWD, NEW_PWD);
        await("ModifyPwdResponse");
        assertTrue(done.isFinishing());
        assertTrue(AccountServer.checkPassword(PHONE, NEW_PWD));
    }

    // Log out from My account.
    @Test
    public void logOutFromMyInfo() throws Exception {
        signedIn();
        MyInfoActivity screen = open(MyInfoActivity.class, null);
        // The shown account masks the middle four digits: 13812345678 shows as 138****5678.
        assertEquals("138****5678", text(screen, R.id.txt_my_account));
        click(screen, R.id.layout_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        // Unlike the settings path, this screen moves to LoginActivity and clears the token before
        // LogoutResponse arrives.
        assertNotNull(next(LoginActivity.class));
        assertEquals("", XUtils.getAccessToken());
        await("LogoutResponse");
        assertFalse(AccountServer.loggedIn(PHONE));
        // Once the logout answer has arrived, no further screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Log out from the settings page: LoginMgr ends the session when the answer comes.
    @Test
    public void logOutFromSettings() throws Exception {
        signedIn();
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.common_bottom_menu_setting);
        click(main, R.id.logout_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        // Here LoginActivity appears only after the answer, because the session ends when the
        // answer is handled.
        await("LogoutResponse");
        assertNotNull(next(LoginActivity.class));
        assertEquals("", XUtils.getAccessToken());
        assertFalse(AccountServer.loggedIn(PHONE));
    }

    // The bound list intersected with the cloud's; bound speakers the cloud lacks are unbound.
    @Test
    public void deviceSyncUnbindsWhatTheCloudLacks() throws Exception {
        // The uid returned by addUser is also the owner key on CloudServer.
        String uid = AccountServer.addUser(PHONE, PWD);
        // SNB and SNC are bound to the account, while the cloud holds SNA and SNB. The
        // intersection is SNB alone: SNC is unbound, and SNA is never added.
        AccountServer.bind(PHONE, "SNB", "100-10");
        AccountServer.bind(PHONE, "SNC", "51-1");
        CloudServer.addDevice(uid, "SNA");
        CloudServer.addDevice(uid, "SNB");
        XUtils.saveAccessToken(AccountServer.signIn(PHONE));
        // A token saved with a first time of now lets SplashActivity log in automatically and run
        // the device sync.
        XUtils.saveFirstTime(System.currentTimeMillis());
        open(SplashActivity.class, null);
        assertNotNull(next(MainActivity.class));
        List<DeviceInfo> devices = MyApplication.getInstance().getDeviceList();
        assertEquals(1, devices.size());
        assertEquals("SNB", devices.get(0).getDeviceId());
        // Unbinding SNC finishes after MainActivity opens, so the server list is polled until it
        // shrinks to one.
        waitFor(() -> AccountServer.boundDevices(PHONE).size() == 1);
        assertEquals(Arrays.asList("SNB"), AccountServer.boundDevices(PHONE));
    }

    // Error paths of the screens.

    @Test
    public void registerRefusesExistingUserAndBadCode() throws Exception {
        AccountServer.addUser(PHONE, PWD);
        RegisterActivity screen = open(RegisterActivity.class, null);
        type(screen, R.id.register_username_edt, PHONE);
        // A weak password keeps the button disabled, and the one-character code does not prevent
        // enabling once PWD is typed.
        type(screen, R.id.login_pwd_edt, "short");
        type(screen, R.id.login_message_edt, "1");
        assertFalse(screen.findViewById(R.id.register_btn).isEnabled());
        type(screen, R.id.login_pwd_edt, PWD);
        assertTrue(screen.findViewById(R.id.register_btn).isEnabled());
        ((TextView) screen.findViewById(R.id.register_protocal_cb)).performClick();
        click(screen, R.id.register_btn);
        await("RegisterResponse");
        // The existing user is refused with toast_user_exit even though the code is the bogus "1".
        assertEquals(screen.getString(R.string.toast_user_exit), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.register_username_edt, "13900000000");
        click(screen, R.id.register_query_message_txt);
        await("VcodeResponse");
        // This picks a six-digit code that cannot equal the one just issued: "111111" if the
        // issued code is "000000", otherwise "000000".
        type(screen, R.id.login_message_edt, "000000".equals(AccountServer.lastCode("13900000000")) ? "111111" : "000000");
        click(screen, R.id.register_btn);
        await("RegisterResponse");
        assertEquals(screen.getString(R.string.toast_validation_no), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void logInRefusesWrongPasswordUnknownAndOutOfDateUser() throws Exception {
        AccountServer.addUser(PHONE, PWD);
        LoginPwdActivity screen = logIn(NEW_PWD);
        assertEquals(screen.getString(R.string.toast_user_or_pwd_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", XUtils.getAccessToken());
        // A refused log-in dismisses the progress dialog and leaves the access token empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The password field still holds NEW_PWD. An unknown number gives the same toast as a
        // wrong password, so the two cases are not told apart.
        type(screen, R.id.login_username_edt, "13900000000");
        click(screen, R.id.splash_layout_login);
        await("LoginResponse");
        assertEquals(screen.getString(R.string.toast_user_or_pwd_error), ShadowToast.getTextOfLatestToast());

        // After the account is marked out of date, correct credentials are answered with
        // toast_user_outdate.
        AccountServer.expire(PHONE);
        type(screen, R.id.login_username_edt, PHONE);
        type(screen, R.id.login_pwd_edt, PWD);
        click(screen, R.id.splash_layout_login);
        await("LoginResponse");
        assertEquals(screen.getString(R.string.toast_user_outdate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgetPasswordRefusesBadCodeAndUnknownUser() throws Exception {
        ForgetPwdActivity screen = open(ForgetPwdActivity.class, null);
        type(screen, R.id.register_username_edt, PHONE);
        // No code was requested, yet an unknown user is reported as toast_user_no_exit rather than
        // as a bad code.
        type(screen, R.id.login_message_edt, "123456");
        type(screen, R.id.login_pwd_edt, NEW_PWD);
        click(screen, R.id.register_btn);
        await("ForgetPwdResponse");
        assertEquals(screen.getString(R.string.toast_user_no_exit), ShadowToast.getTextOfLatestToast());

        AccountServer.addUser(PHONE, PWD);
        // The same inputs, once the user exists, are now refused with toast_validation_no, and the
        // password stays unchanged.
        click(screen, R.id.register_btn);
        await("ForgetPwdResponse");
        assertEquals(screen.getString(R.string.toast_validation_no), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(AccountServer.checkPassword(PHONE, PWD));
    }

    @Test
    public void forgetPasswordWithStaleSessionForcesLogOut() throws Exception {
        AccountServer.addUser(PHONE, PWD);
        // A stale saved token makes the forget-password answer open the repeat-login dialog
        // instead of finishing the screen.
        XUtils.saveAccessToken("stale");
        ForgetPwdActivity screen = open(ForgetPwdActivity.class, null);
        type(screen, R.id.register_username_edt, PHONE);
        click(screen, R.id.register_query_message_txt);
        await("VcodeResponse");
        type(screen, R.id.login_message_edt, AccountServer.lastCode(PHONE));
        type(screen, R.id.login_pwd_edt, NEW_PWD);
        click(screen, R.id.register_btn);
        await("ForgetPwdResponse");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.text_login_repeat),
                text(dialog, R.id.comm_dialog_title));
        // The dialog's bottom button ends the session, which leads to LoginActivity with the token
        // cleared and the password unchanged.
        dialog.findViewById(R.id.comm_dialog_bottom).performClick();
        assertNotNull(next(LoginActivity.class));
        assertEquals("", XUtils.getAccessToken());
        assertTrue(AccountServer.checkPassword(PHONE, PWD));
    }

    @Test
    public void modifyPasswordRefusesMismatchAndWrongOldPassword() throws Exception {
        signedIn();
        ModifyPwdActivity screen = open(ModifyPwdActivity.class, null);
        // With all three fields empty the submit button starts out disabled.
        assertFalse(screen.findViewById(R.id.register_btn).isEnabled());
        modify(screen, PWD, NEW_PWD, NEW_PWD + "0");
        assertEquals(screen.getString(R.string.toast_pwd_not_equal), ShadowToast.getTextOfLatestToast());
        // A confirmation that differs by a trailing "0" is caught on the screen, and no account
        // answer reaches the main thread.
        assertTrue(events.isEmpty());

        // NEW_PWD given as the old password does not match the stored PWD, so the server refuses
        // the change.
        modify(screen, NEW_PWD, NEW_PWD, NEW_PWD);
        await("ModifyPwdResponse");
        assertEquals(screen.getString(R.string.toast_modify_pwd_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(AccountServer.checkPassword(PHONE, PWD));
    }

    @Test
    public void weakNewPasswordKeepsSubmitDisabledWhenOldPasswordIsTypedLast() throws Exception {
        signedIn();
        ModifyPwdActivity screen = open(ModifyPwdActivity.class, null);
        type(screen, R.id.login_message_edt, "short");
        type(screen, R.id.login_pwd_edt, "short");
        // The old password is typed last, after the weak new password and confirmation, and submit
        // must still stay disabled.
        type(screen, R.id.register_username_edt, PWD);
        assertFalse(screen.findViewById(R.id.register_btn).isEnabled());
    }

    @Test
    public void loggedInElsewhereForcesLogOut() throws Exception {
        signedIn();
        // A second sign-in makes the session saved by signedIn stale before the modify request is
        // sent.
        AccountServer.signIn(PHONE);
        ModifyPwdActivity screen = modify(open(ModifyPwdActivity.class, null), PWD, NEW_PWD, NEW_PWD);
        await("ModifyPwdResponse");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.text_login_repeat),
                text(dialog, R.id.comm_dialog_title));
        dialog.findViewById(R.id.comm_dialog_bottom).performClick();
        assertNotNull(next(LoginActivity.class));
        assertEquals("", XUtils.getAccessToken());
        assertTrue(AccountServer.checkPassword(PHONE, PWD));
    }

    // Helpers.

    private void signedIn() {
        AccountServer.addUser(PHONE, PWD);
        // This stores a login for the account through TestSupport, without going through the
        // screens.
        TestSupport.saveLogin(PHONE, 0);
    }

    private LoginPwdActivity logIn(String password) throws Exception {
        // Only LoginResponse is awaited here; callers await any later answers of the chain
        // themselves.
        open(LoginActivity.class, null).findViewById(R.id.splash_layout_login).performClick();
        LoginPwdActivity screen = next(LoginPwdActivity.class);
        type(screen, R.id.login_username_edt, PHONE);
        type(screen, R.id.login_pwd_edt, password);
        click(screen, R.id.splash_layout_login);
        await("LoginResponse");
        return screen;
    }

    private ModifyPwdActivity modify(ModifyPwdActivity screen, String old, String pwd, String again) {
        // The field ids are reused: register_username_edt holds the old password,
        // login_message_edt the new one and login_pwd_edt the confirmation. The same screen is
        // returned so a call can be chained.
        type(screen, R.id.register_username_edt, old);
        type(screen, R.id.login_message_edt, pwd);
        type(screen, R.id.login_pwd_edt, again);
        click(screen, R.id.register_btn);
        return screen;
    }

    /**
     * setText runs the field's TextWatchers, so enable checks update just as they would for
     * typing.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits until an answer of the named class reached the main thread (and its subscribers). */
    private void await(String name) throws Exception {
        // The lambda returns the first matching event or null. Matching is by simple class name,
        // and removing the match lets a test await the same class twice, as the register test does
        // with RegisterResponse.
        waitFor(() -> {
            // Iterating a synchronizedList needs the list's own lock, otherwise a Probe append
            // could change it mid-loop.
            synchronized (events) {
                for (Object e : events) {
                    if (e.getClass().getSimpleName().equals(name)) {
                        // Removing inside the loop is followed at once by return, so the iteration
                        // never continues over the changed list.
                        events.remove(e);
                        return e;
                    }
                }
            }
            return null;
        });
    }
}
