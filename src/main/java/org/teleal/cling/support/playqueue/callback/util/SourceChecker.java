/*
 * Classifies source names with case-insensitive substring tests, except isMyMusic, which needs an
 * exact, case-sensitive match. A null source gives false everywhere except isEmptyPreset, where it
 * counts as empty.
 */
package org.teleal.cling.support.playqueue.callback.util;

/** Checks on a track's or queue's source name. */
public class SourceChecker {
    /** Music from the phone itself. */
    public static final String MY_MUSIC = SourceNames.MY_MUSIC;

    /**
     * Names are matched as substrings, so "Spotify Connect" or "amazon music" also counts as
     * streaming.
     */
    private static final String[] ONLINE = {"TuneIn", "newTuneIn", "iHeartRadio", "Tidal", "Qobuz", "Deezer", "Napster",
            "Rhapsody", "AldiLife", "SPOTIFY", "Pandora", "Douban", "Ximalaya", "Qingtingfm", "vTuner", "RadioNet", "Prime",
            "Amazon", "TTPod"};

    private static boolean has(String source, String name) {
        // Lower-casing both sides makes "usbdisk" match "USBDisk".
        return source != null && source.toLowerCase().contains(name.toLowerCase());
    }

    /** An online streaming service. */
    public static boolean isStreamingService(String source) {
        for (String s : ONLINE) {
            if (has(source, s)) {
                return true;
            }
        }
        return false;
    }

    /** TuneIn. */
    public static boolean isTuneIn(String source) {
        return has(source, "TuneIn");
    }

    /** The phone's own music. */
    public static boolean isMyMusic(String source) {
        return SourceNames.MY_MUSIC.equals(source);
    }

    /** A media server on the network, or the speaker's own USB disk. */
    public static boolean isMediaServerOrSpeakerStorage(String source) {
        // True for any name containing UPnPServer, USBDisk, UDISK or TFCARD.
        return has(source, "UPnPServer") || isSpeakerStorage(source);
    }

    /** A preset slot with nothing stored in it. */
    public static boolean isEmptyPreset(String source) {
        // After trimming, blank, "unknown" and "none" in any case all mean an empty slot.
        return source == null || source.trim().isEmpty() || "unknown".equalsIgnoreCase(source.trim())
                || "NONE".equalsIgnoreCase(source.trim());
    }

    /** iHeartRadio. */
    public static boolean isIHeartRadio(String source) {
        return has(source, "iHeartRadio");
    }

    /** The speaker's USB disk or TF card. */
    public static boolean isSpeakerStorage(String source) {
        return has(source, "USBDisk") || has(source, "UDISK") || has(source, "TFCARD");
    }
}
