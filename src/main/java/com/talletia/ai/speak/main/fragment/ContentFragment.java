/*
 * Drives the home content tab: a three-column grid of music categories, plus a now-playing bar
 * with play/pause and like controls for the current device. When the page becomes visible it asks
 * IFlyMgr for the category list and the playback state. Neither call returns data here; the
 * fragment updates only from the EventBus events it subscribes to, all delivered on the main
 * thread. A list of MusicClass becomes grouped grid rows with header items, and a MusicInfo fills
 * the now-playing bar. A card result event triggers a device-list reload that picks the current
 * device.
 */
package com.talletia.ai.speak.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.view.GlideCircleTransform;
import com.talletia.ai.speak.entity.MusicClass;
import com.talletia.ai.speak.entity.MusicInfo;
import com.talletia.ai.speak.main.activity.MusicListActivity;
import com.talletia.ai.speak.main.activity.MusicPlayActivity;
import com.talletia.ai.speak.main.adapter.ContentRecyAdapter;
import com.talletia.ai.speak.main.interf.QueryDeviceListListener;
import com.talletia.ai.speak.main.manager.IFlyMgr;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.Constants;
import com.talletia.speaker.bean.DeviceInfo;
import com.talletia.speaker.bean.GetKugouCardResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class ContentFragment extends Fragment{
    private static final String TAG = ContentFragment.class.getSimpleName();

    /**
     * Built in initWidget over classes; every grid refresh goes through notifyDataSetChanged on
     * it.
     */
    private ContentRecyAdapter mRecyAdapter;

    private RelativeLayout mFlyplay;
    private ImageView mImgContent;
    private TextView mTxtname;
    private TextView mTxtsinger;
    private ImageView mImgplay;
    private ImageView mImgfav;

    private RecyclerView mRecyview;

    /**
     * Last used device id, read from XUtils in initDeviceList and compared with each fetched
     * device's getDeviceId.
     */
    private String mstrLastid;

    public static final int CONTENT_TYPE = 0;
    public static final int SEARCH_TYPE = 1;
    public static final int FAV_TYPE = 2;

    /**
     * Rows shown by the grid, header items included. The list event handler refills it but never
     * reassigns it, so the list object passed to the adapter at construction stays the one being
     * changed.
     */
    private List<com.talletia.ai.speak.entity.MusicClass> classes = new ArrayList<>();
    /**
     * Scratch list where grouped rows are built before being copied into classes.
     */
    private List<com.talletia.ai.speak.entity.MusicClass> tempclasses = new ArrayList<>();

    private String deviceId;
    private String clientId;
    /**
     * Market option of the current device, read in onCreateView and used to pick which like/unlike
     * branch runs.
     */
    private String maketopt;
    /**
     * Static, so the last card result message is shared by every instance and outlives the
     * fragment; initDeviceList redraws the grid only when it equals "isgetkugoucard".
     */
    private static String mstrMsg = "";
    /**
     * Id of the last MusicInfo passed to processMusicInfo; an event with the same id skips the
     * cover reload.
     */
    private String currentid = "";
    /**
     * When true, the next MusicInfo event is dropped and the flag cleared; any event whose type is
     * non-empty sets it.
     */
    private boolean isnext = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_content,container,false);
        // onCreateView can run again for the same fragment instance when its view is recreated,
        // and EventBus throws on a second register, hence the check; unregistering happens only in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initWidget(view);
        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        // Read once per view creation, so a later change of current device reaches maketopt only
        // when the view is rebuilt.
        maketopt = deviceInfo.getMarketopt();
        return view;
    }

    private void initWidget(View view){

        mFlyplay = (RelativeLayout)view.findViewById(R.id.music_play_layout);
        mImgContent = (ImageView)view.findViewById(R.id.content_img);
        mTxtname = (TextView)view.findViewById(R.id.music_name);
        mTxtsinger = (TextView)view.findViewById(R.id.music_singer);
        mImgplay = (ImageView)view.findViewById(R.id.content_play);
        mImgfav = (ImageView)view.findViewById(R.id.content_fav);

        mRecyview = (RecyclerView)view.findViewById(R.id.content_reyclerview);
        mRecyAdapter = new ContentRecyAdapter(getActivity(),classes);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // View types 1, 3, 4 and 5 take the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every other view type takes one of the three columns, so those items sit three
                // to a row.
                return mRecyAdapter.getItemViewType(position) == 1 ||
                        mRecyAdapter.getItemViewType(position) == 3 ||
                        mRecyAdapter.getItemViewType(position) == 4 ||
                        mRecyAdapter.getItemViewType(position) == 5 ? 3 : 1;
            }
        });
        mRecyview.setLayoutManager(layoutManager);
        mRecyview.setAdapter(mRecyAdapter);
        mRecyAdapter.setOnItemClickListener(new ContentRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, com.talletia.ai.speak.entity.MusicClass musicClass) {
                // The clicked category goes to MusicListActivity as CONTENT_TYPE, with its name,
                // its image URL and its id as the group id.
                Intent intent = new Intent(getActivity(), MusicListActivity.class);
                intent.putExtra("type",CONTENT_TYPE);
                intent.putExtra("name",musicClass.getName());
                intent.putExtra("imageurl",musicClass.getImage());
                intent.putExtra("groupId",musicClass.getId());
                startActivity(intent);
            }
        });



    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<Object> response) {
        Log.i(TAG,"response size: " + response.size());
        // An empty list changes nothing, and only the first element's type decides whether the
        // list is handled as categories.
        if (!response.isEmpty()){
            Object object = response.get(0);
            if (object instanceof com.talletia.ai.speak.entity.MusicClass){
                String currenttype = "";
                tempclasses.clear();
                classes.clear();
                // Walks the categories in order and inserts a header row whenever an item's type
                // differs from the previous item's; the first item gets one unless its type is
                // empty. Types a, a, b give five rows: header a, a1, a2, header b, b1. Only
                // adjacent runs are merged, so a, b, a gives three headers.
                for (int i = 0; i < response.size(); i++) {
                    com.talletia.ai.speak.entity.MusicClass musicgroup1 = (com.talletia.ai.speak.entity.MusicClass)response.get(i);
                    if (!currenttype.equals(musicgroup1.getType())){
                        currenttype = musicgroup1.getType();
                        // The header copies only the type and the two descriptions and is flagged
                        // with setHeader(true); it has no id, name or image.
                        com.talletia.ai.speak.entity.MusicClass musicGroup = new com.talletia.ai.speak.entity.MusicClass();
                        musicGroup.setType(musicgroup1.getType());
                        musicGroup.setDescriptions(musicgroup1.getDescriptions());
                        musicGroup.setSubdescriptions(musicgroup1.getSubdescriptions());
                        musicGroup.setHeader(true);
                        tempclasses.add(musicGroup);
                    }

                    // Each category is copied into a fresh MusicClass rather than reusing the
                    // event's object.
                    com.talletia.ai.speak.entity.MusicClass musicGroup = new com.talletia.ai.speak.entity.MusicClass();
                    musicGroup.setDescriptions(musicgroup1.getDescriptions());
                    musicGroup.setSubdescriptions(musicgroup1.getSubdescriptions());
                    musicGroup.setType(musicgroup1.getType());
                    musicGroup.setId(musicgroup1.getId());
                    musicGroup.setName(musicgroup1.getName());
                    musicGroup.setImage(musicgroup1.getImage());
                    tempclasses.add(musicGroup);
                }
                classes.addAll(tempclasses);

                Log.i(TAG,"classes size: " + classes.size());
                mRecyAdapter.notifyDataSetChanged();
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MusicInfo musicInfo){
        Log.i(TAG,"musicInfo: " + musicInfo.getName());
        if (musicInfo != null){
            Log.i(TAG,"type: " + musicInfo.getType());
            // Example: events A with type "x", then B, then C with an empty type. A is shown and
            // sets the flag, B is dropped and clears it, and C is shown.
            if (isnext){
                isnext = false;
                return;
            }
            if (!TextUtils.isEmpty(musicInfo.getType())){
                isnext = true;
            }

            Log.i(TAG,"currentid: " + currentid + "musicinfo id: " + musicInfo.getId());
            // The same id means the same track, so only the text and button states are refreshed
            // and Glide is not asked to load the cover again; a new id, or an empty currentid,
            // loads the image first.
            if (!TextUtils.isEmpty(currentid) && currentid.equals(musicInfo.getId())){
                Log.i(TAG,"same music");
                processMusicInfo(musicInfo);
            }else{
                processMusicImg(musicInfo);
                processMusicInfo(musicInfo);
            }
        }

    }

    private void getMusicGroups(){
        deviceId = MyApplication.getInstance().getCurrentDevice().getIflydeviceId();
        clientId = MyApplication.getInstance().getCurrentDevice().getClientId();
        // Ids are re-read from the current device on every call; with an empty device id nothing
        // is requested.
        if (!TextUtils.isEmpty(deviceId)){
            Log.i(TAG,"getMusicGroups deviceId: " + deviceId + "cliendid: " + clientId);
            // Devices whose client id equals this literal fetch categories through the other group
            // call, which takes no device id; all others pass the device's id.
            if ("YOUR_KUGOU_CLIENT_ID".equals(clientId)){
                IFlyMgr.getInstance().getMusicGroupsKugou();
            }else{
                IFlyMgr.getInstance().getMusicGroups(deviceId);
            }

        }
    }

    private void getMusicControlState(){
        deviceId = MyApplication.getInstance().getCurrentDevice().getIflydeviceId();
        if (!TextUtils.isEmpty(deviceId)){
            Log.i(TAG,"getMusicControlState deviceId: " + deviceId);
            IFlyMgr.getInstance().getMusicControlState(TAG,deviceId);

        }
    }
    private void processMusicImg(MusicInfo musicInfo){
        // The cover is cropped to fill and drawn as a circle by GlideCircleTransform. It shows
        // play_home_cd until loaded, and the transformed result is kept in Glide's disk cache.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.play_home_cd)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new GlideCircleTransform());

        Glide.with(getActivity())
                .load(musicInfo.getImage())
                .apply(options)
                .into(mImgContent);
    }

    private void processMusicInfo(MusicInfo musicInfo){
        String id = musicInfo.getId();
        // currentid is updated before the id is checked, so an invalid id is also remembered.
        currentid = id;
        // An empty id or the text "null" hides the whole now-playing bar and returns before any
        // listener is attached, so listeners from an earlier call stay on the hidden views.
        if (musicInfo != null && !TextUtils.isEmpty(id) && !"null".equals(id)){
            Log.i(TAG,"id: " + id);
            mFlyplay.setVisibility(View.VISIBLE);
        }else{
            mFlyplay.setVisibility(View.GONE);
            return;
        }


        mTxtname.setText(musicInfo.getName());
        // The artist is hidden only when it is the literal text "null"; any other value, empty
        // included, is shown.
        if (!"null".equals(musicInfo.getArtist())){
            mTxtsinger.setVisibility(View.VISIBLE);
            mTxtsinger.setText(musicInfo.getArtist());
        }else{
            mTxtsinger.setVisibility(View.GONE);
        }

        // The button shows pause while playing and play otherwise; a click does not change the
        // icon, which waits for the next MusicInfo event.
        if (musicInfo.isPlaying()){
            mImgplay.setBackgroundResource(R.mipmap.icon_puase);
        }else{
            mImgplay.setBackgroundResource(R.mipmap.icon_play);
        }

        Log.i(TAG,"canlike: " + musicInfo.isCan_like());
        // INVISIBLE rather than GONE keeps the like button's space in the layout when liking is
        // not allowed.
        if (!musicInfo.isCan_like()){
            mImgfav.setVisibility(View.INVISIBLE);
        }else{
            mImgfav.setVisibility(View.VISIBLE);
            if (musicInfo.isLiked()){
                mImgfav.setBackgroundResource(R.mipmap.icon_fav_press);
            }else{
                mImgfav.setBackgroundResource(R.mipmap.icon_fav_normal);
            }
        }

        DeviceInfo deviceInfo = MyApplication.getInstance().getCurrentDevice();
        deviceId = deviceInfo.getIflydeviceId();

        // Listeners are replaced on every call and capture this musicInfo, so a click always acts
        // on the last track processed.
        mImgplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops when the captured info says it is playing, and otherwise resumes, using
                // the device id read just above.
                if (musicInfo.isPlaying()){
                    IFlyMgr.getInstance().musicControlStop(TAG,deviceId);
                }else{
                    IFlyMgr.getInstance().musicControlResume(TAG,deviceId);
                }
            }
        });

        mImgfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liked tracks are unliked and others liked. Both paths call IFlyHome with the
                // track's source type; unlikeMusic takes an array of ids, while likeMusic takes a
                // single id.
                if (musicInfo.isLiked()){
                    String[] ids = {musicInfo.getId()};
                    if (Constants.MarketOpt.CTCC.equals(maketopt)){
                        IFlyHome.INSTANCE.unlikeMusic(ids, musicInfo.getSource_type(), new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(TAG,"unlikeMusic response: " + response.body());
                                int nretcode = response.code();

                                // Only an HTTP 200 flips the icon and the captured liked flag, so
                                // the next tap sends the opposite request; any other code or a
                                // failure leaves both unchanged.
                                if (200 == nretcode){
                                    mImgfav.setBackgroundResource(R.mipmap.icon_fav_normal);
                                    musicInfo.setLiked(false);
                                }


                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                Log.e(TAG,"unlikeMusic onFailure");
                            }
                        });
                    }else{
                        IFlyHome.INSTANCE.unlikeMusic(ids, musicInfo.getSource_type(), new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(TAG,"unlikeMusic response: " + response.body());
                                int nretcode = response.code();

                                if (200 == nretcode){
                                    mImgfav.setBackgroundResource(R.mipmap.icon_fav_normal);
                                    musicInfo.setLiked(false);
                                }


                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                Log.e(TAG,"unlikeMusic onFailure");
                            }
                        });
                    }

                }else{
                    if (Constants.MarketOpt.CTCC.equals(maketopt)){
                        IFlyHome.INSTANCE.likeMusic(musicInfo.getId(), musicInfo.getSource_type(), new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(TAG,"likeMusic response: " + response.body());
                                int nretcode = response.code();

                                if (200 == nretcode){
                                    mImgfav.setBackgroundResource(R.mipmap.icon_fav_press);
                                    musicInfo.setLiked(true);
                                }


                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                Log.e(TAG,"likeMusic onFailure");
                            }
                        });
                    }else{
                        IFlyHome.INSTANCE.likeMusic(musicInfo.getId(), musicInfo.getSource_type(), new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(TAG,"likeMusic response: " + response.body());
                                int nretcode = response.code();

                                if (200 == nretcode){
                                    mImgfav.setBackgroundResource(R.mipmap.icon_fav_press);
                                    musicInfo.setLiked(true);
                                }


                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable throwable) {
                                Log.e(TAG,"likeMusic onFailure");
                            }
                        });
                    }

                }

            }
        });

        mFlyplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MusicPlayActivity.class);
                // The whole MusicInfo goes to MusicPlayActivity as the "musicinfo" extra, which
                // requires it to be Parcelable or Serializable.
                intent.putExtra("musicinfo",musicInfo);
                startActivity(intent);
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TAG,"isVisibleToUser: " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches happen each time the page becomes visible, not on creation. This can run before
        // onCreateView, which is why getMusicGroups and getMusicControlState touch no views.
        if (isVisibleToUser){
            getMusicGroups();
            getMusicControlState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetKugouCardResult kugouCardResult){
        // Only the message is kept; the event object itself is not stored.
        mstrMsg = kugouCardResult.getMessage();
        Log.i(TAG,"commonresult msg: " + mstrMsg);
        initDeviceList();
    }

    /**
     * 获取设备列表
     */
    protected void initDeviceList() {

        mstrLastid = XUtils.getLastDeviceid();
        Log.i(TAG, "mstrLastid: " + mstrLastid);
        IFlyMgr.getInstance().getIFlyDevices(new QueryDeviceListListener() {
            @Override
            public void deviceInfos(java.util.List<DeviceInfo> infos) {
                Log.i(TAG, "getUserDevices onSuccess:" + infos.size());
                // An empty list leaves both the current device and the grid untouched.
                if (!infos.isEmpty()) {

                    for (int i = 0; i < infos.size(); i++) {
                        DeviceInfo info = infos.get(i);
                        // The device whose id matches the last one becomes the current device.
                        // With several matches the last one wins; with none, the current device
                        // stays as it was.
                        if (mstrLastid.equals(info.getDeviceId())){
                            MyApplication.getInstance().setCurrentDevice(info);
                        }
                    }
                    if (mstrMsg.equals("isgetkugoucard")){
                        mRecyAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailed() {
                Log.i(TAG, "getUserDevices onFailed");
            }
        });
    }


}
