/*
 * Runs a Deezer catalogue search screen. Picking a term in the history popup builds a search URL
 * from deezerConfig.url and fetches it through DeezerEntryLoader with SearchCallback. The
 * top-level reply lists one entry per category: artists, albums, tracks and playlists.
 * handleSearchResult starts a separate fetch for each category, and each fetch ends in its own
 * show method. That show method fills a list of up to three rows and decides whether a "see all"
 * button appears. The keyword field is shared by all callbacks and lets them drop late replies
 * from an older term. The four has flags together decide whether results or a no-results message
 * is shown.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.skin.SkinStrings;
import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.DeezerBaseAdapter;
import com.galsaza.adapter.deezer.DeezerItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MediaInfo2;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Relies on BaseFrag for rootView, ptrScrollView, resources, uiHandler and the shared menu
 * helpers, none of which are declared here.
 */
public class PlaylistFragment extends BaseFrag {
    private Button backButton = null;
    private TextView titleView = null;
    View header;
    private Button moreButton;

    private View searchHead = null;
    private TextView searchText = null;
    private SearchHistoryPopup searchDialog;

    private RelativeLayout searchHintLayout = null;
    private RelativeLayout searchingLayout = null;
    private ImageView loadingImage = null;
    private TextView loadingText = null;
    private TextView searchHintText = null;

    /**
     * Current search term. It starts empty and is replaced on each history selection, and category
     * callbacks compare their own captured term against it to discard replies that belong to an
     * earlier search.
     */
    private String keyword = "";

    private RelativeLayout searchResultLayout = null;

    private LinearLayout artistsLayout = null;
    private Button artistsMoreButton = null;
    private ExpendListView artistsList = null;
    private DeezerItemAdapter artistsAdapter = null;
    /**
     * Last artists reply passed to showArtists, kept so the "see all" button can open the full
     * list. It is null before the first reply and after four failed attempts.
     */
    private DeezerContent artistsInfo = null;

    private LinearLayout tracksLayout = null;
    private Button tracksMoreButton = null;
    private ExpendListView tracksList = null;
    private DeezerItemAdapter tracksAdapter = null;
    private DeezerContent tracksInfo = null;

    private LinearLayout albumsLayout = null;
    private Button albumsMoreButton = null;
    private ExpendListView albumsList = null;
    private DeezerItemAdapter albumsAdapter = null;
    private DeezerContent albumsInfo = null;

    private LinearLayout playlistsLayout = null;
    private Button playlistsMoreButton = null;
    private ExpendListView playlistsList = null;
    private DeezerItemAdapter playlistsAdapter = null;
    private DeezerContent playlistsInfo = null;

    private TextView tracksTitle;
    private TextView artistsTitle;
    private TextView albumsTitle;
    private TextView playlistsTitle;
    /**
     * Static and shared by every instance. Its url is the base of the search request, and while it
     * is null a history selection does nothing, because nothing in this class assigns it.
     */
    public static DeezerContent deezerConfig = null;

