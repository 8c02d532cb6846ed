/*
 * Carries out the page's audio requests: recording into a private directory, playing files back
 * from it, and uploading them. Each outcome is reported to the JsPageController given to
 * setListener, which must be called before any request because every error path uses it directly.
 * Checks on each request run in a fixed order, and the first one that fails is reported with a
 * code and message instead of acting. Recording uses one AudioRecorder plus a RecordingSession
 * made on the first start and kept until reset; playback uses one AudioPlayer at a time, replaced
 * on each new play. The ids of the current recording and playback are stored so that stop requests
 * can be matched.
 */
package com.iflytek.voiceplatform.train;

import android.content.Context;

import com.iflytek.voiceplatform.SdkConfig;
import com.iflytek.voiceplatform.core.player.AudioPlayer;
import com.iflytek.voiceplatform.core.player.PlayerCallback;
import com.iflytek.voiceplatform.result.FileUploader;
import com.iflytek.voiceplatform.train.audio.AudioRecorder;
import com.iflytek.ys.core.util.common.StringUtils;
import com.iflytek.ys.core.util.io.FileUtils;
import com.iflytek.ys.core.util.log.Logging;

import java.io.File;
import java.io.IOException;

/**
 * 训练音频控制器（录音、播放、上传）
 * 
 */
class TrainAudioController implements AudioController {

	private final Context appContext;

	/**
	 * Absolute path of a train_records folder under the SDK storage directory; it is created in
	 * the constructor, and every path to be played or uploaded must resolve inside it.
	 */
	private String recordDir;

	private AudioPlayer player;

	private PlayerCallback playerCallback = new PlayerCallbackImpl(this);;

	private RecordingSession recordingSession;

	private final RecordingListener recordListener = new RecordingListenerAdapter(this);

	/**
	 * Package-visible so that UploadResultListener can report through it.
	 */
	JsPageController listener;

	AudioRecorder recorder;

	/**
	 * Id of the last accepted startRecord; stopRecord only acts when its id equals this one.
	 */
	String recordId;

	String playId;

	TrainAudioController(Context appContext) {
		this.appContext = appContext;
		recorder = new AudioRecorder(appContext);
		recordDir = FileUtils.getStorageDir(SdkConfig.getContext(), true)
				.getAbsolutePath() + File.separator + "train_records";
		FileUtils.createDirs(recordDir);
	}

	@Override
	public void reset() {
		Logging.d("TrainAudioController", "reset()");
		recorder.resetRecord();
		// Removes all recordings, then drops the player (with its callback cleared first) and the
		// session; the recorder itself stays and is reused.
		FileUtils.deleteFile(recordDir);

		if (null != player) {
			player.setCallback(null);
			player.release();
			player = null;
		}
		if (null != recordingSession) {
			recordingSession.release();
			recordingSession = null;
		}
	}

	@Override
	public void setListener(JsPageController listener) {
		this.listener = listener;
	}

	@Override
	public void startRecord(String id) {
		Logging.d("TrainAudioController", "startRecord()| id= " + id);
		if (StringUtils.isEmpty(id)) {
			listener.onRecordError(id, "603",
					"id is empty");
		} else if (recorder.isRecording()) {
			listener.onRecordError(id, "601",
					"recording, only stop supported");
		} else {
			// The session is made once and reused by later recordings until reset releases it.
			if (null == recordingSession) {
				recordingSession = new RecordingSession(appContext);
				// 会话事件监听
				recordingSession.setListener(recordListener);
			}
			// Stored before recording begins so that a later stopRecord with this id matches.
			recordId = id;
			recorder.beginRecord(id, recordDir, new RecordCallbackImpl(this));
		}
	}

	@Override
	public void playAudio(String id, String filePath) {
		Logging.d("TrainAudioController", "playAudio()| id= " + id + " filePath= "
				+ filePath);
		if (StringUtils.isEmpty(id) || StringUtils.isEmpty(filePath)) {
			listener.onPlayError(id, "603",
					"param is illegal");
		} else if (!isInRecordDir(filePath)) {
			listener.onPlayError(id, "603",
					"param is illegal");
		} else if (!FileUtils.isFileExists(filePath)) {
			listener.onPlayError(id, "607",
					"file deleted");
		} else {
			// An idle earlier player is released and replaced, but a playing one blocks the new
			// request, so the page must stop it first.
			if (null != player) {
				if (player.isPlaying()) {
					listener.onPlayError(id, "602",
							"playing, only stop supported");
					return;
				}
				player.setCallback(null);
				player.release();
				player = null;
			}
			playId = id;
			player = new AudioPlayer(appContext, playerCallback);
			player.play(filePath);
		}
	}

	@Override
	public void uploadFile(String id, String token, String filePath, String compressCode) {
		Logging.d("TrainAudioController", "uploadFile()| id= " + id
				+ " filePath= " + filePath
				+ " compressCode= " + compressCode);
		if (StringUtils.isEmpty(id) || StringUtils.isEmpty(filePath)) {
			listener.onUploadError(id, "603",
					"param is empty");
		} else if (!isInRecordDir(filePath)) {
			listener.onUploadError(id, "603",
					"param is illegal");
		} else if (!FileUtils.isFileExists(filePath)) {
			listener.onUploadError(id, "607",
					"file deleted");
		} else {
			// The current time in milliseconds serves as the upload id handed to FileUploader.
			long uploadId = System.currentTimeMillis();
			FileUploader uploader = new FileUploader(SdkConfig.getAppId(),
					SdkConfig.getAppKey(), token, uploadId);
			// Each upload gets its own listener bound to the page's id, so overlapping uploads
			// report under their own ids.
			uploader.setListener(new UploadResultListener(this, id));
			uploader.upload(0, System.getProperty("open.voice-platform.example", "https://open.voice-platform.example") + "/api/train/uploadfile/wav",
					FileUtils.loadFile(filePath));
		}

	}

	@Override
	public String getRecordDir() {
		return recordDir;
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links. With recordDir
	 * /s/train_records, the path /s/train_records/../a.wav becomes /s/a.wav and fails, and
	 * /s/train_records2/a.wav fails because the prefix includes the trailing separator. The
	 * directory itself also fails, and any IOException while resolving counts as outside.
	 */
	private boolean isInRecordDir(String filePath) {
		try {
			String base = new File(recordDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void stopRecord(String id) {
		Logging.d("TrainAudioController", "stopRecord()| id= " + id);
		if (StringUtils.isEmpty(id)) {
			listener.onRecordError(id, "603",
					"id is empty");
		} else if (!recorder.isRecording()) {
			listener.onRecordError(id, "605",
					"not recording");
		} else if (!StringUtils.isEqual(recordId, id)) {
			listener.onRecordError(id, "604",
					"id not match");
		} else {
			recorder.stopRecord();
		}
	}

	@Override
	public void stopPlay(String id) {
		Logging.d("TrainAudioController", "stopPlay()| id= " + id);
		if (StringUtils.isEmpty(id)) {
			listener.onPlayError(id, "603",
					"id is empty");
		} else if (null != player && !player.isPlaying()) {
			listener.onPlayError(id, "606",
					"stop while not playing");
		} else if (!StringUtils.isEqual(playId, id)) {
			listener.onPlayError(id, "604",
					"id not match");
		} else if (null != player) {
			player.stop();
		}
	}
}
