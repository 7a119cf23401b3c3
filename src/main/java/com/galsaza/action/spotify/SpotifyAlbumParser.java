/*
 * Builds an AlbumInfo from the speaker's track metadata XML using the shared TrackMetadata parser,
 * then pulls one extra field out by plain text search.
 */
package com.galsaza.action.spotify;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.spotify.SpotifyAlbumInfo;

import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

/**
 * Reads the track metadata the speaker reports while it plays Spotify; skiplimit comes from the
 * song:skiplimit tag, 0 when absent.
 */
public class SpotifyAlbumParser {

    public static AlbumInfo parseAlbumInfo(String xml) throws Exception {
        SpotifyAlbumInfo info = new SpotifyAlbumInfo();
        info.parse(TrackMetadata.parse(xml));
        int start = xml.indexOf("<song:skiplimit>");
        int end = xml.indexOf("</song:skiplimit>");
        // Uses the first opening and closing tags. For example, "<song:skiplimit> 6
        // </song:skiplimit>" gives the trimmed text "6", so skiplimit becomes 6; non-numeric text
        // sets 0.
        if (start >= 0 && end > start) {
            try {
                info.skiplimit = Integer.parseInt(xml.substring(start + "<song:skiplimit>".length(), end).trim());
            } catch (NumberFormatException e) {
                info.skiplimit = 0;
            }
        }
        return info;
    }
}
