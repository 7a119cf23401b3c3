/*
 * A SAX handler that extends the queue-browse handler to fill a PresetItemSpotify with five text
 * fields: PresetName, PresetKey, Press_type, Volume and Name. Each callback runs the parent's
 * logic first. startElement records the current element, and characters collects text for those
 * five elements in one shared buffer. endElement copies the trimmed text into the matching field
 * and starts a fresh buffer. Every other element is left to the parent.
 */
package org.teleal.cling.support.playqueue.callback;

import android.util.Log;

import org.teleal.cling.support.playqueue.callback.spotify.PresetItemSpotify;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PresetXmlHandler extends org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueueHandler {

    /**
     * Holds the last start tag seen and is not cleared at an end tag, so text between an end tag
     * and the next start tag is collected under the previous element's name.
     */
    String elementName = null;
    /**
     * Shared by all five elements; it is created lazily on the first text and replaced by a new
     * buffer after each stored value.
     */
    StringBuffer textBuffer = null;

    public PresetXmlHandler(String s) {
        super(s);
        // Sets item to a PresetItemSpotify, which the casts in endElement depend on.
        item = new PresetItemSpotify();
    }

    /**
     * SAX can split one element's text across several calls, so chunks are appended rather than
     * assigned.
     */
    public void characters(char ac[], int i, int j)
            throws SAXException {
        super.characters(ac, i, j);
        if (elementName != null) {
            String s = new String(ac, i, j);
            if (elementName.equals("PresetName")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(s);
            } else if (elementName.equals("PresetKey")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(s);
            } else if (elementName.equals("Press_type")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(s);
            } else if (elementName.equals("Volume")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(s);
            } else if (elementName.equals("Name")) {
                if (textBuffer == null) {
                    textBuffer = new StringBuffer();
                }
                textBuffer.append(s);
            }
        }
    }

    public void startElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException {
        super.startElement(s, s1, s2, attributes);
        // Uses the qualified name s2, the same name that endElement checks.
        elementName = s2;
    }

    public void endElement(String s, String s1, String s2)
            throws SAXException {
        super.endElement(s, s1, s2);
        // Example: <Volume> 30 </Volume> stores Volume = "30" after the trim. Once the buffer
        // exists, an empty element stores "", or only trimmed whitespace; the field is left
        // unchanged only before any text has been buffered.
        if (s2 != null) {
            if (s2.equals("PresetName")) {
                if (textBuffer != null) {
                    ((PresetItemSpotify) item).PresetName = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            } else if (s2.equals("PresetKey")) {
                if (textBuffer != null) {
                    ((PresetItemSpotify) item).PresetKey = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            } else if (s2.equals("Press_type")) {
                if (textBuffer != null) {
                    ((PresetItemSpotify) item).Press_type = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            } else if (s2.equals("Volume")) {
                if (textBuffer != null) {
                    ((PresetItemSpotify) item).Volume = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            } else if (s2.equals("Name")) {
                if (textBuffer != null) {
                    ((PresetItemSpotify) item).Name = textBuffer.toString().trim();
                    textBuffer = new StringBuffer();
                }
            }
        }

    }

    public void endDocument()
            throws SAXException {
        super.endDocument();
        // Logs the filled item at error level after the parent has finished.
        Log.e("label", "parse ok----------" + item);


    }
}
