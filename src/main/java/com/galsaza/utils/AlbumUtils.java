/*
 * Reads and writes recently played songs through LastPlayedDao. Before they are used, the play and
 * art links of entries from the phone's own music are pointed at the phone's current address.
 */
package com.galsaza.utils;

import com.galsaza.action.LastPlayedDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

/**
 * The recently played list (kept by {@link LastPlayedDao}) and links to this phone's own music.
 */
public class AlbumUtils {

    public static String rewriteHost(String host, String uri) {
        return UrlUtils.replaceHost(host, uri);
    }

    /**
     * Points the play and art links of the phone's own songs in list at the phone's current
     * address; other songs are left as they are. Returns the same list.
     */
    public static List<AlbumInfo> rewriteAlbumUris(List<AlbumInfo> list) {
        if (list == null) {
            return null;
        }
        // Read once per call; when the phone has no address, getIpAddress returns "" and that
        // value is passed on to rewriteHost unchanged.
        String host = DeviceUtils.getIpAddress(WAApplication.instance);
        // The list is changed in place and null entries are skipped.
        for (AlbumInfo info : list) {
            if (info != null && SourceChecker.isMyMusic(info.sourceType)) {
                info.playUri = rewriteHost(host, info.playUri);
                info.albumArtURI = rewriteHost(host, info.albumArtURI);
            }
        }
        return list;
    }

    /**
     * Each call here and below opens a new LastPlayedDao; no DAO is kept between calls.
     */
    public static int getAlbumCount() {
        return new LastPlayedDao().getLastPlayedCount();
    }

    /**
     * The song played longest ago.
     */
    public static AlbumInfo getCurrentAlbum() {
        return new LastPlayedDao().getOldestLastPlayed();
    }

    public static void removeAlbum(AlbumInfo info) {
        new LastPlayedDao().removeLastPlayed(info);
    }

    public static void saveAlbum(AlbumInfo info) {
        new LastPlayedDao().saveLastPlayed(info);
    }
}
