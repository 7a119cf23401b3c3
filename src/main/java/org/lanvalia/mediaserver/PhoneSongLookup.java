/*
 * Looks songs up by id in PhoneMediaServer's song list and counts that list; both methods go to
 * PhoneMediaServer on each call and keep no state of their own.
 */
package org.lanvalia.mediaserver;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Lookups in the phone's music library. */
public class PhoneSongLookup {
    /** The songs with the given MediaStore ids; unknown ids are left out. */
    public static Collection<AlbumInfo> findSongs(Set<String> ids) {
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (String id : ids) {
            AlbumInfo song = PhoneMediaServer.song(id);
            // Ids that PhoneMediaServer.song can't resolve give null and are skipped. The result
            // can therefore be shorter than ids, is empty for an empty set, and follows the set's
            // iteration order.
            if (song != null) {
                list.add(song);
            }
        }
        return list;
    }

    /** The number of songs on the phone. */
    public static int songCount() {
        return PhoneMediaServer.songs().size();
    }
}
