/*
 * Pages through Tidal rows addressed by category, path and type, fetching 50 at a time into rows,
 * which the adapter holds directly. setSource or setTracksItem must be called before the view is
 * built. onActivityCreated loads the first page when rows is empty, and each load-more gesture
 * fetches from offset rows.size(). A tap either plays all loaded rows on the speaker or, when the
 * rows are albums or playlists, opens another instance of this fragment for the tapped row.
 * Selected tracks feed the options dialog inherited from TidalSongOptionsFragment.
 */
package com.galsaza.view.pagesmsccontent.tidal.browse;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.TiDalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.TidalSongOptionsFragment;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows under one Tidal item: {category}/{path}/{type}, such as an album's or a playlist's
 * tracks. A track row plays the list from there; an album or playlist row opens its tracks.
 * Pulling up loads the next 50.
 */
public class TidalTrackDetailFragment extends TidalSongOptionsFragment {
    private final Handler uiHandler = new Handler();
    private String category = "albums", path = "", type = "tracks", title = "";
    private TiDalTracksAdapter adapter;
    /**
     * The same list instance is given to the adapter; pages are appended to it in place.
     */
    private final List<TiDalTracksBaseItem> rows = new ArrayList<TiDalTracksBaseItem>();
    /**
     * Set while a request is out. Further load calls are ignored until a callback clears it, so
     * repeated pull-ups never request the same offset twice.
     */
    private boolean loading = false;

    /** The tracks of an album, playlist or artist row; kind names the row's kind (albums, ...). */
    public void setTracksItem(TiDalTracksBaseItem item, String kind, boolean editable, boolean showHeader) {
        // Playlists are addressed by uuid under "playlists", and other rows by song_id under kind.
        // For example, an album row with song_id 42 and kind "albums" gives albums/42/tracks.
        if (item instanceof TiDalPlaylistsTracksItem)
            setSource("playlists", ((TiDalPlaylistsTracksItem) item).uuid, "tracks", item.title);
        else
            setSource(kind, "" + item.song_id, "tracks", item.title);
    }

    public void setSource(String category, String path, String type, String title) {
        this.category = category;
        this.path = path;
        this.type = type;
        this.title = title == null ? "" : title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_home, null);
            ((TextView) rootView.findViewById(R.id.vtitle)).setText(title.toUpperCase());
            rootView.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
            ((Button) rootView.findViewById(R.id.vback)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
            initPageView(rootView);
            initViews(rootView);
            setEmptyText(rootView, SkinStrings.getString("tidal_NO_Result"));
            setEmptyVisible(false);
            adapter = new TiDalTracksAdapter(getActivity(), -1);
            adapter.setTracks(rows);
            // The per-row options are enabled only when the rows are tracks.
            adapter.setShowOptions(type.equals("tracks"));
            adapter.setAlarmMode(isAlarmMode);
            listView.setAdapter(adapter);
            adapter.setOnItemClickListener(new TiDalTracksAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openRow(position);
                }
            });
            adapter.setOnTracksSelectedListener(new TiDalTracksAdapter.OnTracksSelectedListener() {
                @Override
                public void onTracksSelected(int position, List<TiDalTracksBaseItem> tracks) {
                    // The selected tracks are converted to AlbumInfo and stored with the selected
                    // position before the options dialog opens.
                    setAlbumList(albumsOf(tracks), position);
                    showOptionsDialog(listView);
                }
            });
            refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout layout) {
                    layout.refreshCompleted();
                }

                @Override
                public void onLoadMore(PullToRefreshLayout layout) {
                    // The next offset is the number of rows already loaded: after two full pages
                    // it is 100.
                    load(rows.size());
                }
            });
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is loaded only when rows is empty, so a page that is returned to keeps
        // its rows without fetching again.
        if (rows.isEmpty())
            load(0);
    }

    private static List<AlbumInfo> albumsOf(List<TiDalTracksBaseItem> tracks) {
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (TiDalTracksBaseItem track : tracks)
            albums.add(TiDalTracksBaseItem.covert2AlbumInfo(track));
        return albums;
    }

    private void openRow(int position) {
        if (type.equals("tracks")) {
            SourceItemBase source = new SourceItemBase();
            source.Name = title;
            source.Source = "Tidal";
            // The URL's limit is at least 50 and grows with the loaded rows: 120 loaded rows give
            // 120, and 30 still give 50.
            source.SearchUrl = TidalUrlBuilder.buildUrl(category, path, type, 0, Math.max(50, rows.size()));
            source.isRadio = false;
            // The queue is every loaded row, starting at the tapped position; the play view is
            // shown afterwards.
            PlaybackService.playTracks(source, albumsOf(rows), position, new Object[0]);
            showPlayView();
        } else {
            TidalTrackDetailFragment page = new TidalTrackDetailFragment();
            // The current type is passed as the row's kind, so a tap in a list of albums opens
            // albums/{id}/tracks.
            page.setTracksItem(rows.get(position), type, false, true);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, page, true);
            FragmentNavigator.placeholderAttach(getActivity(), this);
        }
    }

    /**
     * Offset 0 fetches the first page, and later offsets append to it. In both outcomes, the
     * loading flag, the dialog, the load-more spinner and the empty view are updated on the UI
     * thread.
     */
    private void load(int offset) {
        if (loading)
            return;
        loading = true;
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Loading____"));
        TidalContentApi.fetchTracks(category, path, type, "320x320", offset, 50, new TidalContentApi.TidalTracksCallback() {
            @Override
            public void onSuccess(String kind, int offset, final List<TiDalTracksBaseItem> items) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        finishLoadMore();
                        // Rows are appended, not replaced, and a failed request keeps every row
                        // loaded so far.
                        rows.addAll(items);
                        adapter.notifyDataSetChanged();
                        setEmptyVisible(rows.isEmpty());
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                        finishLoadMore();
                        setEmptyVisible(rows.isEmpty());
                    }
                });
            }
        });
    }
}
