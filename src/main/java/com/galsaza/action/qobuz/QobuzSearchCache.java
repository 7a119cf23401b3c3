/*
 * Caches raw response bytes per search URL in the app's shared SQLite database, one row per
 * searchurl in DbTables.searchCacheTable. saveSearchCache acts as an upsert: it probes with
 * hasSearchCache, then either updates the row or inserts a new one. loadSearchCache reads the row
 * back into a QobuzRequestBody. Values are bound through ? parameters rather than spliced into the
 * SQL.
 */
package com.galsaza.action.qobuz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.db.DbTables;
import com.galsaza.model.qobuz.QobuzRequestBody;

public class QobuzSearchCache {

    private static QobuzSearchCache instance;
    private SQLiteDatabase database;

    private QobuzSearchCache() {
        // Captured once when the singleton is built, so WAApplication.instance.database must be
        // open before the first getInstance call.
        database = WAApplication.instance.database;
    }

    public static QobuzSearchCache getInstance() {
        if (instance == null) {
            instance = new QobuzSearchCache();
        }
        return instance;
    }

    public void saveSearchCache(QobuzRequestBody body) {
        if (hasSearchCache(body.searchUrl)) {
            updateSearchCache(body);
            return;
        }

        String sql = "insert into " + DbTables.searchCacheTable + "(searchurl, content) values(?,?) ";
        database.execSQL(sql, new Object[]{body.searchUrl, body.content});
    }

    public QobuzRequestBody loadSearchCache(String searchUrl) {
        String sql = "select searchurl, content from " + DbTables.searchCacheTable + " where searchurl=?";
        String url = "";
        byte[] blob = null;

        Cursor cursor = database.rawQuery(sql, new String[]{searchUrl});
        // If several rows match, each later row overwrites the earlier one, so the last row
        // returned wins.
        while (cursor.moveToNext()) {
            int colContent = cursor.getColumnIndex("content");
            if (colContent != -1) {
                blob = cursor.getBlob(colContent);
            }

            int colSearchUrl = cursor.getColumnIndex("searchurl");
            if (colSearchUrl != -1) {
                url = cursor.getString(colSearchUrl);
            }
        }
        cursor.close();

        // Always returns a body; when no row matched, content is null and searchUrl is the empty
        // string, so callers should test content before use.
        QobuzRequestBody requestBody = new QobuzRequestBody();
        requestBody.content = blob;
        requestBody.searchUrl = url;
        return requestBody;
    }

    public void updateSearchCache(QobuzRequestBody body) {
        String sql = "update " + DbTables.searchCacheTable + " set content=? where searchurl=?";
        database.execSQL(sql, new Object[]{body.content, body.searchUrl});
    }

    public boolean hasSearchCache(String searchUrl) {
        String sql = "select searchurl from " + DbTables.searchCacheTable + " where searchurl=?";
        Cursor cursor = database.rawQuery(sql, new String[]{searchUrl});
        boolean hasData = cursor.getCount() != 0;
        cursor.close();
        return hasData;
    }
}
