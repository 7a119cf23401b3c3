/*
 * Delegates to TrackMetadata.parse, giving the first DIDL-Lite item, or null when there is none or
 * the text can't be read.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.iheartradio;

import com.galsaza.model.AlbumInfo;

import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

/** Reads the current track's metadata from iHeartRadio, which is DIDL-Lite too. */
public class IHeartRadioAlbumParser {
    public static AlbumInfo parseAlbumInfo(String metadata) throws Exception {
        return TrackMetadata.parse(metadata);
    }
}
