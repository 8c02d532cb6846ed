/*
 * Checks the arguments and SDK setup, then sends JSON requests that delete one of a user's voices
 * or list them a page at a time. Each public method reports bad input through ResultNotifier and
 * returns before any request is built. It then wraps the caller's listener in
 * ErrorCodeMappingListener so that later error codes reach the caller translated. Last, it hands a
 * configured JsonRequest that listener and starts it. Both methods need an app id already stored
 * in SdkConfig, because JsonRequest passes that id to the HTTP layer.
 */
package com.iflytek.voiceplatform.manager;

import com.iflytek.voiceplatform.SdkConfig;
import com.iflytek.voiceplatform.entities.VoiceListResponse;
import com.iflytek.voiceplatform.interfaces.IVoiceManager;
import com.iflytek.voiceplatform.request.JsonParams;
import com.iflytek.voiceplatform.request.JsonRequest;
import com.iflytek.voiceplatform.request.ResponseParser;
import com.iflytek.voiceplatform.util.ResultNotifier;
import com.iflytek.voiceplatform.result.ErrorCodeMappingListener;
import com.iflytek.voiceplatform.result.VoiceListParser;
import com.iflytek.ys.core.resultlistener.IActionResultListener;

public class VoiceManagerImpl implements IVoiceManager {

    /**
     * Deletes one voice; userId, token and voiceId must all be non-empty. The request has a null
     * parser, so a successful reply gives a null result to DeleteVoiceListener, which wraps the
     * mapping listener.
     */
    @Override
    public void deleteVoice(String userId, String token, String voiceId, IActionResultListener<Boolean> mListener) {

        // the token is a credential, so only its presence is logged
        com.iflytek.ys.core.util.log.Logging.log("VoiceManagerImpl", "deleteVoice()| userId= " + userId
                + ", token= " + (token == null ? null : "***") + ", voiceId= " + voiceId + " mListener= " + mListener);
        // These checks run before the listener is wrapped, so their errors go straight to the
        // caller's listener and skip the code table.
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(userId)||com.iflytek.ys.core.util.text.StringUtils.isEmpty(token)||com.iflytek.ys.core.util.text.StringUtils.isEmpty(voiceId)) {
            ResultNotifier.notifyError(mListener, "600100","param is null or empty!");
            return;
        }

        // An empty app id means initialization has not stored one, and this check stops a request
        // from being sent without it.
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(SdkConfig.getAppId())) {
            com.iflytek.ys.core.util.log.Logging.log("VoiceManagerImpl","deleteVoice()| appId is empty");
            ResultNotifier.notifyError(mListener, "600100", "initialize not called?");
            return;
        }

        // A null listener stays null instead of being wrapped, so code further on that tests for a
        // listener still finds none.
        if(mListener != null){
            mListener = new ErrorCodeMappingListener<>(mListener);
        }

        // The base URL comes from the system property "voice-platform.example" when it is set,
        // otherwise from the same default. "/api" is appended either way, and JsonRequest.start
        // adds the path.
        JsonRequest.create((ResponseParser) null)
                .setTag("deleteVoice")
                .setToken(token)
                .setPath("/uservoice/delete")
                .setBaseUrl(System.getProperty("voice-platform.example", "https://voice-platform.example") + "/api")
                .setCustomParams(JsonParams.create()
                        .putParamStrings("third_user_id",userId)
                        .putParamStrings("voice_id",voiceId))
                .setListener(new DeleteVoiceListener(mListener))
                .start();
    }

    /**
     * Lists a user's voices. offset must be zero or more and count at least one, so offset 0 with
     * count 20 asks for the first twenty. VoiceListParser turns the reply into the
     * VoiceListResponse that the wrapped listener receives.
     */
    @Override
    public void queryVoices(String userId, String token, int offset, int count, IActionResultListener<VoiceListResponse> mListener) {

        // the token is a credential, so only its presence is logged
        com.iflytek.ys.core.util.log.Logging.log("VoiceManagerImpl","queryVoices()| userId= "+userId+", token= "+(token == null ? null : "***")+" mListener= "+mListener);
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(userId)||com.iflytek.ys.core.util.text.StringUtils.isEmpty(token)||offset<0||count<=0) {
            ResultNotifier.notifyError(mListener, "600100","param is null or empty!");
            return;
        }

        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(SdkConfig.getAppId())) {
            com.iflytek.ys.core.util.log.Logging.log("VoiceManagerImpl","queryVoices()| appId is empty");
            ResultNotifier.notifyError(mListener, "600100", "initialize not called?");
            return;
        }

        if(mListener != null){
            mListener = new ErrorCodeMappingListener<>(mListener);
        }

        JsonRequest.create(new VoiceListParser())
                .setTag("queryVoices")
                .setToken(token)
                .setPath("/uservoice/list")
                .setBaseUrl(System.getProperty("voice-platform.example", "https://voice-platform.example") + "/api")
                .setCustomParams(JsonParams.create()
                        .putParamStrings("third_user_id",userId)
                        .putParam("offset",offset)
                        .putParam("count",count)
                        .putParam("need_total",1))
                .setListener(mListener)
                .start();
    }
}
