/*
 * Stores and reads cached response data in an SQLite table keyed by load URL, with one row per
 * URL. addCacheItem first asks hasHistoryItem whether that URL already has a row and then either
 * updates it or inserts a new one, so saving the same URL again overwrites instead of duplicating.
 * searchCacheItem reads a row back into a bean, and rows can be removed one URL at a time or all
 * at once. Every method uses the database handle taken from AMConfig when the helper is created.
 */
package com.zentalia.amazonmusic_library.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;

public class PrimeMusicCacheHelper {

    /**
     * The handle is read once when the helper is created, so AMConfig.dbHelper must already be set
     * by then, and this instance never sees a later change to it.
     */
    SQLiteDatabase db=AMConfig.dbHelper;

    /**判断数据库中某个loadurl的缓存记录是否已经存在
     */
    public boolean hasHistoryItem(String loadUrl) {
        // A null URL returns false without a query. A query exception is printed and also returns
        // false, so addCacheItem then takes the insert branch.
        if (null == loadUrl) return false;
        try {
            Cursor cursor = db
                    .rawQuery("select id from tb_cache where loadurl=? ",
                            new String[]{loadUrl});
            // Only the row count matters here; the selected id column is never read.
            boolean b = cursor.getCount() != 0;
            cursor.close();
            return b;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return false;
    }
    /**add one cacheItem to cache table
     */
    public void addCacheItem(PrimeMusicCacheItem cacheItem) {
        // An existence check followed by an update or an insert, run as two separate statements.
        if (hasHistoryItem(cacheItem.getLoadurl())) {
            updateCacheItem(cacheItem);
        } else {
            db.execSQL(
                    "insert into tb_cache(loadurl,loaddata,cachetime,saveTime)values(?,?,?,?)",
                    new Object[] { cacheItem.getLoadurl(),

                            cacheItem.getLoaddata(),
                            cacheItem.getCacheTime(),
                            cacheItem.getSaveTime()
                    });
        }
    }
    /**remove one cacheItem from cache table
     */
    public void removeCacheItem(PrimeMusicCacheItem cacheItem) {
        db.execSQL(
                "delete from tb_cache where loadurl=? ",
                new Object[] {cacheItem.getLoadurl()});
    }
    /**remove all cacheItem from cache table
     */
    public void removeAllCacheItem() {
        db.execSQL("delete from tb_cache");
    }
    /**update one cacheItem in cache table
     */
    public void updateCacheItem(PrimeMusicCacheItem cacheItem) {
        // Matches on loadurl alone, so every row with that URL gets the new data and both times.
        db.execSQL("update tb_cache set loaddata=?,cachetime=?,saveTime=? where loadurl=? ", new Object[] {
                cacheItem.getLoaddata(), cacheItem.getCacheTime(),cacheItem.getSaveTime(),cacheItem.getLoadurl()});
    }

    /**search cacheItem from table
     */
    public PrimeMusicCacheItem searchCacheItem(String loadUrl){
        if(loadUrl==null){
            return null;
        }
        try{
            Cursor cursor=db.rawQuery("select * from tb_cache where loadurl=? ", new String[] {loadUrl});
            // The item is built before the row is checked, so a URL with no row returns an empty
            // item with unset fields. Null comes back only for a null URL or a failed query.
            PrimeMusicCacheItem searchHistoryItem=new PrimeMusicCacheItem();
            // Only the first matching row is read.
            if(cursor.moveToNext()){
                searchHistoryItem.setCacheTime(cursor.getString(cursor.getColumnIndex("cachetime")));
                searchHistoryItem.setLoaddata(cursor.getString(cursor.getColumnIndex("loaddata")));
                searchHistoryItem.setLoadurl(cursor.getString(cursor.getColumnIndex("loadurl")));
                searchHistoryItem.setSaveTime(cursor.getString(cursor.getColumnIndex("saveTime")));
            }
            cursor.close();
            return searchHistoryItem;
        }catch (Exception err){
            err.printStackTrace();
        }
        return null;
    }
}
