/*
 * Shows a contact list kept in the default shared preferences under "contact", sorted by pinyin
 * initial, with a letter side bar for jumping and swipe-to-delete that posts a JSON payload to a
 * remote contact endpoint. Each onResume calls initData, which parses the stored JSON array of
 * nickname/phoneNo objects, rebuilds mlstContacts through filledData, sorts it with
 * PinyinComparator and refreshes the adapter and both item decorations. A delete runs on a new
 * thread that enqueues an OkHttp call, and the outcome comes back through DeleteContactsHandler.
 * On success the handler removes the contact, refreshes the list and writes the remaining contacts
 * back to the same preference key.
 */
package com.talletia.ai.speak.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.contacts.ItemDecoration.TitleItemDecoration;
import com.talletia.ai.speak.contacts.adapter.SortAdapter;
import com.talletia.ai.speak.contacts.view.SwipeRecyclerView;
import com.talletia.ai.speak.contacts.view.WaveSideBar;
import com.talletia.ai.speak.entity.Contact;
import com.talletia.ai.speak.entity.ContactTel;
import com.talletia.ai.speak.utils.PinyinComparator;
import com.talletia.ai.speak.utils.PinyinUtils;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录
 */
public class ContactsActivity extends BaseActivity {
    private static final String TAG = "ContactsActivity";
    /**
     * Message codes sent from the OkHttp callbacks to DeleteContactsHandler, matched in its
     * handleMessage switch.
     */
    private static final int DELETE_SUCCESS = 1;
    private static final int DELETE_FAIL = 2;
    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult to
     * pick out this request's result.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 3;
    private TextView mTxtlist;
    private WaveSideBar mSideBar;
    private SwipeRecyclerView mRecyclerView;
    private LinearLayoutManager manager;
    private SortAdapter mAdapter;
    private TitleItemDecoration mDecoration;
    private DividerItemDecoration dividerItemDecoration;
    /**
     * 按拼音排序的比较器
     */
    private PinyinComparator mComparator;
    /**
     * The list shown by the rows, section titles and side bar; initData replaces this reference
     * with the list that filledData returns, so the new list is handed to the decoration and the
     * adapter again through updateList.
     */
    private List<Contact> mlstContacts = new ArrayList<>();
    /**
     * Created in onCreate on the main thread; the OkHttp callbacks post every delete outcome to
     * it.
     */
    private DeleteContactsHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are set up here, but contacts are loaded in onResume, so the list is filled
        // whenever the screen comes back to the front, not only when it is created.
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        setTitle(R.string.text_device_setting_contact);
        initBackButton(true, null);
        initViews();
        mHandler = new DeleteContactsHandler(this);
        getContactPermission();
    }

    /**
     * 手机通讯录读取权限
     */
    private void getContactPermission() {
        // The runtime check only runs on API 23 and above; below that nothing is requested here.
        // The user's answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i(TAG, "permission: " + ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS));
            if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                Log.i(TAG, "requestPermissions");
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }

    /**
     * This builds a new client for each delete. enqueue returns at once, and the outcome comes
     * back only through mHandler, with the deleted contact on success.
     */
    private Runnable deleteContact(final String strdelete, final Contact contact) {
        return new Runnable() {
            @Override
            public void run() {

                // The client uses the platform's default socket factory; a new client is built on
                // every delete, so no connection pool is shared between deletes.
                SocketFactory socketFactory = SocketFactory.getDefault();
                OkHttpClient client = new OkHttpClient.Builder()
                    .socketFactory(socketFactory)
                    .build();


                MediaType type = MediaType.parse("application/json");
                Log.w(TAG, "content: " + strdelete);
                RequestBody body = RequestBody.create(type, strdelete);
                // The base URL comes from a system property of that name and falls back to the
                // same host when it is unset; the access token travels as a query parameter.
                Request request = new Request.Builder().post(body).url(System.getProperty("cop.iflytek.com", "https://cop.iflytek.com") + "/cop/rest/contact/syn/1.0/magic/zte?token=" + XUtils.getAccessToken()).build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Called on network errors or a cancelled call; DELETE_FAIL carries no
                        // contact, so the list and the stored preference stay unchanged.
                        mHandler.sendEmptyMessage(DELETE_FAIL);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls onResponse for any HTTP status, so only a 2xx status is
                        // treated as a successful delete.
                        boolean success = response.isSuccessful();
                        // The body is never read, so the response is closed right away to release
                        // its connection.
                        response.close();
                        mHandler.obtainMessage(success ? DELETE_SUCCESS : DELETE_FAIL, contact).sendToTarget();
                    }
                });
            }
        };
    }

    /**
     * Builds the list views and listeners. The two decorations are created here but are only
     * attached in initData, once there is data to show.
     */
    private void initViews() {
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        getBackTextView().setVisibility(View.GONE);
        mTxtlist = findViewById(R.id.contact_list_text);
        mComparator = new PinyinComparator();
        mSideBar = findViewById(R.id.sideBar);
        mSideBar.setOnTouchLetterChangeListener(new WaveSideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(letter.charAt(0));
                // getPositionForSection gives -1 when no contact has this initial, and the scroll
                // is skipped in that case.
                if (position != -1) {
                    // An offset of 0 puts the first contact of the section at the top of the list.
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        mRecyclerView = findViewById(R.id.rv);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new SortAdapter(this, mlstContacts, SortAdapter.TYPE_IMG);
        mRecyclerView.setAdapter(mAdapter);
        // The decoration starts with the current list object; initData gives it the rebuilt list
        // later through updateList.
        mDecoration = new TitleItemDecoration(this, mlstContacts);
        //如果add两个，那么按照先后顺序，依次渲染。
        dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mRecyclerView.setRightClickListener(new SwipeRecyclerView.OnRightClickListener() {
            @Override
            public void onRightClick(int position, String id) {
                // Each request carries its own payload and contact, so a second swipe before the
                // first reply deletes its own row.
                Contact contact = mlstContacts.get(position);
                /*
                执行删除操作
                 */
                String content = conver2iFly(contact);
                // The per-contact JSON array is wrapped into the request envelope before it is
                // sent; the id reported by the swipe is not used.
                startDelete(my2iFly(content), contact);
            }
        });

        RelativeLayout mLayout = findViewById(R.id.contact_layout);
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked at tap time, so a grant made later in system settings
                // takes effect without restarting this screen.
                if ( ContextCompat.checkSelfPermission(ContactsActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                    ToastUtils.showToast(R.string.text_no_granted);
                } else {
                    startActivity(new Intent(ContactsActivity.this,AsyContactsActivity.class));
                }
            }
        });
    }

    /**
     * Builds a JSON array with one object per non-empty phone number of one contact. Each object
     * gets a fresh UUID as contactId and the name, or the nickname when the name is empty.
     * Example: name "Li" with numbers "123" and "" gives one object, {contactId: new UUID,
     * nickname: "Li", phoneNo: "123"}. A contact without numbers gives "[]".
     */
    private String conver2iFly(Contact contact) {

        JSONArray array = new JSONArray();

        String name = contact.getName();
        if (TextUtils.isEmpty(name)) {
            name = contact.getNickname();
        }
        Log.i(TAG, "name: " + name);
        List<ContactTel> lstTel = contact.getTels();

        for (int j = 0 ; j < lstTel.size() ; j++) {
            JSONObject jsonObject = new JSONObject();
            ContactTel tel = lstTel.get(j);
            String number = tel.getNumber();

            if (!TextUtils.isEmpty(number)) {
                try {
                    jsonObject.put("contactId", XUtils.getUUID());
                    jsonObject.put("nickname", name);
                    jsonObject.put("phoneNo", number);
                    array.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        String json = array.toString();
        return json;
    }

    /**
     * Same object shape as the single-contact version, flattened across all contacts; this is the
     * format initData reads back, and only nickname and phoneNo are read there. Every call assigns
     * new contactId values, so the ids in the preference change on each rewrite.
     */
    private String conver2iFly(List<Contact> lst) {

        JSONArray array = new JSONArray();

        for (int i = 0 ; i < lst.size() ; i++) {
            Contact contact = lst.get(i);
            String name = contact.getName();
            if (TextUtils.isEmpty(name)) {
                name = contact.getNickname();
            }
            List<ContactTel> lstTel = contact.getTels();

            for (int j = 0 ; j < lstTel.size() ; j++) {
                JSONObject jsonObject = new JSONObject();
                ContactTel tel = lstTel.get(j);
                String number = tel.getNumber();

                if (!TextUtils.isEmpty(number)) {
                    try {
                        jsonObject.put("contactId", XUtils.getUUID());
                        jsonObject.put("nickname", name);
                        jsonObject.put("phoneNo", number);
                        array.put(jsonObject);
                    } catch (JSONException e) {

                    }
                }
            }
        }

        String json = array.toString();
        return json;
    }

    /**
     * The array goes in as a string value, so "contact" holds escaped JSON text, not a nested
     * array. Example: content "[{...}]" gives {"contact":"[{...}]","type":3}.
     */
    private String my2iFly(String content) {

        JSONObject object = new JSONObject();
        try {
            object.put("contact", content);
            object.put("type", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    private void startDelete(String strdelete, Contact contact) {
        // The runnable only builds and enqueues the call, so this thread ends almost at once while
        // OkHttp runs the request on its own dispatcher thread.
        Thread mThread = new Thread(deleteContact(strdelete, contact));
        mThread.start();
    }


    private void initData() {
        Log.i(TAG, "initData");
        // Clearing first keeps repeated resumes from appending duplicates before the list is
        // rebuilt.
        mlstContacts.clear();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        String str = sharedPreferences.getString("contact", "");
        Log.i(TAG, "str: " + str);

        // No stored data, including the "" default when the key is missing, hides the list, its
        // header text and the side bar.
        if (TextUtils.isEmpty(str)) {
            mTxtlist.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mSideBar.setVisibility(View.GONE);
        } else {

            // The catch sits outside the loop, so a malformed entry, or one that lacks nickname or
            // phoneNo, stops parsing there and keeps only the contacts read before it.
            try {
                JSONArray jsonArray = new JSONArray(str);

                for (int i = 0 ; i < jsonArray.length() ; i++) {

                    Contact contact = new Contact();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String name = jsonObject.getString("nickname");
                    contact.setName(name);
                    String tel = jsonObject.getString("phoneNo");
                    Log.i(TAG, "tel: " + tel);
                    ContactTel contactTel = new ContactTel();
                    ArrayList<ContactTel> tels = new ArrayList<>();
                    contactTel.setNumber(tel);
                    tels.add(contactTel);
                    // Each stored entry becomes one contact with a single number, so a contact
                    // saved with two numbers comes back as two rows after reload.
                    contact.setTels(tels);
                    mlstContacts.add(contact);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // filledData drops contacts without a usable name and sets each one's section letter,
            // which the comparator and side bar need before sorting.
            mlstContacts = filledData(mlstContacts);

            Collections.sort(mlstContacts, mComparator);
            Log.w(TAG, "contact size: " + mlstContacts.size());

            if (mlstContacts.isEmpty()) {
                mTxtlist.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mSideBar.setVisibility(View.GONE);
            } else {
                mTxtlist.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mSideBar.setVisibility(View.VISIBLE);

                // Removing both decorations before adding them keeps them from stacking up on
                // every resume; adding them again in this order draws the section titles before
                // the dividers.
                mRecyclerView.removeItemDecoration(mDecoration);
                mRecyclerView.removeItemDecoration(dividerItemDecoration);
                mDecoration.updateList(mlstContacts);
                mRecyclerView.addItemDecoration(mDecoration);
                mRecyclerView.addItemDecoration(dividerItemDecoration);
                mAdapter.updateList(mlstContacts);
            }
        }

    }

    /**
     * Returns new Contact copies carrying the name (the nickname if the name is empty), a section
     * letter and the same tels list. Example: if getPingYin returns "zhangsan", the letter is "Z";
     * a name whose pinyin starts with "1" gets "#".
     */
    private List<Contact> filledData(List<Contact> date) {
        List<Contact> mSortList = new ArrayList<>();

        for (int i = 0; i < date.size(); i++) {
            Contact sortModel = new Contact();
            String name = date.get(i).getName();
            if (TextUtils.isEmpty(name)) {
                name = date.get(i).getNickname();
            }
            sortModel.setName(name);
            // A contact whose name and nickname are both empty is skipped and never reaches the
            // returned list.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // 汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(name);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setLetters(sortString.toUpperCase());
            } else {
                sortModel.setLetters("#");
            }
            sortModel.setTels(date.get(i).getTels());
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * For each denied permission a warning toast appears only when the system would show a
     * rationale, so nothing is shown after the user chose not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            for (int i = 0 ; i < grantResults.length ; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (showRequestPermission) {
                        ToastUtils.showToast(R.string.toast_permissions_warning);
                    }
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the preference each time the screen returns to the front, for example after
        // coming back from AsyContactsActivity, so stored changes appear.
        initData();
    }

    /**
     * 防止Handler造成的内存泄漏和生命周期问题
     */
    private static class DeleteContactsHandler extends Handler {
        /**
         * Only a weak reference is held, so a pending delete reply does not keep a finished
         * activity in memory.
         */
        private WeakReference<ContactsActivity> mWeakReference;

        public DeleteContactsHandler(ContactsActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler was created on the main thread in onCreate, so these UI calls run on the
            // main thread.
            ContactsActivity activity = mWeakReference.get();
            // If the activity is gone, the message is dropped. A finishing activity still writes
            // the stored "contact" preference on success.
            if (activity != null) {
                switch (msg.what) {
                    case DELETE_SUCCESS:

                        ToastUtils.showToast(R.string.toast_contact_delete_success);

                        // Removes the swiped contact by value, so it holds even after onResume's
                        // initData rebuilt and re-sorted the list.
                        activity.mlstContacts.remove((Contact) msg.obj);
                        activity.mAdapter.notifyDataSetChanged();

                        // Saves the remaining in-memory contacts in the stored format, so the next
                        // initData no longer shows the deleted one.
                        String mstrCopy = activity.conver2iFly(activity.mlstContacts);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("contact", mstrCopy);
                        // commit writes synchronously on the main thread; its boolean result is
                        // not checked.
                        editor.commit();

                        break;
                    case DELETE_FAIL:

                        // Shown for network errors and for any non-2xx HTTP status alike.
                        ToastUtils.showToast(R.string.toast_contact_delete_fail);

                        break;
                }
            }
        }
    }
}
