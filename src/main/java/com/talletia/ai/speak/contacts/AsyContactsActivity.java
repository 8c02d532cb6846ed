/*
 * Shows the device's contacts in a sorted, letter-grouped and searchable list and uploads the
 * selected ones as JSON. onResume first fills the list from the local database cache through
 * ContactMgr, then starts ContactLoadAsyncTask. The task's result arrives over EventBus in
 * onEventMainThread, which replaces the list only when it differs, rewrites the cache on a
 * background thread and rebuilds the view through processData. The upload button turns the
 * adapter's selection into a request body with conver2iFly and my2iFly and posts it from a worker
 * thread. The HTTP callback reports back to the main thread through AsyContactsHandler, which
 * shows a success or failure toast.
 */
package com.talletia.ai.speak.contacts;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.contacts.ItemDecoration.TitleItemDecoration;
import com.talletia.ai.speak.contacts.adapter.SortAdapter;
import com.talletia.ai.speak.contacts.manager.ContactMgr;
import com.talletia.ai.speak.contacts.manager.GreenDaoMgr;
import com.talletia.ai.speak.contacts.view.ClearEditText;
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
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.talletia.greendao.DaoSession;

public class AsyContactsActivity extends BaseActivity {

    private static final String TAG = AsyContactsActivity.class.getSimpleName();
    /**
     * Current list behind the adapter and title decoration; processData reassigns it, so those
     * views only see a new list through their updateList calls.
     */
    private List<Contact> mlstContacts = new ArrayList<>();
    /**
     * Unfiltered snapshot that filterData shows when the search text is empty; processData appends
     * to it, so callers clear it first to avoid duplicate rows.
     */
    private List<Contact> mlstCopy = new ArrayList<>();
    /**
     * Contacts picked for the current upload, refilled from the adapter's selection on each button
     * press.
     */
    private List<Contact> mlsAsy = new ArrayList<>();
    private PinyinComparator mComparator;
    private LinearLayoutManager manager;
    private SortAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private WaveSideBar mSideBar;
    private ClearEditText mClearEditText;
    private ContactLoadAsyncTask contactLoadAsyncTask;
    private DaoSession mDaoSession;
    private ContactMgr contactMgr;
    private String mstrContent;
    /**
     * mstrContent is the full request body; mstrCopy is the bare array, stored only after a 2xx
     * reply.
     */
    private String mstrCopy;
    private AsyContactsHandler mHandler;
    /**
     * Message codes that the HTTP callback sends to AsyContactsHandler.
     */
    private static final int ASY_SUCCESS = 1;
    private static final int ASY_FAIL = 2;
    private TitleItemDecoration mDecoration;
    private DividerItemDecoration dividerItemDecoration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asy_contacts);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        // Registration lets onEventMainThread receive the list posted by ContactLoadAsyncTask;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setTitle(R.string.text_add_contacts);
        initBackButton(true, null);
        initViews();
        // The handler must exist before any upload can finish, since both HTTP callbacks post to
        // it.
        mHandler = new AsyContactsHandler(this);
        mDaoSession = GreenDaoMgr.getInstance().getDaossion();
        contactMgr = new ContactMgr(mDaoSession);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three lists are cleared so that processData's append to mlstCopy starts from empty
        // on every resume.
        mlstCopy.clear();
        mlsAsy.clear();
        mlstContacts.clear();
        // The right-hand button shows a loading label and ignores clicks until processData gets a
        // non-empty list and enables it.
        setRightTitle(R.string.text_contacts_loading);
        getRightLayout().setClickable(false);
        Log.i(TAG, "query cache contact");
        // The cached list replaces the field reference; the adapter keeps its old list until
        // processData calls updateList.
        mlstContacts = contactMgr.queryContact();
        if (!mlstContacts.isEmpty()) {
            Log.i(TAG, "cache contacts not empty: " + mlstContacts.size());
            processData();
        }
        // The device read always runs, even when the cache was shown, so a newer contact set can
        // replace the cached one.
        queryContacts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops a load that is still running, so its result is never delivered after
        // the activity is gone.
        cancelContacts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<Contact> result) {
        Log.w(TAG, "onPreloadDataReady");
        List<Contact> tempList = result;
        Log.i(TAG, "compare start");
        // When the fresh list equals the one shown, both the view rebuild and the cache write are
        // skipped.
        if (XUtils.equalList(tempList, mlstContacts)) {
            Log.i(TAG, "contacts not update");
            return;
        }
        Log.i(TAG, "compare end");
        mlstCopy.clear();
        mlsAsy.clear();
        mlstContacts.clear();
        // Elements are copied into the existing list object rather than keeping a reference to the
        // posted list.
        mlstContacts.addAll(tempList);
        // The cache write runs on its own thread and reads a copy of mlstContacts taken before it
        // starts.
        startInsertContact();
        processData();
    }

    private void initViews() {
        getTitleView().setTextColor(getResources().getColor(R.color.black));
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setTextColor(getResources().getColor(R.color.black));
        getBackTextView().setVisibility(View.GONE);
        setRightTitle(getResources().getString(R.string.text_contact_all_select));
        getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label decides the action: "select all" selects every row,
                // any other label clears the selection.
                if (getRightTextView().getText().equals(getString(R.string.text_contact_all_select))) {
                    mAdapter.selectAll(true);
                    setRightTitle(getResources().getString(R.string.text_contact_cancel_select));
                    setTitle(String.format(getString(R.string.text_contact_select_num), "" + mAdapter.getSelected().size()));
                } else {
                    mAdapter.selectAll(false);
                    setRightTitle(getResources().getString(R.string.text_contact_all_select));
                    setTitle(R.string.text_add_contacts);
                }
            }
        });
        Button asyBtn = (Button) findViewById(R.id.contact_asy_btn);
        asyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payload is rebuilt from the selection at press time; conver2iFly also stores
                // mstrCopy, so it must run before my2iFly and startAsy.
                mlsAsy.clear();
                List<Contact> contacts = mAdapter.getSelected();
                mlsAsy.addAll(contacts);
                Log.w(TAG, "asy count: " + mlsAsy.size());
                String content = conver2iFly(mlsAsy);
                mstrContent = my2iFly(content);
                startAsy();
            }
        });
        mComparator = new PinyinComparator();
        mSideBar = (WaveSideBar) findViewById(R.id.sideBar);
        mSideBar.setOnTouchLetterChangeListener(new WaveSideBar.OnTouchLetterChangeListener() {

            @Override
            public void onLetterChange(String letter) {
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(letter.charAt(0));
                // A position of -1 means no contact starts with that letter, so the list does not
                // scroll.
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }

            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new SortAdapter(this, mlstContacts, SortAdapter.TYPE_BTN);
        mRecyclerView.setAdapter(mAdapter);

        // The title decoration starts with the initial list; processData detaches it, gives it the
        // new list and attaches it again.
        mDecoration = new TitleItemDecoration(this, mlstContacts);
        dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mAdapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(boolean isSelect, Contact contact) {
                int size = mAdapter.getSelected().size();
                if (size > 0) {
                    // When every listed contact is selected, the button offers "cancel"; otherwise
                    // it offers "select all" again.
                    if(size == mlstContacts.size()){
                        setRightTitle(getResources().getString(R.string.text_contact_cancel_select));
                    } else {
                        setRightTitle(getResources().getString(R.string.text_contact_all_select));
                    }
                    setTitle(String.format(getString(R.string.text_contact_select_num), "" + size));
                } else {
                    setRightTitle(getResources().getString(R.string.text_contact_all_select));
                    setTitle(R.string.text_add_contacts);
                }
            }
        });

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every text change, including deletions back to empty.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Drawable drawable = getResources().getDrawable(R.mipmap.icon_search, null);
        // setCompoundDrawables draws using the drawable's own bounds, so without this 40 by 40
        // pixel box the icon would not be sized.
        drawable.setBounds(0,0,40,40);
        //第一个参数是drawableLeft表示：把 不为null的drawable 放置在文本的左边
        mClearEditText.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * Builds one JSON object per non-empty phone number, so a contact with numbers "123" and ""
     * yields one entry {contactId, nickname, phoneNo:"123"}, and a contact with two numbers yields
     * two. Each entry gets a fresh id from XUtils.getUUID, and the name falls back to the nickname
     * when empty. An entry whose put fails is left out.
     */
    private String conver2iFly(List<Contact> lst) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < lst.size(); i++) {
            Contact contact = lst.get(i);
            String name = contact.getName();
            if(TextUtils.isEmpty(name)){
                name = contact.getNickname();
            }
            List<ContactTel> lstTel = contact.getTels();
            for(int j = 0; j<lstTel.size();j++){
                JSONObject jsonObject = new JSONObject();
                ContactTel tel = lstTel.get(j);
                String number = tel.getNumber();
                if(TextUtils.isEmpty(number)){
                    continue;
                }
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
        String str = array.toString();
        // The bare array is kept so it can be stored once the server accepts it.
        mstrCopy = str;
        return str;
    }

    /**
     * Wraps the array as {"contact":[...],"type":1}; if parsing the array fails, the object is
     * returned without the "contact" key.
     */
    private String my2iFly(String content) {
        JSONObject object = new JSONObject();
        try {
            JSONArray contact = new JSONArray(content);
            object.put("contact", contact);
            object.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Builds a new OkHttp client per upload and posts mstrContent as read when the thread runs.
     * The base address can be overridden by a system property, and the token from
     * XUtils.getAccessToken is added as a query parameter.
     */
    private Runnable asyContact = new Runnable() {
        public void run() {
            SocketFactory factory = SocketFactory.getDefault();
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .socketFactory(factory)
                    .build();
            MediaType mediaType = MediaType.parse("application/json");
            Log.w(TAG,"content: " + mstrContent + "URL: " +
                    "https://cop.iflytek.com/cop/rest/contact/syn/1.0/magic/zte");
            RequestBody requestBody = RequestBody.create(mediaType,
                    mstrContent);
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(System.getProperty("cop.iflytek.com", "https://cop.iflytek.com") + "/cop/rest/contact/syn/1.0/magic/zte?token=" + XUtils.getAccessToken())
                    .build();
            Call call = okHttpClient.newCall(request);
            // enqueue runs the request on OkHttp's own threads, so both callbacks run off the main
            // thread and can only report through mHandler.
            call.enqueue(new okhttp3.Callback() {
                             @Override
                             public void onFailure(Call call, IOException e) {
                                 //异步请求失败
                                 mHandler.sendEmptyMessage(ASY_FAIL);
                             }

                             @Override
                             public void onResponse(Call call, Response response) throws IOException {
                                 //请求成功，保存已同步的联系人
                                 Log.w(TAG, "onResponse asy count: " + mlsAsy.size() + "response: " + response.body().string());
                                 if (!response.isSuccessful()) {
                                     mHandler.sendEmptyMessage(ASY_FAIL);
                                     return;
                                 }
                                 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
                                 SharedPreferences.Editor editor = sharedPreferences.edit();
                                 // onResponse runs for every HTTP status, so only a 2xx reply
                                 // reaches this point.
                                 editor.putString("contact", mstrCopy);
                                 // commit writes the stored array synchronously on this callback
                                 // thread before success is reported.
                                 editor.commit();
                                 mHandler.sendEmptyMessage(ASY_SUCCESS);
                             }
                         }
            );
        }
    };


    private void startAsy() {
        // A new thread is started for each upload press.
        Thread mThread = new Thread(asyContact);
        mThread.start();
    }


    /**
     * Snapshot handed to the insert thread; each call to startInsertContact replaces it.
     */
    private volatile List<Contact> mlstInsert;

    private void startInsertContact() {
        // The copy decouples the insert from mlstContacts, which processData reassigns and
        // rebuilds on the main thread.
        mlstInsert = new ArrayList<>(mlstContacts);
        Thread mThread = new Thread(insertContactRunnable);
        mThread.start();
    }

    private Runnable insertContactRunnable = new Runnable() {
        public void run() {
            Log.i(TAG, "insert start");
            // Reads the newest copy that startInsertContact took.
            contactMgr.insertContact(mlstInsert);
            Log.i(TAG, "insert end");

        }
    };

    private void queryContacts() {
        // A new load starts only when none exists or the last one has finished, so repeated
        // resumes do not stack loads.
        if (contactLoadAsyncTask == null || contactLoadAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            cancelContacts();
            contactLoadAsyncTask = new ContactLoadAsyncTask();
            // On API 11 and later the pool executor lets this task run without waiting behind
            // other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contactLoadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                contactLoadAsyncTask.execute();
            }
        }
    }

    private void cancelContacts() {
        if (contactLoadAsyncTask != null) {
            if (!contactLoadAsyncTask.isCancelled()) {
                // After cancel, AsyncTask delivers onCancelled instead of onPostExecute, so no
                // list gets posted.
                contactLoadAsyncTask.cancel(true);
            }
            contactLoadAsyncTask = null;
        }
    }

    /**
     * 为RecyclerView填充数据
     */
    private void processData() {
        // An empty list leaves the view as it was and the right-hand button disabled.
        if (!mlstContacts.isEmpty()) {
            // filledData returns a new list, so from here mlstContacts no longer points at the
            // adapter's original list.
            mlstContacts = filledData(mlstContacts);
            Collections.sort(mlstContacts, mComparator);
            mlstCopy.addAll(mlstContacts);
            Log.w(TAG, "contact size: " + mlstContacts.size());
            mAdapter.updateList(mlstContacts);
            // Both decorations are removed before being added back so each stays attached once,
            // and the title decoration holds the new list.
            mRecyclerView.removeItemDecoration(mDecoration);
            mRecyclerView.removeItemDecoration(dividerItemDecoration);
            mDecoration.updateList(mlstContacts);
            mRecyclerView.addItemDecoration(mDecoration);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
            mAdapter.updateList(mlstContacts);
            setRightTitle(R.string.text_contact_all_select);
            getRightLayout().setClickable(true);
        }
    }

    /**
     * Builds new Contact objects holding the display name (name, else nickname), only the
     * non-empty numbers, and a section letter. Contacts with no name or no number are dropped. The
     * letter is the upper-cased first character of the pinyin: a pinyin starting with "z" gives
     * "Z", and anything outside A to Z gives "#".
     */
    private List<Contact> filledData(List<Contact> date) {
        List<Contact> mSortList = new ArrayList<>();
        for (int i = 0; i < date.size(); i++) {
            Contact sortModel = new Contact();
            String name = date.get(i).getName();
            if(TextUtils.isEmpty(name)){
                name = date.get(i).getNickname();
            }
            sortModel.setName(name);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            List<ContactTel> numberlst = date.get(i).getTels();
            ArrayList<ContactTel> sortnumber = new ArrayList<>();
            for (int j = 0; j < numberlst.size(); j++) {
                ContactTel contactTel = numberlst.get(j);
                String number = contactTel.getNumber();
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                sortnumber.add(contactTel);
            }
            if (sortnumber.isEmpty()) {
                continue;
            }
            String sortString = PinyinUtils.getPingYin(name).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setLetters(sortString.toUpperCase());
            } else {
                sortModel.setLetters("#");
            }
            sortModel.setTels(sortnumber);
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新RecyclerView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<Contact> filterDateList = new ArrayList<>();

        // An empty query shows mlstCopy itself, which the sort below then reorders in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mlstCopy;
        } else {
            filterDateList.clear();
            for (Contact sortModel : mlstContacts) {
                String name = sortModel.getName();
                // Only the first number is searched; filledData keeps only contacts with at least
                // one number, so index 0 exists for lists built by processData.
                String tel = sortModel.getTels().get(0).getNumber();
                // Matches a substring of the name or a prefix of its pinyin initials in original,
                // lower or upper case; a name with initials "ZS" matches both "zs" and "ZS".
                if (name.indexOf(filterStr) != -1 || PinyinUtils.getFirstSpell(name).startsWith(filterStr.toString())
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr.toString())
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                    continue;
                }
                // Otherwise a substring of the number matches, so "138" finds any number
                // containing it.
                if (tel.indexOf(filterStr) != -1) {
                    filterDateList.add(sortModel);
                    continue;
                }

            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, mComparator);
        mAdapter.updateList(filterDateList);
    }

    /**
     * Holds the activity only weakly so queued messages do not keep it alive; messages for a
     * finished or collected activity are dropped.
     */
    private static class AsyContactsHandler extends Handler {
        private WeakReference<AsyContactsActivity> mWeakReference;

        public AsyContactsHandler(AsyContactsActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AsyContactsActivity activity = mWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case ASY_SUCCESS:
                    ToastUtils.showToast(R.string.toast_syncontact_success);
                    break;
                case ASY_FAIL:
                    ToastUtils.showToast(R.string.toast_syncontact_fail);
                    break;
                default:
                    break;
            }
        }
    }
}
