/*
 * Reads a user's training allowance from the reply's "user_rights" object into a TrainAuthority.
 * The raw parse method just delegates to parseAuthority.
 */
package com.iflytek.voiceplatform.result;

import com.iflytek.voiceplatform.entities.TrainAuthority;
import com.iflytek.voiceplatform.request.ResponseParser;

import org.json.JSONObject;

public class TrainAuthorityParser implements ResponseParser {

    @Override
    public Object parse(JSONObject response){
        return parseAuthority(response);
    }

    public TrainAuthority parseAuthority(JSONObject response) {
        JSONObject rightsNode = response.optJSONObject("user_rights");

        if (rightsNode == null) {
            return null;
        }

        TrainAuthority authority = new TrainAuthority();

        // optLong gives 0 for a missing field. The cast to int keeps only the low 32 bits of
        // larger values.
        authority.setTrainTotalTimes((int) rightsNode.optLong("train_total_times"));
        authority.setTrainLeftTimes((int) rightsNode.optLong("train_left_times"));

        return authority;
    }
}
