/*
 * Robolectric tests of the contacts screens: ContactsActivity shows what was synced,
 * AsyContactsActivity lists the phone's contacts for picking and syncing, and ContactMgr over
 * GreenDaoMgr keeps them in Contact.db. The phone's contacts are the static PHONE rows, filled by
 * phone() and joined() and served by PhoneContacts once grant() registers it under the contacts
 * authority. A past sync is set up by synced(), which posts it to the contacts service and also
 * writes the "contact" preference the app reads. setUp clears all this shared state, so each test
 * starts with no phone contacts, nothing synced and the same token.
 */
package com.talletia.ai.speak.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.ai.speak.R;
import com.talletia.ai.speak.contacts.adapter.SortAdapter;
import com.talletia.ai.speak.contacts.manager.ContactMgr;
import com.talletia.ai.speak.contacts.manager.GreenDaoMgr;
import com.talletia.ai.speak.entity.Contact;
import com.talletia.ai.speak.entity.ContactTel;
import com.talletia.standins.ContactsServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talletia.ai.speak.TestSupport.waitFor;

/** The contacts screens against the contacts stand-in, the phone's contacts and Contact.db. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Access token the app reads from the default preferences; ContactsServer.contacts(TOKEN)
     * returns what the service holds under it, so assertions on the service go through this value.
     */
    private static final String TOKEN = "token-contacts";
    /** The phone's contacts: {contact_id, mimetype, data1[, raw contact id when not contact_id]}. */
    private static final List<String[]> PHONE = new ArrayList<>();

    /** The phone's contacts provider (com.android.contacts) as ContactLoadAsyncTask reads it. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Two kinds of query reach this provider: the raw contacts list, answered with one
            // contact_id column, and the data rows of one contact, answered with name or number in
            // data1 and its mimetype.
            boolean raw = uri.getPath().endsWith("raw_contacts");
            MatrixCursor c = new MatrixCursor(raw ? new String[]{"contact_id"}
                    : new String[]{"data1", "data2", "data3", "data5", "data6", "mimetype"});
            List<String> ids = new ArrayList<>();
            for (String[] row : PHONE) {
                // A row's raw id is its fourth element if present, else its contact id;
                // joined("1", "Amy") adds raw id "1-joined", so phone("1", ...) plus joined("1",
                // ...) gives two raw rows that both carry contact_id "1".
                String rawId = row.length > 3 ? row[3] : row[0];
                if (raw && !ids.contains(rawId)) {
                    ids.add(rawId);
                    // The contact id is returned, not the raw id, so a joined contact appears
                    // twice here and the app must fold it into one entry.
                    c.addRow(new Object[]{row[0]});
                } else if (!raw && row[0].equals(args[0])) {
                    c.addRow(new Object[]{row[2], null, null, null, null, row[1]});
                }
            }
            return c;
        }

        /**
         * Returning true lets the provider be created; inserts, updates and deletes change
         * nothing, as the screens only read.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        com.talletia.ai.speak.TestSupport.begin();
        ContactsServer.reset();
        PHONE.clear();
        // Drops the GreenDaoMgr instance left by an earlier test, the same step greenDaoRoundTrip
        // uses to reopen Contact.db.
        GreenDaoMgr.mInstance = null;
        // commit writes synchronously, so the token is in place before any screen or synced()
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("access_token", TOKEN).commit();
    }

    /**
     * One name row plus one phone_v2 row per number; with no numbers, as phone("3", "No Number"),
     * the contact has a name only and addFromPhoneFilterSelectAndSync shows it is not listed.
     */
    private static void phone(String id, String name, String... numbers) {
        PHONE.add(new String[]{id, "vnd.android.cursor.item/name", name});
        for (String n : numbers) {
            PHONE.add(new String[]{id, "vnd.android.cursor.item/phone_v2", n});
        }
    }

    /** A second raw contact (another account's copy, holding the name only) joined into contact id. */
    private static void joined(String id, String name) {
        // The fourth element gives this row its own raw id while it still belongs to contact id.
        PHONE.add(new String[]{id, "vnd.android.cursor.item/name", name, id + "-joined"});
    }

    private static void grant() {
        // Both steps are needed for the phone to be read: without the permission the screen asks
        // for it, and without the provider there is nothing under com.android.contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
    }

    /** A past sync of {nickname, phoneNo} pairs: posted to the service and kept by the app as it keeps them. */
    private static void synced(String... pairs) throws Exception {
        JSONArray array = new JSONArray();
        // Arguments come as name, number, name, number; an odd count fails on pairs[i + 1]. The
        // ids step by two, so three pairs get c0, c2 and c4.
        for (int i = 0; i < pairs.length; i += 2) {
            array.put(new JSONObject().put("contactId", "c" + i).put("nickname", pairs[i]).put("phoneNo", pairs[i + 1]));
        }
        // The posted body wraps the array, e.g.
        // {"contact":[{"contactId":"c0","nickname":"Amy","phoneNo":"13800000001"}],"type":1}.
        String body = new JSONObject().put("contact", array).put("type", 1).toString();
        // The call runs synchronously on the test thread, so the service holds the contacts before
        // any screen opens; close releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("cop.iflytek.com")
                + "/cop/rest/contact/syn/1.0/magic/zte?token=" + TOKEN)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
        // Only the bare array is kept in the preference, which is why later tests can look for
        // "Amy" in it or expect "[]" once every contact is deleted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("contact", array.toString()).commit();
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items, not the laid-out views, so rows off screen are counted too.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((Contact) ((SortAdapter) rv.getAdapter()).getItem(i)).getName());
        }
        return names;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event is recycled after dispatch
        // since the view has finished with it.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void listSortedByPinyinWithHeadersAndSideBar() throws Exception {
        grant();
        synced("张三", "13800000026", "Ben", "13800000002", "110", "110", "Amy", "13800000001", "Alan", "13800000000",
                "李四", "13800000012", "陈晨", "13800000003", "David", "13800000004", "Eva", "13800000005",
                "Frank", "13800000006", "郭靖", "13800000007", "Helen", "13800000008", "Ivy", "13800000009",
                "Jack", "13800000010", "Kate", "13800000011", "Mike", "13800000013", "Nina", "13800000014",
                "Oscar", "13800000015", "王五", "13800000023", "Paul", "13800000016");
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() > 0);

        // Entries are grouped by initial letter, Chinese names by their pinyin initial (陈 under C,
        // 李 under L, 张 under Z), and "110" comes last outside the letters. Within a group the
        // synced order holds: Amy before Alan.
        assertEquals(Arrays.asList("Amy", "Alan", "Ben", "陈晨", "David", "Eva", "Frank", "郭靖", "Helen", "Ivy", "Jack",
                "Kate", "李四", "Mike", "Nina", "Oscar", "Paul", "王五", "张三", "110"), names(rv));
        Rect bounds = new Rect();
        // The decoration gives the first row of a group a header, so its decorated top lies above
        // its view top; the second A row has none.
        rv.getDecoratedBoundsWithMargins(rv.getChildAt(0), bounds);
        assertTrue("letter header above A", bounds.top < rv.getChildAt(0).getTop());
        rv.getDecoratedBoundsWithMargins(rv.getChildAt(1), bounds);
        assertEquals("no header inside the A group", bounds.top, rv.getChildAt(1).getTop());

        View sideBar = activity.findViewById(R.id.sideBar);
        // The side bar is taken as 27 equal slots, A at index 0, so L is index 11; y is the middle
        // of that slot, e.g. 230 on a 540-pixel bar.
        float y = (11 + 0.5f) * sideBar.getHeight() / 27; // "L"
        touch(sideBar, MotionEvent.ACTION_DOWN, sideBar.getWidth() / 2f, y);
        touch(sideBar, MotionEvent.ACTION_UP, sideBar.getWidth() / 2f, y);
        // Position 12 is 李四, the first entry under L in the list above.
        waitFor(() -> ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() == 12);
    }

    @Test
    public void withoutPermissionTheScreenSaysSo() {
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // Without READ_CONTACTS the screen starts the platform's permission request when it opens.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.contact_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.text_no_granted), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void addFromPhoneFilterSelectAndSync() throws Exception {
        grant();
        phone("1", "张三", "13900000001", "13900000002");
        phone("2", "Bob", "5550100");
        phone("3", "No Number");
        ActivityController<ContactsActivity> list = Robolectric.buildActivity(ContactsActivity.class).setup();
        list.get().findViewById(R.id.contact_layout).performClick();
        // The intent the list screen started is used to build AsyContactsActivity, and the list is
        // paused and stopped as it would be behind it.
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(AsyContactsActivity.class.getName(), next.getComponent().getClassName());
        list.pause().stop();
        ActivityController<AsyContactsActivity> add = Robolectric.buildActivity(AsyContactsActivity.class, next).setup();
        Activity activity = add.get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // 张三 has two numbers and is listed once per number; No Number is left out, and B sorts
        // ahead of Z.
        assertEquals(Arrays.asList("Bob", "张三", "张三"), names(rv));

        EditText filter = activity.findViewById(R.id.filter_edit);
        // The filter matches by character, by pinyin initials ("ZS") and by part of a number
        // ("0100" in 5550100).
        filter.setText("张");
        assertEquals(Arrays.asList("张三", "张三"), names(rv));
        filter.setText("ZS");
        assertEquals(Arrays.asList("张三", "张三"), names(rv));
        filter.setText("0100");
        assertEquals(Arrays.asList("Bob"), names(rv));
        filter.setText("");
        assertEquals(3, rv.getAdapter().getItemCount());

        TextView title = activity.findViewById(R.id.titelbar_title);
        waitFor(() -> rv.getChildCount() == 3);
        // Tapping one row selects it; the right title bar action then selects all three.
        rv.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.text_contact_select_num, "1"), title.getText().toString());
        activity.findViewById(R.id.titlebar_layout_right).performClick();
        assertEquals(activity.getString(R.string.text_contact_select_num, "3"), title.getText().toString());
        activity.findViewById(R.id.contact_asy_btn).performClick();
        waitFor(() -> activity.getString(R.string.toast_syncontact_success).equals(toast()));
        assertEquals(3, ContactsServer.contacts(TOKEN).size());

        ContactMgr saved = new ContactMgr(GreenDaoMgr.getInstance().getDaossion());
        // The cache thread reads the screen's list when it runs: before or after the screen trims it
        waitFor(() -> {
            List<String> rows = new ArrayList<>();
            for (Contact c : saved.queryContact()) {
                rows.add(c.getName());
            }
            return rows.containsAll(Arrays.asList("Bob", "张三"));
        });
        // Once the add screen is gone, the list screen coming back shows the three synced rows.
        add.pause().stop().destroy();
        list.restart().resume();
        RecyclerView synced = list.get().findViewById(R.id.rv);
        assertEquals(Arrays.asList("Bob", "张三", "张三"), names(synced));
    }

    @Test
    public void cachedContactsShowWhenThePhoneCannotBeRead() throws Exception {
        // The permission is granted but no provider is registered, so the phone cannot be read and
        // the rows already in Contact.db are shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Contact cached = new Contact();
        cached.setName("李四");
        ContactTel tel = new ContactTel();
        tel.setNumber("13700000000");
        cached.setTels(new ArrayList<>(Arrays.asList(tel)));
        new ContactMgr(GreenDaoMgr.getInstance().getDaossion()).insertContact(Arrays.asList(cached));
        Activity activity = Robolectric.buildActivity(AsyContactsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> names(rv).equals(Arrays.asList("李四")));
    }

    @Test
    public void swipeDeletesFromServiceAndList() throws Exception {
        grant();
        synced("Amy", "13800000001", "Ben", "13800000002");
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 2);
        swipeAndDeleteFirstRow(rv);
        waitFor(() -> activity.getString(R.string.toast_contact_delete_success).equals(toast()));
        assertEquals(Arrays.asList("Ben"), names(rv));
        assertEquals(1, ContactsServer.contacts(TOKEN).size());
        assertEquals("Ben", ContactsServer.contacts(TOKEN).get(0)[0]);
    }

    @Test
    public void deleteAnsweredWithAnErrorKeepsTheContact() throws Exception {
        grant();
        synced("Amy", "13800000001");
        // Without a token the delete is answered with an error; the row and the stored preference
        // must both keep Amy.
        prefs().edit().remove("access_token").commit();
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 1);
        swipeAndDeleteFirstRow(rv);
        waitFor(() -> toast() != null);
        assertEquals(activity.getString(R.string.toast_contact_delete_fail), toast());
        assertEquals(Arrays.asList("Amy"), names(rv));
        assertTrue(prefs().getString("contact", "").contains("Amy"));
    }

    @Test
    public void twoSwipesBeforeTheFirstReplyDeleteBothContacts() throws Exception {
        grant();
        synced("Amy", "13800000001", "Ben", "13800000002");
        Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() == 2);
        swipeAndDeleteRow(rv, 0);
        swipeAndDeleteRow(rv, 1); // the main looper has not run: no reply handled yet
        waitFor(() -> names(rv).isEmpty());
        assertEquals(0, ContactsServer.contacts(TOKEN).size());
        // Both deletes reach the preference: the stored array ends empty.
        assertEquals("[]", prefs().getString("contact", ""));
    }

    /** Swipes the first row to the left and taps the revealed delete area. */
    private static void swipeAndDeleteFirstRow(RecyclerView rv) {
        swipeAndDeleteRow(rv, 0);
    }

    private static void swipeAndDeleteRow(RecyclerView rv, int index) {
        View row = rv.getChildAt(index);
        // The swipe runs at mid-height of the row, from five pixels inside the right edge to five
        // pixels from the left, then a tap at the right edge where the delete area opens.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = rv.getWidth() - 5;
        touch(rv, MotionEvent.ACTION_DOWN, right, y);
        touch(rv, MotionEvent.ACTION_MOVE, right - 100, y);
        touch(rv, MotionEvent.ACTION_MOVE, 5, y);
        touch(rv, MotionEvent.ACTION_UP, 5, y);
        touch(rv, MotionEvent.ACTION_DOWN, right, y);
        touch(rv, MotionEvent.ACTION_UP, right, y);
    }

    @Test
    public void unreachableServiceKeepsTheListAndSaysSo() throws Exception {
        grant();
        synced("Amy", "13800000001");
        String service = System.getProperty("cop.iflytek.com");
        // Nothing is expected to listen on port 1 of the loopback address, so requests fail to
        // connect; the finally block restores the address for later tests.
        System.setProperty("cop.iflytek.com", "http://127.0.0.1:1");
        try {
            Activity activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
            RecyclerView rv = activity.findViewById(R.id.rv);
            waitFor(() -> rv.getChildCount() == 1);
            swipeAndDeleteFirstRow(rv);
            waitFor(() -> activity.getString(R.string.toast_contact_delete_fail).equals(toast()));
            assertEquals(Arrays.asList("Amy"), names(rv));

            phone("1", "Bob", "5550100");
            Activity add = Robolectric.buildActivity(AsyContactsActivity.class).setup().get();
            RecyclerView addRv = add.findViewById(R.id.rv);
            waitFor(() -> addRv.getAdapter().getItemCount() == 1);
            add.findViewById(R.id.titlebar_layout_right).performClick();
            add.findViewById(R.id.contact_asy_btn).performClick();
            waitFor(() -> add.getString(R.string.toast_syncontact_fail).equals(toast()));
        } finally {
            System.setProperty("cop.iflytek.com", service);
        }
        // Neither the failed delete nor the failed sync changed the service or the preference: Amy
        // is still the only contact.
        assertEquals(1, ContactsServer.contacts(TOKEN).size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("contact", "").contains("Amy"));
    }

    @Test
    public void syncAnsweredWithAnErrorIsNotSavedAsSynced() {
        grant();
        phone("1", "Bob", "5550100");
        prefs().edit().remove("access_token").commit();
        Activity activity = Robolectric.buildActivity(AsyContactsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        activity.findViewById(R.id.titlebar_layout_right).performClick();
        activity.findViewById(R.id.contact_asy_btn).performClick();
        waitFor(() -> toast() != null);
        assertEquals(activity.getString(R.string.toast_syncontact_fail), toast());
        // The preference is still unset: a sync answered with an error is not recorded.
        assertEquals("", prefs().getString("contact", ""));
    }

    @Test
    public void contactJoinedFromTwoRawContactsIsListedOnce() {
        grant();
        phone("1", "Amy", "5550100");
        joined("1", "Amy");
        Activity activity = Robolectric.buildActivity(AsyContactsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Amy"), names(rv));
    }

    @Test
    public void deselectedSyncedContactStaysDeselectedWhenRedrawn() throws Exception {
        grant();
        // Bob is both synced and on the phone, so he starts out selected and the title shows one
        // selected.
        synced("Bob", "5550100");
        phone("1", "Bob", "5550100");
        Activity activity = Robolectric.buildActivity(AsyContactsActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        TextView title = activity.findViewById(R.id.titelbar_title);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals(activity.getString(R.string.text_contact_select_num, "1"), title.getText().toString());
        rv.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.text_add_contacts), title.getText().toString());
        // A redraw rebinds the rows; the deselection must survive it rather than be restored from
        // the synced list.
        rv.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the redraw
        assertEquals(0, ((SortAdapter) rv.getAdapter()).getSelected().size());
        assertEquals(activity.getString(R.string.text_add_contacts), title.getText().toString());
    }

    @Test
    public void greenDaoRoundTrip() {
        ContactMgr mgr = new ContactMgr(GreenDaoMgr.getInstance().getDaossion());
        List<Contact> contacts = new ArrayList<>();
        // Three contacts with two, one and no numbers, to cover numbers of every count.
        for (String[] c : new String[][]{{"张三", "139", "138"}, {"Bob", "555"}, {"Nobody"}}) {
            Contact contact = new Contact();
            contact.setName(c[0]);
            contact.setNickname("n" + c[0]);
            for (int i = 1; i < c.length; i++) {
                ContactTel tel = new ContactTel();
                tel.setNumber(c[i]);
                contact.getTels().add(tel);
            }
            contacts.add(contact);
        }
        mgr.insertContact(contacts);
        mgr.insertContact(contacts); // replaces, keeps no older rows
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("Contact.db").exists());
        List<Contact> read = mgr.queryContact();
        // The contacts read back are equal to those written, in the order written, after the
        // second insert.
        assertEquals(contacts, read);
        assertEquals("n张三", read.get(0).getNickname());
        // Reopening the database through a new GreenDaoMgr instance shows the rows are kept in
        // Contact.db, not only in memory.
        GreenDaoMgr.mInstance = null;
        assertEquals(contacts, new ContactMgr(GreenDaoMgr.getInstance().getDaossion()).queryContact());
    }
}
