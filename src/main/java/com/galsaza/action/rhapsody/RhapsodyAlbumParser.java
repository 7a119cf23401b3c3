/*
 * Builds a RhapsodyAlbumInfo in two passes. The general metadata parser fills the common fields,
 * then a plain text search picks out song:id, which becomes "0" when it is absent or empty.
 */
package com.galsaza.action.rhapsody;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;

import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

/**
 * Reads the track metadata the speaker reports while it plays Napster; the track id comes from
 * the song:id tag.
 */
public class RhapsodyAlbumParser {

    public static AlbumInfo parseAlbumInfo(String xml) throws Exception {
        RhapsodyAlbumInfo info = new RhapsodyAlbumInfo();
        info.parse(TrackMetadata.parse(xml));
        String trackId = tagValue(xml, "song:id");
        info.TrackId = trackId.length() == 0 ? "0" : trackId;
        return info;
    }

    /** Text of the first <tag>...</tag>, or "" when there is none. */
    private static String tagValue(String xml, String tag) {
        // Example: in <song:id> 42 </song:id> the text starts tag.length()+2 characters after '<',
        // past '<' and '>', and gives "42" after trim. A tag with attributes doesn't match, so the
        // result is "".
        int start = xml.indexOf("<" + tag + ">");
        int end = xml.indexOf("</" + tag + ">");
        if (start < 0 || end < start)
            return "";
        return xml.substring(start + tag.length() + 2, end).trim();
    }
}
