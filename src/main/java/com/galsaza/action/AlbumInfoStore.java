/*
 * Stores album and track entries in the tb_album_info table of the application's shared SQLite
 * database, grouped by a folder name. Favourites and stations are two fixed folder names that go
 * through the same exists, add and remove helpers. Writers store null text fields as empty
 * strings, so the equality lookups in exists and remove can match them later. Reads rebuild
 * AlbumInfo objects from the rows, and rows from streaming sources get their URLs rewritten with
 * the current local address.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.util.SourceChecker;
import org.teleal.cling.support.playqueue.callback.util.SourceNames;

public class AlbumInfoStore {
	/**
	 * Taken from the application singleton when the store is constructed, so
	 * WAApplication.instance and its database must already exist.
	 */
	SQLiteDatabase database = WAApplication.instance.database;
	
	public boolean isFavorite(AlbumInfo AlbumInfo){
		return exists(AlbumInfo, "@Favorite5_@_2_@_0Default");
	}
	
	public boolean addFavorite(AlbumInfo AlbumInfo){
		return add(AlbumInfo, "@Favorite5_@_2_@_0Default");
	}
	
	public void removeFavorite(AlbumInfo AlbumInfo){
		remove(AlbumInfo, "@Favorite5_@_2_@_0Default");
	}
	
	public boolean isStation(AlbumInfo AlbumInfo){
		return exists(AlbumInfo, "@TuneInStation5_@_2_@_0Default");
	}
	
	public boolean addStation(AlbumInfo AlbumInfo){
		return add(AlbumInfo, "@TuneInStation5_@_2_@_0Default");
	}
	
	public void removeStation(AlbumInfo AlbumInfo){
		remove(AlbumInfo, "@TuneInStation5_@_2_@_0Default");
	}
	
	/**
	 * True when at least one row in the folder matches title, creator and artist, and duplicate
	 * rows still give true. Null fields are compared as empty strings, as insert stores them,
	 * because SQL equality never matches NULL.
	 */
	public boolean exists(AlbumInfo AlbumInfo, String folderName) {
		String title = AlbumInfo.title;
		String creator = AlbumInfo.creator;
		String artist = AlbumInfo.artist;
		
		if(title == null){
			title = "";
		}
		if(creator == null){
			creator = "";
		}
		if(artist == null){
			artist = "";
		}
		
		Cursor query = database.rawQuery(
				"select id from tb_album_info where  title=? and creator=? and artist=?  and folder_name=? ",
				new String[] { title, creator, artist, folderName});
		int count = query.getCount();
		query.close();
		if (count == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Always returns true and does no duplicate check, so adding the same item twice stores two
	 * rows.
	 */
	public boolean add(AlbumInfo AlbumInfo, String folderName) {
		insert(AlbumInfo, folderName);
		return true;
	}

	/**
	 * Matches on title, creator and folder only, so every row in the folder with that title and
	 * creator is deleted whatever its artist.
	 */
	public void remove(AlbumInfo AlbumInfo, String folderName) {
		String title = AlbumInfo.title;
		String creator = AlbumInfo.creator;
		
		if(title == null){
			title = "";
		}
		if(creator == null){
			creator = "";
		}
		
		database.execSQL(
				"delete from tb_album_info where   title=? and creator=?   and folder_name=?",
				new Object[] { title, creator, folderName });
	}

	/**
	 * Each text field becomes an empty string when null, while duration, sourceType and song_id
	 * are bound as they are.
	 */
	public void insert(AlbumInfo AlbumInfo, String folderName) {
		
		String playUri = AlbumInfo.playUri;
		String title = AlbumInfo.title;
		String creator = AlbumInfo.creator;
		String artist = AlbumInfo.artist;
		String album = AlbumInfo.album;
		String albumarturi = AlbumInfo.albumArtURI;
		
		if(playUri == null){
			playUri = "";
		}
		if(title == null){
			title = "";
		}
		if(creator == null){
			creator = "";
		}
		if(artist == null){
			artist = "";
		}
		if(album == null){
			album = "";
		}
		if(albumarturi == null){
			albumarturi = "";
		}
		
		database.execSQL(
				"insert into tb_album_info(playuri ,title, album  ,creator,artist,albumarturi ,duration ,folder_name,source_type, song_id) values(?,?,?,?,?,?,?,?,?,?) ",
				new Object[] { playUri, title, album, creator, artist, albumarturi, AlbumInfo.duration,
						folderName, AlbumInfo.sourceType, AlbumInfo.song_id });
	}

	/**
	 * Returns the folder's rows in the order the cursor yields them, or an empty list when none
	 * match.
	 */
	public List<AlbumInfo> getAlbumsInFolder(String folderName) {
		String host = NetworkUtils.getLocalAddress(WAApplication.instance);
		List<AlbumInfo> songs = new ArrayList<AlbumInfo>();
		Cursor query = database
				.rawQuery(
						"select "
						+ "playuri,title,album,creator,artist ,albumarturi ,duration ,source_type ,song_id "
						+ " from tb_album_info where folder_name=?",
						new String[] { folderName });
		AlbumInfo AlbumInfo;
		while (query.moveToNext()) {
			AlbumInfo = new AlbumInfo();
			AlbumInfo.playUri = query.getString(query.getColumnIndex("playuri"));
			AlbumInfo.creator = query.getString(query.getColumnIndex("creator"));
			AlbumInfo.artist = query.getString(query.getColumnIndex("artist"));
			AlbumInfo.albumArtURI = query.getString(query.getColumnIndex("albumarturi"));
			AlbumInfo.duration = query.getLong(query.getColumnIndex("duration"));
			AlbumInfo.album = query.getString(query.getColumnIndex("album"));
			AlbumInfo.title = query.getString(query.getColumnIndex("title"));
			AlbumInfo.sourceType = query.getString(query.getColumnIndex("source_type"));
			AlbumInfo.song_id = query.getLong(query.getColumnIndex("song_id"));
			
			// For streaming-service rows, playUri and albumArtURI go through UrlUtils.replaceHost
			// with the local address read at the start of the call.
			if (SourceChecker.isStreamingService(AlbumInfo.sourceType)){
				String url = AlbumInfo.playUri;
				String ico = AlbumInfo.albumArtURI;
				url = UrlUtils.replaceHost(host, url);
				ico = UrlUtils.replaceHost(host, ico);
				AlbumInfo.playUri = url;
				AlbumInfo.albumArtURI = ico;
			}
			

			songs.add(AlbumInfo);
		}
		query.close();
		return songs;

	}

	/**
	 * Counts rows by fetching their ids and reading the cursor size, which is zero for an empty or
	 * unknown folder.
	 */
	public int getCountInFolder(String folder) {
		Cursor query = database.rawQuery(
				"select id from tb_album_info where folder_name=?",
				new String[] { folder });
		int count = query.getCount();
		query.close();
		return count;
	}

	/**
	 * Moves every row of oldName into newName, and rows already in newName stay, so the two
	 * folders merge.
	 */
	public void renameFolder(String oldName, String newName) {
		database.execSQL(
				"update tb_album_info set folder_name=? where folder_name=?",
				new Object[] { newName, oldName });
	}

	/**
	 * Collects the text after the last "audio-item-" in each My Music play URI, so
	 * ".../audio-item-42" yields "42". URIs without that marker are skipped.
	 */
	public List<String> getAudioItemIds() {
		List<String> audioItemIds = new ArrayList<String>();
		try {
			String stype = SourceNames.MY_MUSIC;
			Cursor query = database
                    .rawQuery(
                            "select playuri from tb_album_info where source_type=?",
                            new String[] { stype });
			while (query.moveToNext()) {
				String url = query.getString(query.getColumnIndex("playuri"));
				int index = url.lastIndexOf("audio-item-");
				if(index > -1){
					String audioItem = url.substring(index + "audio-item-".length());
					audioItemIds.add(audioItem);					
				}
			}
			query.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return audioItemIds;
	}
	
}
