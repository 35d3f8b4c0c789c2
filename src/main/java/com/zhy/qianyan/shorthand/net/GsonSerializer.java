/*
 * Wraps one shared, statically built Gson that writes null fields and formats dates as "yyyy-MM-dd
 * HH:mm:ss". Callers turn an object into JSON and read it back as another type to convert loosely
 * typed response data.
 */
package com.zhy.qianyan.shorthand.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Gson 对象序列化封装类
 *
 */

public class GsonSerializer {

    private static final boolean isPrettyPrinting = false;
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";
    private static final Gson gson;

    static {
        final GsonBuilder builder = new GsonBuilder();
        // Without this, null fields would be left out of the JSON output.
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

    /**
     * When JSON arrives as a tree of maps, serializing it with toJSON and passing the result here
     * rebuilds it as the target type.
     */
    public <T> T fromJSON(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJSON(String json, TypeToken<T> type) {
        return gson.fromJson(json, type.getType());
    }
}
