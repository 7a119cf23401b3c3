/*
 * Loads one Napster library list chosen by setListType and shows it through TrackListFragment's
 * adapter and helpers. load picks the request from listType. The track lists share one callback
 * that passes rows to showTracks, albums and stations are converted to AlbumInfo rows here, and
 * artists go through loadNamed. Album results are kept so a tap can open the full album; a tap on
 * an artist builds a RhapsodyTrack holding only that artist. setListType must run before load so
 * the request and the title match.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks;
import com.galsaza.action.rhapsody.RhapsodyUrls;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyStation;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.qasplayer.R;
import com.skin.SkinStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of the user's Napster music, by type: 0 favorite tracks, 1 library tracks, 2 library
 * albums, 3 library artists, 4 stations, 6 listening history.
 */
public class RhapsodyListFragment extends TrackListFragment {

    /**
     * If setListType is never called this stays 0, which means favourite tracks.
     */
    private int listType;
    /**
     * Set only by the library-albums reply, in the same order as the adapter's rows.
     */
    private List<RhapsodyAlbum> albums;

    public void setListType(int listType) {
        this.listType = listType;
        String[] names = SkinStrings.getStringArray("napster_mymusic_array");
        // Maps a list type to its position in the napster_mymusic_array names; -1 gives type 5 no
        // name. For example, type 1 uses names[6] and type 6 uses names[5].
        int[] menuIndex = {0, 6, 1, 3, 4, -1, 5};
        // title stays unchanged when the array is missing, the type is out of range or maps to -1,
        // or the index is past the array's end.
        if (names != null && listType < menuIndex.length && menuIndex[listType] >= 0 && menuIndex[listType] < names.length)
            title = SkinStrings.getText(names[menuIndex[listType]]);
    }

    @Override
    protected void load() {
        // Shared by the three track-list types; a failure shows the empty view.
        final RhapsodyCallbacks.ListCallback<RhapsodyTrack> tracks = new RhapsodyCallbacks.ListCallback<RhapsodyTrack>() {
            @Override
            public void onSuccess(List<RhapsodyTrack> list) {
                showTracks(list);
            }

            @Override
            public void onFailure(Throwable error) {
                showEmptyView(rootView, true, null);
            }
        };
        switch (listType) {
            case 0:
                // Cases 0, 1, 4 and the default set listUrl before fetching; case 2 leaves it
                // unchanged.
                listUrl = RhapsodyUrls.favorites(200, 0);
                RhapsodyApi.fetchFavoriteTracks(uuid(), 200, 0, tracks, false);
                break;
            case 1:
                listUrl = RhapsodyUrls.libraryTracks(200, 0);
                RhapsodyApi.fetchLibraryTracksPage(uuid(), 200, 0, tracks);
                break;
            case 2:
                RhapsodyApi.fetchAllAlbumsInLibrary(uuid(), new RhapsodyCallbacks.ListCallback<RhapsodyAlbum>() {
                    @Override
                    public void onSuccess(List<RhapsodyAlbum> list) {
                        // Stored together with the rows, so onRowClick's index reaches the same
                        // album in both.
                        albums = list;
                        List<AlbumInfo> rows = new ArrayList<>();
                        for (RhapsodyAlbum album : list)
                            rows.add(RhapsodyAlbumInfo.convert(album));
                        adapter.setItems(rows);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showEmptyView(rootView, true, null);
                    }
                });
                break;
            case 3:
                // For artists, loadNamed both makes the request and fills the rows.
                loadNamed(RhapsodyUrls.libraryArtists(), "artists");
                break;
            case 4:
                listUrl = RhapsodyUrls.libraryStations();
                RhapsodyApi.fetchAllStationsInLibrary(uuid(), new RhapsodyCallbacks.ListCallback<RhapsodyStation>() {
                    @Override
                    public void onSuccess(List<RhapsodyStation> list) {
                        List<AlbumInfo> rows = new ArrayList<>();
                        for (RhapsodyStation station : list)
                            rows.add(RhapsodyAlbumInfo.convert(station));
                        adapter.setItems(rows);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showEmptyView(rootView, true, null);
                    }
                });
                break;
            // Covers type 6 and every other value, including 5, so all of them load listening
            // history.
            default:
                listUrl = RhapsodyUrls.listeningHistory();
                RhapsodyApi.fetchTracks(uuid(), listUrl, tracks);
                break;
        }
    }

    /** Tracks play; an album opens its tracks, an artist its top tracks. */
    @Override
    protected void onRowClick(int index) {
        List<AlbumInfo> rows = adapter.getItems();
        // A tap outside the current rows is ignored.
        if (rows == null || index < 0 || index >= rows.size())
            return;
        if (listType == 2) {
            PlaceholderState frag = new PlaceholderState();
            frag.setAlbum(albums.get(index));
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        } else if (listType == 3) {
            RhapsodyTrack artistTrack = new RhapsodyTrack();
            artistTrack.artist = new RhapsodyArtist();
            // The artist is rebuilt from the row's id and title only; TrackListFragment in
            // MODE_ARTIST works from that.
            artistTrack.artist.artistId = rows.get(index).id;
            artistTrack.artist.name = rows.get(index).title;
            TrackListFragment frag = new TrackListFragment();
            frag.setup(MODE_ARTIST, artistTrack, null);
            replaceFragment(getActivity(), R.id.vfrag, frag, true);
        } else {
            // Types 0, 1 and 4, and history, fall through to TrackListFragment's own handling.
            super.onRowClick(index);
        }
    }
}
