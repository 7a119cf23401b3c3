/*
 * Builds the artist page once and keeps its view. On resume it fetches the artist's listing
 * through DeezerEntryLoader and places one child page per section into fixed slots of the layout.
 * The sectionsAdded flag makes this placement happen only once, whether the listing comes from
 * fetchEntry's return value or later through its callback.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * A Deezer artist: the sections of the artist's listing (top tracks, albums, playlists and
 * similar artists), each shown by its section page.
 */
public class DeezerArtistFragment extends BaseFrag {

    private DeezerContent content;
    /**
     * Set once the sections are placed; after that, later resumes and late callbacks do nothing.
     */
    private boolean sectionsAdded;

    public void setContent(DeezerContent content) {
        this.content = content;
    }

    public void setEntry(DeezerContent entry) {
        setContent(entry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent, on the first call only; the same view is returned when
            // the view is re-created.
            rootView = inflater.inflate(R.layout.deezer_artist_page, null);
            rootView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(content == null ? "" : content.name.toUpperCase());
            rootView.findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentNavigator.popBackStack(getActivity());
                }
            });
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (content == null || sectionsAdded)
            return;
        // fetchEntry's return value is tried at once, and the callback may deliver the listing
        // later. addSections ignores a null value and any call after the first one that succeeds.
        addSections(DeezerEntryLoader.fetchEntry(content.url, new DeezerEntryLoader.Callback2<DeezerContent>() {
            @Override
            public void onSuccess(DeezerContent value) {
                addSections(value);
            }

            @Override
            public void onFailure(Throwable e) {
                // A failed fetch only closes the loading dialog; there is no toast because the
                // message is null.
                showError(null);
            }
        }));
    }

    /** Each section of the listing goes to the page that shows its kind, matched by name. */
    private void addSections(DeezerContent artist) {
        // The isAdded check protects the child fragment manager, which needs the page attached,
        // because the callback can arrive after the page has left.
        if (artist == null || artist.children == null || artist.children.items == null || sectionsAdded || !isAdded())
            return;
        sectionsAdded = true;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (DeezerContent section : artist.children.items) {
            // Name and type together pick the slot, checked in the order track, album, playlist,
            // artist. For example, the name "Top tracks" with the type "playlist" gives "top
            // tracks playlist", which goes to the tracks slot. A section that matches none of
            // these is not shown.
            String kind = (section.name + " " + section.type).toLowerCase();
            if (kind.contains("track")) {
                DeezerTracksFrag frag = new DeezerTracksFrag();
                frag.setTrackInfo(section.name, "");
                frag.setEntry(section);
                // Uses replace, so only the last section of a kind stays in its slot.
                ft.replace(R.id.deezer_artist_tracks, frag);
            } else if (kind.contains("album")) {
                AlbumsFragment frag = new AlbumsFragment();
                frag.setHeader(section.name, "");
                frag.setArtistData(section);
                ft.replace(R.id.deezer_artist_albums, frag);
            } else if (kind.contains("playlist")) {
                DeezerPlaylistsFrag frag = new DeezerPlaylistsFrag();
                frag.setPlaylistInfo(section.name, "");
                frag.setEntry(section);
                ft.replace(R.id.deezer_artist_playlists, frag);
            } else if (kind.contains("artist")) {
                DeezerArtistsFrag frag = new DeezerArtistsFrag();
                frag.setArtistInfo(section.name, "");
                frag.setEntry(section);
                ft.replace(R.id.deezer_artist_similar, frag);
            }
        }
        // Allows a commit after the state was saved, which a late callback can hit, without
        // throwing.
        ft.commitAllowingStateLoss();
    }
}
