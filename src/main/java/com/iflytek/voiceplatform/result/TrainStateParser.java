/*
 * Parses a train state answer: each element of its "task_details" array goes through
 * VoiceItemParser and becomes one UserVoice in the returned list.
 */
package com.iflytek.voiceplatform.result;

import com.iflytek.voiceplatform.entities.UserVoice;
import com.iflytek.voiceplatform.request.ResponseParser;
import com.iflytek.ys.core.util.json.JsonUtils;

import org.json.JSONObject;

import java.util.List;

/** The tasks' states: each element of "task_details" as a UserVoice. */
public class TrainStateParser implements ResponseParser<List<UserVoice>> {
    @Override
    public List<UserVoice> parse(JSONObject response) {
        // A new VoiceItemParser serves each call, and it keeps no state between items.
        return JsonUtils.parseList(response, "task_details", new VoiceItemParser());
    }
}
