package org.teleal.cling.support.playqueue.callback.a;

import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.d.d;
import org.teleal.cling.support.playqueue.callback.quality.QualityConfig;

/**
 * Builds play queue documents: PlayList with ListName, ListInfo (SourceName, SearchUrl, Quality,
 * RadioMode, TrackNumber, LastPlayIndex, SearchPage, PageCount, LoginUsername) and Tracks, each
 * TrackN with URL, Metadata (escaped DIDL-Lite) and Source.
 */
public class a {

    /** A queue the speaker fills itself from the search URL. */
    public static String a(org.teleal.cling.support.playqueue.callback.model.a queue) {
        return a(queue, null);
    }

    /** A queue of the given tracks; null tracks gives an empty list. */
    public static String a(org.teleal.cling.support.playqueue.callback.model.a queue, List albums) {
        return build(queue.a, queue.b, queue.c, false, QualityConfig.currentQuality.ordinal(), 1,
                queue.searchPage, queue.pageCount, queue.l, albums);
    }

    public static String c(org.teleal.cling.support.playqueue.callback.model.a queue, List albums) {
        return a(queue, albums);
    }

    public static String f(org.teleal.cling.support.playqueue.callback.model.a queue, List albums) {
        return a(queue, albums);
    }

    public static String g(org.teleal.cling.support.playqueue.callback.model.a queue, List albums) {
        return a(queue, albums);
    }

    /** The document; lastPlayIndex counts from 1. */
    public static String build(String name, String source, String searchUrl, boolean radio, int quality, int lastPlayIndex,
            int searchPage, int pageCount, String login, List albums) {
        int n = albums == null ? 0 : albums.size();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><PlayList>");
        sb.append("<ListName>").append(d.x(name)).append("</ListName><ListInfo>")
          .append("<SourceName>").append(d.x(source)).append("</SourceName>")
          .append("<SearchUrl>").append(d.x(searchUrl)).append("</SearchUrl>")
          .append("<Quality>").append(quality).append("</Quality>")
          .append("<RadioMode>").append(radio ? 1 : 0).append("</RadioMode>")
          .append("<TrackNumber>").append(n).append("</TrackNumber>")
          .append("<LastPlayIndex>").append(lastPlayIndex).append("</LastPlayIndex>")
          .append("<SearchPage>").append(searchPage).append("</SearchPage>")
          .append("<PageCount>").append(pageCount).append("</PageCount>")
          .append("<LoginUsername>").append(d.x(login)).append("</LoginUsername>")
          .append("</ListInfo><Tracks>");
        for (int i = 0; i < n; i++) {
            AlbumInfo album = (AlbumInfo) albums.get(i);
            sb.append("<Track").append(i + 1).append(">")
              .append("<URL>").append(d.x(album.playUri)).append("</URL>")
              .append("<Metadata>").append(d.a(album, true)).append("</Metadata>")
              .append("<Source>").append(d.x(album.sourceType == null || album.sourceType.isEmpty() ? source : album.sourceType))
              .append("</Source></Track").append(i + 1).append(">");
        }
        return sb.append("</Tracks></PlayList>").toString();
    }
}
