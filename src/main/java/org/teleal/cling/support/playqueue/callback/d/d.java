package org.teleal.cling.support.playqueue.callback.d;

import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

/** Track metadata: DIDL-Lite to AlbumInfo and back. */
public class d {

    /** The first item of a DIDL-Lite document; null when it has none or can't be read. */
    public static AlbumInfo a(String metadata) {
        try {
            return first(metadata);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static AlbumInfo first(String metadata) throws Exception {
        List<Item> items = DIDLContent.parse(metadata).b();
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
        if (!item.g().isEmpty() && item.g().get(0).a() != null) {
            info.playUri = item.g().get(0).a();
        }
        return info;
    }

    /** As a(String). */
    public static AlbumInfo b(String metadata) {
        return a(metadata);
    }

    /**
     * A DIDL-Lite document of one music track for the album; with escape, its markup is escaped
     * so it can stand as the text of another element.
     */
    public static String a(AlbumInfo album, boolean escape) {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" ")
          .append("xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">")
          .append("<item id=\"").append(x(album.id)).append("\" parentID=\"-1\" restricted=\"1\">")
          .append("<dc:title>").append(x(album.title)).append("</dc:title>")
          .append("<dc:creator>").append(x(album.creator)).append("</dc:creator>")
          .append("<upnp:artist>").append(x(album.artist)).append("</upnp:artist>")
          .append("<upnp:album>").append(x(album.album)).append("</upnp:album>")
          .append("<upnp:albumArtURI>").append(x(album.albumArtURI)).append("</upnp:albumArtURI>")
          .append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>")
          .append("<res duration=\"").append(ModelUtil.toTimeString(album.duration / 1000)).append("\">").append(x(album.playUri)).append("</res>")
          .append("</item></DIDL-Lite>");
        return escape ? x(sb.toString()) : sb.toString();
    }

    /** Escapes XML markup characters; null gives "". */
    public static String x(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
