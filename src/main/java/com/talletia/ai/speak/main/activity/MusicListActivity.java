/*
 * Shows a scrollable song list in one of three modes picked by the launching intent: a content
 * group, a keyword search, or the user's favourites. Requests go out through the IFlyMgr
 * singleton, and results come back later as EventBus events. The main-thread handlers for those
 * events append to the infos list, which MusicAdapter displays. Refresh and load-more reuse type
 * and page to repeat the same kind of request. Tapping a row or the play button asks the device to
 * play; a MusicInfo event tagged with TAG then opens MusicPlayActivity, while like and unlike go
 * straight to IFlyHome and patch rows in their callbacks.
 */
package com.talletia.ai.speak.main.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.BlurTransformation;
import com.talletia.ai.speak.common.view.refreshview.PullLoadMoreRecyclerView;
import com.talletia.ai.speak.entity.LikeResult;
import com.talletia.ai.speak.entity.MusicInfo;
import com.talletia.ai.speak.main.adapter.MusicAdapter;
import com.talletia.ai.speak.main.fragment.ContentFragment;
import com.talletia.ai.speak.main.manager.IFlyMgr;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.ai.speak.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relies on BaseActivity for the back and title views and for the showProgress and hideProgress
 * helpers it calls.
 */
public class MusicListActivity extends BaseActivity {

