/* Stand-in for Cling's MediaInfo, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model;

import java.util.Map;

import org.teleal.cling.model.action.ActionArgumentValue;

/** The reply of GetMediaInfo: the current URI, its metadata and the track count. */
public class MediaInfo {
    private final String currentURI;
    private final String currentURIMetaData;
    private final String numberOfTracks;
    private final String mediaDuration;

    public MediaInfo(Map<String, ActionArgumentValue> values) {
        currentURI = value(values, "CurrentURI");
        currentURIMetaData = value(values, "CurrentURIMetaData");
        // Kept as text here; Cling's MediaInfo gives the track count as a number.
        numberOfTracks = value(values, "NrTracks");
        mediaDuration = value(values, "MediaDuration");
    }

    private static String value(Map<String, ActionArgumentValue> values, String name) {
        ActionArgumentValue v = values.get(name);
        return v == null ? null : v.toString();
    }

    public String getCurrentURI() {
        return currentURI;
    }

    public String getCurrentURIMetaData() {
        return currentURIMetaData;
    }

    public String getNumberOfTracks() {
        return numberOfTracks;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }
}
