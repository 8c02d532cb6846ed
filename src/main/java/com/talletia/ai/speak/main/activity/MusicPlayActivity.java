/*
 * Shows the track now playing on the selected speaker and sends playback, volume and like commands
 * for it. onCreate reads the device ids and the MusicInfo passed under the "musicinfo" extra.
 * initImg then draws the cover, and initData fills the texts and wires the buttons. Later track
 * updates arrive as MusicInfo events on EventBus and rerun the same two methods on the shared
 * musicInfo field. Volume goes to the speaker only when a seek-bar drag ends, and the value in the
 * reply is written back to the seek bar and its label.
 */
package com.talletia.ai.speak.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.common.BaseActivity;
import com.talletia.ai.speak.common.view.GlideCircleTransform;
import com.talletia.ai.speak.common.view.RoundedImageView;
import com.talletia.ai.speak.entity.LikeResult;
import com.talletia.ai.speak.entity.MusicInfo;
import com.talletia.ai.speak.main.manager.IFlyMgr;
import com.talletia.ai.speak.utils.StatusBarUtil;
import com.talletia.speaker.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 音乐播放界面
 *
 */

public class MusicPlayActivity extends BaseActivity {
    private static final String TAG = MusicPlayActivity.class.getSimpleName();

    private TextView mTxtsinger;
    private TextView mTxtfrom;
    private TextView mTxtnumber;
    private RoundedImageView mImgbackgroud;
    private SeekBar mSeekbar;
    private ImageView mImgfav;
    private ImageView mImglist;
    private ImageView mImglast;
    private ImageView mImgnext;
    private ImageView mImgpause;


    /**
     * Last seek-bar progress. musicControlSetVolume sends this value, so it must be set before the
     * drag ends.
     */
    private int volume;
    private String mstrArtist;
    /**
     * When true, the next matching MusicInfo event is skipped and this flag is cleared; see
     * onEventMainThread.
     */
    private boolean isnext = false;
    /**
     * currentid is the id of the shown track and tells a new track apart from an update of the
     * same one. deviceId and maketopt come from the current device in onCreate.
     */
    private String currentid, maketopt, deviceId, cliendId;
    private MusicInfo musicInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        StatusBarUtil.setTransparent(this);

        // Registered before the views are filled, so track updates posted from this point on reach
        // onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);

        initBackButton(true, null);
        initWidget();

