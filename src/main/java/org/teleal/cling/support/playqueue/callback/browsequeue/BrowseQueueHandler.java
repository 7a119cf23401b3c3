/*
 * SAX handler that turns a play queue document, as PlayQueueXml.build writes it, into a
 * SourceCurrentQueueItem. characters appends to text, startElement resets it, and endElement
 * stores the trimmed text by element name, so only leaf text is used. A track's URL, Metadata and
 * Source wait in fields until its TrackN element closes, when they become one AlbumInfo in
 * tracksList. The handler keeps state, so each document needs a fresh one, as parse makes.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import com.galsaza.model.AlbumInfo;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a play queue document (PlayList: ListName, ListInfo with SourceName, SearchUrl, Quality,
 * RadioMode and LastPlayIndex, then Tracks of URL and Metadata) into a SourceCurrentQueueItem.
 */
public class BrowseQueueHandler extends DefaultHandler {
    protected final String xml;
    protected SourceItemBase item;
    /**
     * Holds the text of the element being read. It is reset at every start tag, so a parent's
     * closing tag sees only the whitespace after its last child.
     */
    private StringBuilder text = new StringBuilder();
    private String trackUrl;
    private String trackMetadata;
    private String trackSource;

    public BrowseQueueHandler(String xml) {
        this.xml = xml;
        item = new SourceCurrentQueueItem();
    }

    /** Parses the document given to the constructor; null when it can't be read. */
    public static SourceCurrentQueueItem parse(String xml) {
        try {
            BrowseQueueHandler handler = new BrowseQueueHandler(xml);
            // Any failure, including null or malformed text, is printed and gives null rather than
            // a partly filled item.
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
            return (SourceCurrentQueueItem) handler.item;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public SourceItemBase getItem() {
        return item;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        text = new StringBuilder();
        // Track\d+ must match the whole name, so Track1 and Track12 start a track but Tracks does
        // not. Clearing here stops a track without URL or Source from inheriting the previous
        // track's values.
        if (qName != null && qName.matches("Track\\d+")) {
            trackUrl = null;
            trackMetadata = null;
            trackSource = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The parser has already decoded entities, so Metadata arrives as plain DIDL-Lite markup.
        String value = text.toString().trim();
        if (qName == null) {
            return;
        }
        switch (qName) {
            case "ListName": item.Name = value; break;
            case "SourceName": item.Source = value; break;
            case "SearchUrl": item.SearchUrl = value; break;
            case "Quality": item.Quality = value; break;
            case "LastPlayIndex": item.LastPlayIndex = value; break;
            // 1, or true in any case, means radio; anything else, including empty, is false.
            case "RadioMode": item.isRadio = "1".equals(value) || "true".equalsIgnoreCase(value); break;
            case "URL": trackUrl = value; break;
            case "Metadata": trackMetadata = value; break;
            case "Source": trackSource = value; break;
            default:
                if (qName.matches("Track\\d+") && item instanceof SourceCurrentQueueItem) {
                    AlbumInfo info = null;
                    try {
                        // Empty or unreadable metadata still yields a track: a blank AlbumInfo
                        // carrying only the URL and source.
                        info = trackMetadata == null || trackMetadata.isEmpty() ? null : TrackMetadata.parse(trackMetadata);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (info == null) {
                        info = new AlbumInfo();
                    }
                    if (trackUrl != null) {
                        info.playUri = trackUrl;
                    }
                    // Only a missing Source element falls back to the list's SourceName, which is
                    // already set because ListInfo precedes Tracks. An empty Source element stays
                    // empty.
                    info.sourceType = trackSource != null ? trackSource : item.Source;
                    ((SourceCurrentQueueItem) item).tracksList.add(info);
                }
        }
    }
}
