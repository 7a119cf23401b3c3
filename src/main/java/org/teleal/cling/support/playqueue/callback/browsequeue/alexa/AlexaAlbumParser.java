/*
 * Parses the DIDL-Lite with TrackMetadata and hands the result to AlexaAlbumInfo.parse. It then
 * pulls the radioname and controls elements out of the raw text with a regex.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.alexa;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alexa.AlexaAlbumInfo;

import java.util.regex.Matcher;

import java.util.regex.Pattern;
import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

/**
 * Reads the current track's metadata from Alexa and Pandora, which is DIDL-Lite too, into an
 * AlexaAlbumInfo: the track, and the item's radioname and controls elements where it has them.
 */
public class AlexaAlbumParser {
    public static AlbumInfo parseAlbumInfo(String metadata) throws Exception {
        AlbumInfo track = TrackMetadata.parse(metadata);
        // Unreadable metadata gives null before any AlexaAlbumInfo is made.
        if (track == null) {
            return null;
        }
        AlexaAlbumInfo info = new AlexaAlbumInfo();
        info.parse(track);
        String radioname = element(metadata, "radioname");
        if (radioname != null) {
            info.radioname = radioname.trim();
        }
        String controls = element(metadata, "controls");
        if (controls != null) {
            try {
                // A controls value that isn't an integer is ignored, leaving the field as
                // AlexaAlbumInfo.parse set it.
                info.controls = Integer.parseInt(controls.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return info;
    }

    /** The text of the first element of that name, with or without a namespace prefix. */
    private static String element(String xml, String name) {
        // Matches <controls> and <x:controls a="b"> but not <controlsX>. Text that contains a
        // child element doesn't match, and entities in the text stay undecoded.
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