        // getCurrentDevice() is used without a null check, so a device must be selected before
        // this activity opens.
        deviceId = MyApplication.getInstance().getCurrentDevice().getIflydeviceId();
        maketopt = MyApplication.getInstance().getCurrentDevice().getMarketopt();
        // initImg and initData read musicInfo directly, so the caller must put a MusicInfo under
        // "musicinfo".
        musicInfo = (MusicInfo) getIntent().getSerializableExtra("musicinfo");
        initImg();
        initData();
    }

    private void initWidget(){
        mTxtsinger = (TextView) findViewById(R.id.music_play_singer_txt);
        mTxtfrom = (TextView) findViewById(R.id.music_play_from_txt);
        mTxtnumber = (TextView) findViewById(R.id.music_play_control_volume_txt);
        mImgbackgroud = (RoundedImageView) findViewById(R.id.music_play_img);
        mSeekbar = (SeekBar) findViewById(R.id.music_play_control_volume_seekbar);
        mImgfav = (ImageView) findViewById(R.id.music_play_control_fav_img);
        mImgpause = (ImageView) findViewById(R.id.music_play_control_pause_img);
        mImglast = (ImageView) findViewById(R.id.music_play_control_last_img);
        mImgnext = (ImageView) findViewById(R.id.music_play_control_next_img);
        mImglist = (ImageView)findViewById(R.id.music_play_control_list_img);

        getBackTextView().setVisibility(View.GONE);
        getBackView().setBackgroundResource(R.mipmap.btn_back_white);

        setDriverVisible(false);

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only caches the value; nothing is sent while dragging. This also fires when the
                // reply in musicControlSetVolume calls setProgress, so volume then follows the
                // speaker's value.
                volume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // One volume request per drag, sent on release.
                musicControlSetVolume();
            }
        });
    }

    private void initImg(){
        RequestOptions options1 = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.player_cd)
                .transform(new GlideCircleTransform());
        // The cover is loaded centre-cropped into a circle, and the CD image shows until the load
        // finishes.
        Glide.with(this)
                .load(musicInfo.getImage())
                .apply(options1)
                .into(mImgbackgroud);

        //圆形动画
        if ( musicInfo.isPlaying()){
            // playMusic gets 3 when the track is playing and 1 otherwise. initData then applies
            // its own choice on top of this.
            mImgbackgroud.playMusic(3);
        }else{
            mImgbackgroud.playMusic(1);
        }
    }

    private void initData(){
        Log.i(TAG,"initData");
        // Kept so onEventMainThread can compare the id of the next event against it.
        currentid = musicInfo.getId();
        cliendId = MyApplication.getInstance().getCurrentDevice().getClientId();

        setTitle(musicInfo.getName());
        getTitleView().setTextColor(getResources().getColor(R.color.white));
        mstrArtist = musicInfo.getArtist();
        // An artist that is null or contains the text "null" blanks the label. For example, "null"
        // and "null feat. X" both show nothing.
        if (mstrArtist != null && !mstrArtist.contains("null")) {
            mTxtsinger.setText(String.format(getString(R.string.text_music_play_singer), mstrArtist));
        } else {
            mTxtsinger.setText("");
        }
        // Only "kugou" and "migu" get a source label; any other or null source_type leaves the
        // label blank.
        if ("kugou".equals(musicInfo.getSource_type())){
            mTxtfrom.setText(R.string.text_content_from_kugou);
        }else if ("migu".equals(musicInfo.getSource_type())){
            mTxtfrom.setText(R.string.text_content_from_migu);
        }else{
            mTxtfrom.setText("");
        }
        // The volume from MusicInfo is shown as a percentage, so 40 gives "40%".
        mSeekbar.setProgress(musicInfo.getVolume());
        mTxtnumber.setText(musicInfo.getVolume()+"%");

        //喜欢按钮
        if (!musicInfo.isCan_like()){
            // INVISIBLE keeps the button's space, so the other controls stay where they are.
            mImgfav.setVisibility(View.INVISIBLE);
        }else{
            mImgfav.setVisibility(View.VISIBLE);
            //判断是否喜欢
            if (musicInfo.isLiked()){
                mImgfav.setBackgroundResource(R.mipmap.icon_fav_press);
            }else{
                mImgfav.setBackgroundResource(R.mipmap.icon_fav_normal);

            }
        }

        //播放暂停按钮
        if (musicInfo.isPlaying()){
            mImgpause.setBackgroundResource(R.mipmap.icon_player_puase);

            // When the track is playing and the cover's state is already 3, as initImg sets it
            // just before, playMusic(2) is called instead of 3 again. When paused, it always gets
            // 1.
            if (3 != mImgbackgroud.state){
                mImgbackgroud.playMusic(3);
            }else{
                mImgbackgroud.playMusic(2);
            }
        }else{
            mImgpause.setBackgroundResource(R.mipmap.icon_player_play);
            mImgbackgroud.playMusic(1);
        }


        /**
         * 喜欢按钮的处理
         */
        mImgfav.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Log.i(TAG,"musicid: " + musicInfo.getId() + "source_type: " + musicInfo.getSource_type());
                // One LikeResult per click, filled only after a successful reply.
                final LikeResult likeResult = new LikeResult();
                //取消喜欢
                if (musicInfo.isLiked()){
                    String[] ids = {musicInfo.getId()};
                    // Both market-option branches send the same request and handle the reply the
                    // same way.
                    if (Constants.MarketOpt.CTCC.equals(maketopt)) {
                        IFlyHome.INSTANCE.unlikeMusic(ids,musicInfo.getSource_type(),new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(TAG, "unlikeMusic response: " + response.body());
                                int code = response.code();
                                // Only HTTP 200 switches the icon and the liked flag. Other codes
                                // and failures leave the UI as it was, so a second tap repeats the
                                // same request.
                                if (200 == code) {
                                    mImgfav.setBackgroundResource(R.mipmap.icon_fav_normal);
                                    musicInfo.setLiked(false);
                                    likeResult.setId(musicInfo.getId());
                                    likeResult.setLiked(false);
                                    likeResult.setSeq("like");
                                    // Posts the new state with seq "like" so other EventBus
                                    // subscribers can update the same track.
                                    EventBus.getDefault().post(likeResult);

                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Log.e(TAG, "unlikeMusic onFailure");
                            }
                        });
                    }else {
                        IFlyHome.INSTANCE.unlikeMusic(ids,musicInfo.getSource_type(),new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(TAG, "unlikeMusic response: " + response.body());
                                int code = response.code();
                                if (200 == code) {
                                    mImgfav.setBackgroundResource(R.mipmap.icon_fav_normal);
                                    musicInfo.setLiked(false);

                                    likeResult.setId(musicInfo.getId());
                                    likeResult.setLiked(false);
                                    likeResult.setSeq("like");
                                    EventBus.getDefault().post(likeResult);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Log.e(TAG, "unlikeMusic onFailure");
                            }
                        });
                    }
                }else{

                    if (Constants.MarketOpt.CTCC.equals(maketopt)) {
                        IFlyHome.INSTANCE.likeMusic(musicInfo.getId(), musicInfo.getSource_type(), new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(TAG, "likeMusic response: " + response.body());
                                int code = response.code();
                                if (200 == code) {
                                    mImgfav.setBackgroundResource(R.mipmap.icon_fav_press);
                                    musicInfo.setLiked(true);

                                    likeResult.setId(musicInfo.getId());
                                    likeResult.setLiked(true);
                                    likeResult.setSeq("like");
                                    EventBus.getDefault().post(likeResult);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Log.e(TAG, "likeMusic onFailure");
                            }
                        });
                    }else {
                        IFlyHome.INSTANCE.likeMusic(musicInfo.getId(), musicInfo.getSource_type(), new ResponseCallback() {
                            @Override
                            public void onResponse(Response<String> response) {
                                Log.i(TAG, "likeMusic response: " + response.body());
                                int code = response.code();
                                if (200 == code) {
                                    mImgfav.setBackgroundResource(R.mipmap.icon_fav_press);
                                    musicInfo.setLiked(true);

                                    likeResult.setId(musicInfo.getId());
                                    likeResult.setLiked(true);
                                    likeResult.setSeq("like");
                                    EventBus.getDefault().post(likeResult);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                Log.e(TAG, "likeMusic onFailure");
                            }
                        });
                    }
                }

            }
        });



        /**
         * 上一首
         */
        mImglast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Previous and next only send the command. The new track's details arrive later as
                // a MusicInfo event.
                IFlyMgr.getInstance().musicControlPrevious(deviceId);
            }

        });

        /**
         * 下一首
         */
        mImgnext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                IFlyMgr.getInstance().musicControlNext(deviceId);
            }

        });

        /**
         * 暂停
         */
        mImgpause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Chooses stop or resume from the cached playing flag, which changes only when a
                // new MusicInfo event arrives; the icon is not changed here.
                if (musicInfo.isPlaying()){
                    IFlyMgr.getInstance().musicControlStop(TAG, deviceId);
                }else{
                    IFlyMgr.getInstance().musicControlResume(TAG, deviceId);
                }

            }
        });

    }

    private void musicControlSetVolume(){
        Log.i(TAG,"volume: " + volume);
        // Sends the cached volume; the reply body is parsed for speaker.volume.
        IFlyHome.INSTANCE.musicControlSetVolume(deviceId, volume, new ResponseCallback() {
            @Override
            public void onResponse(Response<String> response) {
                Log.i(TAG, "response: " + response.body());
                if (response.body() != null) {
                    try {
                        // A body of {"speaker":{"volume":55}} sets the label to "55%" and the seek
                        // bar to 55. A body without these keys changes nothing, and invalid JSON
                        // is only printed.
                        JSONObject jsonObject1 = new JSONObject(response.body());
                        if (jsonObject1.has("speaker")) {
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("speaker");
                            if (jsonObject2.has("volume")) {
                                int volume = jsonObject2.getInt("volume");
                                mTxtnumber.setText(volume + "%");
                                mSeekbar.setProgress(volume);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.i(TAG, "onFailure");
            }
        });
    }



    //接收EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MusicInfo musicInfo) {
        //不为空，且是音乐
        if (musicInfo != null){
            // Only events whose seq equals TAG, the simple class name, are handled here; any other
            // seq is ignored.
            String strtype = musicInfo.getSeq();
            if (TAG.equals(strtype)){
                // An event with every listed field null carries no track info and is ignored.
                if (musicInfo.getName() != null || musicInfo.getImage()!=null || musicInfo.getId()!=null || musicInfo.getArtist()!=null || musicInfo.getSource_type()!=null){
                    //歌名，歌手信息
                    Log.i(TAG, "type: " + musicInfo.getType());
                    // An event with a non-empty type sets isnext, so the next matching event is
                    // dropped and the flag is reset. For events A (type "x"), B and C, A is shown,
                    // B is skipped and C is shown.
                    if (isnext) {
                        isnext = false;
                    } else {
                        if (!TextUtils.isEmpty(musicInfo.getType())){
                            isnext = true;
                        }
                        // Replaced before initImg and initData, since both read this field.
                        this.musicInfo = musicInfo;

                        // A different id reloads the cover and the texts. The same id, or a
                        // currentid that is still null, only refreshes texts and buttons. In both
                        // cases initData sets currentid to the new id.
                        if (currentid != null && !currentid.equals(musicInfo.getId())) {
                            initImg();
                            initData();
                        }else{
                            Log.i(TAG,"same music");
                            initData();
                        }
                    }

                }
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
