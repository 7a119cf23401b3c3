/*
 * Converts between DIDL-Lite text and AlbumInfo. parse reads the first item with Cling's
 * DIDLContent, and toDidl writes one music track by building the string, with every value passed
 * through escapeXml. parse never throws, and toDidl's escaped form is what PlayQueueXml puts
 * inside Metadata.
 */
package org.teleal.cling.support.playqueue.callback.util;

import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

/** Track metadata: DIDL-Lite to AlbumInfo and back. */
public class TrackMetadata {

    /** The first item of a DIDL-Lite document; null when it has none or can't be read. */
    public static AlbumInfo parse(String metadata) {
        try {
            // Any failure from the DIDL parser is printed and turned into null, so callers need
            // only a null check.
            return first(metadata);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static AlbumInfo first(String metadata) throws Exception {
        // Only items count, so a document holding only containers gives null.
        List<Item> items = DIDLContent.parse(metadata).getItems();
        if (items.isEmpty()) {
            return null;
        }
        Item item = items.get(0);
        AlbumInfo info;
        if (item instanceof MusicTrack) {
            info = new AlbumInfo();
            info.parse((MusicTrack) item);
        } else {
            info = AlbumInfo.convertFromItem(item);
        }
        // The first resource's URL, when present, overrides the playUri the conversion set;
        // without one, the converted value stays.
        if (!item.getResources().isEmpty() && item.getResources().get(0).getValue() != null) {
            info.playUri = item.getResources().get(0).getValue();
        }
        return info;
    }

    /** As parse(String). */
    public static AlbumInfo parseSpeakerStorageTrack(String metadata) {
        return parse(metadata);
    }

    /**
     * A DIDL-Lite document of one music track for the album; with escape, its markup is escaped
     * so it can stand as the text of another element.
     */
    public static String toDidl(AlbumInfo album, boolean escape) {
        StringBuilder sb = new StringBuilder();
        // Every value is escaped and a null becomes an empty element, and the class is always
        // musicTrack. album.duration is divided by 1000 before formatting, so 215000 gives 215
        // seconds.
        sb.append("<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" ")
          .append("xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">")
          .append("<item id=\"").append(escapeXml(album.id)).append("\" parentID=\"-1\" restricted=\"1\">")
          .append("<dc:title>").append(escapeXml(album.title)).append("</dc:title>")
          .append("<dc:creator>").append(escapeXml(album.creator)).append("</dc:creator>")
          .append("<upnp:artist>").append(escapeXml(album.artist)).append("</upnp:artist>")
          .append("<upnp:album>").append(escapeXml(album.album)).append("</upnp:album>")
          .append("<upnp:albumArtURI>").append(escapeXml(album.albumArtURI)).append("</upnp:albumArtURI>")
          .append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>")
          .append("<res duration=\"").append(ModelUtil.toTimeString(album.duration / 1000)).append("\">").append(escapeXml(album.playUri)).append("</res>")
          .append("</item></DIDL-Lite>");
        // Escaping the whole document turns "R&amp;B" into "R&amp;amp;B", so one XML parse of the
        // outer document restores the inner DIDL-Lite exactly.
        return escape ? escapeXml(sb.toString()) : sb.toString();
    }

    /** Escapes XML markup characters; null gives "". */
    public static String escapeXml(String s) {
        if (s == null) {
            return "";
        }
        // & must be replaced first; otherwise the & of "&lt;" would be escaped again into
        // "&amp;lt;".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
