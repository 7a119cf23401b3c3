/*
 * Process-wide static substring filters for device names and models, plus fixed lists of service
 * and characteristic UUIDs. The set methods replace a list with one fixed-size entry. The add
 * methods copy into a growable list and append only new values. The match methods return true as
 * soon as any filter occurs inside the given text.
 */
package com.zentalia.ble.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 筛选需要连接的设备
 */
public final class BleFilters {

    /**
     * Both lists start as fixed-size Arrays.asList lists, which is why the add methods copy before
     * appending.
     */
    private static List<String> nameFilters = Arrays.asList("linkp");
    private static List<String> modelFilters = Arrays.asList("a118");

    public static List<String> serviceUuids = Arrays.asList("0000180a-0000-1000-8000-00805f9b34fb", "83debca8-554f-4a43-ab65-afc8b1b02516");
    public static List<String> characteristicUuids = Arrays.asList("00002a37-0000-1000-8000-00805f9b34fb", "83debca9-554f-4a43-ab65-afc8b1b02516");

    public static void setNameFilter(String filter) {
        // Replaces every earlier filter, including the default one. A null filter gives a list
        // holding null, and String.contains would then throw inside matchesName.
        nameFilters = Arrays.asList(filter);
    }

    public static void addNameFilter(String filter) {
        // Duplicates are ignored, so adding the same filter twice keeps a single entry.
        if (nameFilters.contains(filter)) {
            return;
        }

        // Arrays.asList 返回的列表不可增长，先复制
        nameFilters = new ArrayList<>(nameFilters);
        nameFilters.add(filter);
    }

    public static boolean matchesName(String name) {
        // Null or empty names never match, whatever filters are set.
        if (TextUtils.isEmpty(name)) return false;

        if (nameFilters != null) {
            for (int i = 0; i < nameFilters.size(); i++) {
                // This is a case-sensitive substring test: "linkp-01" matches the default filter,
                // but "LINKP-01" does not.
                if (name.contains(nameFilters.get(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void setModelFilter(String filter) {
        modelFilters = Arrays.asList(filter);
    }

    public static void addModelFilter(String filter) {
        if (modelFilters.contains(filter)) {
            return;
        }

        // Arrays.asList 返回的列表不可增长，先复制
        modelFilters = new ArrayList<>(modelFilters);
        modelFilters.add(filter);
    }

    public static boolean matchesModel(String model) {
        if (TextUtils.isEmpty(model)) return false;

        if (modelFilters != null) {
            for (int i = 0; i < modelFilters.size(); i++) {
                // Both sides are upper-cased, so "xa118" and "XA118" both match the default
                // "a118".
                if (model.toUpperCase().contains(modelFilters.get(i).toUpperCase())) {
                    return true;
                }
            }
        }

        return false;
    }
}
