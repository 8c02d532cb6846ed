package com.iflytek.voiceplatform.request;

import com.iflytek.ys.core.util.json.JsonUtils;

import org.json.JSONObject;

/** Turns a successful answer (or one item of it) into its result. */
public interface ResponseParser<T> extends JsonUtils.ItemParser<T> {
    @Override
    T parse(JSONObject response);
}
