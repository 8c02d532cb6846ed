/*
 * Maps one JSON voice item to a UserVoice field by field, using the opt getters so that a missing
 * key yields a default instead of an exception.
 */
package com.iflytek.voiceplatform.result;

import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.voiceplatform.request.ResponseParser;

import org.json.JSONObject;

/** One voice: voice_id, voice_name, task_id, train_state. Null for a null item. */
public class VoiceItemParser implements ResponseParser<UserVoice> {
    @Override
    public UserVoice parse(JSONObject item) {
        if (item == null) {
            return null;
        }
        UserVoice voice = new UserVoice();
        // A missing key gives "" here. For train_state a missing key gives 0, which is none of the
        // STATE_ constants.
        voice.voiceId = item.optString("voice_id");
        voice.voiceName = item.optString("voice_name");
        voice.taskId = item.optString("task_id");
        voice.trainState = item.optInt("train_state");
        return voice;
    }
}
