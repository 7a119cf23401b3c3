package org.teleal.cling.support.playqueue.callback.browsequeue.b;

import com.galsaza.model.AlbumInfo;

import org.teleal.cling.support.playqueue.callback.d.d;

/** Reads the current track's metadata from Douban, which is DIDL-Lite too. */
public class c {
    public static AlbumInfo a(String metadata) throws Exception {
        return d.a(metadata);
    }
}
