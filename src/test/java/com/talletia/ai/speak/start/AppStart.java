/*
 * Runs the app's start outside the normal tests. It starts the servers in StandIns and grants
 * every permission the manifest requests. It then builds the LAUNCHER activity from its launch
 * intent and follows up to ten activity starts, each after about five seconds of idled main-looper
 * time. It prints the visible texts of the screen it reaches and draws that screen into a PNG.
 * Native graphics mode is set on the class so the drawing yields real pixels.
 */
package com.talletia.ai.speak.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talletia.standins.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the stand-ins, launches the manifest's LAUNCHER activity with the manifest's
 * Application, idles the main looper, prints the visible texts of the screen it reaches and writes a PNG of it
 * (target/start-screen.png). Run by tools/start.sh; not a test (surefire does not pick it up by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails with a readable message when the package has no launcher entry.
        assertNotNull("the manifest names no LAUNCHER activity", launch);
        // The permissions the manifest asks for are granted, as a user would on the first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String name = launch.getComponent().getClassName();
        Class<? extends Activity> launcher;
        try {
            launcher = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A launcher class missing from the compiled classes ends the run with this
            // AssertionError.
            throw new AssertionError("the LAUNCHER activity " + name
                    + " is not compiled yet (see the exclude list in pom.xml and the README)", e);
        }
        Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
        // At most 10 hops, so screens that keep starting each other still end the run.
        for (int hop = 0; hop < 10; hop++) {
            // 20 rounds of 250 ms give each screen 5 s of looper time for delayed posts; the short
            // real sleep lets work on other threads post back.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(25);
            }
            Intent next = shadowOf(shown).getNextStartedActivity();
            // Stops when the screen started nothing, or started an intent with no explicit
            // component.
            if (next == null || next.getComponent() == null) {
                break;
            }
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        printTexts(root);
        writePng(root, new File("target/start-screen.png"));
    }

    private static void printTexts(View v) {
        // isShown also checks every ancestor, so hidden subtrees are skipped whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty labels are not printed.
            if (t != null && t.length() > 0) {
                System.out.println("  " + t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }

    /** Fade-ins keep their end state (fillAfter); a direct draw has no frame clock to run them by. */
    private static void endAnimations(View v) {
        v.clearAnimation();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                endAnimations(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void writePng(View root, File out) throws Exception {
        // Each side is at least 1, since createBitmap rejects a zero size, as a root never laid
        // out would give.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        // Creates target/ when absent; FileOutputStream overwrites the file on each run.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("PNG: " + out.getPath());
    }
}
