package com.talletia.ai.speak;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/** Shared by the app's tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Gives each test a new default EventBus: Robolectric keeps statics between tests, and screens that an
     * earlier test left open would otherwise still receive (and act on) the lists this test posts.
     */
    public static void freshEventBus() {
        try {
            Field f = EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
