/*
 * Opens one shared SQLite database for the library and makes sure its five tables exist. me lazily
 * builds the single helper on its first call and keeps its writable database in a static field. It
 * then runs the create-if-missing statements on every call, so absent tables are restored before
 * use. onCreate and onDowngrade reuse the same table definitions, and onDowngrade drops all five
 * tables first, so their stored rows are lost.
 */
package com.zentalia.statisticslibrary.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private final static String DB_NAME = "statistic.db";
    /**
     * The constructor passes the literal 4, so changing this field alone does not change the
     * version handed to SQLiteOpenHelper.
     */
    private final static int DB_VER = 4;
    private static SQLiteDatabase db;
    private final String TAG = "DBHelper";
    private static DBHelper helper;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, 4);
    }

    /**
     * The Context is used only on the first call; later calls return the cached database whatever
     * context they pass.
     */
    public static SQLiteDatabase me(Context context) {
        if (helper == null) {
            helper = new DBHelper(context);
            db = helper.getWritableDatabase();
        }
        // Runs on every call, not only after creation; each statement is create-if-not-exists, so
        // repeats leave existing tables and rows untouched.
        updateTables(db);
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    /**
     * Static so that me can call it without a helper instance; its statements match createTables.
     */
    private static void updateTables(SQLiteDatabase db) {
        String sql = "create table if not exists tb_statistics(id int auto_increment primary key,report_content text,report_date text,report_type text)";
        db.execSQL(sql);

        sql = "create table if not exists tb_uploadnew(id int auto_increment primary key,upload_file_path text,upload_params text)";
        db.execSQL(sql);

        sql = "create table if not exists tb_model(id int auto_increment primary key,module text,level text,payload text,remarks text)";
        db.execSQL(sql);

        sql = "create table if not exists tb_device_info(id int auto_increment primary key,uuid text,ssid text)";
        db.execSQL(sql);

        sql = "create table if not exists tb_model_direct(id int auto_increment primary key,module text,level text,payload text,remarks text)";
        db.execSQL(sql);
    }

    private void createTables(SQLiteDatabase db) {
        String sql = "create table if not exists tb_statistics(id int auto_increment primary key,report_content text,report_date text,report_type text)";
        db.execSQL(sql);

        sql = "create table if not exists tb_uploadnew(id int auto_increment primary key,upload_file_path text,upload_params text)";
        db.execSQL(sql);

        sql = "create table if not exists tb_model(id int auto_increment primary key,module text,level text,payload text,remarks text)";
        db.execSQL(sql);

        sql = "create table if not exists tb_device_info(id int auto_increment primary key,uuid text,ssid text)";
        db.execSQL(sql);
        sql = "create table if not exists tb_model_direct(id int auto_increment primary key,module text,level text,payload text,remarks text)";
        db.execSQL(sql);
    }

    private void deleteTables(SQLiteDatabase db) {
        String sql = "drop table if exists tb_statistics";
        db.execSQL(sql);

        sql = "drop table if exists tb_uploadnew";
        db.execSQL(sql);

        sql = "drop table if exists tb_model";
        db.execSQL(sql);

        sql = "drop table if exists tb_device_info";
        db.execSQL(sql);
        sql = "drop table if exists tb_model_direct";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {


    }

    /**
     * Dropping before creating means a database from a newer schema version is rebuilt empty at
     * the current schema.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteTables(db);

        createTables(db);
    }
}
