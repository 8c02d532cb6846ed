/*
 * Plays audio files one at a time, sending each event to a PlayerCallback. play() drops any
 * earlier MediaPlayer and builds a new one, registering this object for completion and errors. The
 * playing flag is shared by play, stop, release and the two MediaPlayer callbacks, and isPlaying
 * reads it.
 */
package com.iflytek.voiceplatform.core.player;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays one audio file at a time through MediaPlayer. */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer;
    private PlayerCallback callback;
    private boolean playing;

    public AudioPlayer(Context context, PlayerCallback callback) {
        // The context is not stored. Only the callback is kept, and setCallback can replace it
        // later.
        this.callback = callback;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /** Plays the file from its start; a file that can't be opened reports error "607". */
    public void play(String filePath) {
        // Frees the previous player and clears playing, so a second play() starts over instead of
        // overlapping the first.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() is synchronous and blocks the caller until the file is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // Frees the half-built player so no prepared or failed MediaPlayer is left. The caller
            // gets "607" and the path instead of onPlayBegin.
            release();
            if (callback != null) {
                callback.onPlayError("607", "can't play " + filePath);
            }
            return;
        }
        // Set only after start() succeeds, so a failed play never reports as playing.
        playing = true;
        if (callback != null) {
            callback.onPlayBegin();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        // When nothing is playing, stop is a no-op and onPlayStop is not sent.
        if (!playing) {
            return;
        }
        mediaPlayer.stop();
        playing = false;
        if (callback != null) {
            callback.onPlayStop();
        }
    }

    /**
     * Releases without notifying the callback.
     */
    public void release() {
        playing = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        if (callback != null) {
            callback.onPlayComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playing = false;
        if (callback != null) {
            callback.onPlayError(String.valueOf(what), "play error " + extra);
        }
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion. The page gets playError, not a playEnd as well.
        return true;
    }
}
