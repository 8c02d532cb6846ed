package com.talletia.ai.speak;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.talletia.ai.speak.utils.XUtils;
import com.talletia.standins.AccountServer;
import com.talletia.standins.CloudServer;
import com.talletia.standins.SpeakerStandIn;
import com.talletia.standins.StandIns;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared by the app's tests. */
public final class TestSupport {
    /** The screens open() opened, the last first; closeScreens() closes them. */
    public static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    private TestSupport() {
    }

    /** A test's start: the stand-ins up, no screen of an earlier test listening (unregisterLeftScreens). */
    public static void begin() {
        StandIns.start();
        unregisterLeftScreens();
    }

    /**
     * begin(), then the account, cloud and speaker stand-ins and the app's preferences cleared and the
     * permissions the manifest asks for granted.
     */
    public static void beginSignedOut() throws Exception {
        begin();
        AccountServer.reset();
        CloudServer.clear();
        SpeakerStandIn.reset();
        XUtils.getDefaultPref().edit().clear().commit();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The account's log-in as the app keeps it, the first one daysAgo days ago. */
    public static void saveLogin(String phone, int daysAgo) {
        XUtils.saveAccessToken(AccountServer.signIn(phone));
        XUtils.saveFirstTime(System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000);
        XUtils.saveLastAccount(phone);
    }

    /**
     * Robolectric keeps statics between tests: screens that an earlier test left open would still be
     * subscribed on the default EventBus and receive (and act on) what this test posts. Unregisters them; what
     * this test's Application registered stays. Robolectric also drops the main-thread messages pending when
     * a test ends, which would leave EventBus's main-thread poster waiting for one that never comes.
     */
    public static void unregisterLeftScreens() {
        try {
            Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
                if (subscriber instanceof Activity || subscriber instanceof Fragment) {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
            ReflectionHelpers.setField(ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster"),
                    "handlerActive", false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** waitFor with 50 ms of the main looper's time a round. */
    public static <T> T waitFor(Callable<T> condition) {
        return waitFor(50, condition);
    }

    /**
     * Runs the main looper (stepMs of its time a round; 0: only what is due) while the stand-ins answer on
     * their threads, until the condition gives neither null nor false (an exception counts as not yet), and
     * returns what it gave; fails after 20 s of real time, as some of the app's timers run in real time.
     */
    public static <T> T waitFor(long stepMs, Callable<T> condition) {
        Throwable last = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                T t = condition.call();
                if (t != null && !Boolean.FALSE.equals(t)) {
                    return t;
                }
            } catch (Exception | AssertionError notYet) {
                last = notYet;
            }
        }
        throw new AssertionError("timed out", last);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen as the system would show it, to be closed by closeScreens(). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(0, c);
        return c.get();
    }

    /** The activity the app started last (waited for), opened as the user would see it. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static void closeScreens() {
        for (ActivityController<?> c : SCREENS) {
            c.pause().stop().destroy();
        }
        SCREENS.clear();
    }

    /** A tap on the view (toasts shown before it forgotten), and what it posts to the main looper run. */
    public static void click(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id on the screen, in the dialog or under (or being) the view. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
