package com.galsaza.view.pagesmsccontent.deezer;

/**
 * Deezer search: artists, tracks, albums and playlists matching a keyword, searched at the
 * account's search entry (deezerConfig).
 */
public class DeezerSearchFragment extends PlaylistFragment {
}
