/*
 * Gathers audio item ids from AlbumInfoStore and from the last played list into a TreeSet, which
 * drops duplicates and sorts them. It then resolves the ids to songs through PhoneSongLookup.
 * Returns null, not an empty collection, when neither source yields an id.
 */
package com.galsaza.action;

import org.lanvalia.mediaserver.PhoneSongLookup;

import com.galsaza.model.AlbumInfo;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RecentItemsProvider {

	public static Collection<AlbumInfo> getRecentItems() {
		Set<String> idSet = new TreeSet<String>();
		List<String> favUrlList = new AlbumInfoStore().getAudioItemIds();
		if (null != favUrlList && favUrlList.size() > 0) {
			idSet.addAll(favUrlList);
		}
		List<String> lastPlayedList = new LastPlayedDao().getDefaultLastPlayedIds();
		if (null != lastPlayedList && lastPlayedList.size() > 0) {
			idSet.addAll(lastPlayedList);
		}
		if (idSet.size() == 0) return null;
		Collection<AlbumInfo> retList = PhoneSongLookup.findSongs(idSet);
		return retList;
	}
}
