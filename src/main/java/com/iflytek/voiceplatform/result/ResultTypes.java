package com.iflytek.voiceplatform.result;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Types of the lists read from page and server JSON. */
public final class ResultTypes {
    public static final Type TASK_IDS = new TypeToken<List<String>>() {
    }.getType();

    private ResultTypes() {
    }
}
