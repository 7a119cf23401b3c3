package org.teleal.cling.support.playqueue.callback.browsequeue.c;

import com.galsaza.model.AlbumInfo;

import org.teleal.cling.support.playqueue.callback.d.d;

/** Reads the current track's metadata from iHeartRadio, which is DIDL-Lite too. */
public class a {
    public static AlbumInfo a(String metadata) throws Exception {
        return d.a(metadata);
    }
}
