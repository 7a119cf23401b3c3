/*
 * Reads values out of Cling DIDL-Lite objects from a UPnP content directory. It logs a container's
 * fields and picks out item properties and the first resource URL. It also decides from a
 * container's search classes whether the container offers images, video or audio. Every helper is
 * static and keeps no state. Null input yields "" or false, except in logContainerInfo, which logs
 * a warning and returns.
 */
package org.lanvalia.mediaserver.utils;

import java.util.List;

import org.log.Logger;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLContentScanner {

    /**
     * Each constant carries the DIDL property descriptor name that getPropertyValue compares
     * against, ignoring case.
     */
    public enum ENUMNASMEDIAINFOTYPE {
        DATE("date"),
        ARTIST("artist"),
        ALBULM("album"),
        ALBUMARTURI("albumArtURI");

        private String value = "";

        private ENUMNASMEDIAINFOTYPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Logs one line per search class, then one summary line with the ids, creator, title and the
     * counts of children, items, properties, sub-containers and search classes. Everything is
     * logged at warn level under the UPNP-SEARCH tag.
     */
    public static void logContainerInfo(Container container) {
        if (container == null) {
            Logger.warn("UPNP-SEARCH", "NAS Container Info  forbidden with null container");
            return;
        }

        int childCount = container.getChildCount();
        String creator = container.getCreator();
        String titileValue = container.getId();

        String ptitle = container.getTitle();
        String pid = container.getParentID();

        List<Item> items = container.getItems();
        List<DIDLObject.Property> property = container.getProperties();
        List<Container> subs = container.getContainers();
        List<DIDLObject.Class> searchClasses = container.getSearchClasses();

        int itemSize = items.size();
        int propSize = property.size();
        int subSize = subs.size();
        int searchSize = searchClasses.size();

        String detail = "";
        // Labelled "id" but holds the value of container.getId().
        detail += "id=" + titileValue + ", ";
        detail += "pid=" + pid + ", ";
        detail += "creator=" + creator + ", ";
        detail += "title=" + ptitle + ", ";

        detail += "childCount=" + childCount + ", ";
        detail += "itemSize=" + itemSize + ", ";
        detail += "propSize=" + propSize + ", ";
        detail += "subSize=" + subSize + ", ";
        detail += "searchSize=" + searchSize;

        Logger.warn("UPNP-SEARCH", "Search Class Info entry ==>");

        for (DIDLObject.Class searchC : searchClasses) {

            Logger.warn("UPNP-SEARCH", "Search Class Info..." + searchC.getFriendlyName() + "  ;" + searchC.getValue());

        }
        Logger.warn("UPNP-SEARCH", "Container Info ==>" + detail);

    }

    /**
     * Returns, as text, the value of the first property whose descriptor name equals "albumArtURI"
     * ignoring case, or "" when there is none. This gives the same result as getPropertyValue with
     * ALBUMARTURI.
     */
    public static String getAlbumArtUri(Item cItem) {

        if (cItem == null)
            return "";

        List<DIDLObject.Property> pList = cItem.getProperties();

        for (DIDLObject.Property p : pList) {
            if (p.getDescriptorName().equalsIgnoreCase(
                    ENUMNASMEDIAINFOTYPE.ALBUMARTURI.getValue()))
                return p.getValue().toString();
        }

        return "";
    }

    /**
     * Scans the item's properties in order and returns the first match's value through toString. A
     * repeated property therefore yields only its first occurrence, and no match gives "".
     */
    public static String getPropertyValue(Item cItem,
                                          ENUMNASMEDIAINFOTYPE infotype) {

        if (cItem == null)
            return "";

        List<DIDLObject.Property> pList = cItem.getProperties();

        for (DIDLObject.Property p : pList) {
            if (p.getDescriptorName().equalsIgnoreCase(infotype.getValue()))
                return p.getValue().toString();
        }

        return "";
    }

    /**
     * Skips resources whose value is null or only whitespace and returns the first other value
     * untrimmed. It gives "" when the item is null or has no such resource.
     */
    public static String getFirstResourceUrl(Item item) {

        if (item == null) {
            return "";
        }

        final List<Res> reses = item.getResources();
        String resource = "";
        for (Res res : reses) {
            final String resValue = res.getValue();
            if (resValue != null && resValue.trim().length() != 0) {
                resource = resValue;
                break;
            }
        }

        return resource;
    }

    /**
     * True when any search class contains one of the photo or image class names, ignoring case. It
     * is a substring test, so "object.item.imageItem.photo.x" also matches, and the first hit ends
     * the loop.
     */
    public static boolean hasImageClass(Container container) {

        if (container == null) {
            return false;
        }
        final List<DIDLObject.Class> searchClasses = container.getSearchClasses();

        // A null list from the container counts as having no classes.
        if (searchClasses == null) {
            return false;
        }

        for (DIDLObject.Class searchC : searchClasses) {
            final String searchClass = searchC.getValue();
            if (searchClass != null) {

                final String searchClassLower = searchClass.toLowerCase();
                boolean isImageClass = searchClassLower
                        .contains("object.item.imageItem.photo".toLowerCase())
                        || searchClassLower
                        .contains("object.container.album.photoAlbum"
                                .toLowerCase())
                        || searchClassLower.contains("object.item.imageItem"
                        .toLowerCase());
                if (isImageClass) {

                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Same scheme as hasImageClass, with four video-related class names each tested as a
     * case-insensitive substring.
     */
    public static boolean hasVideoClass(Container container) {

        if (container == null) {
            return false;
        }
        final List<DIDLObject.Class> searchClasses = container.getSearchClasses();

        if (searchClasses == null) {
            return false;
        }

        for (DIDLObject.Class searchC : searchClasses) {
            final String searchClass = searchC.getValue();
            if (searchClass != null) {

                final String searchClassLower = searchClass.toLowerCase();
                boolean isImageClass = searchClassLower
                        .contains("object.container.person.movieActor"
                                .toLowerCase())
                        || searchClassLower
                        .contains("object.item.videoItem".toLowerCase())
                        || searchClassLower.contains("object.container.album.videoAlbum"
                        .toLowerCase())
                        || searchClassLower
                        .contains("object.container.genre.movieGenre"
                                .toLowerCase());

                if (isImageClass) {

                    return true;
                }

            }

        }
        return false;
    }

    /**
     * Mixes two tests. Any class containing "object.item.audioItem" matches, such as
     * "object.item.audioItem.musicTrack". The genre and album names must equal the whole class
     * value ignoring case, so "object.container.album.musicAlbum.x" does not match.
     */
    public static boolean hasAudioClass(Container container) {

        if (container == null) {
            return false;
        }

        final List<DIDLObject.Class> searchClasses = container.getSearchClasses();

        if (searchClasses == null) {
            return false;
        }

        for (DIDLObject.Class searchC : searchClasses) {
            final String searchClass = searchC.getValue();
            if (searchClass != null) {

                final String searchClassLower = searchClass.toLowerCase();
                // The local name is the same as in the image check, but here it holds the audio
                // test.
                boolean isImageClass = searchClassLower.contains("object.item.audioItem".toLowerCase())
                        || searchClassLower.equalsIgnoreCase("object.container.genre.musicGenre".toLowerCase())
                        || searchClassLower.equalsIgnoreCase("object.container.album.musicAlbum");

                if (isImageClass) {

                    return true;
                }

            }

        }
        return false;
    }
}
