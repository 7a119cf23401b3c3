/*
 * Turns the XML metadata string into an AlbumInfo: TrackMetadata parses the XML and
 * DeezerAlbumInfo fills itself from it. Any exception from either step reaches the caller.
 */
package com.galsaza.action.deezer;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;

import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

/**
 * Reads the track metadata the speaker reports while it plays Deezer.
 */
public class DeezerAlbumParser {

    public static AlbumInfo parseAlbumInfo(String xml) throws Exception {
        DeezerAlbumInfo info = new DeezerAlbumInfo();
        info.parse(TrackMetadata.parse(xml));
        return info;
    }
}
