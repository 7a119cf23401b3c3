/*
 * Plain holder of a queue source's public fields, none null by default. Quality and LastPlayIndex
 * are kept as text, as read from the queue document.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

/** A play queue's source as the speaker keeps it: name, service, search URL and play options. */
public class SourceItemBase {
    public String Name = "";
    public String Source = "";
    public String SearchUrl = "";
    /**
     * SourceQueueXml parses this as an integer and falls back to 0.
     */
    public String Quality = "0";
    public String LastPlayIndex = "1";
    public boolean isRadio = false;
    public boolean hasMedia = true;
    public boolean bCustomList = false;
    public int toneid = 0;

    /** Resets the item's fields to their defaults. */
    public void clear(SourceItemBase item) {
        // Acts on the argument, not on this object, so call clear(this) to reset the item itself.
        item.Name = "";
        item.Source = "";
        item.SearchUrl = "";
        item.Quality = "0";
        item.LastPlayIndex = "1";
        item.isRadio = false;
        item.hasMedia = true;
        item.bCustomList = false;
        item.toneid = 0;
    }

    @Override
    public String toString() {
        return "SourceItemBase [Name=" + Name + ", Source=" + Source + ", SearchUrl=" + SearchUrl + "]";
    }
}
