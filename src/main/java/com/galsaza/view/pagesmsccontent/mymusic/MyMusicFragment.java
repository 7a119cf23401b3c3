/*
 * Shows a list of songs. After the activity is created, loadSongs runs on a background thread, and
 * the result is handed to an AlbumInfoAdapter on the handler's thread. A row tap builds a My Music
 * source, starts playback of the whole list from that row, then opens the player. The more button
 * fills the inherited options menu for that row. The setters must run before the view is created,
 * because initViews reads title once and reload reads folderName through loadSongs.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.AlbumInfoStore;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.pagesmsccontent.FragmentUtils;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.SourceNames;

/**
 * A page listing songs, by default those stored in one of My Music's song lists (the folder
 * named by setFolderName); a tap plays the list from that song, the more button opens the song's
 * options. Subclasses list other songs by overriding loadSongs.
 */
public class MyMusicFragment extends MyMusicBaseFragment {
    protected String title = "";
    protected String folderName;
    protected ListView listView;
    protected AlbumInfoAdapter adapter;
    protected Button backButton;
    protected TextView titleView;
    /**
     * Bound to the looper of the thread that constructs the fragment, so posted work runs there,
     * normally the main thread.
     */
    protected Handler handler = new Handler();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * setSongListName, setSourceKey and setPlaylistName all set the same folderName.
     */
    public void setSongListName(String name) {
        setFolderName(name);
    }

    public void setSourceKey(String key) {
        setFolderName(key);
    }

    public void setPlaylistName(String name) {
        setFolderName(name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_music_folder_playing_details;
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        // INVISIBLE hides the more button but keeps its space in the header.
        rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        initPageView(rootView);
        adapter = new AlbumInfoAdapter(getActivity());
        listView.setAdapter(adapter);
        // A null title shows as empty; any other title is shown upper-cased, e.g. "Favorites" as
        // "FAVORITES".
        titleView.setText(title == null ? "" : title.toUpperCase());
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        adapter.setItemClickListener(new AlbumInfoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albums) {
                onSongClick(position, albums);
            }
        });
        adapter.setMoreClickListener(new AlbumInfoAdapter.MoreClickListener() {
            @Override
            public void onMoreClick(int pos, List<AlbumInfo> albums) {
                setMoreItems(albums, pos);
                // The first option, which removes the song from the favorites, is hidden on these
                // lists.
                setDeleteOptionVisible(false);
                refreshMoreOptions();
                // Artist and Album open Tidal's pages, so only a Tidal song offers them.
                boolean tidal = "Tidal".equals(albums.get(pos).sourceType);
                setArtistOptionVisible(tidal);
                setAlbumOptionVisible(tidal);
                showMoreMenu(listView);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each activity creation starts a new load, so a page re-created from the back stack
        // reloads its songs.
        reload();
    }

    /** Loads the songs off the main thread and shows them; an empty list shows the empty view. */
    protected void reload() {
        new Thread() {
            @Override
            public void run() {
                // loadSongs runs on this worker thread, so overrides may block but must not touch
                // views.
                final List<AlbumInfo> songs = loadSongs();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // adapter is null only if initViews never ran.
                        if (adapter == null) return;
                        adapter.setAlbums(songs);
                        adapter.notifyDataSetChanged();
                        // A null result counts as empty, so an empty folder shows the empty layout
                        // instead of blank rows.
                        setEmptyLayoutVisible(rootView, songs == null || songs.isEmpty());
                    }
                });
            }
        }.start();
    }

    protected List<AlbumInfo> loadSongs() {
        return new AlbumInfoStore().getAlbumsInFolder(folderName);
    }

    protected void onBack() {
        FragmentUtils.popBackStack(getActivity());
    }

    protected void onSongClick(int position, List<AlbumInfo> albums) {
        SourceItemBase base = new SourceItemBase();
        base.Name = SourceNames.MY_MUSIC;
        base.Source = SourceNames.MY_MUSIC;
        base.SearchUrl = "";
        base.isRadio = false;
        // The whole list and the tapped position are passed, so playback starts at that row within
        // the list.
        PlaybackService.play(base, albums, position, new Object[0]);
        openPlayer();
    }

    /** Redraws the rows so the playing song's mark follows the device. */
    public void refreshPlayStatus() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
