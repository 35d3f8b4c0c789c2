/*
 * Reads and writes typed values in Android SharedPreferences files. Shorter overloads fill in the
 * default file "qy_sp_data", private mode or a default value, then hand off to a fuller overload.
 * Writes from put, remove and clear build an Editor change and pass it to the nested
 * SharedPreferencesCompat, which calls apply through reflection when Editor has that method and
 * commit otherwise. Reads open the named file on each call and return the stored value or a fixed
 * default: 0 for int, float and long, false for boolean, and an empty string for string unless the
 * caller gives one.
 */
package com.zhy.qianyan.shorthand.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import static android.content.Context.MODE_PRIVATE;

/**
 * SharePreference 工具类
 * <p/>
 * 支持int, long, float, boolean, String存取及默认值设置
 */
public class SPUtils {

    /**
     * Default file used by every overload that takes no file name.
     */
    private static final String FILE_NAME = "qy_sp_data";
    /**
     * Public second file name, for callers to pass to the overloads that take a file name.
     */
    public static final String NEW_FILE_NAME = "new_qy_sp_data";

    /**
     * 保存数据的方法,获得SharedPreferences
     * @param context
     * @param key
     * @param object
     */
    public static void put(@NonNull Context context, @NonNull String key, @NonNull Object object) {
        put(context, FILE_NAME, key, object);
    }
    public static void put(@NonNull Context context, @NonNull String fileName, @NonNull String key,@NonNull Object object){
        put(context, fileName, key, object, MODE_PRIVATE);
    }
    /**
     * 保存数据的方法,获得SharedPreferences
     * @param context
     * @param key
     * @param object
     */
    public static void put(@NonNull Context context, @NonNull String fileName, @NonNull String key,@NonNull Object object, int mode) {
        // Nulls end the call quietly with nothing written, since the @NonNull annotations are not
        // enforced at run time.
        if (object == null)
            return;
        if (context == null) {
            return;
        }
        // Each call fetches the preferences for fileName and mode and starts a fresh Editor, so
        // one put writes exactly one key.
        SharedPreferences sp = context.getSharedPreferences(fileName, mode);
        SharedPreferences.Editor editor = sp.edit();

        // The runtime type picks the typed setter, so the value must be read back with the
        // matching getter; e.g. put(ctx, "n", 5) stores an int that getInt reads.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, such as a Double 2.5, is stored as its toString() text "2.5" and can
            // only be read back with getString.
            editor.putString(key, object.toString());
        }
        // The compat helper writes the change with apply when that method was found, else with
        // commit.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到int类型
     *
     * @param key key 不存在时的默认值
     * @return
     */
    public static int getInt(@NonNull Context context, @NonNull String key) {
        return getInt(context, FILE_NAME, key);
    }

    /**
     * The FILE_NAME parameter shadows the class constant, so the caller's file is read here, as in
     * every overload below that declares it. A missing key returns 0, so a stored 0 and an absent
     * key look the same; use contains to tell them apart.
     */
    public static int getInt(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public static String getString(@NonNull Context context, @NonNull String key) {
        return getString(context, FILE_NAME, key, "");
    }
    public static String getString(@NonNull Context context, @NonNull String key, String defaultValue) {
        return getString(context, FILE_NAME, key, defaultValue);
    }
    /**
     * Takes the file name first and the context last, unlike the other overloads, and defaults to
     * an empty string.
     */
    public static String getString(@NonNull String FILE_NAME, @NonNull String key, @NonNull Context context) {
        return getString(context, FILE_NAME,  key, "");
    }

    public static String getString(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key, @NonNull String defaultValue) {
        return getString(context, FILE_NAME, key, defaultValue, MODE_PRIVATE);
    }
    public static String getString(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key, String defaultValue, int mode) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, mode);
        return sp.getString(key, defaultValue);
    }

    /**
     * 得到boolean类型
     *
     * @param key
     * @return key 不存在时的默认值false
     */
    public static Boolean getBoolean(@NonNull Context context, @NonNull String key) {
        return getBoolean(context, FILE_NAME, key, false);
    }
    public static Boolean getBoolean(@NonNull Context context,@NonNull String key, boolean defaultValue) {
        return getBoolean(context, FILE_NAME, key, defaultValue);
    }

    public static Boolean getBoolean(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key) {
        return getBoolean(context, FILE_NAME,  key, false);
    }
    public static Boolean getBoolean(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key, boolean defaultValue) {
        // Reads here, like remove, clear, contains and getAll, always open the file in
        // MODE_PRIVATE; only put and the five-argument getString let the caller choose a mode.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 得到float类型
     *
     * @param key
     * @return key 不存在时的默认值0
     */
    public static Float getFloat(@NonNull Context context, @NonNull String key) {

        return getFloat(context, FILE_NAME, key);
    }
    public static Float getFloat(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        // A missing key gives 0, boxed as a Float.
        return sp.getFloat(key, 0);
    }

    /**
     * 得到long类型
     *
     * @param key
     * @return key 不存在时的默认值0
     */
    public static Long getLong(@NonNull Context context, @NonNull String key) {
        return getLong(context, FILE_NAME, key);
    }
    public static Long getLong(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    /**
     * 移除key
     *
     * @param key
     */
    public static void remove(@NonNull Context context, @NonNull String key) {
        remove(context, FILE_NAME, key);
    }

    public static void remove(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is absent leaves the file's contents as they were.
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清空所有数据
     */
    public static void clear(@NonNull Context context) {
        clear(context, FILE_NAME);
    }
    public static void clear(@NonNull Context context, @NonNull String FILE_NAME) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Empties only this one file; other preference files are untouched.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询key是否存在
     *
     * @param key
     * @return
     */
    public static boolean contains(@NonNull Context context, @NonNull String key) {
        return contains(context, FILE_NAME, key);
    }
    public static boolean contains(@NonNull Context context, @NonNull String FILE_NAME, @NonNull String key){
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @return
     */
    public static Map<String, ?> getAll(@NonNull Context context) {
        return getAll(context, FILE_NAME);
    }
    public static Map<String, ?> getAll(@NonNull Context context,@NonNull String FILE_NAME) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        // Returns the file's whole key-value map, with values of the types put stored, e.g. an
        // Integer for an int written by put.
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first loaded; null means Editor has no apply
         * method, and every write then uses commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         *
         * @return
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            // Only NoSuchMethodException is caught here; it leads to the null return below.
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，否则使用commit
         *
         * @param editor
         */
        public static void apply(SharedPreferences.Editor editor) {
            // Any exception from the reflective call is caught and falls through to commit, so the
            // edit is still written.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply was not found or its call threw; commit writes synchronously on
            // the calling thread.
            editor.commit();
        }
    }

}
