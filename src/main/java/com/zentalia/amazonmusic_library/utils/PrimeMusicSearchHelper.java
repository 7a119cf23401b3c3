/*
 * Keeps a list of search keywords for each search type in an SQLite table, where a keyword and
 * type pair names one row and its date sets the order. addHistoryItem checks the pair with
 * hasHistoryItem and then either inserts it or only refreshes its date, so repeating a search
 * moves that keyword to the top of queryAllHistory instead of adding a duplicate. Rows can be
 * removed one pair at a time or for a whole type. All methods use the database handle read from
 * AMConfig when the helper is created.
 */
package com.zentalia.amazonmusic_library.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class PrimeMusicSearchHelper {

    SQLiteDatabase db= AMConfig.dbHelper;

    /**
     * Returns the newest first by search_date, and an empty list when the type has no rows. Each
     * item gets only its key and date; its searchType field is left unset.
     */
    public List<PrimeMusicSearchHistoryItem> queryAllHistory(String search_type){
        List<PrimeMusicSearchHistoryItem> searchHistoryItemList = new ArrayList<>();
        Cursor cursor = db
                .rawQuery(
                        "select search_key,search_date ,search_type from tb_search_history where search_type=? order by search_date desc",
                        new String[] { search_type });
        while (cursor.moveToNext()) {
            PrimeMusicSearchHistoryItem item=new PrimeMusicSearchHistoryItem();
            item.searchKey = cursor.getString(cursor.getColumnIndex("search_key"));
            item.searchDate = cursor.getLong(cursor.getColumnIndex("search_date"));
            searchHistoryItemList.add(item);
        }
        cursor.close();
        return searchHistoryItemList;
    }

    /**判断数据库中某个关键字和类型的搜索记录是否已经存在
     */
    public boolean hasHistoryItem(PrimeMusicSearchHistoryItem history) {
        // This helper has no null check or catch, so a query failure reaches the caller.
        Cursor cursor = db
                .rawQuery("select id from tb_search_history where search_key=? and search_type=?",
                        new String[] { history.searchKey ,history.searchType});
        boolean b = cursor.getCount() != 0;
        cursor.close();
        return b;
    }

    /**add one historyItem to search history table
     */
    public void addHistoryItem(PrimeMusicSearchHistoryItem historyItem) {
        if (!hasHistoryItem(historyItem)) {
            db.execSQL(
                    "insert into tb_search_history(search_key,search_date,search_type)values(?,?,?)",
                    new Object[] { historyItem.searchKey, historyItem.searchDate, historyItem.searchType});
        } else {
            updateHistoryItem(historyItem);
        }
    }

    /**remove one historyItem from search history table
     */
    public void removeHistoryItem(PrimeMusicSearchHistoryItem historyItem) {
        db.execSQL(
                "delete from tb_search_history where search_key=? and search_type=?",
                new Object[] { historyItem.searchKey,historyItem.searchType });
    }

    /**update one historyItem in search history table
     */
    public void updateHistoryItem(PrimeMusicSearchHistoryItem historyItem) {
        // Only the date changes; key and type are used to find the row.
        db.execSQL("update tb_search_history set  search_date=? where search_key=? and search_type=?", new Object[] {
                historyItem.searchDate,historyItem.searchKey,historyItem.searchType});
    }
    /**清除历史数据
     */
    public void clearHistory(String search_type){
        // Deletes every keyword of this type and leaves the history of other types alone.
        db.execSQL("delete from tb_search_history where search_type=?",new Object[]{search_type});
    }
}
