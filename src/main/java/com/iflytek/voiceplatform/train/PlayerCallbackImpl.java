/*
 * Forwards AudioPlayer events to the page's JsPageController. Each event reads the owner's
 * listener and playId when it arrives, so it carries whatever id the owner holds at that moment. A
 * stop ends as playEnd with stopped true, and a completion as playEnd with stopped false.
 */
package com.iflytek.voiceplatform.train;

import com.iflytek.voiceplatform.core.player.PlayerCallback;

/** Passes the player's events to the page, under the id being played. */
class PlayerCallbackImpl implements PlayerCallback {
    private final TrainAudioController owner;

    PlayerCallbackImpl(TrainAudioController owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayBegin() {
        owner.listener.onPlayBegin(owner.playId);
    }

    @Override
    public void onPlayStop() {
        owner.listener.onPlayEnd(owner.playId, true);
    }

    @Override
    public void onPlayComplete() {
        owner.listener.onPlayEnd(owner.playId, false);
    }

    @Override
    public void onPlayError(String errorCode, String errorMessage) {
        owner.listener.onPlayError(owner.playId, errorCode, errorMessage);
    }
}
