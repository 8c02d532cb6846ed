package com.talletia.androidsdk.json;

import com.google.gson.Gson;

/** JSON to bean by field names (Gson). */
public class JsonObjectParser
{
    private static final Gson GSON = new Gson();

    /** The bean filled from the JSON text; null when the text is not JSON of that shape. */
    public static Object reflectBean(String json, Class<?> cls)
    {
        try
        {
            return GSON.fromJson(json, cls);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
