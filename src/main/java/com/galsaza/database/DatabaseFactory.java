/*
 * Opens the app's SQLite database and creates its six tables on first use. open builds a fresh
 * helper and asks for a writable database, which runs onCreate only when the file does not yet
 * exist. Every statement uses "if not exists", so running onCreate again adds any missing table
 * and leaves existing ones, with their rows and columns, untouched.
 */
package com.galsaza.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galsaza.db.DbTables;

/**
 * Opens the app's database, creating the tables its stores query: last played songs, albums and
 * songs of the user's folders, the folders, search history, device aliases and the Qobuz search
 * cache.
 */
public class DatabaseFactory extends SQLiteOpenHelper {
    private static final String NAME = "app.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade once on each existing database.
     */
    private static final int VERSION = 1;

    /**
     * Private, so the only way in is open, which keeps no helper between calls.
     */
    private DatabaseFactory(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static SQLiteDatabase open(Context context) {
        return new DatabaseFactory(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tb_last_played(id integer primary key autoincrement, playuri text,"
                + " m_id text, title text, album text, creator text, artist text, albumarturi text, duration integer,"
                + " folder_name text, source_type text, first_played_time integer)");
        db.execSQL("create table if not exists tb_album_info(id integer primary key autoincrement, playuri text,"
                + " title text, album text, creator text, artist text, albumarturi text, duration integer,"
                + " folder_name text, source_type text, song_id text)");
        db.execSQL("create table if not exists tb_music_folder(id integer primary key autoincrement, folder_name text)");
        db.execSQL("create table if not exists tb_search_history(id integer primary key autoincrement, search_key text,"
                + " search_date integer, search_type text)");
        db.execSQL("create table if not exists tb_alias_device(id integer primary key autoincrement, devssid text, devname text)");
        // The name comes from DbTables so the stores that query this cache use the same name.
        db.execSQL("create table if not exists " + DbTables.searchCacheTable
                + "(id integer primary key autoincrement, searchurl text, content text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only creates missing tables; a column added to an existing table's statement never
        // reaches databases created earlier.
        onCreate(db);
    }
}
