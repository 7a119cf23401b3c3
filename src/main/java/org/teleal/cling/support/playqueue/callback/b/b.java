package org.teleal.cling.support.playqueue.callback.b;

/** One preset key of a speaker: its name, play URL, picture, metadata, source and radio flag. */
public class b {
    public String a = "";
    public String b = "";
    public String c = "";
    public String d = "";
    public String e_3 = "";
    public boolean f = false;

    @Override
    public String toString() {
        return "b [name=" + a + ", url=" + b + ", source=" + e_3 + "]";
    }
}
