/*
 * Stores the recently played track list in tb_last_played on the application's shared SQLite
 * database. Each track is keyed by m_id, which is its play URI from the last "/" on.
 * saveLastPlayed inserts a new row, or, when existsLastPlayed finds the key, restamps
 * first_played_time through touchLastPlayed; it then refreshes the menu bars. Readers sort by that
 * time and pass streaming-service URIs through rewriteHost with the device uuid. The static
 * loadAllLastPlayed and restoreLastPlayed copy all rows out and back in with their ids and times
 * intact.
 */
package com.galsaza.action;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MenuSlideNotifier;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.util.SourceChecker;
import org.teleal.cling.support.playqueue.callback.util.SourceNames;

public class LastPlayedDao {

	SQLiteDatabase db;
	
	public LastPlayedDao() {
		db = WAApplication.instance.database;
	}
	
	/**
	 * Returns at most 100 tracks, most recently stamped first, or an empty list. local_id and
	 * publish_time are not set here.
	 */
	public List<AlbumInfo> getLastPlayed() {
		List<AlbumInfo> retList = new ArrayList<AlbumInfo>();
		String uuid = DeviceUtils.getDeviceUuid(WAApplication.instance);
		Cursor cursor = db.rawQuery("select playuri,title,album,creator,artist" +
				" ,albumarturi ,duration ,source_type  from tb_last_played " +
				" order by first_played_time desc limit 100", null);
		while (cursor.moveToNext()) {
			AlbumInfo infoEntity = new AlbumInfo();
			infoEntity.playUri = cursor.getString(cursor.getColumnIndex("playuri"));// 播放链接
			infoEntity.creator = cursor.getString(cursor.getColumnIndex("creator"));
			infoEntity.artist = cursor.getString(cursor.getColumnIndex("artist"));
			infoEntity.albumArtURI = cursor.getString(cursor.getColumnIndex("albumarturi"));
			infoEntity.duration = cursor.getLong(cursor.getColumnIndex("duration"));
			
			infoEntity.album = cursor.getString(cursor.getColumnIndex("album"));
			infoEntity.title = cursor.getString(cursor.getColumnIndex("title"));// 歌曲名
			infoEntity.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
			
			// tempArtUri holds the play URI and tempPlayUri the art URI, so each field gets back
			// its own rewritten value. Rows that are not from a streaming service keep their URIs
			// as stored.
			if (SourceChecker.isStreamingService(infoEntity.sourceType)) {
				String tempArtUri = infoEntity.playUri;
				String tempPlayUri = infoEntity.albumArtURI;
				tempArtUri = AlbumUtils.rewriteHost(uuid, tempArtUri);
				tempPlayUri = AlbumUtils.rewriteHost(uuid, tempPlayUri);
				infoEntity.playUri = tempArtUri;
				infoEntity.albumArtURI = tempPlayUri;
			}
			retList.add(infoEntity);
		}
		cursor.close();
		
		return retList;
	}
	
	/**
	 * The key is cut without checks. A null playUri throws NullPointerException, and a URI without
	 * "/" makes substring(-1) throw. saveLastPlayed rules out both cases before calling.
	 */
	public void touchLastPlayed(AlbumInfo info) {
		long firstPlayedTime = System.currentTimeMillis();
		db.execSQL("update tb_last_played set first_played_time=? where m_id=?", new Object[]{firstPlayedTime, info.playUri.substring(info.playUri.lastIndexOf("/"))});
	}
	
	public synchronized void saveLastPlayed(AlbumInfo info) {
		if (StringUtils2.isEmpty(info.playUri) || info.playUri.lastIndexOf("/") < 0) {
			return;
		}
		long firstPlayedTime = System.currentTimeMillis();
		if (!existsLastPlayed(info)) {
			// folder_name is always stored empty, and first_played_time starts at the insert time.
			db.execSQL("insert into tb_last_played(playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?) ",
				new Object[]{info.playUri, info.playUri.substring(info.playUri.lastIndexOf("/")), info.title, info.album, info.creator, info.artist, info.albumArtURI, info.duration, "", info.sourceType, firstPlayedTime});
		}
		else {
			touchLastPlayed(info);
		}
		MenuSlideNotifier.getInstance().notifyLocMusicBars();
	}
	
	public void removeLastPlayed(AlbumInfo info) {
		db.execSQL("delete from tb_last_played where m_id=?", new String[]{info.playUri.substring(info.playUri.lastIndexOf("/"))});
	}
	
	/**
	 * Never returns null: an empty table yields the fresh, unfilled AlbumInfo. The limit of 1 lets
	 * the loop run at most once.
	 */
	public AlbumInfo getOldestLastPlayed() {
		AlbumInfo retValue = new AlbumInfo();
		String uuid = DeviceUtils.getDeviceUuid(WAApplication.instance);
		Cursor cursor = db.rawQuery("select playuri, title, album, creator, artist, albumarturi, duration, source_type  from tb_last_played " +
				" order by first_played_time asc limit 1", null);
		while (cursor.moveToNext()) {
			retValue.playUri = cursor.getString(cursor.getColumnIndex("playuri"));// 播放链接
			retValue.creator = cursor.getString(cursor.getColumnIndex("creator"));
			retValue.artist = cursor.getString(cursor.getColumnIndex("artist"));
			retValue.albumArtURI = cursor.getString(cursor.getColumnIndex("albumarturi"));
			retValue.duration = cursor.getLong(cursor.getColumnIndex("duration"));
			
			retValue.album = cursor.getString(cursor.getColumnIndex("album"));
			retValue.title = cursor.getString(cursor.getColumnIndex("title"));// 歌曲名
			retValue.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
			
			if (SourceChecker.isStreamingService(retValue.sourceType)) {
				String tempArtUri = retValue.playUri;
				String tempPlayUri = retValue.albumArtURI;
				tempArtUri = AlbumUtils.rewriteHost(uuid, tempArtUri);
				tempPlayUri = AlbumUtils.rewriteHost(uuid, tempPlayUri);
				retValue.playUri = tempArtUri;
				retValue.albumArtURI = tempPlayUri;
			}
		}
		cursor.close();
		
		return retValue;
	}
	
