/*
 * Wraps the IFlyHome SDK, plus one direct OkHttp request, so screens can browse music groups,
 * songs, searches and collections, control playback on a speaker, and list the user's devices.
 * Each request method starts an asynchronous call and returns at once. Its callback turns the JSON
 * reply into MusicClass, MusicInfo, CollectionSource or DeviceInfo objects with org.json, reading
 * a key only after has() confirms it. Results go out on the default EventBus, except the device
 * list, which goes to the QueryDeviceListListener passed in. MusicInfo objects posted for playback
 * carry a seq naming the screen that should take them, and most also carry a success flag and some
 * a type. Besides the lazily created instance, the only mutable field is searchCount, which
 * searchMusic uses to drop answers to searches that have been replaced.
 */
package com.talletia.ai.speak.main.manager;

import android.text.TextUtils;
import android.util.Log;

import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;
import com.talletia.ai.speak.MyApplication;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.entity.CollectionSource;
import com.talletia.ai.speak.entity.MusicClass;
import com.talletia.ai.speak.entity.MusicInfo;
import com.talletia.ai.speak.main.activity.MusicListActivity;
import com.talletia.ai.speak.main.activity.MusicPlayActivity;
import com.talletia.ai.speak.main.interf.QueryDeviceListListener;
import com.talletia.ai.speak.utils.XUtils;
import com.talletia.speaker.bean.DeviceInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IFlyMgr {
    private static final String TAG = IFlyMgr.class.getSimpleName();
    /**
     * Written once by getInstance and read by every later call. Being volatile, the written
     * reference is visible to other threads.
     */
    private static volatile IFlyMgr m_Instance = null;
    /**
     * Page size sent with the caller's page number by getSongs and searchMusic. getSongs may post
     * fewer entries than this because it drops unavailable songs.
     */
    private static final int PAGE_NUMBER = 10;
    /**
     * Counts searches, each begun by its first page: answers to an earlier search are not posted.
     */
    private int searchCount;

    /**
     * Creates the shared instance lazily on first use. Only searches share state (searchCount);
     * every other request is independent.
     */
    public static IFlyMgr getInstance() {
        if (m_Instance == null) {
            m_Instance = new IFlyMgr();
        }

        return m_Instance;
    }

    /**
     * Asks the SDK for the device's music groups and posts them as one flat List<MusicClass>, with
     * one entry per item. Each entry carries its group's name as type, two description lines and
     * section_id. A null body, a reply without "groups", a transport failure or a JSONException
     * posts nothing. A "groups" array that is present but empty posts an empty list.
     */
    public void getMusicGroups(final String deviceId) {
        Log.i(TAG, "getMusicGroups deviceId: " + deviceId);
        IFlyHome.INSTANCE.getMusicGroups(deviceId, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                // A transport failure is only logged, so subscribers get no event for this
                // request.
                Log.i(TAG, "getMusicGroups onFail");
            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                if (result != null) {
                    Log.i(TAG, "getMusicGroups response: " + response.body());

                    // These are declared outside the group loop, so a group that lacks a key keeps
                    // the previous group's value. Example: group A with descriptions ["x","y"]
                    // followed by group B with ["z"] gives B's items "x" and "y", because an array
                    // shorter than two entries is not read.
                    String type = "";
                    String descriptions = "";
                    String subdescriptions = "";
                    String section_id = "";

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("groups")) {
                            List<MusicClass> classes = new ArrayList<>();

                            JSONArray jsonArray = jsonObject.getJSONArray("groups");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject classobject = jsonArray.getJSONObject(i);
                                if (classobject.has("name")) {
                                    type = classobject.getString("name");
                                }

                                if (classobject.has("descriptions")) {
                                    JSONArray decArray = classobject.getJSONArray("descriptions");
                                    // Only the first two entries are used. A third or later entry
                                    // is ignored, and an array of one leaves both lines as they
                                    // were.
                                    if (decArray.length() >= 2) {
                                        descriptions = decArray.getString(0);
                                        subdescriptions = decArray.getString(1);
                                    }
                                }

                                if (classobject.has("section_id")) {
                                    section_id = classobject.getString("section_id");
                                }

                                if (classobject.has("items")) {
                                    JSONArray items = classobject.getJSONArray("items");

                                    for (int j = 0; j < items.length(); j++) {
                                        MusicClass musicClass = new MusicClass();
                                        JSONObject music = items.getJSONObject(j);
                                        if (music.has("name")) {
                                            String name = music.getString("name");
                                            musicClass.setName(name);
                                        }

                                        if (music.has("image")) {
                                            String image = music.getString("image");
                                            musicClass.setImage(image);
                                        }
                                        if (music.has("id")) {
                                            String id = music.getString("id");
                                            musicClass.setId(id);
                                        }

                                        // Group-level values are copied onto every item of that
                                        // group. This lets receivers regroup the flat list by type
                                        // or section_id.
                                        musicClass.setType(type);
                                        musicClass.setDescriptions(descriptions);
                                        musicClass.setSubdescriptions(subdescriptions);
                                        musicClass.setSection_id(section_id);
                                        classes.add(musicClass);
                                    }
                                }
                            }

                            // EventBus routes by the runtime class and generic element types are
                            // erased. A subscriber declared for List or ArrayList therefore
                            // receives this list, and also the List<MusicInfo> and
                            // List<CollectionSource> posts made elsewhere here. Receivers tell
                            // these lists apart by their elements.
                            EventBus.getDefault().post(classes);
                        }
                    } catch (JSONException e) {
                        // The post comes after the loop, so a JSONException in any item, even the
                        // last, discards the whole list.
                        e.printStackTrace();
                        Log.i(TAG, "exception: " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * Fetches the same group structure over plain OkHttp with a bearer token instead of through
     * the SDK, and parses it the same way as getMusicGroups. getMusicGroupsKugou runs it on a
     * fresh thread. enqueue hands the request to OkHttp's own dispatcher, so the callbacks below
     * run on OkHttp threads, not on the thread started for this run.
     */
    private Runnable querymusicgroupsgukou = new Runnable() {
        @Override
        public void run() {
            // A new client is built for each run, so no connection pool or dispatcher is shared
            // between runs.
            OkHttpClient okHttpClient = new OkHttpClient();
            // A JVM system property with this name can replace the base address. Without it the
            // built-in default is used, and the media groups path is appended in either case.
            StringBuffer buffer = new StringBuffer(System.getProperty("home.iflyos.cn", "https://home.iflyos.cn") + "/sdk/v1/media/groups");
            Log.i(TAG, "querymusicgroupsgukou url: " + buffer.toString());
            // The access token is fetched at each run, so whatever XUtils returns at that moment
            // is sent.
            Request request = new Request.Builder().url(buffer.toString()).addHeader("Authorization"
                    ,"Bearer " + XUtils.getIFlyAccessToken()).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                // A network failure posts nothing and logs nothing, so receivers of the
                // List<MusicClass> hear nothing for this request.
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // No status code is checked. An error body is parsed like a success: JSON
                    // without "groups" posts nothing, and text that is not JSON lands in the
                    // catch. string() reads and closes the body, and an IOException while reading
                    // propagates out of onResponse.
                    String responseData = response.body().string();
                    Log.i(TAG, "responseData: " + responseData);

                    try {
                        // As in getMusicGroups, these survive from one group to the next, so a
                        // group missing a key inherits the previous group's value.
                        String type = "";
                        String descriptions = "";
                        String subdescriptions = "";
                        String section_id = "";
                        JSONObject jsonObject = new JSONObject(responseData);
                        if (jsonObject.has("groups")) {
                            List<MusicClass> classes = new ArrayList<>();

                            JSONArray jsonArray = jsonObject.getJSONArray("groups");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject classobject = jsonArray.getJSONObject(i);
                                if (classobject.has("name")) {
                                    type = classobject.getString("name");
                                }

                                if (classobject.has("descriptions")) {
                                    JSONArray decArray = classobject.getJSONArray("descriptions");
                                    if (decArray.length() >= 2) {
                                        descriptions = decArray.getString(0);
                                        subdescriptions = decArray.getString(1);
                                    }
                                }

                                if (classobject.has("section_id")) {
                                    section_id = classobject.getString("section_id");
                                }

                                if (classobject.has("items")) {
                                    JSONArray items = classobject.getJSONArray("items");

                                    for (int j = 0; j < items.length(); j++) {
                                        MusicClass musicClass = new MusicClass();
                                        JSONObject music = items.getJSONObject(j);
                                        if (music.has("name")) {
                                            String name = music.getString("name");
                                            musicClass.setName(name);
                                        }

                                        if (music.has("image")) {
                                            String image = music.getString("image");
                                            musicClass.setImage(image);
                                        }
                                        if (music.has("id")) {
                                            String id = music.getString("id");
                                            musicClass.setId(id);
                                        }

                                        musicClass.setType(type);
                                        musicClass.setDescriptions(descriptions);
                                        musicClass.setSubdescriptions(subdescriptions);
                                        musicClass.setSection_id(section_id);
                                        classes.add(musicClass);
                                    }
                                }
                            }

                            // This is the same flat List<MusicClass> that getMusicGroups posts, so
                            // one subscriber serves both sources. Here it is posted from an OkHttp
                            // callback thread.
                            EventBus.getDefault().post(classes);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, "exception: " + e.toString());
                    }
                }
            });
        }
    };

    /**
     * Starts a new thread on every call. That thread finishes once the request is enqueued, and
     * the result reaches EventBus later from the OkHttp callback.
     */
    public void getMusicGroupsKugou() {
        Thread mThread = new Thread(querymusicgroupsgukou);
        mThread.start();
    }

    /**
     * Reads the speaker's volume, its playing flag and the current track, and posts one MusicInfo
     * tagged with MusicPlayActivity's simple name. Unlike the control methods it sets no success
     * flag and no type. Receivers get volume and playing only when those blocks are present.
     */
    public void getMusicControlState(String seq, String deviceId) {
        IFlyHome.INSTANCE.getMusicControlState(deviceId, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                // A failure is only logged, and no MusicInfo is posted for this request.
                Log.e(TAG, "getMusicControlState onFail");
            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                // Retrofit gives a null body for a non-2xx status, so an error reply posts nothing
                // here.
                if (result != null) {
                    Log.i(TAG, "getMusicControlState response: " + response.body());

                    MusicInfo musicInfo = new MusicInfo();
                    // The tag is fixed to the play screen's class name whatever the caller passes,
                    // so that screen can match this object among all MusicInfo posts.
                    musicInfo.setSeq(MusicPlayActivity.class.getSimpleName());

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("speaker")) {
                            JSONObject speaker = jsonObject.getJSONObject("speaker");
                            if (speaker.has("volume")) {
                                int volume = speaker.getInt("volume");
                                musicInfo.setVolume(volume);
                            }
                        }

                        if (jsonObject.has("music_player")) {
                            JSONObject musicplayer = jsonObject.getJSONObject("music_player");
                            if (musicplayer.has("playing")) {
                                boolean playing = musicplayer.getBoolean("playing");
                                musicInfo.setPlaying(playing);
                            }
                        }

                        if (jsonObject.has("music")) {
                            // has() is also true when "music" holds JSON null, and getJSONObject
                            // on that value would throw. The isNull check skips it instead,
                            // leaving the track fields unset while volume and playing are still
                            // posted.
                            if (!jsonObject.isNull("music")) {
                                JSONObject music = jsonObject.getJSONObject("music");
                                if (music.has("name")) {
                                    String name = music.getString("name");
                                    musicInfo.setName(name);
                                }
                                if (music.has("image")) {
                                    String image = music.getString("image");
                                    musicInfo.setImage(image);
                                }
                                if (music.has("id")) {
                                    String id = music.getString("id");
                                    musicInfo.setId(id);
                                }
                                if (music.has("liked")) {
                                    boolean liked = music.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                }
                                if (music.has("artist")) {
                                    String artist = music.getString("artist");
                                    musicInfo.setArtist(artist);
                                }
                                if (music.has("source_type")) {
                                    String source_type = music.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }

                                if (music.has("can_like")) {
                                    boolean can_like = music.getBoolean("can_like");
                                    musicInfo.setCan_like(can_like);
                                }
                            }
                        }
                        // Posted even when the speaker, music_player and music blocks are all
                        // absent, in which case every field keeps MusicInfo's defaults.
                        EventBus.getDefault().post(musicInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // A reply with a mistyped field still posts, carrying whatever was read
                        // before the exception. Example: volume 30 and playing true are set, then
                        // music.liked given as a string throws, and the object goes out with no
                        // track name or id.
                        EventBus.getDefault().post(musicInfo);
                    }
                }
            }
        });
    }

    /**
     * Loads one page of a group's songs and posts them as a List<MusicInfo>. Songs marked
     * unavailable are left out, so a page of 10 items with 3 unavailable posts 7. A failure, a
     * null body, a reply without "items" or a JSONException posts nothing, and no seq is set on
     * the entries.
     */
    public void getSongs(String groupId, int page) {
        // A fresh list is made for each call and captured by its callback, so pages from
        // overlapping calls never mix in one post.
        final List<MusicInfo> infos = new ArrayList<>();
        IFlyHome.INSTANCE.getSongs(groupId, page, PAGE_NUMBER, new ResponseCallback() {
            // A transport failure is silent, with no log and no post.
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {

            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                if (result != null) {
                    Log.i(TAG, "getSongs respons: " + response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("items")) {
                            JSONArray songs = jsonObject.getJSONArray("items");
                            for (int i = 0; i < songs.length(); i++) {
                                MusicInfo musicInfo = new MusicInfo();
                                JSONObject song = songs.getJSONObject(i);
                                // Only an explicit false skips a song. A song without the key is
                                // kept, with available left at MusicInfo's default.
                                if (song.has("available")) {
                                    boolean available = song.getBoolean("available");
                                    if (!available) {
                                        continue;
                                    }
                                    // Reached only when available is true.
                                    musicInfo.setAvailable(available);
                                }

                                if (song.has("name")) {
                                    String name = song.getString("name");
                                    musicInfo.setName(name);
                                }

                                if (song.has("liked")) {
                                    boolean liked = song.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                }

                                if (song.has("id")) {
                                    String id = song.getString("id");
                                    musicInfo.setId(id);
                                }

                                if (song.has("artist")) {
                                    String artist = song.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (song.has("source_type")) {
                                    String source_type = song.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }

                                if (song.has("can_like")) {
                                    boolean can_like = song.getBoolean("can_like");
                                    musicInfo.setCan_like(can_like);
                                }

                                infos.add(musicInfo);
                            }


                            // There is no staleness check like the one in searchMusic, so replies
                            // for earlier pages or other groups are posted in the order they
                            // arrive.
                            EventBus.getDefault().post(infos);
                        }
                    } catch (JSONException e) {
                        // One unreadable item discards the whole page, and nothing is posted.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Searches by keyword, one page of PAGE_NUMBER results, and posts a List<MusicInfo>. Unlike
     * getSongs, unavailable results are kept with their flag set, so receivers see them. Image and
     * liked state are not read here. Once a new search asks for its page 1, later answers to
     * earlier searches are not posted.
     */
    public void searchMusic(final String deviceId, String keyword, int page) {
        Log.i(TAG, "deviceId: " + deviceId);
        // Example: search A page 1 raises searchCount to 1, and A page 2 is tagged 1. Search B
        // page 1 raises it to 2, so a late reply to A page 2 (tag 1) is dropped. A later page
        // takes the count current when it is requested, whatever keyword it carries.
        final int search = page == 1 ? ++searchCount : searchCount;

        final List<MusicInfo> infos = new ArrayList<>();
        IFlyHome.INSTANCE.searchMusic(deviceId, keyword, page, PAGE_NUMBER, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {

            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                // searchCount is read when the reply arrives, not when the request was sent. A
                // dropped reply posts nothing, not even an empty list.
                if (result != null && search == searchCount) {
                    Log.i(TAG, "searchMusic response: " + response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("results")) {
                            JSONArray songs = jsonObject.getJSONArray("results");
                            for (int i = 0; i < songs.length(); i++) {
                                MusicInfo musicInfo = new MusicInfo();
                                JSONObject song = songs.getJSONObject(i);
                                if (song.has("name")) {
                                    String name = song.getString("name");
                                    musicInfo.setName(name);
                                }

                                if (song.has("id")) {
                                    String id = song.getString("id");
                                    musicInfo.setId(id);
                                }

                                if (song.has("artist")) {
                                    String artist = song.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (song.has("available")) {
                                    boolean available = song.getBoolean("available");
                                    musicInfo.setAvailable(available);
                                }

                                if (song.has("source_type")) {
                                    String source_type = song.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }

                                infos.add(musicInfo);
                            }

                            // Posted as the same List<MusicInfo> type as getSongs and
                            // getMusicCollections, so a subscriber shared by them cannot tell them
                            // apart by event type alone.
                            EventBus.getDefault().post(infos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Lists the sources the user's collections come from, each with name, icon, source_type and a
     * count of saved items, and posts them as a List<CollectionSource>. A failure, a null body, a
     * reply without "sources" or a JSONException posts nothing.
     */
    public void getCollectionSource() {
        final List<CollectionSource> infos = new ArrayList<>();
        IFlyHome.INSTANCE.getCollectionSource(new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {

            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                if (result != null) {
                    Log.i(TAG, "response: " + response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("sources")) {
                            JSONArray songs = jsonObject.getJSONArray("sources");
                            for (int i = 0; i < songs.length(); i++) {
                                CollectionSource collectionSource = new CollectionSource();
                                JSONObject song = songs.getJSONObject(i);
                                if (song.has("name")) {
                                    String name = song.getString("name");
                                    collectionSource.setName(name);
                                }

                                if (song.has("icon")) {
                                    String icon = song.getString("icon");
                                    collectionSource.setIcon(icon);
                                }

                                if (song.has("source_type")) {
                                    String source_type = song.getString("source_type");
                                    collectionSource.setSource_type(source_type);
                                }

                                if (song.has("user_collections_count")) {
                                    // org.json's getInt accepts a numeric string and truncates a
                                    // decimal, so "12" and 12.7 both give 12. A non-numeric value
                                    // throws, and the whole list is dropped.
                                    int user_collections_count = song.getInt("user_collections_count");
                                    collectionSource.setUser_collections_count(user_collections_count);
                                }

                                infos.add(collectionSource);
                            }

                            EventBus.getDefault().post(infos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fetches the device's collected songs for one source type and posts them as a
     * List<MusicInfo>. Unlike getSongs, entries marked unavailable stay in the list with their
     * flag set. The failure cases match getSongs: nothing is posted.
     */
    public void getMusicCollections(final String deviceId, String sourceType) {
        Log.i(TAG, "deviceId: " + deviceId);

        final List<MusicInfo> infos = new ArrayList<>();
        IFlyHome.INSTANCE.getCollectionFromSource(deviceId, sourceType, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {

            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                if (result != null) {
                    Log.i(TAG, "getMusicCollections respons: " + response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("collections")) {
                            JSONArray songs = jsonObject.getJSONArray("collections");
                            for (int i = 0; i < songs.length(); i++) {
                                MusicInfo musicInfo = new MusicInfo();
                                JSONObject song = songs.getJSONObject(i);
                                if (song.has("name")) {
                                    String name = song.getString("name");
                                    musicInfo.setName(name);
                                }

                                if (song.has("id")) {
                                    String id = song.getString("id");
                                    musicInfo.setId(id);
                                }

                                if (song.has("available")) {
                                    boolean available = song.getBoolean("available");
                                    musicInfo.setAvailable(available);
                                }

                                if (song.has("artist")) {
                                    String artist = song.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (song.has("source_type")) {
                                    String source_type = song.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }

                                // These two flags are not read from the reply. Every entry listed
                                // among the collections is marked liked and likeable.
                                musicInfo.setLiked(true);
                                musicInfo.setCan_like(true);

                                infos.add(musicInfo);
                            }

                            EventBus.getDefault().post(infos);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the speaker to play one track and posts one MusicInfo carrying the caller's seq.
     * Success is false after a transport failure or any status other than 200. A 200 reply is
     * posted with success true and the player state it contains.
     */
    public void musicControlPlay(String seq, final String deviceId, String musicId, String sourceType) {
        Log.i(TAG, "deviceId: " + deviceId + "musicId: " + musicId + "sourceType: " + sourceType);

        final MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSeq(seq);
        // Starts false, so every post made before or instead of a good reply reports failure. Only
        // a 200 status turns it on.
        musicInfo.setSuccess(false);
        IFlyHome.INSTANCE.musicControlPlay(deviceId, musicId, sourceType, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                Log.i(TAG, "musicControlPlay onFailure");
                EventBus.getDefault().post(musicInfo);
            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                int code = response.code();
                Log.i(TAG, "musicControlPlay code: " + code);
                // Only 200 counts as success. A 201 or 204 is posted as a failure, and its body is
                // not read.
                if (200 == code) {
                    musicInfo.setSuccess(true);
                    // On status 200 a null body posts nothing. A JSONException posts the object
                    // with success false.
                    if (result != null) {
                        Log.i(TAG, "musicControlPlay respons: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("speaker")) {
                                JSONObject speaker = jsonObject.getJSONObject("speaker");
                                if (speaker.has("volume")) {
                                    int volume = speaker.getInt("volume");
                                    musicInfo.setVolume(volume);
                                }
                            }

                            if (jsonObject.has("music_player")) {
                                JSONObject musicplayer = jsonObject.getJSONObject("music_player");
                                if (musicplayer.has("playing")) {
                                    boolean playing = musicplayer.getBoolean("playing");
                                    musicInfo.setPlaying(playing);
                                }
                            }

                            // There is no isNull check here. A JSON null "music" throws in
                            // getJSONObject and goes down the catch path, so that reply is posted
                            // with success false.
                            if (jsonObject.has("music")) {
                                JSONObject music = jsonObject.getJSONObject("music");
                                if (music.has("name")) {
                                    String name = music.getString("name");
                                    musicInfo.setName(name);
                                }
                                if (music.has("image")) {
                                    String image = music.getString("image");
                                    musicInfo.setImage(image);
                                }
                                if (music.has("id")) {
                                    String id = music.getString("id");
                                    musicInfo.setId(id);
                                }
                                if (music.has("liked")) {
                                    boolean liked = music.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                }

                                if (music.has("can_like")) {
                                    boolean can_like = music.getBoolean("can_like");
                                    musicInfo.setCan_like(can_like);
                                }

                                if (music.has("artist")) {
                                    String artist = music.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (music.has("source_type")) {
                                    String source_type = music.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }
                            }

                            // The same object is posted once on this path. Fields missing from the
                            // reply keep MusicInfo's defaults, while success stays true.
                            EventBus.getDefault().post(musicInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable reply posts a failure, so the screen stops waiting.
                            musicInfo.setSuccess(false);
                            EventBus.getDefault().post(musicInfo);
                        }
                    }
                } else {
                    EventBus.getDefault().post(musicInfo);
                }
            }
        });
    }

    /**
     * Same flow and posting rules as musicControlPlay, but it sends groupId to the SDK instead of
     * a source type. The caller's seq is copied onto the posted result.
     */
    public void musicControlPlayGroup(String seq, final String deviceId, String musicId, String groupId) {
        Log.i(TAG, "deviceId: " + deviceId + "musicId: " + musicId + "groupId: " + groupId);

        final MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSeq(seq);
        musicInfo.setSuccess(false);
        IFlyHome.INSTANCE.musicControlPlayGroup(deviceId, musicId, groupId, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                Log.i(TAG, "musicControlPlay onFailure");
                EventBus.getDefault().post(musicInfo);
            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                int code = response.code();
                Log.i(TAG, "code: " + code);
                // A non-200 reply posts the prefilled object, with success false and the caller's
                // seq.
                if (200 == code) {
                    musicInfo.setSuccess(true);
                    if (result != null) {
                        Log.i(TAG, "musicControlPlayGroup respons: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("speaker")) {
                                JSONObject speaker = jsonObject.getJSONObject("speaker");
                                if (speaker.has("volume")) {
                                    int volume = speaker.getInt("volume");
                                    musicInfo.setVolume(volume);
                                }
                            }

                            if (jsonObject.has("music_player")) {
                                JSONObject musicplayer = jsonObject.getJSONObject("music_player");
                                if (musicplayer.has("playing")) {
                                    boolean playing = musicplayer.getBoolean("playing");
                                    musicInfo.setPlaying(playing);
                                }
                            }

                            // A JSON null "music" throws here too, and the catch reports that
                            // reply as a failure.
                            if (jsonObject.has("music")) {
                                JSONObject music = jsonObject.getJSONObject("music");
                                if (music.has("name")) {
                                    String name = music.getString("name");
                                    musicInfo.setName(name);
                                }
                                if (music.has("image")) {
                                    String image = music.getString("image");
                                    musicInfo.setImage(image);
                                }
                                if (music.has("id")) {
                                    String id = music.getString("id");
                                    musicInfo.setId(id);
                                }
                                if (music.has("liked")) {
                                    boolean liked = music.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                }

                                if (music.has("artist")) {
                                    String artist = music.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (music.has("source_type")) {
                                    String source_type = music.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }

                                if (music.has("can_like")) {
                                    boolean can_like = music.getBoolean("can_like");
                                    musicInfo.setCan_like(can_like);
                                }
                            }

                            EventBus.getDefault().post(musicInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            musicInfo.setSuccess(false);
                            EventBus.getDefault().post(musicInfo);
                        }
                    }
                } else {
                    EventBus.getDefault().post(musicInfo);
                }
            }
        });
    }

    /**
     * Plays a track from the user's collection for one source type. The result is tagged with
     * MusicListActivity's simple name rather than a caller seq, so the list screen matches it.
     * Failure, non-200 and unreadable replies are posted with success false, as in
     * musicControlPlay.
     */
    public void musicControlPlayCollections(final String deviceId, String musicId, String sourceType) {
        final MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSeq(MusicListActivity.class.getSimpleName());
        musicInfo.setSuccess(false);
        IFlyHome.INSTANCE.musicControlPlayCollections(deviceId, musicId, sourceType, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                Log.i(TAG, "musicControlPlayCollections onFailure");
                EventBus.getDefault().post(musicInfo);
            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                int code = response.code();
                Log.i(TAG, "code: " + code);
                if (200 == code) {
                    musicInfo.setSuccess(true);

                    if (result != null) {
                        Log.i(TAG, "musicControlPlayCollections respons: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("speaker")) {
                                JSONObject speaker = jsonObject.getJSONObject("speaker");
                                if (speaker.has("volume")) {
                                    int volume = speaker.getInt("volume");
                                    musicInfo.setVolume(volume);
                                }
                            }

                            if (jsonObject.has("music_player")) {
                                JSONObject musicplayer = jsonObject.getJSONObject("music_player");
                                if (musicplayer.has("playing")) {
                                    boolean playing = musicplayer.getBoolean("playing");
                                    musicInfo.setPlaying(playing);
                                }
                            }

                            if (jsonObject.has("music")) {
                                JSONObject music = jsonObject.getJSONObject("music");
                                if (music.has("name")) {
                                    String name = music.getString("name");
                                    musicInfo.setName(name);
                                }
                                if (music.has("image")) {
                                    String image = music.getString("image");
                                    musicInfo.setImage(image);
                                }
                                if (music.has("id")) {
                                    String id = music.getString("id");
                                    musicInfo.setId(id);
                                }
                                if (music.has("liked")) {
                                    boolean liked = music.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                    // can_like is set only to true, and only when liked is true.
                                    // An unliked track leaves can_like at its default, and any
                                    // can_like key in the reply is not read.
                                    if (liked) {
                                        musicInfo.setCan_like(true);
                                    }
                                }

                                if (music.has("artist")) {
                                    String artist = music.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (music.has("source_type")) {
                                    String source_type = music.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }

                            }

                            EventBus.getDefault().post(musicInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            musicInfo.setSuccess(false);
                            EventBus.getDefault().post(musicInfo);
                        }
                    }
                } else {
                    EventBus.getDefault().post(musicInfo);
                }
            }
        });
    }

    /**
     * Skips to the next track and posts a MusicInfo tagged with MusicPlayActivity's name and type
     * "next", so receivers can tell it apart from stop, resume and previous results. A transport
     * failure or a non-200 status posts success false.
     */
    public void musicControlNext(final String deviceId) {
        Log.i(TAG, "deviceId: " + deviceId);

        final MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSeq(MusicPlayActivity.class.getSimpleName());
        musicInfo.setType("next");
        musicInfo.setSuccess(false);

        IFlyHome.INSTANCE.musicControlNext(deviceId, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                Log.i(TAG, "musicControlPlay onFailure");
                EventBus.getDefault().post(musicInfo);
            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                String result = response.body();
                int code = response.code();
                Log.i(TAG, "code: " + code);
                if (200 == code) {
                    // Set before parsing, so the object posted from this branch reports success
                    // whether or not any player fields were present.
                    musicInfo.setSuccess(true);
                    if (result != null) {
                        Log.i(TAG, "musicControlNext respons: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("speaker")) {
                                JSONObject speaker = jsonObject.getJSONObject("speaker");
                                if (speaker.has("volume")) {
                                    int volume = speaker.getInt("volume");
                                    musicInfo.setVolume(volume);
                                }
                            }

                            if (jsonObject.has("music_player")) {
                                JSONObject musicplayer = jsonObject.getJSONObject("music_player");
                                if (musicplayer.has("playing")) {
                                    boolean playing = musicplayer.getBoolean("playing");
                                    musicInfo.setPlaying(playing);
                                }
                            }

                            if (jsonObject.has("music")) {
                                JSONObject music = jsonObject.getJSONObject("music");
                                if (music.has("name")) {
                                    String name = music.getString("name");
                                    musicInfo.setName(name);
                                }
                                if (music.has("image")) {
                                    String image = music.getString("image");
                                    musicInfo.setImage(image);
                                }

                                if (music.has("id")) {
                                    String id = music.getString("id");
                                    musicInfo.setId(id);
                                }
                                if (music.has("liked")) {
                                    boolean liked = music.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                }

                                if (music.has("artist")) {
                                    String artist = music.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (music.has("source_type")) {
                                    String source_type = music.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }

                                if (music.has("can_like")) {
                                    boolean can_like = music.getBoolean("can_like");
                                    musicInfo.setCan_like(can_like);
                                }
                            }

                            EventBus.getDefault().post(musicInfo);
                        } catch (JSONException e) {
                            // On a JSONException nothing is posted, unlike musicControlPlay. The
                            // object already marked successful is not sent.
                            e.printStackTrace();
                        }
                    }
                } else {
                    EventBus.getDefault().post(musicInfo);
                }
            }
        });
    }

    /**
     * Stops playback and posts the result tagged with the caller's seq and type "stop". A non-200
     * status posts success false. A transport failure posts nothing, because onFailure is empty.
     */
    public void musicControlStop(String seq, final String deviceId) {
        final MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSeq(seq);
        musicInfo.setType("stop");
        musicInfo.setSuccess(false);
        IFlyHome.INSTANCE.musicControlStop(deviceId, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {

            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                // The body is logged before the status check. For a non-2xx reply Retrofit gives
                // null here, so the log shows null.
                Log.i(TAG, "musicControlStop response: " + response.body());
                String result = response.body();
                int code = response.code();
                Log.i(TAG, "code: " + code);
                if (200 == code) {
                    musicInfo.setSuccess(true);
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("speaker")) {
                                JSONObject speaker = jsonObject.getJSONObject("speaker");
                                if (speaker.has("volume")) {
                                    int volume = speaker.getInt("volume");
                                    musicInfo.setVolume(volume);
                                }
                            }

                            if (jsonObject.has("music_player")) {
                                JSONObject musicplayer = jsonObject.getJSONObject("music_player");
                                if (musicplayer.has("playing")) {
                                    boolean playing = musicplayer.getBoolean("playing");
                                    musicInfo.setPlaying(playing);
                                }
                            }

                            // Both checks are needed because has() is true for a key holding JSON
                            // null, and getJSONObject would then throw.
                            if (jsonObject.has("music") && !jsonObject.isNull("music")) {
                                JSONObject music = jsonObject.getJSONObject("music");
                                if (music.has("name")) {
                                    String name = music.getString("name");
                                    musicInfo.setName(name);
                                }
                                if (music.has("image")) {
                                    String image = music.getString("image");
                                    musicInfo.setImage(image);
                                }
                                if (music.has("id")) {
                                    String id = music.getString("id");
                                    musicInfo.setId(id);
                                }
                                if (music.has("liked")) {
                                    boolean liked = music.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                }

                                if (music.has("can_like")) {
                                    boolean can_like = music.getBoolean("can_like");
                                    musicInfo.setCan_like(can_like);
                                }

                                if (music.has("artist")) {
                                    String artist = music.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (music.has("source_type")) {
                                    String source_type = music.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }
                            }

                            EventBus.getDefault().post(musicInfo);
                        } catch (JSONException e) {
                            // A JSONException posts nothing, so that reply produces no event even
                            // though success was already set.
                            e.printStackTrace();
                        }
                    }
                } else {
                    EventBus.getDefault().post(musicInfo);
                }
            }
        });
    }

    /**
     * Resumes playback with the same parsing and posting rules as musicControlStop, but with type
     * "resume". A transport failure posts nothing, a non-200 status posts success false, and an
     * unreadable body posts nothing.
     */
    public void musicControlResume(String seq, final String deviceId) {
        final MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSeq(seq);
        musicInfo.setType("resume");
        musicInfo.setSuccess(false);

        IFlyHome.INSTANCE.musicControlResume(deviceId, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {

            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                Log.i(TAG, "musicControlResume response: " + response.body());
                String result = response.body();
                int code = response.code();
                Log.i(TAG, "code: " + code);
                if (200 == code) {
                    musicInfo.setSuccess(true);
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("speaker")) {
                                JSONObject speaker = jsonObject.getJSONObject("speaker");
                                if (speaker.has("volume")) {
                                    int volume = speaker.getInt("volume");
                                    musicInfo.setVolume(volume);
                                }
                            }

                            if (jsonObject.has("music_player")) {
                                JSONObject musicplayer = jsonObject.getJSONObject("music_player");
                                if (musicplayer.has("playing")) {
                                    boolean playing = musicplayer.getBoolean("playing");
                                    musicInfo.setPlaying(playing);
                                }
                            }

                            if (jsonObject.has("music") && !jsonObject.isNull("music")) {
                                JSONObject music = jsonObject.getJSONObject("music");
                                if (music.has("name")) {
                                    String name = music.getString("name");
                                    musicInfo.setName(name);
                                }
                                if (music.has("image")) {
                                    String image = music.getString("image");
                                    musicInfo.setImage(image);
                                }
                                if (music.has("id")) {
                                    String id = music.getString("id");
                                    musicInfo.setId(id);
                                }
                                if (music.has("liked")) {
                                    boolean liked = music.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                }

                                if (music.has("can_like")) {
                                    boolean can_like = music.getBoolean("can_like");
                                    musicInfo.setCan_like(can_like);
                                }

                                if (music.has("artist")) {
                                    String artist = music.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (music.has("source_type")) {
                                    String source_type = music.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }
                            }

                            EventBus.getDefault().post(musicInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    EventBus.getDefault().post(musicInfo);
                }
            }
        });
    }

    /**
     * Goes back one track. It mirrors musicControlNext with type "previous": it posts on a
     * transport failure and on a non-200 status, and posts nothing after a JSONException.
     */
    public void musicControlPrevious(final String deviceId) {
        Log.i(TAG, "deviceId: " + deviceId);

        final MusicInfo musicInfo = new MusicInfo();
        musicInfo.setSeq(MusicPlayActivity.class.getSimpleName());
        musicInfo.setType("previous");
        musicInfo.setSuccess(false);

        IFlyHome.INSTANCE.musicControlPrevious(deviceId, new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                Log.i(TAG, "musicControlPrevious onFailure");
                EventBus.getDefault().post(musicInfo);
            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {

                String result = response.body();
                int code = response.code();
                Log.i(TAG, "code: " + code);
                if (200 == code) {
                    musicInfo.setSuccess(true);
                    if (result != null) {
                        Log.i(TAG, "musicControlPrevious respons: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("speaker")) {
                                JSONObject speaker = jsonObject.getJSONObject("speaker");
                                if (speaker.has("volume")) {
                                    int volume = speaker.getInt("volume");
                                    musicInfo.setVolume(volume);
                                }
                            }

                            if (jsonObject.has("music_player")) {
                                JSONObject musicplayer = jsonObject.getJSONObject("music_player");
                                if (musicplayer.has("playing")) {
                                    boolean playing = musicplayer.getBoolean("playing");
                                    musicInfo.setPlaying(playing);
                                }
                            }

                            // No isNull check is made here. A JSON null "music" throws, and the
                            // catch below posts nothing.
                            if (jsonObject.has("music")) {
                                JSONObject music = jsonObject.getJSONObject("music");
                                if (music.has("name")) {
                                    String name = music.getString("name");
                                    musicInfo.setName(name);
                                }
                                if (music.has("image")) {
                                    String image = music.getString("image");
                                    musicInfo.setImage(image);
                                }

                                if (music.has("id")) {
                                    String id = music.getString("id");
                                    musicInfo.setId(id);
                                }

                                if (music.has("liked")) {
                                    boolean liked = music.getBoolean("liked");
                                    musicInfo.setLiked(liked);
                                }

                                if (music.has("can_like")) {
                                    boolean can_like = music.getBoolean("can_like");
                                    musicInfo.setCan_like(can_like);
                                }

                                if (music.has("artist")) {
                                    String artist = music.getString("artist");
                                    musicInfo.setArtist(artist);
                                }

                                if (music.has("source_type")) {
                                    String source_type = music.getString("source_type");
                                    musicInfo.setSource_type(source_type);
                                }
                            }

                            EventBus.getDefault().post(musicInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    EventBus.getDefault().post(musicInfo);
                }
            }
        });
    }

    /**
     * Lists the account's devices, builds a DeviceInfo for each and hands the list to the listener
     * rather than EventBus. While parsing, it also sends an updateDeviceAlias request for each
     * device that has an alias and a non-empty device_id, so this read also writes aliases back.
     */
    public void getIFlyDevices(QueryDeviceListListener callback) {
        IFlyHome.INSTANCE.getUserDevices(new ResponseCallback() {
            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                // callback is used inside the anonymous class, so it must stay effectively final.
                callback.onFailed();
            }

            @Override
            public void onResponse(retrofit2.Response<String> response) {
                Log.i(TAG, "result: " + response.body());
                // A null body, which Retrofit gives for any non-2xx status, counts as failure. A
                // body that is not JSON or lacks "user_devices" instead reaches deviceInfos with
                // an empty list.
                if (response.body() == null) {
                    callback.onFailed();
                    return;
                }

                // Declared outside the loop, so a device without "name" compares its alias against
                // the previous device's name. The first such device compares against the empty
                // string, which every alias contains, so its alias is always rebuilt when the
                // device id is long enough.
                String name = "";

                List<DeviceInfo> deviceInfos = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    if (jsonObject.has("user_devices")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("user_devices");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DeviceInfo deviceInfo = new DeviceInfo();
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object.has("name")) {
                                name = object.getString("name");
                            }

                            String iflydeviceid = "";
                            if (object.has("device_id")) {
                                iflydeviceid = object.getString("device_id");
                                // split takes a regex, hence the escaped dot. The full id is kept
                                // for SDK calls, and the second dot-separated segment becomes
                                // deviceId: "p.q.r" stores "q".
                                String [] array = iflydeviceid.split("\\.");
                                deviceInfo.setIflydeviceId(iflydeviceid);
                                deviceInfo.setDeviceId(array[1]);
                            }

                            if (object.has("alias")) {
                                // The alias is used only when the key is present. A device without
                                // one keeps DeviceInfo's default name and gets no update request.
                                String alias = object.getString("alias");
                                // Default alias: app name plus the last four characters of the device id
                                if (alias.contains(name)) {
                                    // This relies on the device_id block above having run first,
                                    // so keep that order when moving field parsing.
                                    String strDeviceId = deviceInfo.getDeviceId();
                                    if (strDeviceId.length() >= 4) {
                                        // Example: name "Speaker", alias "Speaker 2" and deviceId
                                        // "ab12cd34" give the app name followed by "-cd34". An
                                        // alias that does not contain the name is kept as typed. A
                                        // deviceId shorter than four characters also keeps the
                                        // alias unchanged.
                                        alias =  MyApplication.getInstance().getResources().getString(R.string.app_name) + "-"
                                                + strDeviceId.substring(strDeviceId.length() - 4);
                                    }
                                }
                                deviceInfo.setName(alias);

                                if (!TextUtils.isEmpty(iflydeviceid)) {
                                    // Sent for every aliased device, even when the alias was not
                                    // changed. The reply is only logged and does not affect the
                                    // list. Requests already sent stay sent if a later device
                                    // fails to parse.
                                    IFlyHome.INSTANCE.updateDeviceAlias(iflydeviceid, alias, new ResponseCallback() {
                                        @Override
                                        public void onFailure(retrofit2.Call<String> call, Throwable throwable) {
                                            Log.i(TAG, "updateDeviceAlias failed");
                                        }

                                        @Override
                                        public void onResponse(retrofit2.Response<String> response) {
                                            Log.i(TAG, "updateDeviceAlias response: " + response.body());
                                        }
                                    });
                                }
                            }

                            if (object.has("client_id")) {
                                String clientid = object.getString("client_id");
                                deviceInfo.setClientId(clientid);
                            }

                            if (object.has("music")) {
                                JSONObject music = object.getJSONObject("music");
                                if (music.has("redirect_url")) {
                                    String redirect_url = music.getString("redirect_url");
                                    // An empty redirect_url is not stored, so receivers see the
                                    // same value as when the key is missing.
                                    if (!TextUtils.isEmpty(redirect_url)) {
                                        deviceInfo.setRedirect_url(redirect_url);
                                    }
                                }

                                if (music.has("enable")) {
                                    boolean enable = music.getBoolean("enable");
                                    deviceInfo.setMusicenable(enable);
                                }
                            }

                            // The device is added even when none of its keys were present, leaving
                            // every field at DeviceInfo's defaults.
                            deviceInfos.add(deviceInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The listener receives the list even after a JSONException, holding only the
                // devices parsed before it. Only a transport failure or a missing body reaches
                // onFailed.
                callback.deviceInfos(deviceInfos);
            }
        });
    }
}
