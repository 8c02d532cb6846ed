/*
 * Drives voice training end to end under Robolectric: a cloud page in SmartHomeActivity sends
 * RecordAudio, and the test opens the SmartHomeOneActivity this starts and plays the training
 * page. It calls the page's JsBridge through callNative and reads replies from the page's last
 * evaluated ysvp_sdk_native_callback script. The microphone is a ShadowAudioRecord source that
 * sleeps in real time on blocking reads and signals each read's start through readsBegun, so
 * record() can stop mid-read and check that this last read still reaches the WAV. Other tests call
 * VoiceTrainerImpl and VoiceManagerImpl directly against VoicePlatformServer and collect
 * asynchronous answers in Result, or in events through trainListener.
 */
package com.iflytek.voiceplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.talletia.ai.speak.TestSupport.sleep;
import static com.talletia.ai.speak.TestSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.iflytek.home.sdk.webview.WebViewWrapper;
import com.iflytek.voiceplatform.core.jsbridge.JsBridge;
import com.iflytek.voiceplatform.entities.TrainAuthority;
import com.iflytek.voiceplatform.entities.TrainMode;
import com.iflytek.voiceplatform.entities.TrainTask;
import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.voiceplatform.entities.VoiceListResponse;
import com.iflytek.voiceplatform.interfaces.ITrainListener;
import com.iflytek.voiceplatform.manager.VoiceManagerImpl;
import com.iflytek.voiceplatform.train.VoiceTrainerImpl;
import com.iflytek.voiceplatform.util.HexUtils;
import com.iflytek.ys.core.resultlistener.IActionResultListener;
import com.talletia.ai.speak.R;
import com.talletia.ai.speak.main.activity.SmartHomeActivity;
import com.talletia.ai.speak.main.activity.SmartHomeOneActivity;
import com.talletia.standins.VoicePlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Voice training from a cloud page's RecordAudio bridge call in SmartHomeActivity: the training page opens in
 * SmartHomeOneActivity (the test plays both pages through their bridges); the queries from the trainer's entry.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTrainingTest {
    /**
     * The RecordAudio payload. Its app fields match the app setUp registers, and its user_id and
     * token come back to the training page, hex-encoded, in getInitParam.
     */
    private static final String DATA =
            "{\"app_id\":\"app1\",\"app_key\":\"key1\",\"app_secret\":\"secret1\",\"user_id\":\"user1\",\"token\":\"tok1\"}";
    /**
     * What trainListener heard, in order: "finish" followed by the task ids, "error" followed by a
     * code, or "pageFinish".
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    /**
     * The SmartHomeActivity page that sent RecordAudio; cloudAnswer reads what it was answered.
     */
    private WebView cloudPage;
    private SmartHomeOneActivity trainingScreen;
    /** The training page. */
    private WebView webView;
    /**
     * A fresh trainer for each test; tearDown stops it.
     */
    private VoiceTrainerImpl trainer;
    /**
     * Bytes the microphone gave in the last recording; a permit for each blocking read that began (the
     * recorder has then handed on the read before it).
     */
    private final AtomicInteger given = new AtomicInteger();
    /**
     * Starts with no permits; the source releases one at the start of each blocking read.
     */
    private final Semaphore readsBegun = new Semaphore(0);

    @Before
    public void setUp() {
        // begin() only, not beginSignedOut(): these tests need no account.
        com.talletia.ai.speak.TestSupport.begin();
        VoicePlatformServer.reset();
        // The same id, key and secret as SdkConfig.initialize below; the wrong-secret test
        // initialises again with a secret that does not match.
        VoicePlatformServer.addApp("app1", "key1", "secret1");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Recordings are written under getExternalFilesDir(null)/train_records, so external
        // storage must report mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkConfig.initialize(app, "app1", "key1", "secret1");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
                // For example, a blocking read of 3200 bytes returns all 3200 after a sleep of 100
                // ms, while a non-blocking read returns at most 64 bytes.
                int n = blocking ? size : Math.min(size, 64); // it still holds a little when reading stops
                if (blocking) {
                    readsBegun.release();
                    sleep(size / 32); // a microphone gives 32 bytes a millisecond at 16 kHz 16-bit
                }
                // Non-zero bytes, so the recording is not silence.
                Arrays.fill(b, offset, offset + n, (byte) 7);
                // Counts every byte handed out, blocking or not, so it must equal the WAV's data
                // size.
                given.addAndGet(n);
                return n;
            }
        });
        // Every data source plays as a 500 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A bare view for the tests that call trainer.startTrain directly; startTrain() replaces
        // it with the training screen's view.
        webView = new WebView(app);
        trainer = new VoiceTrainerImpl();
    }

    @After
    public void tearDown() {
        // Ends any recording still in flight before the microphone source is cleared.
        trainer.stopTrain();
        ShadowAudioRecord.clearSource();
    }

    private final ITrainListener trainListener = new ITrainListener() {
        @Override
        public void onTrainFinish(List<TrainTask> tasks) {
            StringBuilder sb = new StringBuilder("finish");
            for (TrainTask t : tasks) {
                // For example, ids t7 and t8 give "finish t7 t8".
                sb.append(' ').append(t.getTaskId());
            }
            events.add(sb.toString());
        }

        @Override
        public void onTrainError(String code, String desc) {
            events.add("error " + code);
        }

        @Override
        public void onPageFinish() {
            events.add("pageFinish");
        }
    };

    /** The cloud page's RecordAudio call in SmartHomeActivity; the screen it opens shows the training page. */
    private void startTrain() {
        Intent intent = new Intent(app, SmartHomeActivity.class).putExtra(SmartHomeActivity.EXTRA_CUSTOM_URL,
                System.getProperty("homev2.iflyos.cn") + "/skills");
        // Built directly rather than through TestSupport.open, so closeScreens does not touch it.
        SmartHomeActivity home = Robolectric.buildActivity(SmartHomeActivity.class, intent).setup().get();
        cloudPage = home.findViewById(R.id.web_view);
        ((WebViewWrapper) shadowOf(cloudPage).getJavascriptInterface(WebViewWrapper.NAME)).callHandler("RecordAudio", DATA, "c1");
        // Runs what RecordAudio posted, including the start of the training screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        trainingScreen = Robolectric.buildActivity(SmartHomeOneActivity.class, next).setup().get();
        webView = trainingScreen.findViewById(R.id.web_view);
    }

    /** What the cloud page was last answered through its bridge. */
    private String cloudAnswer() throws Exception {
        String script = shadowOf(cloudPage).getLastEvaluatedJavascript();
        // Takes the text between the first '(' and the last ')' as the items of a JSON array and
        // returns the second item as text.
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]").getString(1);
    }

    private String call(String action, String json) {
        // The training page's bridge, registered under this name.
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("ysvpJsBridge");
        // Returns the synchronous acknowledgement, such as OK/handled for getInitParam, or
        // Error/action not match for an unknown action; the real reply arrives later as a page
        // script.
        return bridge.callNative("JsAbility", action, json);
    }

    /** Waits until the training page's last message is action, and returns it. */
    private JSONObject awaitPage(String action) {
        // A one-element array, because the lambda cannot assign a local variable.
        JSONObject[] last = new JSONObject[1];
        waitFor(0, () -> { // only what is due: these waits never moved the main looper's clock
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            last[0] = script == null ? null : new JSONObject(script.replaceFirst("^ysvp_sdk_native_callback\\((.*)\\)$", "$1"));
            // Messages with another action count as not yet, so the wait goes on until the wanted
            // one arrives.
            return last[0] != null && last[0].optString("action").equals(action);
        });
        return last[0];
    }

    /** Records one clip through the page's calls and returns its WAV file. */
    private File record(String id) {
        // Counts only this clip's bytes.
        given.set(0);
        call("startRecord", "{\"id\":\"" + id + "\"}");
        awaitPage("recordBegin");
        // About 300 ms of real recording time, roughly 9600 bytes at 32 bytes a millisecond.
        sleep(300);
        // Drops the permits of reads that have already begun, so the acquire below waits for a
        // fresh one.
        readsBegun.drainPermits();
        readsBegun.acquireUninterruptibly(); // stops just after a read began, so it ends after the stop
        call("stopRecord", "{\"id\":\"" + id + "\"}");
        // The page receives the file path hex-encoded.
        return new File(HexUtils.fromHex(awaitPage("recordResult").optString("filePath")));
    }

    @Test
    public void trainingPageOpensWithItsParametersAndAnswersInitParams() throws Exception {
        startTrain();

        // appId is the hex of "app1"; the remaining parameters are compared exactly as written.
        assertEquals(System.getProperty("www.voice-platform.example") + "/trainh5/#/?appId=" + HexUtils.toHex("app1")
                + "&platform=616E64726F6964&callback=30", shadowOf(webView).getLastLoadedUrl());
        assertEquals("{\"status\":\"OK\",\"message\":\"handled\"}", call("getInitParam", "{\"id\":\"i1\"}"));
        JSONObject init = awaitPage("getInitParam");
        assertEquals("i1", init.getString("id"));
        assertEquals("user1", HexUtils.fromHex(init.getString("userId")));
        assertEquals("tok1", HexUtils.fromHex(init.getString("token")));
        // The trainer was not started with a mode here, and the page gets 0.
        assertEquals(0, init.getInt("trainMode"));
    }

    @Test
    public void recordWritesWavThenPlaysAndUploadsIt() throws Exception {
        startTrain();
        File wav = record("r1");

        assertEquals(new File(app.getExternalFilesDir(null), "train_records"), wav.getParentFile());
        // The standard 44-byte WAV header.
        byte[] head = new byte[44];
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            f.readFully(head);
        }
        ByteBuffer le = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 24 holds the sample rate, 22 the channel count, 34 the bits per sample and 40 the
        // data size.
        assertEquals(16000, le.getInt(24));
        assertEquals(1, le.getShort(22));
        assertEquals(16, le.getShort(34));
        // More than 3200 bytes, i.e. more than 100 ms of sound at 32 bytes a millisecond.
        assertTrue(le.getInt(40) > 3200);
        assertEquals(wav.length() - 44, le.getInt(40));
        assertEquals(given.get(), le.getInt(40)); // the read that ended after the stop too

        String path = HexUtils.toHex(wav.getPath());
        call("playAudio", "{\"id\":\"p1\",\"filePath\":\"" + path + "\"}");
        awaitPage("playBegin");
        call("stopPlay", "{\"id\":\"p1\"}");
        // Stopping early reports the playback as stopped.
        assertTrue(awaitPage("playEnd").getBoolean("stopped"));

        // The upload token is hex-encoded, like the path.
        call("uploadFile", "{\"id\":\"u1\",\"token\":\"" + HexUtils.toHex("tok1") + "\",\"filePath\":\"" + path + "\"}");
        String url = awaitPage("uploadSuccess").getString("audioUrl");
        assertEquals(1, VoicePlatformServer.uploads().size());
        // The returned address ends with the key the server stored the upload under.
        assertTrue(url.endsWith("/audio/" + VoicePlatformServer.uploads().keySet().iterator().next()));
    }

    @Test
    public void finishDeletesRecordingsAndAnswersTheCloudPageWhichCloses() throws Exception {
        startTrain();
        File wav = record("r1");
        call("trainFinish", "{\"id\":\"f1\",\"taskIds\":[\"t7\"]}");
        call("pageFinish", "{}");
        // 500 ms of the main looper's time lets the file deletion, the answer to the cloud page
        // and the screen's finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertFalse(wav.exists());
        assertTrue(trainingScreen.isFinishing());
        assertEquals("{\"status\":1}", cloudAnswer());
    }

    @Test
    public void aTrainingErrorAnswersTheCloudPageWithItsCode() throws Exception {
        startTrain();
        call("trainError", "{\"id\":\"e1\",\"errorCode\":\"800001\",\"errorDesc\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"status\":0,\"errorCode\":\"800001\"}", cloudAnswer());
        // An error answers the cloud page but leaves the training screen open.
        assertFalse(trainingScreen.isFinishing());
    }

    @Test
    public void finishReportsTheTaskIdsToTheTrainListener() {
        // Started on the bare view, without any screen.
        trainer.startTrain(webView, "user1", "tok1", TrainMode.NORMAL, trainListener);
        call("trainFinish", "{\"id\":\"f1\",\"taskIds\":[\"t7\",\"t8\"]}");
        waitFor(0, () -> !events.isEmpty());
        assertEquals(Collections.singletonList("finish t7 t8"), events);
    }

    /**
     * Collects one asynchronous answer: value on success, error code on failure; done is set by
     * either callback, and await() waits for it.
     */
    private static class Result<T> implements IActionResultListener<T> {
        T value;
        String error;
        boolean done;

        @Override
        public void onResult(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(String code, String desc) {
            error = code;
            done = true;
        }

        Result<T> await() {
            waitFor(0, () -> done);
            return this;
        }
    }

    /** Records and uploads one clip as the page would; returns its audio address. */
    private String uploadClip() {
        // Runs the whole page flow to get a real audio address.
        startTrain();
        String path = HexUtils.toHex(record("r1").getPath());
        call("uploadFile", "{\"id\":\"u1\",\"token\":\"" + HexUtils.toHex("tok1") + "\",\"filePath\":\"" + path + "\"}");
        return awaitPage("uploadSuccess").optString("audioUrl");
    }

    @Test
    public void rightsTaskStatesVoiceListAndDeleteAnswerThroughListeners() {
        // Returns the task id the server made for the submission.
        String task = VoicePlatformServer.submitTraining("app1", "user1", "mine", Collections.singletonList(uploadClip()));
        Result<TrainAuthority> rights = new Result<>();
        trainer.queryTrainAuth("user1", "tok1", rights);
        // After one submission, 2 of the 3 training times are expected to be left.
        assertEquals(2, rights.await().value.getTrainLeftTimes());
        assertEquals(3, rights.value.getTrainTotalTimes());

        Result<List<UserVoice>> states = new Result<>();
        // The unknown id "nope" yields no entry, so only one state comes back.
        trainer.queryTrainStates("user1", "tok1", Arrays.asList(task, "nope"), states);
        assertEquals(1, states.await().value.size());
        UserVoice voice = states.value.get(0);
        assertEquals(UserVoice.STATE_SUCCESS, voice.trainState);

        VoiceManagerImpl manager = new VoiceManagerImpl();
        Result<VoiceListResponse> list = new Result<>();
        manager.queryVoices("user1", "tok1", 0, 10, list);
        assertEquals(1, list.await().value.getTotal());
        assertEquals("mine", list.value.getVoiceList().get(0).voiceName);

        Result<Boolean> delete = new Result<>();
        manager.deleteVoice("user1", "tok1", voice.voiceId, delete);
        assertEquals(Boolean.TRUE, delete.await().value);
        Result<Boolean> again = new Result<>();
        // Deleting the same voice a second time is refused with 600104.
        manager.deleteVoice("user1", "tok1", voice.voiceId, again);
        assertEquals("600104", again.await().error);
    }

    @Test
    public void withoutRecordPermissionTheTrainingDoesNotOpen() {
        // Revokes the permission that setUp granted.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        trainer.startTrain(webView, "user1", "tok1", TrainMode.NORMAL, trainListener);
        waitFor(0, () -> !events.isEmpty());
        assertEquals(Collections.singletonList("error 600108"), events);
        // Refused before the page is loaded.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aWrongSecretIsRefusedAsAnAuthorisationError() {
        SdkConfig.initialize(app, "app1", "key1", "other");
        Result<TrainAuthority> rights = new Result<>();
        trainer.queryTrainAuth("user1", "tok1", rights);
        assertEquals("600102", rights.await().error);
    }

    @Test
    public void pageCallsOutsideTheRulesAnswerTheirErrors() throws Exception {
        trainer.startTrain(webView, "user1", "tok1", TrainMode.NORMAL, trainListener);
        // An existing file outside train_records, which uploadFile refuses with 603.
        File outside = new File(app.getFilesDir(), "x.wav");
        assertTrue(outside.createNewFile());
        call("uploadFile", "{\"id\":\"u1\",\"token\":\"74\",\"filePath\":\"" + HexUtils.toHex(outside.getPath()) + "\"}");
        assertEquals("603", awaitPage("uploadError").getString("errorCode"));
        // Stopping when nothing is recording answers 605.
        call("stopRecord", "{\"id\":\"r1\"}");
        assertEquals("605", awaitPage("recordError").getString("errorCode"));
        // An action the bridge does not know is refused in the synchronous answer.
        assertEquals("{\"status\":\"Error\",\"message\":\"action not match\"}", call("record", "{}"));
    }

    @Test
    public void anIncomingCallDropsTheRecording() {
        trainer.startTrain(webView, "user1", "tok1", TrainMode.NORMAL, trainListener);
        call("startRecord", "{\"id\":\"r1\"}");
        awaitPage("recordBegin");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing phone drops the recording, and the page is told with the recording's id.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "123");
        assertEquals("r1", awaitPage("recordReset").optString("id"));
    }
}
