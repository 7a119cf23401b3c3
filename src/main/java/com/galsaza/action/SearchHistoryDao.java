/*
 * Keeps search history in tb_search_history, one row per pair of search key and search type, on
 * the application's shared database.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.MediaInfo2;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

	SQLiteDatabase db;

	public SearchHistoryDao() {
		db = WAApplication.instance.database;
	}

	/**
	 * MediaInfo2 fields carry other data here: title holds the search key, duration the search
	 * date and url the search type. Every method below uses the same mapping. Rows come newest
	 * date first.
	 */
	public List<MediaInfo2> getSearchHistory(String keyType) {
		List<MediaInfo2> retList = new ArrayList<MediaInfo2>();
		Cursor cursor = db.rawQuery("select search_key,search_date ,search_type from tb_search_history where search_type=? order by search_date desc", new String[]{keyType});
		
		while (cursor.moveToNext()) {
			MediaInfo2 entity = new MediaInfo2();
			entity.title = cursor.getString(cursor.getColumnIndex("search_key"));
			entity.duration = cursor.getLong(cursor.getColumnIndex("search_date"));
			entity.url = cursor.getString(cursor.getColumnIndex("search_type"));
			
			retList.add(entity);
		}
		cursor.close();
		
		return retList;
	}
	
	public boolean exists(MediaInfo2 info) {
		Cursor cursor = db.rawQuery("select id from tb_search_history where search_key=? and search_type=?", new String[]{info.title, info.url});
		boolean ret = cursor.getCount() != 0;
		cursor.close();
		return ret;
	}
	
	/**
	 * Inserts when the key and type pair is new. Otherwise it only moves that row's date to
	 * info.duration, so repeated searches add no rows.
	 */
	public void add(MediaInfo2 info) {
		if (!exists(info)) {
			db.execSQL("insert into tb_search_history(search_key,search_date,search_type)values(?,?,?)",
					new Object[]{info.title, info.duration, info.url});
		}
		else {
			updateDate(info);
		}
	}
	
	public void remove(MediaInfo2 info) {
		db.execSQL("delete from tb_search_history where search_key=? and search_type=?", new Object[]{info.title, info.url});
	}
	
	public void updateDate(MediaInfo2 info) {
		db.execSQL("update tb_search_history set  search_date=? where search_key=? and search_type=?",
				new Object[]{info.duration, info.title, info.url});
	}
	
	/**
	 * Removes every entry of one type; entries of other types are kept.
	 */
	public void clearSearchHistory(String searchType) {
		db.execSQL("delete from tb_search_history where search_type=?", new Object[]{searchType});
	}
}
