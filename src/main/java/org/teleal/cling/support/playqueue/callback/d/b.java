package org.teleal.cling.support.playqueue.callback.d;

/** Checks on a track's or queue's source name. */
public class b {
    /** Music from the phone itself. */
    public static final String b = a.b;

    private static final String[] ONLINE = {"TuneIn", "newTuneIn", "iHeartRadio", "Tidal", "Qobuz", "Deezer", "Napster",
            "Rhapsody", "AldiLife", "SPOTIFY", "Pandora", "Douban", "Ximalaya", "Qingtingfm", "vTuner", "RadioNet", "Prime",
            "Amazon", "TTPod"};

    private static boolean has(String source, String name) {
        return source != null && source.toLowerCase().contains(name.toLowerCase());
    }

    /** An online streaming service. */
    public static boolean b(String source) {
        for (String s : ONLINE) {
            if (has(source, s)) {
                return true;
            }
        }
        return false;
    }

    /** TuneIn. */
    public static boolean c(String source) {
        return has(source, "TuneIn");
    }

    /** The phone's own music. */
    public static boolean e(String source) {
        return a.b.equals(source);
    }

    /** A media server on the network, or the speaker's own USB disk. */
    public static boolean f(String source) {
        return has(source, "UPnPServer") || k(source);
    }

    /** A preset slot with nothing stored in it. */
    public static boolean i(String source) {
        return source == null || source.trim().isEmpty() || "unknown".equalsIgnoreCase(source.trim())
                || "NONE".equalsIgnoreCase(source.trim());
    }

    /** iHeartRadio. */
    public static boolean j(String source) {
        return has(source, "iHeartRadio");
    }

    /** The speaker's USB disk or TF card. */
    public static boolean k(String source) {
        return has(source, "USBDisk") || has(source, "UDISK") || has(source, "TFCARD");
    }
}
