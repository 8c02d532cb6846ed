/*
 * Reads the shared "base" header of a server reply into a BaseResult. Returns null when the reply
 * or its header is missing, and JsonResponseListener reports that as failure "600106".
 */
package com.iflytek.voiceplatform.request;

import org.json.JSONObject;

public class BaseResponseParser {

    public static BaseResult parseBase(JSONObject response) {
        if (response == null) {
            return null;
        }

        JSONObject base = response.optJSONObject("base");
        if (base == null) {
            return null;
        }

        BaseResult result = new BaseResult();
        // optString gives an empty string for a missing ret_code or ret_desc, so a header without
        // them still yields a result.
        result.setCode(base.optString("ret_code"));
        result.setDesc(base.optString("ret_desc"));

        return result;
    }
}
