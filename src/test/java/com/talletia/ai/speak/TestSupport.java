package com.talletia.ai.speak;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** Shared by the app's tests. */
public final class TestSupport {
    private TestSupport() {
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
}
