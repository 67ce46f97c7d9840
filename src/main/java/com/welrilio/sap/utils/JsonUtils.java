package com.welrilio.sap.utils;

import com.google.gson.Gson;

public abstract class JsonUtils {
    private static final Gson mGson = new Gson();

    public static String JsonToString(Object obj) {
        return mGson.toJson(obj);
    }

    public static Object JsonToObj(String json, Class<?> cls) {
        return mGson.fromJson(json, cls);
    }
}
