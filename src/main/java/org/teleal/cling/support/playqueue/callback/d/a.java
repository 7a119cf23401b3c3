package org.teleal.cling.support.playqueue.callback.d;

/** Names of play sources that the queue code treats specially. */
public class a {
    /** Music from the phone itself, served by the phone's media server. */
    public static final String b = "MyMusic";
    /** TTPod collections. */
    public static final String d = "TTPod";
}
