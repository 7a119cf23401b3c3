/*
 * Stores Qobuz account data, genre choices and streaming quality in Android SharedPreferences,
 * through a singleton facade that delegates to three private static stores. Credentials live in
 * files named by the selected device's UUID plus a suffix, so each device keeps its own login. The
 * ForDevice methods look that UUID up and quietly skip the save, or return null, when no device is
 * selected or its UUID is empty. Every store reopens its file on each call and overwrites a shared
 * static prefs field, and every save clears the file before writing, so any key not written that
 * time is lost.
 */
package com.galsaza.action.qobuz;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class QobuzPrefs {

    private QobuzPrefs() {

    }

    /**
     * Created eagerly at class load, so getInstance needs no null check.
     */
    private final static QobuzPrefs instance = new QobuzPrefs();

    public static QobuzPrefs getInstance() {
        return instance;
    }

    public void saveUserInfo(QobuzGetUserInfoItem item, String deviceId) {
        QobuzCredentialStore.saveUserInfo(item, deviceId);
    }

    public void saveUserInfoForDevice(QobuzGetUserInfoItem item) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }

        String deviceId = device.devInfoExt.getDeviceUUID();

        if (deviceId == null || deviceId.length() == 0) {
            return;
        }

        // Goes through saveUserInfo, which writes the full user-info file, not the separate
        // login-info file that saveLoginInfoForDevice uses.
        saveUserInfo(item, deviceId);
    }

    public QobuzGetUserInfoItem loadUserInfoForDevice() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return null;
        }

        String deviceId = device.devInfoExt.getDeviceUUID();

        if (deviceId == null || deviceId.length() == 0) {
            return null;
        }

        return loadUserInfo(deviceId);
    }

    /**
     * Takes an explicit device id, so it can read a file other than the selected device's.
     */
    public QobuzGetUserInfoItem loadUserInfo(String deviceId) {
        return QobuzCredentialStore.loadUserInfo(deviceId);
    }

    public void saveLoginInfoForDevice(QobuzGetUserInfoItem item) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return;
        }

        String deviceId = device.devInfoExt.getDeviceUUID();

        if (deviceId == null || deviceId.length() == 0) {
            return;
        }

        QobuzCredentialStore.saveLoginInfo(item, deviceId);
    }

    public QobuzGetUserInfoItem loadLoginInfoForDevice() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) {
            return null;
        }

        String deviceId = device.devInfoExt.getDeviceUUID();

        if (deviceId == null || deviceId.length() == 0) {
            return null;
        }

        return QobuzCredentialStore.loadLoginInfo(deviceId);
    }

    public List<QobuzBaseItem> getGenres() {
        return QobuzGenreStore.loadGenres();
    }

    public String getGenreIdsString() {
        return QobuzGenreStore.getGenreIds();
    }

    public void saveGenres(List<QobuzBaseItem> listGenres) {
        QobuzGenreStore.saveGenres(listGenres);
    }

    public int getStreamingQuality() {
        return QobuzQualityStore.getQuality();
    }

    public void saveStreamingQuality(int bitRate) {
        QobuzQualityStore.saveQuality(bitRate);
    }

    /**
     * Keeps two files per device: a login-info file holding only username and password, and a
     * user-info file holding the full session fields.
     */
    private static class QobuzCredentialStore {

        private static SharedPreferences prefs = null;

        public static QobuzGetUserInfoItem loadLoginInfo(String deviceId) {
            // The file name is the device UUID followed by a fixed suffix with no separator; for
            // UUID abc the file is "abclocal qobuz login info".
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "local qobuz login info", Context.MODE_PRIVATE);
            QobuzGetUserInfoItem authToken = new QobuzGetUserInfoItem();
            authToken.username = prefs.getString("username", "");
            authToken.password = prefs.getString("password", "");
            return authToken;
        }

        public static void saveLoginInfo(QobuzGetUserInfoItem item, String deviceId) {
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "local qobuz login info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing first means the file holds exactly the two keys written below after each
            // save.
            editor.clear();
            editor.putString("username", item.username);
            editor.putString("password", item.password);
            editor.commit();
        }

        public static QobuzGetUserInfoItem loadUserInfo(String deviceId) {
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "local qobuz user info", Context.MODE_PRIVATE);
            QobuzGetUserInfoItem authToken = new QobuzGetUserInfoItem();
            // A missing username, login or user_id falls back to the literal shown instead of an
            // empty string, so for these three fields an absent value is not empty, unlike
            // password, auth_token and guid.
            authToken.username = prefs.getString("username", "++++++");
            authToken.password = prefs.getString("password", "");
            authToken.auth_token = prefs.getString("auth_token", "");
            authToken.guid = prefs.getString("guid", "");
            authToken.login = prefs.getString("login", "++++++");
            authToken.id = prefs.getString("user_id", "++++++");
            // credentialItem must be non-null on a new QobuzGetUserInfoItem, or this line throws.
            authToken.credentialItem.parameters_hires_purchases_streaming = prefs.getBoolean("hires_purchases_streaming", false);
            return authToken;
        }

        public static void saveUserInfo(QobuzGetUserInfoItem item, String deviceId) {
            prefs = WAApplication.instance.getSharedPreferences(deviceId + "local qobuz user info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing before writing drops keys from earlier saves; putString with a null value
            // removes the key, so the next load returns the defaults above for it.
            editor.clear();
            editor.putString("username", item.username);
            editor.putString("login", item.login);
            editor.putString("password", item.password);
            editor.putString("auth_token", item.auth_token);
            editor.putString("guid", item.guid);
            editor.putString("user_id", item.id);
            editor.putBoolean("hires_purchases_streaming", item.credentialItem.parameters_hires_purchases_streaming);
            editor.commit();
        }
    }

    private static class QobuzQualityStore {

        private static SharedPreferences prefs = null;

        public static int getQuality() {
            prefs = WAApplication.instance.getSharedPreferences("Qobuz_Streaming_Quality", Context.MODE_PRIVATE);
            // Returns 2 when nothing has been saved yet.
            int bitRate = prefs.getInt("streaming_quality", 2);
            return bitRate;
        }

        public static void saveQuality(int bitRate) {
            prefs = WAApplication.instance.getSharedPreferences("Qobuz_Streaming_Quality", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putInt("streaming_quality", bitRate);
            editor.commit();
        }
    }

    private static class QobuzGenreStore {
        private static SharedPreferences prefs = null;

        /**
         * Returns null, not an empty list, when nothing has been saved, so callers must check for
         * null.
         */
        public static List<QobuzBaseItem> loadGenres() {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);

            List<QobuzBaseItem> listGenres = new ArrayList<>();

            // genreids_size is the count saveGenres wrote; entries are read by index from 0 to
            // size-1, from keys such as genre_name_0.
            int size = prefs.getInt("genreids_size", 0);
            if (size <= 0) {
                return null;
            }

            for (int i = 0; i < size; i++) {
                GenresItem genre = new GenresItem();
                genre.name = prefs.getString("genre_name_" + i, "");
                genre.id = prefs.getString("genre_id_" + i, "");
                // Defaults to checked if the flag is missing, whereas loadCheckedGenres treats a
                // missing flag as unchecked.
                genre.bChecked = prefs.getBoolean("genre_checked_" + i, true);

                String strPath = prefs.getString("genre_path_" + i, "");
                // split always returns at least one element, so every stored genre is added; a
                // stored path of "3,17" gives the genre the path [3, 17], and Integer.parseInt
                // throws NumberFormatException on any element that is not an integer.
                String[] paths = strPath.split(",");
                if (paths != null && paths.length > 0) {
                    for (int j = 0; j < paths.length; j++) {
                        if (StringUtils2.isEmpty(paths[j])) {
                            continue;
                        }

                        int value = Integer.parseInt(paths[j]);
                        genre.path.add(value);
                    }
                    listGenres.add(genre);
                }
            }

            return listGenres;
        }

        // Returns an empty string when no genre or every genre is checked.
        public static String getGenreIds() {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            int totalSize = prefs.getInt("genreids_size", 0);
            StringBuffer genreIds = new StringBuffer();
            List<QobuzBaseItem> list = QobuzGenreStore.loadCheckedGenres();

            if (list == null || list.size() == 0) {
                return "";
            }

            int size = list.size();
            // The checked count can reach totalSize only when every stored genre is checked; with
            // 5 stored genres of which 2 are checked, holding ids 12 and 40, the result is
            // "12,40".
            if (size >= totalSize) {
                return "";
            }

            for (int i = 0; i < size; i++) {
                GenresItem item = (GenresItem) list.get(i);
                genreIds.append(item.id);
                if (i < size - 1) {
                    genreIds.append(",");
                }
            }
            return genreIds.toString();
        }

        private static List<QobuzBaseItem> loadCheckedGenres() {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            List<QobuzBaseItem> listGenres = new ArrayList<>();
            int size = prefs.getInt("genreids_size", 0);
            if (size <= 0)
                return null;

            for (int i = 0; i < size; i++) {
                GenresItem genre = new GenresItem();
                // An unchecked or missing flag skips the entry before any other key is read.
                genre.bChecked = prefs.getBoolean("genre_checked_" + i, false);
                if (!genre.bChecked) {
                    continue;
                }
                genre.name = prefs.getString("genre_name_" + i, "");
                genre.id = prefs.getString("genre_id_" + i, "");
                String strPath = prefs.getString("genre_path_" + i, "");
                String[] paths = strPath.split(",");
                if (paths != null && paths.length > 0) {
                    for (int j = 0; j < paths.length; j++) {
                        if (StringUtils2.isEmpty(paths[j])) {
                            continue;
                        }

                        int value = Integer.parseInt(paths[j]);
                        genre.path.add(value);
                    }
                    listGenres.add(genre);
                }
            }
            return listGenres;
        }

        /**
         * Every element must be a GenresItem, because each is cast before its fields are written;
         * a null list throws before anything is committed.
         */
        public static void saveGenres(List<QobuzBaseItem> listGenres) {
            prefs = WAApplication.instance.getSharedPreferences("genres", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing removes entries at indices beyond the new list's size that a longer earlier
            // save left behind, so genreids_size and the indexed keys stay consistent.
            editor.clear();
            editor.putInt("genreids_size", listGenres.size());
            for (int i = 0; i < listGenres.size(); i++) {
                GenresItem item = (GenresItem) listGenres.get(i);
                editor.putString("genre_name_" + i, item.name);
                editor.putString("genre_id_" + i, item.id);
                editor.putBoolean("genre_checked_" + i, item.bChecked);

                StringBuffer buffer = new StringBuffer();
                List<Integer> path = item.path;
                // Joins path with commas and no trailing separator, so [3, 17] becomes "3,17", the
                // form that loadGenres splits back.
                for (int j = 0; j < path.size(); j++) {
                    int value = path.get(j);
                    buffer.append(value);
                    if (j < path.size() - 1) {
                        buffer.append(",");
                    }
                }
                editor.putString("genre_path_" + i, buffer.toString());
            }

            editor.commit();
        }
    }
}
