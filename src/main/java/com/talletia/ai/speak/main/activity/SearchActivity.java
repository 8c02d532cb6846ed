/*
 * Search screen that looks up music by keyword, pages through the results and keeps a per-account
 * history of played titles in SharedPreferences. Each text change either shows the hint panel,
 * shows the recent-search chips, or clears the list and asks IFlyMgr for page 1. Results and play
 * replies come back as EventBus events on the main thread, and scrolling up asks for the next
 * page. Tapping a result starts playback on the current device and posts a message to a Handler,
 * which records the title in the history. The static preferences must be opened in onCreate before
 * any history is read or written.
 */
package com.talletia.ai.speak.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.CommonDialog;
import com.talletia.ai.speak.common.view.refreshview.PullLoadMoreRecyclerView;
import com.talletia.ai.speak.contacts.view.ClearEditText;
import com.talletia.ai.speak.entity.MusicInfo;
import com.talletia.ai.speak.main.adapter.MusicAdapter;
import com.talletia.ai.speak.main.layout.FlowLayout;
import com.talletia.ai.speak.main.manager.IFlyMgr;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.iptvclient.android.androidsdk.common.StringUtil;
import com.talletia.speaker.bean.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements TextWatcher {

    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * Only one of the hint panel, the result panel and the recent-search panel is made visible at
     * a time; afterTextChanged switches between them.
     */
    private RelativeLayout mRlysearchhint;
    private RelativeLayout mRlysearchcontent;
    private PullLoadMoreRecyclerView mpullLoadMoreRecyclerView;
    private ClearEditText mEdtsearch;
    private MusicAdapter musicAdapter;
    /**
     * Backing list shared with musicAdapter; it is cleared on a new keyword and appended to by
     * each page of results.
     */
    private List<MusicInfo> infos = new ArrayList<>();
    private SearchHandler mhandler;
    /**
     * The only message type SearchHandler acts on; its obj carries the title to record.
     */
    private static final int MSG_SAVE_SEARCH_INFO = 0;
    /**
     * Last text typed; onLoadMore reuses it to ask for further pages.
     */
    private String keyword;
    /**
     * Static so that the static saveNametoSP can reach it; it is set in saveUserInfo.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * Preference key holding at most two account names joined by ';', most recent first.
     */
    private static final String STR_USERNAME = "username";
    /**
     * Suffix added to an account name to form the key of that account's ';'-joined title history.
     */
    private static final String STR_HISTORY = "_history";
    private  final String STR_SP_SEARCH_HISTORY = "searchhistory";
    private ArrayList<String> list = new ArrayList<>();
    private FlowLayout mflHistory;
    private RelativeLayout mrlRecentSearch;
    private Button mbtnClearHistory;
    /**
     * Page number of the last search request; reset to 1 for a new keyword and raised by one per
     * load-more.
     */
    private int page = 1;
    private String deviceId;
    private String cliendId;
    /**
     * Item last sent for playback, compared with the id in the play reply.
     */
    private MusicInfo currentInfo;

    /**
     * Created on the main thread in onCreate, so messages are handled there after the click
     * handler returns. A message is acted on only while the activity is still weakly reachable.
     */
    private static class SearchHandler extends Handler {
        Context context;
        WeakReference<SearchActivity> weakReference;

        public SearchHandler(SearchActivity activity) {
            context = activity;
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                switch (msg.what) {
                    case MSG_SAVE_SEARCH_INFO:
                        // msg.obj must be non-null here, which holds for messages built in the
                        // item click listener.
                        saveNametoSP(msg.obj.toString());

                        break;
                    default:
                        break;

                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        EventBus.getDefault().register(this);

        // Must run before initWidget, which reads the history through sharedPreferences.
        saveUserInfo();
        initWidget();
    }

    /**
     * Creates the handler and opens the history preferences.
     */
    private void saveUserInfo() {
        mhandler = new SearchHandler(this);
        //绑定文件
        sharedPreferences = getSharedPreferences(STR_SP_SEARCH_HISTORY, Context.MODE_PRIVATE);
        String strUsername = sharedPreferences.getString(STR_USERNAME, "");
        String[] arrayUsername = strUsername.split(";");
        // Evicts only for an account not stored yet, and drops the evicted account's history (as saveNametoSP does).
        if (2 == arrayUsername.length && !Arrays.asList(arrayUsername).contains(XUtils.getLastAccount())) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ArrayList<String> alstUsername = new ArrayList<>(Arrays.asList(arrayUsername));
            editor.remove(alstUsername.get(1) + STR_HISTORY);
            alstUsername.remove(1);
            alstUsername.add(0, XUtils.getLastAccount());
            editor.putString(STR_USERNAME, alstUsername.get(0) + ";" + alstUsername.get(1));
            editor.apply();
        }
    }
    /**
     * Reads the current device ids, binds the views and shows the recent-search chips at start if
     * the current account has any history.
     */
    private void initWidget() {
        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        if (null != deviceInfo) {
            // Stay null when no device is selected; musicControlPlay then refuses to play, and
            // searchMusic sends an empty device id.
            deviceId = deviceInfo.getIflydeviceId();
            cliendId = deviceInfo.getClientId();
        }

        mRlysearchhint = (RelativeLayout) findViewById(R.id.layout_search_hint);
        mRlysearchcontent = (RelativeLayout) findViewById(R.id.layout_search_content);

        //下拉刷新
        mpullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) findViewById(R.id.recycler_search);
        mrlRecentSearch = (RelativeLayout) findViewById(R.id.rl_recent_search);
        mflHistory = (FlowLayout) findViewById(R.id.flowlayout_history);
        String strHistory = sharedPreferences.getString(XUtils.getLastAccount() + STR_HISTORY, "");
        LogEx.d(TAG, "strHistory: " + strHistory);
        if (!StringUtil.isEmptyString(strHistory)) {
            mRlysearchhint.setVisibility(View.GONE);
            mRlysearchcontent.setVisibility(View.GONE);
            mrlRecentSearch.setVisibility(View.VISIBLE);
            drawHistoryView(strHistory);
        }
        mbtnClearHistory = (Button) findViewById(R.id.btn_clear_history);
        mbtnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CommonDialog mDlg = new CommonDialog(SearchActivity.this);
                mDlg.setTitle(R.string.confirm_delete_history);
                // Confirming removes only the current account: its history key is deleted and its
                // name is taken out of the username list.
                mDlg.setPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDlg.dismiss();
                        mrlRecentSearch.setVisibility(View.GONE);
                        mRlysearchhint.setVisibility(View.VISIBLE);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String strUsername = sharedPreferences.getString(STR_USERNAME, "");
                        String[] arrayUsername = strUsername.split(";");
                        ArrayList<String> alstUsername = new ArrayList<>(Arrays.asList(arrayUsername));
                        alstUsername.remove(XUtils.getLastAccount());
                        int iSize = alstUsername.size();
                        // With 0 or 1 names left the list is rewritten; with 2 left the current
                        // account was not in the list and the stored value stays as it was.
                        if (0 == iSize) {
                            editor.putString(STR_USERNAME, "");
                        } else if (1 == iSize){
                            editor.putString(STR_USERNAME, alstUsername.get(0));
                        }
                        editor.remove(XUtils.getLastAccount() + STR_HISTORY);
                        editor.apply();
                    }
                });
                mDlg.show();
            }
        });

        //线性布局
        mpullLoadMoreRecyclerView.setLinearLayout();
        //适配器
        musicAdapter = new MusicAdapter(this, infos);
        musicAdapter.setFavVisible(false);
        mpullLoadMoreRecyclerView.setAdapter(musicAdapter);
        //是否可以下拉刷新
        mpullLoadMoreRecyclerView.setPullRefreshEnable(false);
        //是否可以上拉刷新
        mpullLoadMoreRecyclerView.setPushRefreshEnable(true);
        // Pull-down refresh is off, so onRefresh is left empty.
        mpullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                Log.i(TAG, "onLoadMore");
                // Results of the next page arrive through onEventMainThread(List) and are appended
                // to infos.
                page ++;
                searchMusic(keyword, page);


            }
        });
        musicAdapter.setOnItemClickListener(new MusicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MusicInfo musicInfo) {
                // Playback is requested first; the title is recorded later, when the handler
                // processes the message.
                musicControlPlay(musicInfo);

                Message message = new Message();
                message.what = MSG_SAVE_SEARCH_INFO;
                message.obj = musicInfo.getName();
                mhandler.sendMessage(message);
            }

            @Override
            public void onItemClick(boolean isLiked, MusicInfo musicInfo, int position) {

            }
        });


        RelativeLayout mImgback = (RelativeLayout) findViewById(R.id.back_layout);
        mImgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick");
                finish();
            }
        });

        mEdtsearch = (ClearEditText) findViewById(R.id.search_edit);
        mEdtsearch.addTextChangedListener(this);
        mEdtsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i(TAG, "onEditorAction actionId: " + actionId);
                // The search key only hides the keyboard and consumes the action; the search
                // itself is started by afterTextChanged on each edit.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the chip row from a ';'-joined history string, one TextView per entry in stored
     * order. Margins and padding are in pixels, and the text size of 12 is in sp.
     */
    private void drawHistoryView(String strHistory) {
        String[] arrayHistory = strHistory.split(";");
        ArrayList<String> alstHistory = new ArrayList<>(Arrays.asList(arrayHistory));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        if (mflHistory != null) {
            mflHistory.removeAllViews();
        }
        for (int i = 0; i < alstHistory.size(); i++) {
            TextView tv = new TextView(this);
            tv.setBackgroundResource(R.drawable.corner_view);
            tv.setPadding(30, 20, 30, 20);
            tv.setTextSize(12);
            tv.setTextColor(getResources().getColor(R.color.recent_search));
            final String strname = alstHistory.get(i);
            tv.setText(strname);
            tv.setMaxEms(10);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setLayoutParams(layoutParams);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the text fires afterTextChanged, so tapping a chip runs a search for
                    // that title.
                    mEdtsearch.setText(strname);
                    mEdtsearch.setSelection(strname.length());
                }
            });
            if (mflHistory != null) {
                mflHistory.addView(tv, layoutParams);
            }
        }
    }

    /**
     * Records musicname at the front of the current account's history, keeping at most ten titles
     * and at most two accounts. For an account not yet in the list, the account is added at the
     * front and its history starts with this title alone.
     */
    private static void saveNametoSP(String musicname) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String strUsername = sharedPreferences.getString(STR_USERNAME, "");
        LogEx.d(TAG, "strUsername: " + strUsername);
        String[] arrayUsername = strUsername.split(";");
        if (Arrays.asList(arrayUsername).contains(XUtils.getLastAccount())) {
            String strHistory = sharedPreferences.getString(XUtils.getLastAccount() + STR_HISTORY, "");
            LogEx.d(TAG, "strHistory: " + strHistory);
            String[] arrayHistory = strHistory.split(";");
            if (!Arrays.asList(arrayHistory).contains(musicname)) {
                // Reading a missing key gives "", and "".split(";") yields one empty element, so
                // this case means no history yet.
                if (0 == arrayHistory.length || (1 == arrayHistory.length && "".equals(arrayHistory[0]))) {
                    strHistory = musicname;
                    editor.putString(XUtils.getLastAccount() + STR_HISTORY, strHistory);
                    editor.apply();
                } else if (arrayHistory.length < 10 ) {
                    strHistory = musicname + ";" + strHistory;
                    editor.putString(XUtils.getLastAccount() + STR_HISTORY, strHistory);
                    editor.apply();
                } else {
                    LogEx.i(TAG, "strHistory: " + strHistory);
                    // Ten or more titles: the last entry is cut at the final ';' and the new title
                    // prepended, e.g. "a;b;…;j" with x becomes "x;a;…;i".
                    strHistory = musicname + ";" + strHistory.substring(0, strHistory.lastIndexOf(";"));
                    editor.putString(XUtils.getLastAccount() + STR_HISTORY, strHistory);
                    editor.apply();
                }
            } else {
                // A title already in the history is moved to the front, e.g. "a;b;c" with b
                // becomes "b;a;c".
                ArrayList<String> alstHistory = new ArrayList<>(Arrays.asList(arrayHistory));
                alstHistory.remove(musicname);
                alstHistory.add(0, musicname);
                StringBuilder sbHistory = new StringBuilder();
                for (String history : alstHistory) {
                    sbHistory.append(history).append(";");
                }
                // Removes the trailing ';' appended after the last entry.
                strHistory = sbHistory.substring(0, sbHistory.length() - 1);
                LogEx.d(TAG, "strHistory: " + strHistory);
                editor.putString(XUtils.getLastAccount() + STR_HISTORY, strHistory);
            }
        } else if (0 == arrayUsername.length) {
            editor.putString(STR_USERNAME, XUtils.getLastAccount());
            editor.putString(XUtils.getLastAccount() + STR_HISTORY, musicname);

        } else if (1 == arrayUsername.length) {
            // Prepends the current account, so the list grows to two names.
            editor.putString(STR_USERNAME, XUtils.getLastAccount() + ";" + strUsername);
            editor.putString(XUtils.getLastAccount() + STR_HISTORY, musicname);

        } else if (2 == arrayUsername.length){
            ArrayList<String> alstUsername = new ArrayList<>(Arrays.asList(arrayUsername));
            editor.remove(alstUsername.get(1) + STR_HISTORY);
            alstUsername.remove(1);
            alstUsername.add(0, XUtils.getLastAccount());
            editor.putString(STR_USERNAME, alstUsername.get(0) + ";" + alstUsername.get(1));
            editor.putString(XUtils.getLastAccount() + STR_HISTORY, musicname);
        }

        // A single apply covers whichever branch above put or removed values.
        editor.apply();

    }
    /**
     * Needs a device; without one only a toast is shown. TAG is passed as the first argument, and
     * onEventMainThread(MusicInfo) reacts only to replies whose seq equals TAG.
     */
    private void musicControlPlay(MusicInfo musicInfo) {
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtils.showToast(R.string.toast_add_device_play);
        } else {
            currentInfo = musicInfo;
            Log.i(TAG, "cliendid: " + cliendId + "deviceId: " + deviceId + "sourceType: " + musicInfo.getSource_type());
            IFlyMgr.getInstance().musicControlPlay(TAG, deviceId, musicInfo.getId(), musicInfo.getSource_type());
        }
    }

    /**
     * An empty keyword sends no request. When cliendId equals the literal below, the device id is
     * replaced by an empty string.
     */
    private void searchMusic(String keyword, int page) {
        if (!TextUtils.isEmpty(keyword)) {
            if ("YOUR_IFLY_CLIENT_ID".equals(cliendId)) {
                IFlyMgr.getInstance().searchMusic("", keyword, page);
            } else {
                IFlyMgr.getInstance().searchMusic(TextUtils.isEmpty(deviceId) ? "" : deviceId,
                        keyword, page);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit, so each keystroke that leaves text in the box starts a fresh page-1
        // search.
        keyword = editable.toString();
        Log.i(TAG, "search content: " + keyword);
        String strHistory = sharedPreferences.getString(XUtils.getLastAccount() + STR_HISTORY, "");
        // Empty box and no history: show the hint panel.
        if (TextUtils.isEmpty(keyword) && StringUtil.isEmptyString(strHistory)) {
            mRlysearchhint.setVisibility(View.VISIBLE);
            mRlysearchcontent.setVisibility(View.GONE);
            mrlRecentSearch.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(keyword) && !StringUtil.isEmptyString(strHistory)) {
            mRlysearchhint.setVisibility(View.GONE);
            mRlysearchcontent.setVisibility(View.GONE);
            mrlRecentSearch.setVisibility(View.VISIBLE);

            drawHistoryView(strHistory);
        } else {
            mRlysearchhint.setVisibility(View.GONE);
            mrlRecentSearch.setVisibility(View.GONE);
            mRlysearchcontent.setVisibility(View.VISIBLE);
            // The list is cleared and paging restarts before the request. The adapter is told of
            // the clear at once, and refreshed again when results arrive through the List event.
            infos.clear();
            musicAdapter.notifyDataSetChanged();
            page = 1;
            searchMusic(keyword, page);
        }
    }

    /**
     * Receives one page of search results. EventBus matches this on List, so any posted List
     * arrives here; the type check on the first element filters out lists of other elements.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<MusicInfo> response) {
        Log.i(TAG, "response size: " + response.size());
        // An empty page means no more results: the footer shows the finished text and the
        // load-more spinner stops.
        if (response.size() == 0) {
            mpullLoadMoreRecyclerView.setFooterViewText(R.string.load_finish_text);
            musicAdapter.notifyDataSetChanged();
            mpullLoadMoreRecyclerView.setPullLoadMoreCompleted();
        } else {
            Object object = response.get(0);
            if (object instanceof MusicInfo) {
                infos.addAll(response);
                musicAdapter.notifyDataSetChanged();
                mpullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            }

        }
    }

    /**
     * Receives the reply to a play request sent by musicControlPlay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MusicInfo response) {
        if (TAG.equals(response.getSeq())) {
            if (response.isSuccess()) {
                // A reply for a different id than the one tapped shows a failure toast, but the
                // player screen is still opened with the reply's data.
                if (currentInfo != null && !response.getId().equals(currentInfo.getId())) {
                    ToastUtils.showToast(R.string.toast_music_play_fail);
                }
                Intent intent = new Intent(this, MusicPlayActivity.class);
                intent.putExtra("musicinfo", response);
                startActivity(intent);
            } else {
                ToastUtils.showToast(R.string.text_play_fail);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
