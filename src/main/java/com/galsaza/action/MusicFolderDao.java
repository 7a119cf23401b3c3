/*
 * Keeps the user's music folder names in tb_music_folder and deletes album rows by folder name
 * from tb_album_info, all on the application's shared database.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class MusicFolderDao {

	SQLiteDatabase db;

	public MusicFolderDao() {
		db = WAApplication.instance.database;
	}

	/**
	 * Adds a row without checking for duplicates; call folderExists first to keep names unique.
	 */
	public void addFolder(String name) {
		db.execSQL("insert into tb_music_folder(folder_name)values(?)", new Object[]{name});
	}
	
	public void removeFolder(String name) {
		db.execSQL("delete from tb_music_folder where folder_name=?", new Object[]{name});
	}
	
	public void removeAlbumsInFolder(String name) {
		db.execSQL("delete from tb_album_info where folder_name=?", new Object[]{name});
	}
	
	/**
	 * Deletes the old name's row and then inserts the new one. Albums in tb_album_info keep the
	 * old folder name.
	 */
	public void renameFolder(String name, String newName) {
		removeFolder(name);
		addFolder(newName);
	}
	
	public boolean folderExists(String name) {
		Cursor cursor = db.rawQuery("select id from tb_music_folder where folder_name=?", new String[]{name});
		boolean ret = cursor.getCount() != 0;
		cursor.close();
		return ret;
	}
	
	public List<String> getFolderNames() {
		List<String> retList = new ArrayList<String>();
		// The two reserved folder names are left out, and the rest come highest id first.
		Cursor cursor = db.rawQuery("select folder_name from tb_music_folder where folder_name!=? and folder_name!=? order by id desc ", new String[]{"@Favorite5_@_2_@_0Default", "@TuneInStation5_@_2_@_0Default"});
		while (cursor.moveToNext()) {
			retList.add(cursor.getString(cursor.getColumnIndex("folder_name")));
		}
		cursor.close();
		return retList;
	}
	
	public List<String> getRecentFolderNames() {
		List<String> retList = new ArrayList<String>();
		// Uses the same filter and order as getFolderNames but returns at most two names.
		Cursor cursor = db.rawQuery("select folder_name " +
				" from tb_music_folder where folder_name!=? and folder_name!=?" +
				" order by id desc limit 2", new String[]{"@Favorite5_@_2_@_0Default", "@TuneInStation5_@_2_@_0Default"});
		while (cursor.moveToNext()) {
			retList.add(cursor.getString(cursor.getColumnIndex("folder_name")));
		}
		cursor.close();
		return retList;
	}
}
