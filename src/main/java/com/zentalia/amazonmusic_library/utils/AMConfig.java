/*
 * Holds process-wide state in static fields that init fills: the host's listener and an open
 * writable database. init must run before anything reads dbHelper or mOnPrimeMusicListener, or
 * both are null. DbOpenHelper creates the cache and search-history tables when the database file
 * is first made.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

/**
 * Set up once by the application: the cache and search-history database, and the app's listener
 * that does what the library leaves to its host.
 */
public class AMConfig {

    /**
     * Holds the open SQLiteDatabase itself, which is null until init runs.
     */
    public static SQLiteDatabase dbHelper;
    public static OnPrimeMusicListener mOnPrimeMusicListener;

    public static void init(Context context, OnPrimeMusicListener listener) {
        // Calling init again replaces the listener and opens the database anew.
        mOnPrimeMusicListener = listener;
        // The application context keeps the helper from holding a passed activity;
        // getWritableDatabase creates or opens the file and runs onCreate when it is new.
        dbHelper = new DbOpenHelper(context.getApplicationContext()).getWritableDatabase();
    }

    /**
     * What the host app does for the Prime screens.
     */
    public interface OnPrimeMusicListener {
        void showLoading(FragmentActivity activity);

        void hideLoading(FragmentActivity activity);

        /** hands the encrypted login to the speaker */
        void gotoDeviceLogin(FragmentActivity activity, int framid, String param, String deviceuuid);

        void indexBack(FragmentActivity activity);

        void hideMiniBar(boolean hide);

        void setExplicit(FragmentActivity activity, int explicit);

        void GotoBuy(FragmentActivity activity, String purchaseLink);

        /** type is the explicit setting chosen by the option button: 1 blocks, 0 unblocks */
        void showDialog(FragmentActivity activity, String title, String msg, String cancel, String option,
                        int type, OnGetCheckListener listener);

        void showCloseExplicit(FragmentActivity activity, NodeItemAdapter adapter);

        void gotoLogout(FragmentActivity activity, int framid);
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {
        DbOpenHelper(Context context) {
            super(context, "primemusic.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The tb_cache columns match PrimeMusicCacheItem, and the tb_search_history columns
            // match PrimeMusicSearchHistoryItem; "if not exists" keeps a repeated run harmless.
            db.execSQL("create table if not exists tb_cache(id integer primary key autoincrement,"
                    + "loadurl text,loaddata text,cachetime text,saveTime text)");
            db.execSQL("create table if not exists tb_search_history(id integer primary key autoincrement,"
                    + "search_key text,search_date integer,search_type text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
