/*
 * Declares voice management calls that each take the user's id and token and answer through an
 * IActionResultListener.
 */
package com.iflytek.voiceplatform.interfaces;

import com.iflytek.voiceplatform.entities.VoiceListResponse;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

public interface IVoiceManager {
    void deleteVoice(String userId, String token, String voiceId, IActionResultListener<Boolean> listener);

    /**
     * offset and count pick the page. The answer's hasMore tells whether a further offset has
     * voices.
     */
    void queryVoices(String userId, String token, int offset, int count, IActionResultListener<VoiceListResponse> listener);
}
