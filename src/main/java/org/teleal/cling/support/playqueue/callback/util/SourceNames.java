package org.teleal.cling.support.playqueue.callback.util;

/** Names of play sources that the queue code treats specially. */
public class SourceNames {
    /** Music from the phone itself, served by the phone's media server. */
    public static final String MY_MUSIC = "MyMusic";
    /** TTPod collections. */
    public static final String TTPOD = "TTPod";
}
