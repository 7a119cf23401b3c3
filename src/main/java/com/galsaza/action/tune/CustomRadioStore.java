/*
 * Persists the custom radio list as one Gson JSON array under a single preferences key. getItems
 * decodes a fresh list on each call, and saveItems replaces the whole stored array. A change is
 * therefore kept only once the edited list is saved back.
 */
package com.galsaza.action.tune;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneCustomRadioItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom radio page's saved stream URLs, kept as JSON in the app's preferences.
 */
public class CustomRadioStore {

    private static final String PREFS = "tune_custom_radio";
    private static final String KEY_ITEMS = "items";
    private static CustomRadioStore instance;

    /**
     * The store is created on first use. The method is synchronized so that threads racing on the
     * first call all get the same instance.
     */
    public static synchronized CustomRadioStore getInstance() {
        if (instance == null) {
            instance = new CustomRadioStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<TuneCustomRadioItem> getItems() {
        String json = prefs().getString(KEY_ITEMS, null);
        if (json == null) {
            // When nothing has been saved yet, the result is an empty list that can be modified.
            return new ArrayList<TuneCustomRadioItem>();
        }
        return new Gson().fromJson(json, new TypeToken<List<TuneCustomRadioItem>>() {
        }.getType());
    }

    public void saveItems(List<TuneCustomRadioItem> items) {
        prefs().edit().putString(KEY_ITEMS, new Gson().toJson(items)).apply();
    }
}
