/*
 * Drives AboutActivity in Robolectric. setUp resets the shared test support and UpdateServer, then
 * builds a fresh screen for each test. Tests tap rows and check the dialogs, toasts, notifications
 * and started intents that follow. UpdateServer.publish sets what the update check finds: lowest
 * and latest version codes, version name, notes per language and package bytes. setDown makes its
 * requests fail. Results of a tap arrive later, so the tests poll with waitFor instead of
 * asserting right after a click. Download progress is read by inflating the custom view of the
 * notification posted under UpdateOfAppOpt.NOTIFICATION_FLAG.
 */
package com.talletia.ai.speak.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.ai.speak.R;
import com.talletia.standins.UpdateServer;
import com.talletia.updateofapp.UpdateOfAppOpt;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talletia.ai.speak.TestSupport.text;
import static com.talletia.ai.speak.TestSupport.waitFor;

/** The About screen, the app update against the update stand-in, feedback and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Bytes served as the package; okDownloadsWithProgressAndAsksToInstall compares the saved file
     * with them byte for byte.
     */
    private static final byte[] APK = "the 1.0.11 package".getBytes();
    private Activity about;

    @Before
    public void setUp() {
        com.talletia.ai.speak.TestSupport.begin();
        // After reset nothing newer is offered, which the first step of
        // noNewerVersionAndServerDownAreToasts relies on.
        UpdateServer.reset();
        // A static field that would otherwise carry a manager from an earlier test's context into
        // this one.
        UpdateOfAppOpt.notificationManager = null;
        // setup() runs the activity through create, start and resume and makes it visible, so
        // clicks reach its views.
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    /**
     * Use only after publishing a newer version; otherwise no dialog shows and waitFor fails.
     */
    private Dialog checkForUpdate() {
        about.findViewById(R.id.layout_app_upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with that id was posted, and notificationText then returns
        // null.
        Notification n = shadowOf(nm).getNotification(UpdateOfAppOpt.NOTIFICATION_FLAG);
        // The notification's contentView is applied to a new view tree to read the percentage
        // label: 100% after a full download, or the download_fail or network-error text.
        return n == null ? null : ((TextView) n.contentView.apply(about.getApplicationContext(), null).findViewById(R.id.progress_percentage)).getText().toString();
    }

    private void tapNotification() {
        NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clicks the download_nofitication view in a freshly applied contentView, then idles the
        // main looper so work posted by the click runs.
        shadowOf(nm).getNotification(UpdateOfAppOpt.NOTIFICATION_FLAG).contentView.apply(about.getApplicationContext(), null)
                .findViewById(R.id.download_nofitication).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        String name = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The label is the package's versionName with a V in front.
        assertEquals("V" + name, ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
    }

    @Test
    public void newerVersionOffersTheOptionalDialogAndIgnoreIsKept() throws Exception {
        // Lowest 1, latest 11, name 1.0.11, notes in zh and en; under the default English locale
        // the en notes "fixes;speed" split on ';' into numbered lines.
        UpdateServer.publish(1, 11, "1.0.11", new String[]{"zh", "en"}, new String[]{"修复;优化", "fixes;speed"}, APK);
        Dialog dialog = checkForUpdate();
        assertEquals("V1.0.11" + about.getString(R.string.vu_new_feature), text(dialog, R.id.vu_new_feature_textView));
        assertEquals("1.fixes;\n2.speed;", text(dialog, R.id.update_version_content_text));
        // An optional update keeps the cancel button visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_btn_cancel).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.ignore_version_checkBox)).setChecked(true);
        dialog.findViewById(R.id.update_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Ticking ignore and then cancelling stores the ignored version code as a string, "11",
        // under IgnoreVersion in the package's UpdateVersion preferences.
        assertEquals("11", about.getSharedPreferences(about.getPackageName() + ".UpdateVersion", Context.MODE_PRIVATE)
                .getString("IgnoreVersion", null));
    }

    @Test
    public void noNewerVersionAndServerDownAreToasts() throws Exception {
        about.findViewById(R.id.layout_app_upgrade).performClick();
        // With nothing published, the check ends in the no-new-version toast.
        waitFor(() -> about.getString(R.string.toast_no_new_version).equals(ShadowToast.getTextOfLatestToast()));
        // Latest 10 still counts as not newer while 11 does, so the same toast comes again.
        UpdateServer.publish(1, 10, "1.0.10", new String[]{"en"}, new String[]{"same"}, APK);
        // Clearing the toasts makes the next wait see the second toast, not the first.
        ShadowToast.reset();
        about.findViewById(R.id.layout_app_upgrade).performClick();
        waitFor(() -> about.getString(R.string.toast_no_new_version).equals(ShadowToast.getTextOfLatestToast()));
        UpdateServer.setDown(true);
        about.findViewById(R.id.layout_app_upgrade).performClick();
        // With the server down the check ends in the obtain_info_fail toast.
        waitFor(() -> about.getString(R.string.obtain_info_fail).equals(ShadowToast.getTextOfLatestToast()));
        // No dialog appeared at any of the three steps.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void belowLowestTheDialogIsForced() throws Exception {
        // Lowest 11 is above the installed code, so the update is forced.
        UpdateServer.publish(11, 12, "1.0.12", new String[]{"en"}, new String[]{"must"}, APK);
        Dialog dialog = checkForUpdate();
        assertEquals(View.GONE, dialog.findViewById(R.id.update_btn_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ignore_version_checkBox).getVisibility());
        // Back does not dismiss a forced dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void okDownloadsWithProgressAndAsksToInstall() throws Exception {
        UpdateServer.publish(1, 11, "1.0.11", new String[]{"en"}, new String[]{"fixes"}, APK);
        checkForUpdate().findViewById(R.id.update_btn_ok).performClick();
        // The queued activity start is the install intent.
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The package is saved as xhs_ plus the version name plus .apk, at the path given in the
        // intent's data.
        assertEquals("xhs_1.0.11.apk", apk.getName());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals("100%", notificationText());
    }

    @Test
    public void failedDownloadSaysSoAndRetriesFromTheNotification() throws Exception {
        UpdateServer.publish(1, 11, "1.0.11", new String[]{"en"}, new String[]{"fixes"}, APK);
        Dialog dialog = checkForUpdate();
        // Taking the server down after the dialog showed makes the download itself fail, which the
        // notification reports.
        UpdateServer.setDown(true);
        dialog.findViewById(R.id.update_btn_ok).performClick();
        waitFor(() -> about.getString(R.string.download_fail).equals(notificationText()));

        ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the tap reports error_networkanormal instead of downloading; the
        // original network info is kept to restore.
        shadowOf(cm).setActiveNetworkInfo(null);
        tapNotification();
        assertEquals(about.getString(R.string.error_networkanormal), notificationText());

        shadowOf(cm).setActiveNetworkInfo(network);
        UpdateServer.setDown(false);
        // With network and server back, the same tap downloads in full and asks to install.
        tapNotification();
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals("100%", notificationText());
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
    }

    @Test
    public void unlistedLanguageShowsTheFirstListedNotes() throws Exception {
        // No en notes are listed, so the first listed notes (zh) are shown, split into two
        // numbered lines.
        UpdateServer.publish(1, 11, "1.0.11", new String[]{"zh", "fr"}, new String[]{"修复;优化", "corrections"}, APK);
        assertEquals("1.修复;\n2.优化;", text(checkForUpdate(), R.id.update_version_content_text));
    }

    @Test
    public void missingPackageIsAFailedDownloadNotAnInstall() throws Exception {
        UpdateServer.publish(1, 11, "1.0.11", new String[]{"en"}, new String[]{"fixes"}, null); // no package: 404
        checkForUpdate().findViewById(R.id.update_btn_ok).performClick();
        String fail = about.getString(R.string.download_fail);
        // Returns whichever end text appears first, so a download wrongly seen as complete fails
        // the assertion with 100%.
        String ended = waitFor(() -> fail.equals(notificationText()) || "100%".equals(notificationText())
                ? notificationText() : null);
        assertEquals(fail, ended);
        // No install intent is queued after the failed download.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void feedbackGoesToTheCrashReportSdk() {
        about.findViewById(R.id.layout_callback).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
        EditText edit = feedback.findViewById(R.id.edit_feedback);
        View send = feedback.findViewById(R.id.feedback_button_text);
        assertFalse(send.isEnabled());
        // 201 characters are rejected: no toast, no finish and no FeedBack user data.
        edit.setText(new String(new char[201]).replace('\0', 'x'));
        send.performClick();
        assertFalse(feedback.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(CrashReport.getUserData(feedback, "FeedBack"));
        edit.setText("");
        // Empty text disables send again.
        assertFalse(send.isEnabled());
        edit.setText("The speaker is great");
        send.performClick();
        assertEquals(feedback.getString(R.string.toast_feed_back_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // Accepted feedback is stored as CrashReport user data under the key FeedBack.
        assertEquals("The speaker is great", CrashReport.getUserData(feedback, "FeedBack"));
    }

    @Test
    public void helpPrivacyAndAgreementOpenInHelpActivity() {
        // The three arrays run in parallel: row i opens HelpActivity titled titles[i] and loads
        // the page named pages[i].
        int[] rows = {R.id.layout_help, R.id.layout_protocal, R.id.layout_product};
        int[] titles = {R.string.text_device_setting_help, R.string.text_protocal, R.string.text_product};
        String[] pages = {"help", "privacy", "agreement"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
            assertEquals(help.getString(titles[i]), ((TextView) help.findViewById(R.id.titelbar_title)).getText().toString());
            WebView web = help.findViewById(R.id.help_webview);
            assertEquals("http://speaker-service.example:90/speaker/s101/100-10/web/" + pages[i] + ".html",
                    shadowOf(web).getLastLoadedUrl());
            View progress = help.findViewById(R.id.progress_bar);
            // The progress bar shows while the page loads.
            assertEquals(View.VISIBLE, progress.getVisibility());
            // Progress 100 hides the bar.
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            assertEquals(View.GONE, progress.getVisibility());
        }
    }
}