    /**
     * One listener serves the search box, the back button and the four "see all" buttons, and
     * tells them apart by comparing the tapped view's identity with the stored fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == searchHead || view == searchText) {
                // Anchors the history popup at whichever of the two search views was tapped and
                // pre-fills it with the current term.
                searchDialog.showAt(view);
                searchDialog.setLastSearch(keyword);
            } else if (view == backButton) {
                FragmentNavigator.popBackStack(getActivity());
            } else if (view == albumsMoreButton) {
                // Before an albums reply has arrived there is nothing to open, so the tap is
                // ignored; the other three branches guard the same way.
                if (albumsInfo == null)
                    return;

                // The pushed list receives the whole category reply rather than the three rows
                // shown here, and uses the upper-cased reply title as its page title.
                DeezerListFragment2 listFrag = new DeezerListFragment2();
                listFrag.setContent(albumsInfo);
                listFrag.setPageTitle(albumsInfo.title.toUpperCase());
                BaseFrag.pushFragment(getActivity(), R.id.vfrag, listFrag, true);
            } else if (view == artistsMoreButton) {
                if (artistsInfo == null)
                    return;

                DeezerListFragment2 listFrag = new DeezerListFragment2();
                listFrag.setContent(artistsInfo);
                listFrag.setPageTitle(artistsInfo.title.toUpperCase());
                BaseFrag.pushFragment(getActivity(), R.id.vfrag, listFrag, true);
            } else if (view == tracksMoreButton) {
                if (tracksInfo == null)
                    return;

                DeezerListFragment2 listFrag = new DeezerListFragment2();
                listFrag.setContent(tracksInfo);
                listFrag.setPageTitle(tracksInfo.title.toUpperCase());
                BaseFrag.pushFragment(getActivity(), R.id.vfrag, listFrag, true);
            } else if (view == playlistsMoreButton) {
                if (playlistsInfo == null)
                    return;

                DeezerListFragment2 listFrag = new DeezerListFragment2();
                listFrag.setContent(playlistsInfo);
                listFrag.setPageTitle(playlistsInfo.title.toUpperCase());
                BaseFrag.pushFragment(getActivity(), R.id.vfrag, listFrag, true);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and wired only once, and later calls return the cached rootView
        // with its earlier results intact. initView must run before bindListeners because
        // listeners are attached to views and to the popup created there.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_deezer_search, null);
            initView();
            bindListeners();
            initData();
        }

        return rootView;
    }

    @Override
    public void initView() {
        super.initView();
        header = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Deezer_Search").toUpperCase());

        searchHead = rootView.findViewById(R.id.search_head);
        searchText = (TextView) rootView.findViewById(R.id.text);

        searchHintLayout = (RelativeLayout) rootView.findViewById(R.id.layout_search_hint);
        searchingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_searching);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView) rootView.findViewById(R.id.tv_loading);
        searchHintText = (TextView) rootView.findViewById(R.id.tv_search_hint);
        searchHintText.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Search_the_entire_Deezer_catalogue_for_albums__tracks__artists_and_playlists_"));

        ptrScrollView = (PTRScrollView) rootView
                .findViewById(R.id.main_view);
        // INVISIBLE rather than GONE, so the hidden header button still takes up its space.
        moreButton.setVisibility(View.INVISIBLE);

        searchText.setText(SkinStrings.getDefaultString("content_Search"));
        initPageView(rootView);
        // The loading image's background has to be an AnimationDrawable or the cast fails. It is
        // started looping once here, and afterwards only the visibility of its container is
        // toggled.
        AnimationDrawable anim = (AnimationDrawable) loadingImage.getBackground();
        anim.setOneShot(false);
        anim.start();

        // Must come before bindListeners, which attaches the history listener to searchDialog.
        initSearchDialog();

        searchResultLayout = (RelativeLayout) rootView.findViewById(R.id.layout_search_result);

        artistsLayout = (LinearLayout) rootView.findViewById(R.id.layout_artists);
        artistsMoreButton = (Button) rootView.findViewById(R.id.btn_artists);
        artistsMoreButton.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_See_all_artists")+" >");
        artistsTitle = (TextView) rootView.findViewById(R.id.txt_artists);
        artistsTitle.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Artists"));

        artistsList = (ExpendListView) rootView.findViewById(R.id.vlist_artists);
        artistsList.setDivider(null);
        artistsAdapter = new DeezerItemAdapter(this);
        // Each section is given a display limit of 3. The show methods compare the item count with
        // the same number to decide whether "see all" is offered.
        artistsAdapter.setDisplayLimit(3);
        artistsList.setAdapter(artistsAdapter);

        tracksLayout = (LinearLayout) rootView.findViewById(R.id.layout_tracks);
        tracksMoreButton = (Button) rootView.findViewById(R.id.btn_tracks);
        tracksMoreButton.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_See_all_tracks")+" >");
        tracksTitle = (TextView) rootView.findViewById(R.id.txt_tracks);
        tracksTitle.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Tracks"));

        tracksList = (ExpendListView) rootView.findViewById(R.id.vlist_tracks);
        tracksList.setDivider(null);
        tracksAdapter = new DeezerItemAdapter(this);
        tracksAdapter.setDisplayLimit(3);
        tracksList.setAdapter(tracksAdapter);

        albumsLayout = (LinearLayout) rootView.findViewById(R.id.layout_albums);
        albumsMoreButton = (Button) rootView.findViewById(R.id.btn_albums);
        albumsMoreButton.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_See_all_albums")+" >");
        albumsTitle = (TextView) rootView.findViewById(R.id.txt_albums);
        albumsTitle.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Albums"));

        albumsList = (ExpendListView) rootView.findViewById(R.id.vlist_albums);
        albumsList.setDivider(null);
        albumsAdapter = new DeezerItemAdapter(this);
        albumsAdapter.setDisplayLimit(3);
        albumsList.setAdapter(albumsAdapter);

        playlistsLayout = (LinearLayout) rootView.findViewById(R.id.layout_playlists);
        playlistsMoreButton = (Button) rootView.findViewById(R.id.btn_playlists);
        playlistsMoreButton.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_See_all_playlists")+" >");
        playlistsTitle = (TextView) rootView.findViewById(R.id.txt_playlists);
        playlistsTitle.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Playlists"));

        playlistsList = (ExpendListView) rootView.findViewById(R.id.vlist_playlists);
        playlistsList.setDivider(null);
        playlistsAdapter = new DeezerItemAdapter(this);
        playlistsAdapter.setDisplayLimit(3);
        playlistsList.setAdapter(playlistsAdapter);
    }

    private void initSearchDialog() {
        // Uses getActivity(), so this only works while the fragment is attached; that holds here
        // because it runs from onCreateView.
        searchDialog = new SearchHistoryPopup(getActivity(), "deezer_search");
        searchDialog.setHint("");
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        searchHead.setOnClickListener(clickListener);
        searchText.setOnClickListener(clickListener);

        backButton.setOnClickListener(clickListener);

        // Choosing a history entry is the only path in this class that starts a search.
        searchDialog.setItemListener(new SearchHistoryPopup.OnHistoryItemListener() {

            @Override
            public void onItemSelected(MediaInfo2 item) {
                if (deezerConfig == null)
                    return;

                keyword = item.title;
                // The search box is widened to fill its parent and switched to black text with
                // search and delete icons. setBounds is needed because setCompoundDrawables draws
                // with each drawable's own bounds, which would otherwise be empty.
                RelativeLayout.LayoutParams tempLayoutParams = (RelativeLayout.LayoutParams) searchText.getLayoutParams();
                tempLayoutParams.width=android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                searchText.setTextColor(resources.getColor(R.color.black));
                Drawable drawableLeft = resources.getDrawable(R.drawable.icon_search_make_f);
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                Drawable drawableRight = resources.getDrawable(R.drawable.icon_search_del_f);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                searchText.setCompoundDrawables(drawableLeft, null, drawableRight, null);
                searchText.setText(keyword);

                showSearching(true, keyword);

                // Created once on first use and then reused for every later search, so its retry
                // counter carries over from one search to the next.
                if (searchCallback == null) {
                    searchCallback = new SearchCallback();
                }

                // Stored in a field so SearchCallback can refetch the same request. For example, a
                // base url U and the term "a b" give "U?t=all&q=a+b", because URLEncoder turns
                // spaces into plus signs.
                searchUrl = String.format(deezerConfig.url + "?t=all&q=%s",
                        URLEncoder.encode(keyword));
                // Empties and hides all sections before the fetch, so results for the previous
                // term are not shown while the new one loads.
                clearLists();
                DeezerEntryLoader.fetchEntry(searchUrl, searchCallback);
            }
        });

        albumsMoreButton.setOnClickListener(clickListener);
        artistsMoreButton.setOnClickListener(clickListener);
        tracksMoreButton.setOnClickListener(clickListener);
        playlistsMoreButton.setOnClickListener(clickListener);

        // Opens the artist page for the tapped row. The list is the adapter's data, and position
        // indexes into it.
        artistsAdapter.setOnItemClickListener(new DeezerBaseAdapter.ItemClickListener<DeezerContent>() {
            @Override
            public void onItemClick(int position, List<DeezerContent> list) {
                // 跳转到Artist Info Fragment
                DeezerContent content = list.get(position);
                if (content == null)
                    return;

                DeezerArtistFragment artistFrag = new DeezerArtistFragment();
                artistFrag.setContent(content);
                BaseFrag.pushFragment(getActivity(), R.id.vfrag, artistFrag, true);
            }
        });
        // Prepares the shared menu for one artist. The artist is converted into a single AlbumInfo
        // at index 0, its detail text is set, entries 2 through 7 are hidden, and the whole list
        // is passed along with the tapped position.
        artistsAdapter.setOnMoreClickListener(new DeezerBaseAdapter.MoreClickListener<DeezerContent>() {
            @Override
            public void onMoreClick(int position, List<DeezerContent> list) {
                DeezerContent content = list.get(position);
                if (content == null)
                    return;

                List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(content)});
                setMenuAlbums(albumInfos, 0);
                setMenuDetail(content.detail);
                setMenuItemsVisible(false, 2, 3, 4, 5, 6, 7);
                setMenuList(list, position);

                showMenu(rootView);
            }
        });

        // Tapping a track plays the whole shown track list as a queue, starting at the tapped row.
        // The queue is labelled with the keyword, the "Deezer" source and the tracks URL.
        tracksAdapter.setOnItemClickListener(new DeezerBaseAdapter.ItemClickListener<DeezerContent>() {
            @Override
            public void onItemClick(int position, List<DeezerContent> list) {
                // An out-of-range index is rejected before any list access.
                if (position < 0 || position >= list.size()) {
                    return;
                }

                // tracksInfo supplies the queue's SearchUrl, so without a tracks reply nothing is
                // played.
                if (tracksInfo == null)
                    return;
                SourceItemBase newSourceItem = new SourceItemBase();
                newSourceItem.Name = keyword;
                newSourceItem.Source = "Deezer";
                newSourceItem.SearchUrl = tracksInfo.url;

                List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
                // The found tracks are passed with the queue.
                for (int i = 0; i < list.size(); i++) {
                    // Null entries become blank AlbumInfo objects instead of being skipped, which
                    // keeps queue indexes aligned with position. For example, tapping index 2 of
                    // [t0, null, t2] starts at t2.
                    albumInfos.add(list.get(i) == null ? new AlbumInfo() : DeezerAlbumInfo.convert(list.get(i)));
                }
                PlaybackService.playQueue(newSourceItem, albumInfos, position);

                showPlayView(true);
            }
        });

        // Unlike the other sections, this menu makes entries 6 and 7 visible. prepareTrackMenu
        // runs after the menu data is set and before the menu is shown.
        tracksAdapter.setOnMoreClickListener(new DeezerBaseAdapter.MoreClickListener<DeezerContent>() {

            @Override
            public void onMoreClick(int position, List<DeezerContent> list) {
                DeezerContent content = list.get(position);
                if (content == null)
                    return;

                List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(content)});
                setMenuAlbums(albumInfos, 0);
                setMenuItemsVisible(true, 6, 7);
                setMenuDetail(content.detail);
                setMenuList(list, position);

                prepareTrackMenu();
                showMenu(rootView);
            }
        });

        albumsAdapter.setOnItemClickListener(new DeezerBaseAdapter.ItemClickListener<DeezerContent>() {
            @Override
            public void onItemClick(int position, List<DeezerContent> list) {
                // 跳转到Album Fragment
                DeezerContent content = list.get(position);
                if (content == null)
                    return;

                DeezerAlbumFragment albumFrag = new DeezerAlbumFragment();
                albumFrag.setContent(content);
                BaseFrag.pushFragment(getActivity(), R.id.vfrag, albumFrag, true);
            }
        });
        // Same as the artist menu except that setMenuList is not called, so the menu gets only
        // this album and no surrounding list.
        albumsAdapter.setOnMoreClickListener(new DeezerBaseAdapter.MoreClickListener<DeezerContent>() {
            @Override
            public void onMoreClick(int position, List<DeezerContent> list) {
                DeezerContent content = list.get(position);
                if (content == null)
                    return;

                List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(content)});
                setMenuAlbums(albumInfos, 0);
                setMenuDetail(content.detail);
                setMenuItemsVisible(false, 2, 3, 4, 5, 6, 7);

                showMenu(rootView);
            }
        });

        playlistsAdapter.setOnItemClickListener(new DeezerBaseAdapter.ItemClickListener<DeezerContent>() {
            @Override
            public void onItemClick(int position, List<DeezerContent> list) {
                // 跳转到Playlist Fragment
                DeezerContent content = list.get(position);
                if (content == null)
                    return;

                DeezerPlaylistFragment localListFrag = new DeezerPlaylistFragment();
                localListFrag.setContent(content);
                BaseFrag.pushFragment(getActivity(), R.id.vfrag, localListFrag, true);
            }
        });
        // Same steps as the artist menu, applied to a playlist, including passing the whole list
        // and position.
        playlistsAdapter.setOnMoreClickListener(new DeezerBaseAdapter.MoreClickListener<DeezerContent>() {
            @Override
            public void onMoreClick(int position, List<DeezerContent> list) {
                DeezerContent content = list.get(position);
                if (content == null)
                    return;

                List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.convert(content)});
                setMenuAlbums(albumInfos, 0);
                setMenuDetail(content.detail);
                setMenuItemsVisible(false, 2, 3, 4, 5, 6, 7);
                setMenuList(list, position);

                showMenu(rootView);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Hides and empties all four sections. The has flags and the stored replies are left as they
     * were and change only when a show method runs.
     */
    private void clearLists() {
        artistsLayout.setVisibility(View.GONE);
        artistsAdapter.setData(null);

        albumsLayout.setVisibility(View.GONE);
        albumsAdapter.setData(null);

        tracksLayout.setVisibility(View.GONE);
        tracksAdapter.setData(null);

        playlistsLayout.setVisibility(View.GONE);
        playlistsAdapter.setData(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes the popup if it is open when the fragment pauses, so it does not remain over
        // whatever replaces this screen.
        if (searchDialog != null) {
            if (searchDialog.isShowing()) {
                searchDialog.dismiss();
            }
        }
    }

    /**
     * The hint and the empty view are hidden whatever the flag is, and the loading panel follows
     * isSearching. The label is rewritten only for a non-null keyword, so callers that pass null
     * keep the previous text.
     */
    private void showSearching(boolean isSearching, String keyword) {
        searchHintLayout.setVisibility(View.GONE);
        showEmptyView(rootView, false, null);

        searchingLayout.setVisibility(isSearching ? View.VISIBLE : View.GONE);

        if (keyword != null) {
            loadingText.setText(SkinStrings.getString(WAApplication.instance, 0, "deezer_Searching") + " '" + keyword + "'...");
        }
    }

    /**
     * The top-level reply is an index whose items are category entries, each with its own url to
     * fetch. If it is missing or empty, all four show methods get null, which clears the sections
     * and, through updateEmptyState, shows the no-results message.
     */
    private void handleSearchResult(DeezerContent results, String keyword) {
        boolean hasResult = (results != null &&
                results.data != null &&
                results.data.items != null &&
                results.data.items.size() > 0);
        if (!hasResult) {
            showAlbums((DeezerContent) null);
            showArtists((DeezerContent) null);
            showTracks((DeezerContent) null);
            showPlaylists((DeezerContent) null);
            return;
        }

        // The four category requests are independent and may finish in any order. Each one updates
        // only its own section and flag.
        List<DeezerContent> searchResult = results.data.items;
        DeezerContent artists = findResultByType(searchResult, "search.artist");
        AppLogger.log("MUZO-UI", "Deezer search artists: " + (artists != null ? artists.url : null));
        loadArtists(artists, keyword);
        DeezerContent albums = findResultByType(searchResult, "search.album");
        AppLogger.log("MUZO-UI", "Deezer search albums: " + (albums != null ? albums.url : null));
        loadAlbums(albums, keyword);
        DeezerContent tracks = findResultByType(searchResult, "search.track");
        AppLogger.log("MUZO-UI", "Deezer search tracks: " + (tracks != null ? tracks.url : null));
        loadTracks(tracks, keyword);
        DeezerContent playlists = findResultByType(searchResult, "search.playlist");
        AppLogger.log("MUZO-UI", "Deezer search playlists: " + (playlists != null ? playlists.url : null));
        loadPlaylists(playlists, keyword);
    }

    /**
     * Matches on a substring of each item's type and keeps scanning, so a later match replaces an
     * earlier one. For example, with types ["search.track", "search.album"], the type
     * "search.album" returns the second item; if nothing matches, the result is null.
     */
    private DeezerContent findResultByType(List<DeezerContent> results, String type) {
        DeezerContent result = null;
        for (int i = 0; i < results.size(); i++) {
            DeezerContent content = results.get(i);
            if (content == null) {
                continue;
            }

            if (content.type.contains(type)) {
                result = content;
            }
        }

        return result;
    }

    /**
     * Fetches this category's full list from the index entry's url. The keyword captured here is
     * checked on success, so a reply that arrives after another term was chosen is ignored.
     */
    private void loadArtists(DeezerContent artists, final String keyword) {
        if (artists == null) {
            artistsLayout.setVisibility(View.GONE);
            artistsAdapter.setData(null);
            return;
        }

        final DeezerEntryLoader.Callback2<DeezerContent> callback = new DeezerEntryLoader.Callback2<DeezerContent>() {
            // Counts failures of this one request. Failures 1 to 3 each trigger a refetch, and the
            // fourth clears the section, so there are at most four attempts.
            private int retryCount = 0;

            @Override
            public void onSuccess(DeezerContent results) {
                // A success resets the count, though each new load builds a fresh callback anyway.
                retryCount = 0;

                if (!PlaylistFragment.this.keyword.equals(keyword))
                    return;

                showArtists(results);
            }

            @Override
            public void onFailure(Throwable e) {
                retryCount += 1;
                if (retryCount <= 3) {
                    // Passing this keeps the same counter running across every attempt.
                    DeezerEntryLoader.fetchEntry(artists.url, this);
                } else {
                    // 重试3次仍失败, 清空该分类
                    showArtists((DeezerContent) null);
                }
            }
        };

        DeezerEntryLoader.fetchEntry(artists.url, callback);
    }

    /**
     * Same fetch, keyword check and four-attempt scheme as loadArtists, applied to albums.
     */
    private void loadAlbums(DeezerContent albums, final String keyword) {
        if (albums == null) {
            albumsLayout.setVisibility(View.GONE);
            albumsAdapter.setData(null);
            return;
        }

        final DeezerEntryLoader.Callback2<DeezerContent> callback = new DeezerEntryLoader.Callback2<DeezerContent>() {
            private int retryCount = 0;

            @Override
            public void onSuccess(DeezerContent results) {
                retryCount = 0;

                if (!PlaylistFragment.this.keyword.equals(keyword))
                    return;

                showAlbums(results);
            }

            @Override
            public void onFailure(Throwable e) {
                retryCount += 1;
                if (retryCount <= 3) {
                    DeezerEntryLoader.fetchEntry(albums.url, this);
                } else {
                    // 重试3次仍失败, 清空该分类
                    showAlbums((DeezerContent) null);
                }
            }
        };

        DeezerEntryLoader.fetchEntry(albums.url, callback);
    }

    /**
     * Same pattern as loadArtists for tracks. The reply it stores also becomes the source URL when
     * a track is played.
     */
    private void loadTracks(DeezerContent tracks, final String keyword) {
        if (tracks == null) {
            tracksLayout.setVisibility(View.GONE);
            tracksAdapter.setData(null);
            return;
        }

        final DeezerEntryLoader.Callback2<DeezerContent> callback = new DeezerEntryLoader.Callback2<DeezerContent>() {
            private int retryCount = 0;

            @Override
            public void onSuccess(DeezerContent results) {
                retryCount = 0;

                if (!PlaylistFragment.this.keyword.equals(keyword))
                    return;

                showTracks(results);
            }

            @Override
            public void onFailure(Throwable e) {
                retryCount += 1;
                if (retryCount <= 3) {
                    DeezerEntryLoader.fetchEntry(tracks.url, this);
                } else {
                    // 重试3次仍失败, 清空该分类
                    showTracks((DeezerContent) null);
                }
            }
        };

        DeezerEntryLoader.fetchEntry(tracks.url, callback);
    }

    /**
     * Same pattern as loadArtists for playlists.
     */
    private void loadPlaylists(DeezerContent playlists, final String keyword) {
        if (playlists == null) {
            playlistsLayout.setVisibility(View.GONE);
            playlistsAdapter.setData(null);
            return;
        }

        final DeezerEntryLoader.Callback2<DeezerContent> callback = new DeezerEntryLoader.Callback2<DeezerContent>() {
            private int retryCount = 0;

            @Override
            public void onSuccess(DeezerContent results) {
                retryCount = 0;

                if (!PlaylistFragment.this.keyword.equals(keyword))
                    return;

                showPlaylists(results);
            }

            @Override
            public void onFailure(Throwable e) {
                retryCount += 1;
                if (retryCount <= 3) {
                    DeezerEntryLoader.fetchEntry(playlists.url, this);
                } else {
                    // 重试3次仍失败, 清空该分类
                    showPlaylists((DeezerContent) null);
                }
            }
        };

        DeezerEntryLoader.fetchEntry(playlists.url, callback);
    }

    /**
     * Stores the reply even when it is empty, so "see all" always refers to the latest one. The
     * section is shown only if there is at least one item. Five items give three rows and a
     * visible button, while three items leave the button INVISIBLE, still holding its space.
     */
    private void showArtists(DeezerContent results) {
        boolean hasResult = (results != null &&
                results.data != null &&
                results.data.items != null &&
                results.data.items.size() > 0);
        artistsInfo = results;
        if (hasResult) {
            artistsLayout.setVisibility(View.VISIBLE);
            artistsAdapter.setData(results.data.items);
            artistsMoreButton.setVisibility(results.data.items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        } else {
            artistsLayout.setVisibility(View.GONE);
            artistsAdapter.setData(null);
        }

        // The flag has to be set before updateEmptyState, which reads all four flags.
        hasArtists = hasResult;
        updateEmptyState();
    }

    private void showAlbums(DeezerContent results) {
        boolean hasResult = (results != null &&
                results.data != null &&
                results.data.items != null &&
                results.data.items.size() > 0);
        albumsInfo = results;
        if (hasResult) {
            albumsLayout.setVisibility(View.VISIBLE);
            albumsAdapter.setData(results.data.items);
            albumsMoreButton.setVisibility(results.data.items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        } else {
            albumsLayout.setVisibility(View.GONE);
            albumsAdapter.setData(null);
        }

        hasAlbums = hasResult;
        updateEmptyState();
    }

    private void showTracks(DeezerContent results) {
        boolean hasResult = (results != null &&
                results.data != null &&
                results.data.items != null &&
                results.data.items.size() > 0);
        tracksInfo = results;
        if (hasResult) {
            tracksLayout.setVisibility(View.VISIBLE);
            tracksAdapter.setData(results.data.items);
            tracksMoreButton.setVisibility(results.data.items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        } else {
            tracksLayout.setVisibility(View.GONE);
            tracksAdapter.setData(null);
        }

        hasTracks = hasResult;
        updateEmptyState();
    }

    private void showPlaylists(DeezerContent results) {
        boolean hasResult = (results != null &&
                results.data != null &&
                results.data.items != null &&
                results.data.items.size() > 0);
        playlistsInfo = results;
        if (hasResult) {
            playlistsLayout.setVisibility(View.VISIBLE);
            playlistsAdapter.setData(results.data.items);
            playlistsMoreButton.setVisibility(results.data.items.size() > 3 ? View.VISIBLE : View.INVISIBLE);
        } else {
            playlistsLayout.setVisibility(View.GONE);
            playlistsAdapter.setData(null);
        }

        hasPlaylists = hasResult;
        updateEmptyState();
    }

    /*
     * 根据是否搜到结果更新UI
     */
    private void updateEmptyState() {
        // Results are shown as soon as any section has rows, and otherwise the message is
        // formatted with the current keyword. Because this runs after each category separately,
        // flags from sections not yet answered keep their earlier values until their own show
        // method runs.
        if (hasAlbums || hasArtists || hasTracks || hasPlaylists) {
            showEmptyView(rootView, false, null);
            searchResultLayout.setVisibility(View.VISIBLE);
        } else {
            String keywordHint = String.format(SkinStrings.getString(WAApplication.instance, 0, "deezer_No_matching_results_for_______"), keyword);
            showEmptyView(rootView, true, keywordHint);
            searchResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Field rather than local so SearchCallback retries reuse it; a retry that happens after a
     * newer search therefore requests the newer URL.
     */
    String searchUrl = "";
    SearchCallback searchCallback = null;

    /**
     * One flag per section, written only by the show methods.
     */
    private boolean hasArtists = false;
    private boolean hasAlbums = false;
    private boolean hasTracks = false;
    private boolean hasPlaylists = false;

    /**
     * Handles the top-level reply and its retries. A single instance is reused for all searches.
     */
    class SearchCallback implements DeezerEntryLoader.Callback2<DeezerContent> {
        private int retryCount = 0;

        @Override
        public void onSuccess(DeezerContent results) {
            // A null reply only ends the loading panel. The sections stay as clearLists left them.
            if (results == null) {
                showSearching(false, null);
                return;
            }

            retryCount = 0;

            // A reply whose title does not contain the current keyword is dropped, and the loading
            // panel stays up for the request still pending.
            if (!results.title.contains(keyword))
                return;

            showSearching(false, null);
            handleSearchResult(results, keyword);

        }

        @Override
        public void onFailure(Throwable e) {
            // Same four-attempt scheme as the category loaders, re-requesting searchUrl. Once the
            // attempts are used up, the loading panel is hidden and a generic error tip is shown.
            retryCount += 1;
            if (retryCount <= 3) {
                // 失败重试
                DeezerEntryLoader.fetchEntry(searchUrl, this);
            } else {
                // 重试3次仍失败
                AppLogger.log("MUZO-UI", "Deezer FragDeezerSearch中搜索失败超过3次");
                showSearching(false, null);
                showErrorTip((BaseFrag.ErrorTip) null);
            }
        }
    }

    /**
     * When a fragment-hide menu message arrives, the tracks list is redrawn. Posting to uiHandler
     * keeps the adapter refresh on that handler's thread, whichever thread sends the notification.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            final MessageMenuObject msg = (MessageMenuObject) data;
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tracksAdapter != null) {
                            tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
