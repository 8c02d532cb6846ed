/*
 * Drives the music features from a real launch. The splash screen signs in with one bound speaker
 * and MainActivity's content page fills from CloudServer's groups; the tests then go on to song
 * lists, the player, search with its saved history, favourites and the play-state poll. setUp
 * prepares the account, its speaker and a fresh saved login and clears the search history
 * preferences, and tearDown closes the screens through TestSupport. Shared helpers walk the view
 * tree to find a shown TextView by its text, or the first view of a class, because most rows are
 * built at run time. Server answers arrive on other threads, so the tests wait with waitFor rather
 * than asserting straight after a click.
 */
package com.talletia.ai.speak.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talletia.ai.speak.TestSupport.next;
import static com.talletia.ai.speak.TestSupport.text;
import static com.talletia.ai.speak.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.ai.speak.MainActivity;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.TestSupport;
import com.talletia.ai.speak.login.SplashActivity;
import com.talletia.ai.speak.main.activity.MusicListActivity;
import com.talletia.ai.speak.main.activity.MusicPlayActivity;
import com.talletia.ai.speak.main.activity.SearchActivity;
import com.talletia.ai.speak.main.service.GetMusicControlService;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.standins.AccountServer;
import com.talletia.standins.CloudServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.talletia.ai.speak.entity.MusicInfo;
import org.junit.After;
import android.support.v4.widget.SwipeRefreshLayout;
import org.robolectric.util.ReflectionHelpers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** Music: content page, song lists, player, search and play-state polling, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * One phone and one speaker serial shared by all tests. setUp binds the serial to the phone's
     * account.
     */
    private static final String PHONE = "13812345678", SN = "SN1";
    /**
     * The cloud's record for the speaker. Tests change fields such as clientId before startMain to
     * alter what the app is told.
     */
    private CloudServer.Device device;

    @Before
    public void setUp() throws Exception {
        TestSupport.beginSignedOut();
        // The search history lives in the "searchhistory" preferences and carries over between
        // tests unless it is cleared here.
        RuntimeEnvironment.getApplication().getSharedPreferences("searchhistory", 0).edit().clear().commit();
        String uid = AccountServer.addUser(PHONE, "secret123");
        AccountServer.bind(PHONE, SN, "100-10");
        device = CloudServer.addDevice(uid, SN);
        // Age 0 keeps the login valid, so the splash screen goes straight to MainActivity.
        TestSupport.saveLogin(PHONE, 0);
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** From the launcher to the main screen, its content page filled with the cloud's music groups. */
    private MainActivity startMain() {
        org.robolectric.android.controller.ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // On a slow start its 5 s fallback opens the main screen before the device sync does it again.
        String synced = splash.get().getString(R.string.toast_login_success);
        // The login-success toast marks that the device sync has finished. The splash screen may
        // already have started the main screen from its fallback before that.
        waitFor(() -> synced.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A further 300 ms of fake time lets trailing main-thread work run before the splash
        // screen is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        splash.pause().stop().destroy();
        // Drains any further start intents queued on the splash screen until
        // getNextStartedActivity returns null, so only the first intent, held in next, is used.
        while (shadowOf(splash.get()).getNextStartedActivity() != null) {
            // only the main screen again
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits until the content page's RecyclerView exists and holds nine items, which is its
        // filled state for CloudServer's groups.
        waitFor(() -> grid(main) != null && grid(main).getAdapter().getItemCount() == 9);
        return main;
    }

    private static RecyclerView grid(MainActivity main) {
        // Fragment 0 is the content page. Its view is null until the fragment is created, and grid
        // then returns null instead of failing, which lets waitFor keep polling.
        Fragment content = main.getSupportFragmentManager().getFragments().get(0);
        return content.getView() == null ? null : (RecyclerView) content.getView().findViewById(R.id.content_reyclerview);
    }

    @Test
    public void contentPageShowsGroupsBannersAndOpensAGroup() {
        MainActivity main = startMain();
        View page = grid(main);
        // Headers are the cloud's groups, then their playlists; five banners; no card button for this client.
        assertNotNull(find(page, "Recommended"));
        assertNotNull(find(page, "Chinese pop"));
        assertNotNull(find(page, main.getString(R.string.text_content_find)));
        assertEquals(5, ((ViewPager) page.findViewById(R.id.local_content_vPager)).getAdapter().getCount());
        // The card button stays hidden for the default client id. musicCardClientGetsTheCardButton
        // sets a client id that shows it.
        assertFalse(page.findViewById(R.id.kugou_btn).isShown());

        ((ViewGroup) find(page, "Classics").getParent()).findViewById(R.id.content_img).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicListActivity.class.getName(), list.getComponent().getClassName());
        // The group id passed on: Classics is playlist pl02.
        assertEquals("pl02", list.getStringExtra("groupId"));
    }

    @Test
    public void musicCardClientGetsTheCardButton() {
        // With this client id set on the cloud's device record before start, the content page
        // shows the card button with its "has got card" text.
        device.clientId = "<KUGOU_CLIENT_ID>";
        MainActivity main = startMain();
        TextView card = (TextView) grid(main).findViewById(R.id.kugou_btn);
        assertTrue(card.isShown());
        assertEquals(main.getString(R.string.text_kugou_has_got_card), card.getText().toString());
    }

    /** The content page's group "Classics" opened as a song list. */
    private MusicListActivity openClassics(MainActivity main) {
        ((ViewGroup) find(grid(main), "Classics").getParent()).findViewById(R.id.content_img).performClick();
        // Builds the list screen from the intent the click started. Its first page holds ten
        // songs.
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(list).getAdapter().getItemCount() == 10);
        return list;
    }

    @Test
    public void songListPagesOnToTheEndAndPlaysATappedSong() {
        MusicListActivity list = openClassics(startMain());
        RecyclerView rows = rows(list);
        assertEquals("Classics", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(list.getString(R.string.text_music_content_from_migu), ((TextView) list.findViewById(R.id.txt_music_source)).getText().toString());
        // Scrolled to the end: page 2 (2 songs), then an empty page 3, which ends the list.
        rows.scrollBy(0, 100000);
        // Page 2 adds two songs, making twelve in all.
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollBy(0, 100000);
        // The end of the list shows as the load-finish text anywhere in the window, not as a
        // change in the row count.
        waitFor(() -> find(list.getWindow().getDecorView(), list.getString(R.string.load_finish_text)) != null);
        // The empty page 3 added no rows.
        assertEquals(12, rows.getAdapter().getItemCount());

        ((View) find(rows, "Classics song 12").getParent()).performClick();
        MusicPlayActivity player = next(MusicPlayActivity.class);
        assertEquals("Classics song 12", text(player, R.id.titelbar_title));
        assertEquals(player.getString(R.string.text_content_from_kugou), text(player, R.id.music_play_from_txt));
    }

    @Test
    public void pullToRefreshStartsTheGroupAgain() {
        MusicListActivity list = openClassics(startMain());
        RecyclerView rows = rows(list);
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) findClass(list.getWindow().getDecorView(), SwipeRefreshLayout.class);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The refresh replaces the twelve rows with page 1 again, which is ten rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // Scrolling back to the top checks that row 1 comes from the new page and is on screen,
        // since find matches only shown views.
        rows.scrollBy(0, -100000);
        waitFor(() -> find(rows, "Classics song 1") != null);
    }

    @Test
    public void scrollingBeforeTheRefreshedPageIsBackDoesNotCrash() {
        MusicListActivity list = openClassics(startMain());
        RecyclerView rows = rows(list);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) findClass(list.getWindow().getDecorView(), SwipeRefreshLayout.class);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        rows.scrollBy(0, 100000);  // the user scrolls on before page 1 is back
        // Whatever the early scroll set off while the refresh was out, the list must end at the
        // ten fresh rows with song 1 shown.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        waitFor(() -> find(rows, "Classics song 1") != null);
    }

    @Test
    public void playerControlsChangeTheSpeakersPlayer() {
        MusicListActivity list = openClassics(startMain());
        list.findViewById(R.id.play_layout).performClick();  // "play all": the first song
        MusicPlayActivity player = next(MusicPlayActivity.class);
        assertEquals("Classics song 1", text(player, R.id.titelbar_title));
        // The speaker's volume starts at 50, and the pause icon shows because it is playing.
        assertEquals("50%", text(player, R.id.music_play_control_volume_txt));
        assertEquals(R.mipmap.icon_player_puase, resId(player, R.id.music_play_control_pause_img));

        android.widget.SeekBar volume = (android.widget.SeekBar) player.findViewById(R.id.music_play_control_volume_seekbar);
        // setProgress alone sends nothing. The change goes to the speaker when tracking stops, so
        // onStopTrackingTouch is called by hand.
        volume.setProgress(30);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        waitFor(() -> "30%".equals(text(player, R.id.music_play_control_volume_txt)));

        player.findViewById(R.id.music_play_control_fav_img).performClick();
        // Liking flips the icon and adds pl02-1, song 1 of group pl02, to this user's likes in the
        // cloud. A second tap removes it.
        waitFor(() -> resId(player, R.id.music_play_control_fav_img) == R.mipmap.icon_fav_press);
        assertTrue(CloudServer.likes(uid()).contains("pl02-1"));
        player.findViewById(R.id.music_play_control_fav_img).performClick();
        waitFor(() -> resId(player, R.id.music_play_control_fav_img) == R.mipmap.icon_fav_normal);
        assertFalse(CloudServer.likes(uid()).contains("pl02-1"));

        player.findViewById(R.id.music_play_control_pause_img).performClick();
        waitFor(() -> resId(player, R.id.music_play_control_pause_img) == R.mipmap.icon_player_play);
        // One run of the play-state poll lets the player take up the speaker's paused state before
        // the next control.
        poll();
        player.findViewById(R.id.music_play_control_next_img).performClick();
        // Next moves to song 2 and resumes play, so the pause icon returns.
        waitFor(() -> "Classics song 2".equals(text(player, R.id.titelbar_title)));
        assertEquals(R.mipmap.icon_player_puase, resId(player, R.id.music_play_control_pause_img));
        poll();
        player.findViewById(R.id.music_play_control_last_img).performClick();
        waitFor(() -> "Classics song 1".equals(text(player, R.id.titelbar_title)));
        // The volume set earlier is still 30 after two track changes.
        assertEquals("30%", text(player, R.id.music_play_control_volume_txt));
    }

    /** Likes the named songs from the "Classics" rows, then opens the favourites from the settings page. */
    private MusicListActivity likeAndOpenFavourites(String... names) {
        MainActivity main = startMain();
        MusicListActivity list = openClassics(main);
        for (String name : names) {
            ((View) find(rows(list), name).getParent()).findViewById(R.id.music_fav_layout).performClick();
        }
        // Tapping each row's heart likes the song. This waits until the cloud holds one like per
        // name given.
        waitFor(() -> CloudServer.likes(uid()).size() == names.length);
        main.findViewById(R.id.common_bottom_menu_setting).performClick();
        // Runs the posted main-thread work so the settings page is laid out before its favourites
        // row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_setting_fav).performClick();
        return next(MusicListActivity.class);
    }

    @Test
    public void favouritesListTheLikedSongsOfTheSource() {
        // Like songs 1 (migu) and 3 (kugou) from the group's rows.
        MusicListActivity fav = likeAndOpenFavourites("Classics song 1", "Classics song 3");
        // Only song 1 is listed, because the favourites hold the liked songs of one source and
        // song 3 comes from another.
        waitFor(() -> rows(fav).getAdapter().getItemCount() == 1);
        assertNotNull(find(rows(fav), "Classics song 1"));
        assertEquals(fav.getString(R.string.text_my_fav), text(fav, R.id.txt_title));
        // Unliked there, the song leaves the favourites.
        ((View) find(rows(fav), "Classics song 1").getParent()).findViewById(R.id.music_fav_layout).performClick();
        waitFor(() -> rows(fav).getAdapter().getItemCount() == 0);
        // Song 3's like is still stored in the cloud; only song 1's was removed.
        assertEquals(1, CloudServer.likes(uid()).size());
    }

    @Test
    public void unlikingTwoFavouritesInARowRemovesBoth() {
        MusicListActivity fav = likeAndOpenFavourites("Classics song 1", "Classics song 2");
        waitFor(() -> find(rows(fav), "Classics song 2") != null);
        ((View) find(rows(fav), "Classics song 1").getParent()).findViewById(R.id.music_fav_layout).performClick();
        // The second is tapped when the first answer is back but not yet handled.
        for (long end = System.currentTimeMillis() + 20000;
             CloudServer.likes(uid()).size() == 2 || shadowOf(Looper.getMainLooper()).isIdle(); TestSupport.sleep(10)) {
            // The loop keeps sleeping 10 ms while the cloud still holds both likes or the main
            // looper has nothing queued. It fails the test after 20 s of real time.
            assertTrue("no answer", System.currentTimeMillis() < end);
        }
        ((View) find(rows(fav), "Classics song 2").getParent()).findViewById(R.id.music_fav_layout).performClick();
        waitFor(() -> rows(fav).getAdapter().getItemCount() == 0);
        assertTrue(CloudServer.likes(uid()).isEmpty());
    }

    @Test
    public void bannerKeywordWithoutResultsEndsTheListEmpty() {
        MainActivity main = startMain();
        ViewPager banners = (ViewPager) grid(main).findViewById(R.id.local_content_vPager);
        // Banner pages are tagged with their position. Tag 0 is the first banner, and it opens a
        // list for the first keyword of the Search string array.
        banners.findViewWithTag(0).findViewById(R.id.content_viewpager_img).performClick();
        MusicListActivity list = next(MusicListActivity.class);
        String keyword = main.getResources().getStringArray(R.array.Search)[0];
        assertEquals(keyword, text(list, R.id.txt_title));
        // With no results, the list ends on the load-finish text and zero rows.
        waitFor(() -> find(list.getWindow().getDecorView(), list.getString(R.string.load_finish_text)) != null);
        assertEquals(0, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void searchPagesAsTheTextChangesAndKeepsTenRecentSearches() {
        SharedPreferences history = RuntimeEnvironment.getApplication().getSharedPreferences("searchhistory", 0);
        // Seeds ten saved searches for this phone, s1 newest and s10 oldest. The "username" key
        // lists the accounts that own a history.
        history.edit().putString("username", PHONE).putString(PHONE + "_history", "s1;s2;s3;s4;s5;s6;s7;s8;s9;s10").commit();
        MainActivity main = startMain();
        main.findViewById(R.id.titlebar_right_image).performClick();
        SearchActivity search = next(SearchActivity.class);
        View chips = search.findViewById(R.id.flowlayout_history);
        assertTrue(chips.isShown());
        // The history view shows one chip per saved search.
        assertEquals(10, ((ViewGroup) chips).getChildCount());

        EditText box = (EditText) search.findViewById(R.id.search_edit);
        box.setText("Relax");
        // Setting the text starts the search without a button press, and the first page holds ten
        // results.
        waitFor(() -> rows(search).getAdapter().getItemCount() == 10);
        rows(search).scrollBy(0, 100000);
        waitFor(() -> rows(search).getAdapter().getItemCount() == 12);
        box.setText("Relax song 1");
        waitFor(() -> rows(search).getAdapter().getItemCount() == 4);  // 1, 10, 11, 12

        ((View) find(rows(search), "Relax song 1").getParent()).performClick();
        MusicPlayActivity player = next(MusicPlayActivity.class);
        assertEquals("Relax song 1", text(player, R.id.titelbar_title));
        // Newest first, at most ten: the oldest one goes.
        box.setText("");
        assertTrue(chips.isShown());
        assertEquals(10, ((ViewGroup) chips).getChildCount());
        assertEquals("Relax song 1", ((TextView) ((ViewGroup) chips).getChildAt(0)).getText().toString());
        assertNull(find(chips, "s10"));
        // Tapping a chip puts its text into the search box.
        find(chips, "s2").performClick();
        assertEquals("s2", box.getText().toString());

        box.setText("");
        search.findViewById(R.id.btn_clear_history).performClick();
        // Clearing asks first. Only the dialog's positive button removes the stored history, hides
        // the chips and shows the search hint.
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_dialog_positive).performClick();
        assertFalse(chips.isShown());
        assertTrue(search.findViewById(R.id.layout_search_hint).isShown());
        assertFalse(history.contains(PHONE + "_history"));
    }

    /** The search screen from the main screen, "Relax" typed and its first page shown. */
    private SearchActivity searchRelax() {
        MainActivity main = startMain();
        main.findViewById(R.id.titlebar_right_image).performClick();
        SearchActivity search = next(SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edit)).setText("Relax");
        waitFor(() -> rows(search).getAdapter().getItemCount() == 10);
        return search;
    }

    @Test
    public void answersToAnEarlierSearchDoNotJoinTheEditedOne() {
        MainActivity main = startMain();
        main.findViewById(R.id.titlebar_right_image).performClick();
        SearchActivity search = next(SearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.search_edit);
        box.setText("Relax");
        box.setText("Relax song 1");  // typed on before the first answer is back
        waitFor(() -> rows(search).getAdapter().getItemCount() == 4);
        // Ten rounds of a 50 ms real sleep and an idle give a late answer to "Relax" time to
        // arrive. The row count must stay at four.
        for (int i = 0; i < 10; i++) {
            TestSupport.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, rows(search).getAdapter().getItemCount());
    }

    @Test
    public void scrollingBeforeTheEditedSearchIsBackDoesNotCrash() {
        SearchActivity search = searchRelax();
        RecyclerView rows = rows(search);
        ((EditText) search.findViewById(R.id.search_edit)).setText("Relax song 1");
        rows.scrollBy(0, 100000);  // the user scrolls on before the new results are back
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
        // Song 12 shows once the edited search has loaded all four rows.
        waitFor(() -> find(rows, "Relax song 12") != null);
    }

    @Test
    public void playAnswerAfterTheSearchScreenTurnedOpensThePlayer() {
        SearchActivity search = searchRelax();
        ((View) find(rows(search), "Relax song 2").getParent()).performClick();
        // The first screen TestSupport tracks is recreated, as on rotation, while the play request
        // is out. The answer must still open the player.
        TestSupport.SCREENS.get(0).recreate();  // the phone turned before the answer is back
        MusicPlayActivity player = next(MusicPlayActivity.class);
        assertEquals("Relax song 2", text(player, R.id.titelbar_title));
    }

    @Test
    public void playAnswerWithoutItsSongTellsThePlayFailed() {
        SearchActivity search = searchRelax();
        // From here CloudServer answers play requests without a song, so no screen starts and the
        // failure toast shows.
        CloudServer.playAnswersNoSong = true;
        ((View) find(rows(search), "Relax song 2").getParent()).performClick();
        String failed = search.getString(R.string.text_play_fail);
        waitFor(() -> failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // A third account evicts the second stored account and its history, not the current one's.
    @Test
    public void aThirdAccountEvictsTheOtherAccountsHistory() {
        SharedPreferences history = RuntimeEnvironment.getApplication().getSharedPreferences("searchhistory", 0);
        // Two stored accounts besides the current phone, each with its own history.
        history.edit().putString("username", "13900000001;13900000002")
                .putString("13900000001_history", "a").putString("13900000002_history", "b").commit();
        Robolectric.buildActivity(SearchActivity.class).setup();
        // Opening search as PHONE, a third account, puts the current account first, keeps the
        // newest other account and drops 13900000002, the last in the list, together with its
        // history.
        assertEquals(PHONE + ";13900000001", history.getString("username", ""));
        assertEquals("a", history.getString("13900000001_history", ""));
        assertFalse(history.contains("13900000002_history"));

        history.edit().putString(PHONE + "_history", "c").commit();
        Robolectric.buildActivity(SearchActivity.class).setup();  // a stored account evicts nobody
        assertEquals(PHONE + ";13900000001", history.getString("username", ""));
        // The current account's history is left as it was stored.
        assertEquals("c", history.getString(PHONE + "_history", ""));
        assertEquals("a", history.getString("13900000001_history", ""));
    }

    @Test
    public void pollingKeepsThePlayBarCurrent() throws Exception {
        MainActivity main = startMain();
        View content = main.getSupportFragmentManager().getFragments().get(0).getView();
        // The play bar is hidden while nothing plays.
        assertFalse(content.findViewById(R.id.music_play_layout).isShown());
        // The speaker starts a song on its own (asked by voice).
        cloud("/sdk/v1/media_control/play", "{\"device_id\":\"" + device.id + "\",\"media_id\":\"pl11-2\"}");

        // A one-slot array lets the lambda keep the intent it read, since getNextStartedService
        // removes each intent once returned.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        assertEquals(GetMusicControlService.class.getName(), started[0].getComponent().getClassName());
        // The service is built and started by hand with the intent the app sent, and it must post
        // a foreground notification.
        GetMusicControlService service = Robolectric.buildService(GetMusicControlService.class, started[0]).create().get();
        service.onStartCommand(started[0], 0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The poll reports the song the speaker started, so the content page shows the bar with
        // that name and the pause icon.
        waitFor(() -> content.findViewById(R.id.music_play_layout).isShown());
        assertEquals("Relax song 2", ((TextView) content.findViewById(R.id.music_name)).getText().toString());
        assertEquals(R.mipmap.icon_puase, shadowOf(content.findViewById(R.id.content_play).getBackground()).getCreatedFromResId());

        // Paused from the bar; the speaker's player stops.
        content.findViewById(R.id.content_play).performClick();
        waitFor(() -> shadowOf(content.findViewById(R.id.content_play).getBackground()).getCreatedFromResId() == R.mipmap.icon_play);
        // Asks the cloud directly whether the speaker's player has stopped.
        assertTrue(cloud("/sdk/v1/media_control/state?device_id=" + device.id, null).contains("\"playing\":false"));
    }

    /** A call to the cloud as another of the user's clients would make it. */
    private static String cloud(String path, String json) throws Exception {
        // The base URL comes from the "sdk-api.example" system property. The app's own cloud token
        // authorises the call, as it would for another of the user's clients.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sdk-api.example") + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + XUtils.getIFlyAccessToken());
        // Enabling output turns the default GET into a POST, so a call with a body is a POST and
        // one without is a GET.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test.
        assertEquals(200, c.getResponseCode());
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body.
            return in.useDelimiter("\\A").next();
        }
    }

    private static String uid() {
        // Maps the app's current cloud token to the user id that CloudServer files likes under.
        return AccountServer.cloudUid(XUtils.getIFlyAccessToken());
    }

    /** Sees the play states that the poll posts (they carry no type). */
    public static class StateProbe {
        /**
         * Written by the subscriber on the main thread and read in waitFor's check; volatile makes
         * the write visible to that read.
         */
        volatile boolean seen;

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(MusicInfo info) {
            // The OR keeps the flag true once any typeless MusicInfo has arrived, so a later event
            // with a type cannot clear it.
            seen |= info.getType() == null;
        }
    }

    /** One run of the play-state poll, as the app's timer starts it; returns once the screens have its answer. */
    private static GetMusicControlService poll() {
        StateProbe probe = new StateProbe();
        // Registering before the service starts means its answer cannot be missed. Unregistering
        // afterwards leaves no extra subscriber for later code.
        EventBus.getDefault().register(probe);
        GetMusicControlService service = Robolectric.buildService(GetMusicControlService.class).create().get();
        // An empty intent with start id 1 runs one poll.
        service.onStartCommand(new Intent(), 0, 1);
        waitFor(() -> probe.seen);
        EventBus.getDefault().unregister(probe);
        return service;
    }

    static RecyclerView rows(Activity screen) {
        // Returns the first RecyclerView found depth-first in the window.
        return (RecyclerView) findClass(screen.getWindow().getDecorView(), RecyclerView.class);
    }

    static View findClass(View root, Class<?> type) {
        // Searches depth-first with children in order. The first match wins, and null means there
        // is none.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findClass(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The resource the view's background was loaded from. */
    static int resId(Activity a, int id) {
        // Reads the resource id the shadow recorded when the background drawable was created.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The shown TextView with this text under root, or null. */
    static TextView find(View root, String text) {
        // Views that are not shown, whether themselves or through an ancestor, never match, so
        // hidden pages and rows are skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