	/**
	 * Uses the same m_id rule as saveLastPlayed, but an empty or slash-less URI gives false
	 * instead of throwing.
	 */
	public boolean existsLastPlayed(AlbumInfo info) {
		if (StringUtils2.isEmpty(info.playUri)) {
			return false;
		}
		int index = info.playUri.lastIndexOf("/");
		if (index < 0) {
			return false;
		}
		Cursor cursor = db.rawQuery("select id from tb_last_played where m_id=?", new String[]{info.playUri.substring(index)});
		boolean ret = cursor.getCount() != 0;
		cursor.close();
		return ret;
	}
	
	public int getLastPlayedCount() {
		// The limit caps the count at 100 however many rows exist.
		Cursor cursor = db.rawQuery("select id from tb_last_played limit 100", new String[]{});
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}
	
	/**
	 * Only SourceNames.MY_MUSIC rows count. The id is the text after the last "audio-item-", so
	 * ".../audio-item-42" gives "42"; rows without that marker are skipped.
	 */
	public List<String> getLastPlayedIds(int limitCount) {
		List<String> idList = new ArrayList<String>();
		try {
			String limitStr = "select  playuri from tb_last_played where source_type=? order by first_played_time desc limit ";
			String limit2Str = "select  playuri from tb_last_played where source_type=?";
			// A positive limitCount orders newest first and appends the count, so 5 gives "limit
			// 5". Zero or less reads every matching row with no ordering.
			String sql = limitCount > 0 ? limitStr + limitCount : limit2Str;
			String sourceType = SourceNames.MY_MUSIC;
			Cursor cursor = db.rawQuery(sql, new String[]{sourceType});
			while (cursor.moveToNext()) {
				String tempStr = cursor.getString(cursor.getColumnIndex("playuri"));
				int index = tempStr.lastIndexOf("audio-item-");
				if (index > -1) {
					tempStr = tempStr.substring(index + "audio-item-".length());
					idList.add(tempStr);
				}
			}
			cursor.close();
		} catch (Exception e) {
			// Failures, such as a null playuri, are printed, and the ids gathered so far are
			// returned.
			e.printStackTrace();
		}
		return idList;
	}
	
	public List<String> getDefaultLastPlayedIds() {
		return getLastPlayedIds(100);
	}
	
	/**
	 * Reads all rows. It keeps the row id in local_id and first_played_time, as text, in
	 * publish_time, so restoreLastPlayed can write them back.
	 */
	public static List<AlbumInfo> loadAllLastPlayed(SQLiteDatabase db) {
		List<AlbumInfo> retList = new ArrayList<AlbumInfo>();
		Cursor cursor = db.rawQuery("select id,playuri,title,album,creator,artist" +
				" ,albumarturi ,duration ,source_type,first_played_time  from tb_last_played", null);
		while (cursor.moveToNext()) {
			AlbumInfo infoEntity = new AlbumInfo();
			infoEntity.local_id = cursor.getString(cursor.getColumnIndex("id"));
			infoEntity.playUri = cursor.getString(cursor.getColumnIndex("playuri"));// 播放链接
			infoEntity.title = cursor.getString(cursor.getColumnIndex("title"));// 歌曲名
			infoEntity.album = cursor.getString(cursor.getColumnIndex("album"));
			infoEntity.creator = cursor.getString(cursor.getColumnIndex("creator"));
			infoEntity.artist = cursor.getString(cursor.getColumnIndex("artist"));
			infoEntity.albumArtURI = cursor.getString(cursor.getColumnIndex("albumarturi"));
			infoEntity.duration = cursor.getLong(cursor.getColumnIndex("duration"));
			infoEntity.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
			infoEntity.publish_time = cursor.getString(cursor.getColumnIndex("first_played_time"));
			
			retList.add(infoEntity);
		}
		cursor.close();
		return retList;
	}
	
	/**
	 * A null or empty list does nothing. Each playUri needs a "/" for m_id; otherwise the loop
	 * throws and later rows are not written. Locks the class, not a DAO instance.
	 */
	public static synchronized void restoreLastPlayed(SQLiteDatabase db, List<AlbumInfo> list) {
		if (null == list || list.size() == 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			AlbumInfo info = list.get(i);
			String mId = info.playUri.substring(info.playUri.lastIndexOf("/"));
			db.execSQL("insert into tb_last_played(id, playuri, m_id, title, album, creator, artist, albumarturi, duration, folder_name, source_type, first_played_time) values(?,?,?,?,?,?,?,?,?,?,?,?) ",
					new Object[]{info.local_id, info.playUri, mId, info.title, info.album,
							info.creator, info.artist, info.albumArtURI, info.duration, "", info.sourceType, info.publish_time});
		}
	}
}
