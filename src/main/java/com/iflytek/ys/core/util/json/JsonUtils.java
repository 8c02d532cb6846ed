package com.iflytek.ys.core.util.json;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonUtils {
    /** Turns one JSON object into an item. */
    public interface ItemParser<T> {
        T parse(JSONObject json);
    }

    private JsonUtils() {
    }

    /**
     * Each object of the array under key, parsed; items that parse to null are left out. Null when
     * the array is missing.
     */
    public static <T> List<T> parseList(JSONObject json, String key, ItemParser<T> parser) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            T item = parser.parse(array.optJSONObject(i));
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    /** The array under key read as the given list type (Gson); null when missing or unreadable. */
    public static <T> List<T> optList(JSONObject json, String key, Type listType) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        try {
            return array == null ? null : new Gson().<List<T>>fromJson(array.toString(), listType);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
