/*
 * Builds request addresses for the music service's web API by joining BASE, a path and query
 * parameters. Catalog-dependent reads append RhapsodyConfig.catalogParam, read on each call, so
 * changing it affects every later address. Add and single-item addresses that name an id leave it
 * off.
 */
package com.galsaza.action.rhapsody;

/**
 * Addresses of the Napster web API (version 2.2). Catalog requests carry
 * RhapsodyConfig.catalogParam.
 */
public class RhapsodyUrls {
    /** The API's root; tests point it at this machine. */
    public static String BASE = "https://api.napster.com/v2.2";

    /** A track by id, as a format with one %s. */
    public static String getTrackUrl() {
        // With an empty catalogParam the format ends in a bare "?". The caller fills the %s, e.g.
        // String.format(getTrackUrl(), id).
        return BASE + "/tracks/%s?" + RhapsodyConfig.catalogParam;
    }

    public static String libraryTracks(int limit, int offset) {
        // For example, limit 20 and offset 40 give BASE + "/me/library/tracks?limit=20&offset=40"
        // followed by catalogParam. That parameter must start with "&" to join this query.
        return BASE + "/me/library/tracks?limit=" + limit + "&offset=" + offset + RhapsodyConfig.catalogParam;
    }

    public static String addLibraryTrack(String trackId) {
        // Carries the id as a query parameter, whereas libraryTrack puts it in the path.
        return BASE + "/me/library/tracks?id=" + trackId;
    }

    public static String libraryTrack(String trackId) {
        return BASE + "/me/library/tracks/" + trackId;
    }

    public static String libraryAlbums() {
        // Fixed at limit 200 with no offset parameter, unlike libraryTracks and favorites.
        return BASE + "/me/library/albums?limit=200" + RhapsodyConfig.catalogParam;
    }

    public static String addLibraryAlbum(String albumId) {
        return BASE + "/me/library/albums?id=" + albumId;
    }

    public static String libraryAlbum(String albumId) {
        return BASE + "/me/library/albums/" + albumId;
    }

    public static String libraryStations() {
        return BASE + "/me/library/stations?limit=200" + RhapsodyConfig.catalogParam;
    }

    public static String addLibraryStation(String stationId) {
        return BASE + "/me/library/stations?id=" + stationId;
    }

    public static String libraryStation(String stationId) {
        return BASE + "/me/library/stations/" + stationId;
    }

    public static String favorites(int limit, int offset) {
        return BASE + "/me/favorites?limit=" + limit + "&offset=" + offset + RhapsodyConfig.catalogParam;
    }

    public static String addFavorite() {
        return BASE + "/me/favorites";
    }

    public static String favorite(String id) {
        return BASE + "/me/favorites/" + id;
    }

    public static String favoriteStatus(String id) {
        // The given id becomes the whole ids parameter, and no catalog parameter is added.
        return BASE + "/me/favorites/status?ids=" + id;
    }

    public static String artistTopTracks(String artistId) {
        return BASE + "/artists/" + artistId + "/tracks/top?limit=50" + RhapsodyConfig.catalogParam;
    }

    public static String albumTracks(String albumId) {
        return BASE + "/albums/" + albumId + "/tracks?limit=200" + RhapsodyConfig.catalogParam;
    }

    public static String playlistTracks(String playlistId) {
        return BASE + "/me/library/playlists/" + playlistId + "/tracks?limit=200" + RhapsodyConfig.catalogParam;
    }

    public static String libraryPlaylists() {
        return BASE + "/me/library/playlists?limit=200" + RhapsodyConfig.catalogParam;
    }

    public static String libraryArtists() {
        return BASE + "/me/library/artists?limit=200" + RhapsodyConfig.catalogParam;
    }

    public static String listeningHistory() {
        return BASE + "/me/listens?limit=50" + RhapsodyConfig.catalogParam;
    }
}
