package org.teleal.cling.support.playqueue.callback.model;

/** A queue to create on the speaker: name, source, search URL, account and paging. */
public class a {
    public String a = "";
    public String b = "";
    public String c = "";
    public String l = "";
    public int searchPage = 0;
    public int pageCount = 0;
    /** The queue this one replaces in a preset key; "" for an empty key. */
    public String replaced = "";

    public a() {
    }

    public a(String name, String source, String searchUrl) {
        this.a = name;
        this.b = source;
        this.c = searchUrl;
    }

    /** Sets the page to search and the number of pages. */
    public void a(int searchPage, int pageCount) {
        this.searchPage = searchPage;
        this.pageCount = pageCount;
    }

    /** Names the queue this one replaces in its preset key; its own name stays. */
    public void a(String replaced) {
        this.replaced = replaced;
    }
}