        private TextView mTxttitle;
        private TextView mTvMusicSource;
        private ImageView       mImgtitle;
        private RelativeLayout  mImgbackgroud;
        private RelativeLayout  mRlyplay;
        private PullLoadMoreRecyclerView mpullLoadMoreRecyclerView;
        private MusicAdapter     musicAdapter;
        private static final String TAG = MusicListActivity.class.getSimpleName();
        /**
         * The same list instance is handed to MusicAdapter, so every add, remove or clear here
         * must be followed by a notify call before the rows change on screen.
         */
        private List<MusicInfo> infos = new ArrayList<>();
        /**
         * The song last asked to play; the play-result handler compares its id with the returned
         * song to detect a mismatch.
         */
        private MusicInfo currentInfo;
        private String deviceId;
        /**
         * Client id of the current device, compared with the kugou client id throughout to choose
         * the source type, the search arguments and the source label.
         */
        private String cliendId;
        private String groupId;
        private String name;
        private String imageurl;
        private String keyword;
        /**
         * Mode of the screen, one of ContentFragment's CONTENT_TYPE, SEARCH_TYPE or FAV_TYPE; it
         * decides which request every later refresh, load-more and play call makes.
         */
        private int type;
        /**
         * Preset keywords from the Search string array; a keyword's position in this list picks
         * the poster in initSearchbackgroud.
         */
        private List<String> searches = new ArrayList<>();
        /**
         * Page number for group and search requests, starting at 1; refresh resets it and
         * load-more increments it before requesting.
         */
        private int page = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_music_list);
                StatusBarUtil.setTransparent(this); // 设置状态栏透明
                StatusBarUtil.setLightMode(this); // 改变状态栏为亮色，状态栏字体黑色
                // Registered before initData issues any request, so the replies posted on EventBus
                // can reach the subscriber methods below.
                EventBus.getDefault().register(this);
                initBackButton(true, null);
                // Must run before initData, which writes to the views and calls the adapter that
                // initWidget creates.
                initWidget();
                initData();
        }

        /**
         * 初始化数据
         */
        private void initData() {
                // Filled before the mode branch because initSearchbackgroud looks the keyword up
                // in this list.
                searches.addAll(Arrays.asList(getResources().getStringArray(R.array.Search)));
                // Both ids are taken once from the application's current device and reused by
                // every later request from this screen.
                deviceId = MyApplication.getInstance().getCurrentDevice().getIflydeviceId();
                cliendId = MyApplication.getInstance().getCurrentDevice().getClientId();
                Log.i(TAG, "deviceId: "+ deviceId+"cliendId: "+cliendId);
                // Options for the background poster: the placeholder is shown while loading and
                // the loaded image is blurred by BlurTransformation(25,3).
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.playlist_poster_bg)
                        .transform(new BlurTransformation(25,3));
                Intent intent = getIntent();
                // With no "type" extra the screen falls back to search mode.
                type = intent.getIntExtra("type", ContentFragment.SEARCH_TYPE);
                if (type == ContentFragment.CONTENT_TYPE){
                        name = intent.getStringExtra("name");
                        groupId = intent.getStringExtra("groupId");
                        imageurl = intent.getStringExtra("imageurl");
                        mTxttitle.setText(name);
                        // Sets an initial source label from the client id; the list-result handler
                        // later overwrites it from the first song's source type.
                        if ("<KUGOU_CLIENT_ID>".equals(cliendId)){
                                mTvMusicSource.setText(R.string.text_music_content_from_kugou);
                        } else {
                                mTvMusicSource.setText("");
                        }
                        // A CustomViewTarget is used because the target is a RelativeLayout, whose
                        // background, not an image, receives the blurred drawable.
                        Glide.with(this).load(imageurl).apply(options).into(new CustomViewTarget<RelativeLayout, Drawable>(mImgbackgroud) {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        // Only logs, so after a failed load the placeholder
                                        // background set in onResourceLoading stays in place.
                                        Log.i(TAG, "onLoadFailed");
                                }

                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        Log.i(TAG, "onResourceReady");
                                        mImgbackgroud.setBackground(resource);
                                }

                                @Override
                                protected void onResourceLoading(@Nullable Drawable placeholder) {
                                        Log.i(TAG, "onResourceLoading");
                                        super.onResourceLoading(placeholder);
                                        // Puts the placeholder on the layout while the real image
                                        // is loading.
                                        mImgbackgroud.setBackground(placeholder);
                                }

                                @Override
                                public void onStart() {
                                        Log.i(TAG, "onStart");
                                        super.onStart();
                                }

                                @Override
                                public void onStop() {
                                        Log.i(TAG, "onStop");
                                        super.onStop();
                                }

                                @Override
                                public void onDestroy() {
                                        super.onDestroy();
                                }

                                @Override
                                public String toString() {
                                        return super.toString();
                                }

                                @Override
                                protected void onResourceCleared(@Nullable Drawable placeholder) {
                                        // Only logs, so the last background stays on the layout
                                        // when Glide clears this target.
                                        Log.i(TAG, "onResourceCleared");
                                }
                        });

                        // The same image is loaded again without blur, center-cropped, into the
                        // small poster view.
                        Glide.with(this).load(imageurl).apply(new RequestOptions().centerCrop()).into(mImgtitle);
                        // Requests the first page of the group; the songs arrive through
                        // onEventMainThread(List).
                        getSongs(page);
                }else if (ContentFragment.SEARCH_TYPE == type){
                        keyword = intent.getStringExtra("keyword");
                        Log.i(TAG, "keyword: "+ keyword);
                        initSearchbackgroud(keyword);
                        mTxttitle.setText(keyword);
                        // Search results hide the adapter's favourite control, while favourites
                        // mode shows it.
                        musicAdapter.setFavVisible(false);
                        searchMusic(keyword, page);
                }else if (ContentFragment.FAV_TYPE == type){
                        // Favourites are fetched with one request, so pull refresh and load-more
                        // are both switched off; the refresh listener has no favourites branch
                        // either.
                        mpullLoadMoreRecyclerView.setPullRefreshEnable(false);
                        mpullLoadMoreRecyclerView.setPushRefreshEnable(false);
                        mTxttitle.setText(R.string.text_my_fav);
                        Glide.with(this).load(R.mipmap.my_fav_poster).into(mImgtitle);
                        musicAdapter.setFavVisible(true);
                        // The collection source is chosen from the client id: "kugou" for the
                        // kugou client, "migu" for any other.
                        if ("<KUGOU_CLIENT_ID>".equals(cliendId)) {
                                getMusicCollections(deviceId, "kugou");
                        } else {
                                getMusicCollections(deviceId, "migu");
                        }
                }
                // Shown after the request is sent in each mode; the list-result handler hides it
                // when a song list arrives.
                showProgress();
        }

        /**
         * 初始化控件
         */
        private void initWidget(){
                // Adapts the inherited title bar to the poster header: the back text and the
                // divider are hidden, the title turns black and the back icon becomes white.
                getBackTextView().setVisibility(View.GONE);
                setDriverVisible(false);
                getTitleView().setTextColor(getResources().getColor(R.color.black));
                getBackView().setBackgroundResource(R.mipmap.btn_back_white);
                mTxttitle = (TextView)findViewById(R.id.txt_title);
                mTvMusicSource = (TextView)findViewById(R.id.txt_music_source);
                mImgtitle = (ImageView)findViewById(R.id.play_img);
                mImgbackgroud = (RelativeLayout)findViewById(R.id.music_relayout);
                mRlyplay = (RelativeLayout)findViewById(R.id.play_layout);

                // The play button plays the first loaded song and does nothing while the list is
                // still empty.
                mRlyplay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if (!infos.isEmpty()){
                                        currentInfo = infos.get(0);
                                        musicControlPlay(infos.get(0));
                                }
                        }
                });
                mpullLoadMoreRecyclerView =  (PullLoadMoreRecyclerView)findViewById(R.id.pullLoadMoreRecyclerView);
                mpullLoadMoreRecyclerView.setLinearLayout();
                // The adapter is built on infos itself, which is why the event handlers only
                // change infos and then notify.
                musicAdapter = new MusicAdapter(this, infos);
                mpullLoadMoreRecyclerView.setAdapter(musicAdapter);

                // Load-more is enabled here for every mode; favourites mode turns it off again in
                // initData.
                mpullLoadMoreRecyclerView.setPushRefreshEnable(true);
                mpullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
                        @Override
                        public void onRefresh() {
                                Log.i(TAG, "refresh");
                                infos.clear();
                                musicAdapter.notifyDataSetChanged();
                                page = 1;
                                if (type == ContentFragment.CONTENT_TYPE){
                                        getSongs(page);
                                }else if (ContentFragment.SEARCH_TYPE == type) {
                                        searchMusic(keyword, page);
                                }

                        }

                        @Override
                        public void onLoadMore() {
                                Log.i(TAG, "onLoadMore");
                                page += 1;
                                if (type == ContentFragment.CONTENT_TYPE){
                                        getSongs(page);
                                }else if (ContentFragment.SEARCH_TYPE == type) {
                                        searchMusic(keyword, page);
                                }

                        }
                });

                musicAdapter.setOnItemClickListener(new MusicAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(final boolean isLiked, final MusicInfo musicInfo, final int position) {
                                if (isLiked){
                                        if ("<KUGOU_CLIENT_ID>".equals(cliendId)) {
                                                // Both client branches send the same call with the
                                                // song's own source type, and on success mark the
                                                // song liked and redraw.
                                                IFlyHome.INSTANCE.likeMusic(musicInfo.getId(), musicInfo.getSource_type(), new ResponseCallback() {
                                                        @Override
                                                        public void onResponse(Response<String> response) {
                                                                String body = response.body();
                                                                Log.i(TAG, "like response: " + response.body());
                                                                if (body != null) {
                                                                        musicInfo.setLiked(true);
                                                                        musicAdapter.notifyDataSetChanged();
                                                                }

                                                        }

                                                        @Override
                                                        public void onFailure(Call<String> call, Throwable throwable) {
                                                                Log.i(TAG, "like fail");
                                                        }
                                                });
                                        } else {
                                                IFlyHome.INSTANCE.likeMusic(musicInfo.getId(), musicInfo.getSource_type(), new ResponseCallback() {
                                                        @Override
                                                        public void onResponse(Response<String> response) {
                                                                String body = response.body();
                                                                Log.i(TAG, "like response: " + response.body());
                                                                if (body != null) {
                                                                        musicInfo.setLiked(true);
                                                                        musicAdapter.notifyDataSetChanged();
                                                                }

                                                        }

                                                        @Override
                                                        public void onFailure(Call<String> call, Throwable throwable) {
                                                                Log.i(TAG, "like fail");
                                                        }
                                                });
                                        }

                                }else {
                                        // unlikeMusic takes an array of ids; here it holds only
                                        // the clicked song.
                                        String[] unlike = {musicInfo.getId()};
                                        // In favourites mode the source type comes from the client
                                        // id rather than from the song, and a successful unlike
                                        // removes the row instead of clearing its flag.
                                        if (ContentFragment.FAV_TYPE == type) {
                                                String sourceType = "";
                                                if ("<KUGOU_CLIENT_ID>".equals(cliendId)){
                                                        sourceType = "kugou";
                                                }else {
                                                        sourceType = "migu";
                                                }
                                                IFlyHome.INSTANCE.unlikeMusic(unlike, sourceType, new ResponseCallback() {
                                                        @Override
                                                        public void onResponse(Response<String> response) {
                                                                String body = response.body();
                                                                Log.i(TAG, "unlike response: " + response.body());
                                                                if (body != null) {
                                                                        // Looks up the row of the unliked song when the reply
                                                                        // arrives, since the list may have changed since the
                                                                        // click.
                                                                        int current = musicAdapter.getMusicInfos().indexOf(musicInfo);
                                                                        if (current != -1) {
                                                                                musicAdapter.getMusicInfos().remove(current);
                                                                                musicAdapter.notifyItemRemoved(current);
                                                                                musicAdapter.notifyDataSetChanged();
                                                                        }
                                                                }
                                                        }

                                                        @Override
                                                        public void onFailure(Call<String> call, Throwable throwable) {
                                                                Log.i(TAG, "unlike fail");
                                                        }
                                                });
                                        } else {
                                                // Outside favourites mode both client branches pass
                                                // the song's own source type, and on success only
                                                // clear the liked flag and redraw.
                                                if ("<KUGOU_CLIENT_ID>".equals(cliendId)){
                                                        IFlyHome.INSTANCE.unlikeMusic(unlike, musicInfo.getSource_type(), new ResponseCallback() {
                                                                @Override
                                                                public void onResponse(Response<String> response) {
                                                                        String body = response.body();
                                                                        Log.i(TAG, "unlike response: " + response.body());
                                                                        if (body != null) {
                                                                                musicInfo.setLiked(false);
                                                                                musicAdapter.notifyDataSetChanged();
                                                                        }

                                                                }

                                                                @Override
                                                                public void onFailure(Call<String> call, Throwable throwable) {
                                                                        Log.i(TAG, "unlike fail");
                                                                }
                                                        });
                                                }else {
                                                        IFlyHome.INSTANCE.unlikeMusic(unlike, musicInfo.getSource_type(), new ResponseCallback() {
                                                                @Override
                                                                public void onResponse(Response<String> response) {
                                                                        String body = response.body();
                                                                        Log.i(TAG, "unlike response: " + response.body());
                                                                        if (body != null) {
                                                                                musicInfo.setLiked(false);
                                                                                musicAdapter.notifyDataSetChanged();
                                                                        }

                                                                }

                                                                @Override
                                                                public void onFailure(Call<String> call, Throwable throwable) {
                                                                        Log.i(TAG, "unlike fail");
                                                                }
                                                        });
                                                }

                                        }
                                }
                        }

                        @Override
                        public void onItemClick(MusicInfo musicInfo) {
                                // Remembered so the play-result handler can tell whether the
                                // device started this song.
                                currentInfo = musicInfo;
                                musicControlPlay(musicInfo);
                        }
                });
        }

        /**
         * 根据搜索关键字设置海报图片
         * @param keyword
         */
        private void initSearchbackgroud(String keyword){
                for (int i = 0; i < searches.size(); i ++){
                        String search = searches.get(i);
                        if (keyword.equals(search)){
                                if (i == 0){
                                        Glide.with(this).load(R.mipmap.poster_jj).into(mImgtitle);
                                }else if (i == 1){
                                        Glide.with(this).load(R.mipmap.poster_jay).into(mImgtitle);
                                }else if (i == 2){
                                        Glide.with(this).load(R.mipmap.poster_gem).into(mImgtitle);
                                }else if (i == 3){
                                        Glide.with(this).load(R.mipmap.poster_lrh).into(mImgtitle);
                                }else if (i == 4){
                                        Glide.with(this).load(R.mipmap.poster_xzq).into(mImgtitle);
                                }
                        }
                }
        }

        /**
         * Receives every List<MusicInfo> posted on EventBus, whether from a group, search or
         * collection request, and hides the progress indicator. An empty list marks the end: the
         * footer shows the finish text and loading stops. Otherwise the songs are appended, so
         * pages build up until a refresh clears infos.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(List<MusicInfo> response){
                Log.i(TAG, "response size: "+ response.size());
                hideProgress();
                if (response.size() == 0){
                        mpullLoadMoreRecyclerView.setFooterViewText(R.string.load_finish_text);
                        mpullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                }else {
                        Object object = response.get(0);
                        if (object instanceof MusicInfo){
                                infos.addAll(response);
                                musicAdapter.notifyDataSetChanged();
                                mpullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                                // The source label follows the first song of the page: "kugou" or
                                // "migu" choose their text, and any other value blanks it.
                                String strSourcetype = response.get(0).getSource_type();
                                Log.i(TAG, "strSourcetype: " + strSourcetype);
                                if ("kugou".equals(strSourcetype)) {
                                        mTvMusicSource.setText(R.string.text_music_content_from_kugou);
                                } else if ("migu".equals(strSourcetype)) {
                                        mTvMusicSource.setText(R.string.text_music_content_from_migu);
                                } else {
                                        mTvMusicSource.setText("");
                                }
                        }

                }
        }

        /**
         * Handles like-state events whose seq is "like": looks up the event's position in infos
         * with indexOf, and if found either removes that row in favourites mode or sets its liked
         * flag from the event. Events with another seq, or with no position in infos, change
         * nothing.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(LikeResult response){
                Log.i(TAG, "response islike: "+ response.isLiked());
                if ("like".equals(response.getSeq())){
                        int index = infos.indexOf(response);
                        if (-1 != index){
                                Log.i(TAG, "index: "+ index);
                                if (ContentFragment.FAV_TYPE == type){
                                        infos.remove(index);
                                } else {
                                        if (response.isLiked()){
                                                infos.get(index).setLiked(true);
                                        } else {
                                                infos.get(index).setLiked(false);
                                        }
                                }
                                musicAdapter.notifyDataSetChanged();
                        }
                }

        }

        /**
         * Play result from IFlyMgr. Only events whose seq equals TAG are handled, matching the TAG
         * that musicControlPlay passes for group and single-song play. On success the player
         * screen opens with the returned song; a returned id that differs from currentInfo also
         * shows the failure toast. An unsuccessful result only shows text_play_fail.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(MusicInfo response){
                Log.i(TAG, "response: "+ response.isSuccess());
                if (TAG.equals(response.getSeq())){
                        if (response.isSuccess()) {
                                if (currentInfo != null && !response.getId().equals(currentInfo.getId())){
                                        ToastUtils.showToast(R.string.toast_music_play_fail);
                                }
                                Intent intent = new Intent(this, MusicPlayActivity.class);
                                intent.putExtra("musicinfo", response);
                                startActivity(intent);
                        }else {
                                ToastUtils.showToast(R.string.text_play_fail);
                        }
                }


        }

        /**
         * 控制播放
         * @param info
         */
        private void musicControlPlay(MusicInfo info){
                Log.i(TAG, "deviceid: " + deviceId +"cliendid: " + cliendId + "id: " + info.getId()+ "source_type: " + info.getSource_type() + "type: " + type);
                if ("<KUGOU_CLIENT_ID>".equals(cliendId)) {
                        if (type == ContentFragment.CONTENT_TYPE){
                                IFlyMgr.getInstance().musicControlPlayGroup(TAG, deviceId, info.getId(), groupId);
                        }else if (ContentFragment.FAV_TYPE == type){
                                IFlyMgr.getInstance().musicControlPlayCollections(deviceId, info.getId(), "kugou");
                        }else {
                                IFlyMgr.getInstance().musicControlPlay(TAG, deviceId, info.getId(), info.getSource_type());
                        }
                }else {
                        if (type == ContentFragment.CONTENT_TYPE){
                                IFlyMgr.getInstance().musicControlPlayGroup(TAG, deviceId, info.getId(), groupId);
                        }else if (ContentFragment.FAV_TYPE == type){
                                IFlyMgr.getInstance().musicControlPlayCollections(deviceId, info.getId(), "migu");
                        }else {
                                IFlyMgr.getInstance().musicControlPlay(TAG, deviceId, info.getId(), info.getSource_type());
                        }
                }
        }


        /**
         * Nothing is requested when groupId is null or empty, as with a content intent that
         * carried no groupId.
         */
        private void getSongs(int page){
                if (!TextUtils.isEmpty(groupId)){
                        IFlyMgr.getInstance().getSongs(groupId, page);
                }
        }

        /**
         * An empty keyword sends nothing. For the kugou client the device id is sent as an empty
         * string, otherwise the current device id is passed.
         */
        private void searchMusic(String keyword, int page){
                if (!TextUtils.isEmpty(keyword)){
                        if ("<KUGOU_CLIENT_ID>".equals(cliendId)) {
                                IFlyMgr.getInstance().searchMusic("", keyword, page);
                        } else {
                                IFlyMgr.getInstance().searchMusic(deviceId, keyword, page);
                        }
                }
        }

        /**
         * Only forwards to IFlyMgr; the collection reply is expected back through EventBus rather
         * than as a return value.
         */
        private void getMusicCollections(String deviceId, String sourceType){
                IFlyMgr.getInstance().getMusicCollections(deviceId, sourceType);
        }

        /**
         * Unregisters from EventBus, pairing the register call in onCreate, so events posted after
         * this point are no longer delivered to this activity.
         */
        @Override
        protected void onDestroy() {
                Log.i(TAG, "onDestroy");
                super.onDestroy();
                EventBus.getDefault().unregister(this);
        }
}
