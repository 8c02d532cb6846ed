package com.iflytek.voiceplatform.core.player;

/** Play events of AudioPlayer, on the thread that plays (its looper or the main one). */
public interface PlayerCallback {
    void onPlayBegin();

    /** Stopped by stop(). */
    void onPlayStop();

    /** Played to the end. */
    void onPlayComplete();

    void onPlayError(String errorCode, String errorMessage);
}
