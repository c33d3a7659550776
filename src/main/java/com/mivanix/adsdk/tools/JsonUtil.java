package com.mivanix.adsdk.tools;

import com.google.gson.Gson;

/**
 * Request bodies: an object's fields as JSON.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
