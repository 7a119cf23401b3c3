/*
 * Builds listings from PhoneMediaServer's current snapshot of songs: either the songs themselves,
 * or LocalMusicAlbumInfo groups keyed by artist or by album. Groups keep first-seen order, which
 * follows the snapshot's title order. When the query asks for paging, one page is cut out
 * afterwards.
 */
package org.lanvalia.mediaserver;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Paged listings of the phone's music: songs, artists or albums. */
public class MusicLibrary {

    /**
     * A fixed 100 entries; nothing in queryMusic reads this value, so callers pass the size in
     * MusicSplitPageItem.pageSize themselves.
     */
    public static int getPageSize() {
        return 100;
    }

    /**
     * A page of songs (classify 2), artists (0, one entry each with its song count) or albums (1,
     * with artist and song count; LocalMusicAlbumInfo); an empty list past the last page.
     */
    public static Collection<AlbumInfo> queryMusic(MusicSplitPageItem query) {
        List<AlbumInfo> all = PhoneMediaServer.songs();
        List<AlbumInfo> result;
        // Only 2 lists songs. 0 groups by artist, and 1 or any other value groups by album.
        if (query.classify == 2) {
            result = all;
        } else {
            Map<String, LocalMusicAlbumInfo> groups = new LinkedHashMap<String, LocalMusicAlbumInfo>();
            for (AlbumInfo song : all) {
                // Unknown artists and albums arrive as "", so all such songs fold into a single
                // group titled "".
                String key = query.classify == 0 ? song.artist : song.album;
                LocalMusicAlbumInfo group = groups.get(key);
                if (group == null) {
                    group = new LocalMusicAlbumInfo();
                    group.artist = song.artist;
                    group.album = query.classify == 0 ? "" : song.album;
                    group.title = key;
                    group.sourceType = song.sourceType;
                    group.folderName = key;
                    groups.put(key, group);
                }
                // Both counters rise by one for every song in the group, so they always end equal.
                group.songCount++;
                group.songNum++;
            }
            result = new ArrayList<AlbumInfo>(groups.values());
        }
        if (!query.paged) {
            return result;
        }
        // Pages below 1 count as page 1. For example, page 3 with pageSize 100 gives from 200, so
        // 250 results yield entries 200 to 249.
        int from = Math.max(query.page - 1, 0) * query.pageSize;
        if (from >= result.size()) {
            return new ArrayList<AlbumInfo>();
        }
        // The page is copied, so the result does not depend on the list it was cut from.
        return new ArrayList<AlbumInfo>(result.subList(from, Math.min(from + query.pageSize, result.size())));
    }
}
