/*
 * Persists lists as JSON strings in the private SharedPreferences file named by APPCONFIG1, one
 * string per tag. setDataList serializes with Gson and saves through apply. getDataList reads the
 * string back and parses it, and returns an empty list when the tag was never written.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ListDataSave {

    /**
     * 保存List
     * @param tag
     * @param datalist
     */
    public static <T> void setDataList(Context context,String tag, List<T> datalist) {
        SharedPreferences sp = context.getSharedPreferences(Constants.APPCONFIG1,Context.MODE_PRIVATE);
        // A null list returns without writing, so the value saved earlier under the tag
        // stays.
        if (null == datalist)
            return;
        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(tag, strJson);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        editor.apply();
    }


    /**
     * 获取List
     * @param tag
     * @return
     */
    public static <T> List<T> getDataList(Context context,String tag) {
        SharedPreferences sp = context.getSharedPreferences(Constants.APPCONFIG1,Context.MODE_PRIVATE);
        List<T> datalist = new ArrayList<T>();
        String strJson = sp.getString(tag, null);
        // For a tag never written, the new empty list is returned, so callers get an empty list
        // rather than null.
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<T>>() {
        }.getType());

        return datalist;

    }


}
