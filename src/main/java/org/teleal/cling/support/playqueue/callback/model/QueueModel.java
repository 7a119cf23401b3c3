/*
 * Plain holder that PlayQueueXml.withTracks reads for a queue's name, source, search URL, login
 * and paging; replaced isn't read there.
 */
package org.teleal.cling.support.playqueue.callback.model;

/** A queue to create on the speaker: name, source, search URL, account and paging. */
public class QueueModel {
    public String name = "";
    public String source = "";
    public String searchUrl = "";
    public String loginUsername = "";
    public int searchPage = 0;
    public int pageCount = 0;
    /** The queue this one replaces in a preset key; "" for an empty key. */
    public String replaced = "";

    public QueueModel() {
    }

    /**
     * Leaves the login empty and paging at 0 unless setPaging follows.
     */
    public QueueModel(String name, String source, String searchUrl) {
        this.name = name;
        this.source = source;
        this.searchUrl = searchUrl;
    }

    /** Sets the page to search and the number of pages. */
    public void setPaging(int searchPage, int pageCount) {
        // No range check is made; the values go into SearchPage and PageCount as given.
        this.searchPage = searchPage;
        this.pageCount = pageCount;
    }

    /** Names the queue this one replaces in its preset key; its own name stays. */
    public void setReplaced(String replaced) {
        this.replaced = replaced;
    }
}
