/*
 * Turns a parsed queue source back into a queue document through PlayQueueXml.build, and encodes
 * play URLs; nothing is kept between calls.
 */
package org.teleal.cling.support.playqueue.callback;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/** Play queue documents from a queue source and its tracks. */
public class SourceQueueXml {

    /** The queue document of the source's tracks, playing from index (0-based). */
    public static String build(SourceItemBase item, List albums, int index) {
        int quality;
        try {
            quality = Integer.parseInt(item.Quality);
        } catch (NumberFormatException ex) {
            // A Quality that is null or not a number, such as "high", falls back to 0.
            quality = 0;
        }
        // The 0-based index becomes the 1-based LastPlayIndex, so 0 writes 1. Paging is zeroed and
        // the login left empty.
        return PlayQueueXml.build(item.Name, item.Source, item.SearchUrl, item.isRadio,
                quality, index + 1, 0, 0, "", albums);
    }

    /** Play URLs in the form queue documents hold them. */
    public static class PlayUrlEncoding {
        /** URL-encodes a play URL; null gives "". */
        public static String encode(String uri) {
            try {
                // Encoding is form style, so a space becomes "+", and decode turns "+" back into a
                // space.
                return uri == null ? "" : URLEncoder.encode(uri, "UTF-8");
            } catch (Exception ex) {
                return uri;
            }
        }

        /** Decodes what encode(String) encoded. */
        public static String decode(String uri) {
            try {
                return uri == null ? "" : URLDecoder.decode(uri, "UTF-8");
            } catch (Exception ex) {
                return uri;
            }
        }
    }
}
