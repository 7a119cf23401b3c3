package org.lanvalia.mediaserver;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Lookups in the phone's music library. */
public class f {
    /** The songs with the given MediaStore ids; unknown ids are left out. */
    public static Collection<AlbumInfo> a(Set<String> ids) {
        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (String id : ids) {
            AlbumInfo song = e.song(id);
            if (song != null) {
                list.add(song);
            }
        }
        return list;
    }

    /** The number of songs on the phone. */
    public static int b() {
        return e.songs().size();
    }
}
