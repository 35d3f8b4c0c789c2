/*
 * Stores a list of FilePath objects in one greenDAO string column as a JSON array of objects with
 * "local" and "remote" keys, and rebuilds the list on read. Only those two strings are written. An
 * audio duration still survives a round trip, because it travels inside the path strings and the
 * FilePath constructor parses it again.
 */
package com.zhy.qianyan.shorthand.greendao;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.json.JSONArray;
import org.json.JSONObject;

public class FilePathListConverter implements PropertyConverter<List<FilePath>, String>{
    @Override
    public List<FilePath> convertToEntityProperty(String databaseValue){
        // A null, empty or blank column gives a new empty list, never null.
        if (databaseValue == null || TextUtils.isEmpty(databaseValue.trim())) {
            return new ArrayList<>();
        } else {
            List<FilePath> filePathList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(databaseValue);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A bad element, such as a non-object or one missing a key, is skipped on its
                    // own. A column that is not a JSON array at all yields an empty list through
                    // the outer catch.
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        FilePath filePath = new FilePath(object.getString("local"), object.getString("remote"));
                        filePathList.add(filePath);
                    } catch (Exception e) {
                        continue;
                    }
                }
            } catch (Throwable ignore) {
            }
            return filePathList;
        }
    }
    @Override
    public String convertToDatabaseValue(List<FilePath> entityProperty){
        // Null and empty lists are both stored as an empty string, which reads back as an empty
        // list.
        if(entityProperty == null || entityProperty.size() == 0){
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for(FilePath filePath : entityProperty){
            try {
                JSONObject object = new JSONObject();
                object.put("local", filePath.getLocalPath());
                object.put("remote", filePath.getRemotePath());
                jsonArray.put(object);
            } catch (Exception ignore) {
            }
        }
        return jsonArray.toString();
    }
}
