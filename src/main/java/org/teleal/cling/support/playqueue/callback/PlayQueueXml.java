/*
 * Turns a QueueModel, or raw fields, into the play queue XML text that BrowseQueueHandler reads
 * back. The with* methods all go through build with radio mode off, LastPlayIndex 1 and the shared
 * QualityConfig.currentQuality, so changing that static changes every document built afterwards.
 * build writes ListInfo before Tracks, and the reader's per-track source fallback depends on that
 * order.
 */
package org.teleal.cling.support.playqueue.callback;

import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.model.QueueModel;
import org.teleal.cling.support.playqueue.callback.quality.QualityConfig;
import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

/**
 * Builds play queue documents: PlayList with ListName, ListInfo (SourceName, SearchUrl, Quality,
 * RadioMode, TrackNumber, LastPlayIndex, SearchPage, PageCount, LoginUsername) and Tracks, each
 * TrackN with URL, Metadata (escaped DIDL-Lite) and Source.
 */
public class PlayQueueXml {

    /** A queue the speaker fills itself from the search URL. */
    public static String withoutTracks(QueueModel queue) {
        // Passing null tracks makes TrackNumber 0 and leaves Tracks empty.
        return withTracks(queue, null);
    }

    /** A queue of the given tracks; null tracks gives an empty list. */
    public static String withTracks(QueueModel queue, List albums) {
        // Quality is the enum's ordinal, so the default HIGH_DEFINITION is written as 1.
        return build(queue.name, queue.source, queue.searchUrl, false, QualityConfig.currentQuality.ordinal(), 1,
                queue.searchPage, queue.pageCount, queue.loginUsername, albums);
    }

    public static String withFavouriteTracks(QueueModel queue, List albums) {
        return withTracks(queue, albums);
    }

    public static String withTidalTracks(QueueModel queue, List albums) {
        return withTracks(queue, albums);
    }

    public static String withRhapsodyTracks(QueueModel queue, List albums) {
        return withTracks(queue, albums);
    }

    /** The document; lastPlayIndex counts from 1. */
    public static String build(String name, String source, String searchUrl, boolean radio, int quality, int lastPlayIndex,
            int searchPage, int pageCount, String login, List albums) {
        // A null list counts as empty. Every element must be an AlbumInfo, or the cast in the loop
        // throws ClassCastException.
        int n = albums == null ? 0 : albums.size();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><PlayList>");
        // Text fields go through escapeXml, which also turns a null name, source, search URL or
        // login into an empty element.
        sb.append("<ListName>").append(TrackMetadata.escapeXml(name)).append("</ListName><ListInfo>")
          .append("<SourceName>").append(TrackMetadata.escapeXml(source)).append("</SourceName>")
          .append("<SearchUrl>").append(TrackMetadata.escapeXml(searchUrl)).append("</SearchUrl>")
          .append("<Quality>").append(quality).append("</Quality>")
          .append("<RadioMode>").append(radio ? 1 : 0).append("</RadioMode>")
          .append("<TrackNumber>").append(n).append("</TrackNumber>")
          .append("<LastPlayIndex>").append(lastPlayIndex).append("</LastPlayIndex>")
          .append("<SearchPage>").append(searchPage).append("</SearchPage>")
          .append("<PageCount>").append(pageCount).append("</PageCount>")
          .append("<LoginUsername>").append(TrackMetadata.escapeXml(login)).append("</LoginUsername>")
          .append("</ListInfo><Tracks>");
        // Track elements are numbered from 1, so two albums give Track1 and Track2 with
        // TrackNumber 2.
        for (int i = 0; i < n; i++) {
            AlbumInfo album = (AlbumInfo) albums.get(i);
            // Metadata is DIDL-Lite already escaped by toDidl, so it sits as plain text and a SAX
            // reader hands the markup back. A track with no sourceType of its own takes the
            // queue's source.
            sb.append("<Track").append(i + 1).append(">")
              .append("<URL>").append(TrackMetadata.escapeXml(album.playUri)).append("</URL>")
              .append("<Metadata>").append(TrackMetadata.toDidl(album, true)).append("</Metadata>")
              .append("<Source>").append(TrackMetadata.escapeXml(album.sourceType == null || album.sourceType.isEmpty() ? source : album.sourceType))
              .append("</Source></Track").append(i + 1).append(">");
        }
        return sb.append("</Tracks></PlayList>").toString();
    }
}
