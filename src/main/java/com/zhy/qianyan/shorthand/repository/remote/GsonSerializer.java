/*
 * Holds one Gson, built once in the static initializer without pretty printing, with nulls
 * serialized and dates in a fixed pattern. getGson and every instance method use it, so all
 * GsonSerializer objects behave alike.
 */
package com.zhy.qianyan.shorthand.repository.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * 序列化器
 */
public class GsonSerializer {
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";
    private static final boolean isPrettyPrinting = false;
    private static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        if (isPrettyPrinting){
            builder.setPrettyPrinting();
        }
        // Null fields are written as JSON null instead of being left out.
        builder.serializeNulls();
        builder.setDateFormat(dateFormat);
        gson = builder.create();
    }

    public GsonSerializer() {
    }

    public static Gson getGson() {
        return gson;
    }

    public String toJSON(Object obj) {
        return gson.toJson(obj);
    }

    public <T> T fromJSON(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public <T> T fromJSON(String json, TypeToken<T> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }
}
