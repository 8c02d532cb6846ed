/*
 * Turns a voice list reply into a VoiceListResponse. parse delegates to parseVoiceList for callers
 * that use the raw ResponseParser interface.
 */
package com.iflytek.voiceplatform.result;

import com.iflytek.voiceplatform.entities.VoiceListResponse;
import com.iflytek.voiceplatform.request.ResponseParser;

import org.json.JSONObject;

public class VoiceListParser implements ResponseParser {

    @Override
    public Object parse(JSONObject response){
        return parseVoiceList(response);
    }

    public VoiceListResponse parseVoiceList(JSONObject response) {
        if (response == null) {
            return null;
        }

        VoiceListResponse voiceListResponse = new VoiceListResponse();
        // JsonUtils.parseList hands each entry of the "user_voices" array to a VoiceItemParser.
        // has_more and total fall back to false and 0 when absent.
        voiceListResponse.setVoiceList(com.iflytek.ys.core.util.json.JsonUtils.parseList(response, "user_voices", new VoiceItemParser()));
        voiceListResponse.setHasMore(response.optBoolean("has_more"));
        voiceListResponse.setTotal(response.optInt("total"));

        return voiceListResponse;
    }
}
