/* Stand-in for Cling's MusicTrack, the members this app calls. Not the Cling library. */
package org.teleal.cling.support.model.item;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.PersonWithRole;

/** An item of class object.item.audioItem.musicTrack: album, artists, track number. */
public class MusicTrack extends Item {
    public static final String CLASS = "object.item.audioItem.musicTrack";

    /** The upnp:album property, or null. */
    public String getAlbum() {
        Object v = getFirstPropertyValue("album");
        return v == null ? null : v.toString();
    }

    /** The upnp:artist properties, each with its role. */
    public PersonWithRole[] getArtists() {
        List<PersonWithRole> list = new ArrayList<PersonWithRole>();
        for (Property p : properties) {
            if (p.getValue() instanceof PersonWithRole && p.getDescriptorName().equalsIgnoreCase("artist")) {
                list.add((PersonWithRole) p.getValue());
            }
        }
        return list.toArray(new PersonWithRole[0]);
    }

    /** The upnp:originalTrackNumber property, or null. */
    public Integer getOriginalTrackNumber() {
        Object v = getFirstPropertyValue("originalTrackNumber");
        try {
            return v == null ? null : Integer.valueOf(v.toString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
