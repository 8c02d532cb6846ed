/*
 * Builds a request's JSON body through chained put calls on one JSONObject, which build then
 * returns. Each put logs and skips an empty key. Each put also logs and swallows any exception, so
 * a failed put leaves its key unset and the chain goes on. Ints go in as numbers, lists become
 * arrays without their null elements, and strings go in as one value or as an array, depending on
 * how many are given.
 */
package com.iflytek.voiceplatform.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParams {

    private JSONObject params;

    private JsonParams() {
        params = new JSONObject();
    }

    public static JsonParams create() {
        return new JsonParams();
    }

    public JsonParams putParam(String key, int param) {
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(key)) {
            com.iflytek.ys.core.util.log.Logging.log("JsonCustomParam","setParam()| param is empty");
        } else {
            try {
                params.put(key, param);
            } catch (Exception e) {
                com.iflytek.ys.core.util.log.Logging.log("JsonCustomParam","setParam()| error happed");
            }
        }
        return this;
    }

    /**
     * Null elements are dropped, so [a, null, b] is stored as ["a","b"]. A null list makes the
     * loop throw; the catch logs it and the key stays unset.
     */
    public JsonParams putParamList(String key, List<?> param) {
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(key)) {
            com.iflytek.ys.core.util.log.Logging.log("JsonCustomParam","setParam()| param is empty");
        } else {
            try {
                JSONArray array = new JSONArray();
                for (Object p : param) {
                    if (p != null) {
                        array.put(p);
                    }
                }
                params.put(key, array);
            } catch (Exception e) {
                com.iflytek.ys.core.util.log.Logging.log("JsonCustomParam","setParam()| error happed");
            }
        }
        return this;
    }

    /**
     * One string is stored as a plain value and several as an array: ("voice_id","v1") gives
     * "voice_id":"v1", while ("ids","a","b") gives "ids":["a","b"]. A null or zero-length varargs
     * array is logged and skipped, like an empty key.
     */
    public JsonParams putParamStrings(String key, String... param) {
        if (com.iflytek.ys.core.util.text.StringUtils.isEmpty(key) || param == null || param.length <= 0) {
            com.iflytek.ys.core.util.log.Logging.log("JsonCustomParam","setParam()| param is empty");
        } else {
            Object value;
            if (param.length == 1) {
                value = param[0];
            } else {
                JSONArray array = new JSONArray();

                for (int i = 0; i < param.length; i++) {
                    array.put(param[i]);
                }

                value = array;
            }

            try {
                params.put(key, value);
            } catch (Exception e) {
                com.iflytek.ys.core.util.log.Logging.log("JsonCustomParam","setParam()| error happed");
            }
        }
        return this;
    }

    /**
     * Returns the held object itself, so puts made after build still show up in it.
     */
    public JSONObject build() {
        return params;
    }
}
