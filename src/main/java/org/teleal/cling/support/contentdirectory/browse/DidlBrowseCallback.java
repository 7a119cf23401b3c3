/*
 * Requests the direct children of a content-directory container and asks the server to sort them
 * by title, ascending. The DIDL reply becomes a flat list of DidlEntry objects, which the subclass
 * receives through onChildrenLoaded. Child containers come first, in the order the server sent
 * them. Items follow, sorted locally by track number and then by title. The failure and status
 * overrides have empty bodies, so nothing in this class passes a failed request on to
 * onChildrenLoaded.
 */
package org.teleal.cling.support.contentdirectory.browse;

import com.galsaza.model.DidlEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

public abstract class DidlBrowseCallback extends Browse {

    private static Logger log = Logger.getLogger(DidlTreeBrowseCallback.class.getName());
    /**
     * Kept because every DidlEntry built in received needs the service it came from.
     */
    private Service service;

    public DidlBrowseCallback(Service service, Container container) {
        // Starts at index 0 and passes no maximum count; the title sort criterion goes to the
        // server, which orders the containers.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0, null,
                new SortCriterion(true, "dc:title"));
        this.service = service;
    }

    public DidlBrowseCallback(Service service, int index, int count, Container container) {
        // Paged form: index is the first child to return and count is the maximum; count goes
        // through a string to a Long, so 50 becomes 50L.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN, "*", index,
                Long.parseLong(count + ""), new SortCriterion(true, "dc:title"));
        this.service = service;
    }

    /**
     * Called once per received reply; it gets containers first, then the sorted items.
     */
    public abstract void onChildrenLoaded(ArrayList<DidlEntry> entries);

    @Override
    public void failure(ActionInvocation arg0, UpnpResponse arg1, String arg2) {

    }

    /**
     * Builds the list in two stages, so that only the items pass through the local comparator and
     * the containers stay ahead of them.
     */
    @Override
    public void received(ActionInvocation actions, DIDLContent didl) {

        log.fine("Received browse action DIDL descriptor, creating tree nodes");
        final ArrayList<DidlEntry> entries = new ArrayList<DidlEntry>();
        try {
            // Add containers
            for (Container childContainer : didl.getContainers()) {
                log.fine("add child container " + childContainer.getTitle());
                // FALSE marks these as children, unlike the TRUE that the tree callback uses for
                // the browsed container itself.
                entries.add(new DidlEntry(childContainer, service, Boolean.FALSE));
            }

            org.log.LogUtil.verbose("didl", "DIDLContent扫描器: " + didl.getContainers().size() + "," + didl.getItems().size());
            List<DidlEntry> entries_tmp = new ArrayList<DidlEntry>();
            // Add items
            for (Item item : didl.getItems()) {
                log.fine("add child item" + item.getTitle());
                entries_tmp.add(new DidlEntry(item, service));

            }

            // Only items are sorted; the containers were already added to entries, so they keep
            // the server's order.
            Collections.sort(entries_tmp, createTrackComparator());

            entries.addAll(entries_tmp);
        } catch (Exception ex) {
            // The exception is not rethrown: entries keeps what was added before it and still
            // reaches onChildrenLoaded, so a caller may get a partial list.
            ex.printStackTrace();
        }
        onChildrenLoaded(entries);
    }

    @Override
    public void updateStatus(Status status) {

    }

    // Orders tracks by track number, then by title
    private Comparator<DidlEntry> createTrackComparator() {

        // A raw Comparator is returned where a Comparator<DidlEntry> is expected, so compare casts
        // both arguments and throws ClassCastException for any other type.
        return new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {

                return compareEntries((DidlEntry) obj1, (DidlEntry) obj2);
            }

            public int compareEntries(DidlEntry entry1, DidlEntry entry2) {
                // An item that is no MusicTrack has no track number. Pairs where neither side is a
                // MusicTrack compare by title, as tracks without a number do.
                if (entry1.asItem() instanceof MusicTrack || entry2.asItem() instanceof MusicTrack) {
                    Integer num1 = entry1.asItem() instanceof MusicTrack ? ((MusicTrack) entry1.asItem()).getOriginalTrackNumber() : null;
                    Integer num2 = entry2.asItem() instanceof MusicTrack ? ((MusicTrack) entry2.asItem()).getOriginalTrackNumber() : null;
                    String title1 = entry1.asItem().getTitle();
                    String title2 = entry2.asItem().getTitle();

                    // Example: track 3 against track 7 gives -1, so 3 comes first; two tracks
                    // numbered 5 give 0 and fall through to the pinyin title comparison; a
                    // non-track item, with a null number, against track 1 gives -1 and comes
                    // first.
                    int orderby = compareTrackNumbers(num1, num2);
                    switch (orderby) {
                        case 0: {
                            return com.galsaza.utils.pinyin.PinyinComparator.comparePinyin(title1, title2);
                        }
                    }
                    return orderby;
                }
                return com.galsaza.utils.pinyin.PinyinComparator.comparePinyin(entry1.asItem().getTitle(), entry2.asItem().getTitle());
            }
        };
    }

    /**
     * Returns only -1, 0 or 1, which the switch above relies on to detect a tie.
     */
    private int compareTrackNumbers(Integer num1, Integer num2) {

        // Null track numbers sort before non-null ones
        if ((num1 == null) && (num2 == null))
            return 0;
        if ((num1 != null) && (num2 == null))
            return 1;
        if ((num1 == null) && (num2 != null))
            return -1;

        // The sign of the difference gives the order: 4 and 9 give -5, which is reduced to -1.
        int i = num1.intValue() - num2.intValue();

        if (i == 0)
            return 0;
        else
            return (i > 0) ? 1 : -1;
    }
}
