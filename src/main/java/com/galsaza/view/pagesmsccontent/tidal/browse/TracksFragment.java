/*
 * Shows up to three tabs of Tidal tracks in a pull-to-refresh list, loading each tab in pages of
 * 50 and keeping each tab's tracks, offset and count apart. setTabItems must run before the view
 * is built, because getListView names and shows the tabs from tabItems and tabCount;
 * onActivityCreated then requests the first tab. loadTracks starts one request at a time, guarded
 * by the loading flag, and records the requesting tab in loadingTab. loadCallback merges each
 * reply into that tab's list and hands it to showTracks, which updates the adapter through the
 * shared handler. Tapping a track plays the adapter's list or passes it to alarm selection, and
 * the options callback fills the song options dialog.
 */
package com.galsaza.view.pagesmsccontent.tidal.browse;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pulltorefresh.library.view.PullToRefreshBase.OnRefreshListener;
import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.action.tidal.TidalUrlBuilder;
import com.galsaza.adapter.tidal.TiDalTracksAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.TidalSongOptionsFragment;
import com.galsaza.view.pagesmsccontent.tidal.more.TidalMoreFragment;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * The fields rootView, listView and isAlarmMode used here are inherited from
 * TidalSongOptionsFragment, not declared in this class.
 */
public class TracksFragment extends TidalSongOptionsFragment implements Observer {

    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    /**
     * List updates, the loading dialog timeout and tab hiding are all posted here, and
     * finishLoading clears every pending post of it at once.
     */
    private Handler handler = new Handler();

    //tab
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    private LinearLayout tabHostLayout;

    /**
     * Number of tab items given to setTabItems; it stays 0 when none were given, which hides the
     * tab bar. Only the first three items get a radio button.
     */
    public int tabCount = 0;
    /**
     * Index of the shown tab, 0 to 2, set by the radio listener and read by the load, refresh and
     * reply code.
     */
    private int currentTab = 0;
    private TiDalTracksAdapter adapter = null;
    private String title = "";
    private String filterValue = "";

    private List<TiDalMainBaseItem> tabItems = null;
    private Resources resources = null;

    /**
     * Tracks held per tab, null until that tab's first non-empty reply; reselecting a tab shows
     * these without a new request.
     */
    private List<TiDalTracksBaseItem> tab0Tracks = null;
    private List<TiDalTracksBaseItem> tab1Tracks = null;
    private List<TiDalTracksBaseItem> tab2Tracks = null;
    /**
     * True from the start of a request until its reply or failure; loadTracks returns at once
     * while it is set.
     */
    private boolean loading = false;
    /**
     * Tab that was current when the running request started, compared with currentTab when the
     * reply arrives.
     */
    private int loadingTab = 0;
    /**
     * Per tab, Offset is the offset of the last non-empty reply and Count the number of tracks
     * held, which is also the offset a pull asks for next. Example: after pages at 0 and 50 each
     * bring 50 new tracks, offset is 50 and count is 100.
     */
    private int tab0Offset = 0;
    private int tab0Count = 0;
    private int tab1Offset = 0;
    private int tab1Count = 0;
    private int tab2Offset = 0;
    private int tab2Count = 0;


    /**
     * Copies the given items into a new list, so later changes to the caller's list don't alter
     * the tabs. Title and filterValue are always replaced; a null or empty items list leaves
     * tabItems and tabCount as they were. Must be called before onCreateView, since getListView
     * reads both.
     */
    public void setTabItems(List<TiDalMainBaseItem> items, String title, String filterValue) {
        this.title = title;
        this.filterValue = filterValue;
        if (items != null && items.size() > 0) {
            int size = items.size();
            tabItems = new ArrayList<TiDalMainBaseItem>();
            for (int i = 0; i < size; i++) {
                TiDalMainBaseItem item = items.get(i);
                tabItems.add(item);
            }
            tabCount = tabItems.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; a kept view is first detached from
        // its old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_mymusic_listview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // getListView must run first: it finds the views and creates the adapter that getGridView
        // attaches listeners to and that refreshTheme colors.
        getListView();
        getGridView();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests tab 0 starting at tab0Count, which is 0 on a first start; if tracks are already
        // held, it asks for the page after them.
        if (tabItems != null && tabItems.size() > 0) {
            loadTracks(tabItems.get(0).path, filterValue, tab0Count);
        } else {
            // Without tab items there is nothing to request, so the empty text is shown.
            setEmptyVisible(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies pull-from-end mode and the loading text color on each resume; resources was
        // set in getListView, which runs before any resume.
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.getLoadingLayoutProxy(true, true).setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
            listView.setJustScrolling(false);
        }
    }

    @Override
    public void getListView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        tabHostLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        // Hidden by default; shown below only when there are at least two tabs.
        tabHostLayout.setVisibility(View.GONE);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);
        // Names the radio buttons from the first three tab items; items past the third get no
        // button.
        for (int index = 0; index < tabCount; index++) {
            String name = tabItems.get(index).name;
            if (index == 0) {
                radioOne.setText(name);
            } else if (index == 1) {
                radioTwo.setText(name);
            } else if (index == 2) {
                radioThree.setText(name);
            }
        }
        // With zero or one tab the bar stays gone, since hideTabLayout posts the same change. With
        // two tabs the third button is hidden; with three or more all three show.
        if (tabCount <= 1) {
            hideTabLayout();
        } else {
            tabHostLayout.setVisibility(View.VISIBLE);
            radioThree.setVisibility(tabCount > 2 ? View.VISIBLE : View.GONE);
        }
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        // Pull-from-end means only pulling past the bottom triggers onRefresh, which is used here
        // to load the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy(true, true).setLoadingTextColor(resources.getColorStateList(R.color.gray_light));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        titleView.setText(title);
        // Text shown by setEmptyVisible(true); it stays hidden until a load ends with no tracks.
        this.setEmptyText(rootView, SkinStrings.getString("tidal_NO_Result"));
        setEmptyVisible(false);

        adapter = new TiDalTracksAdapter(getActivity(), -1);
        // Alarm mode and the per-row options are set on the adapter before it is attached to the
        // list.
        adapter.setAlarmMode(isAlarmMode);
        adapter.setShowOptions(true);
        listView.setAdapter(adapter);

    }

    @Override
    public void getGridView() {
        // Both buttons share clickListener, which tells them apart by identity.
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Without tabs there is nothing to load, so the pull indicator is just closed.
                if (tabItems == null || tabItems.size() <= 0) {
                    finishLoadMore();
                    return;
                }
                // Each tab asks for the page that starts at its count of held tracks; for example,
                // tab 1 holding 100 tracks asks for offset 100.
                if (currentTab == 0) {
                    loadTracks(tabItems.get(0).path, filterValue, tab0Count);
                } else if (currentTab == 1) {
                    loadTracks(tabItems.get(1).path, filterValue, tab1Count);
                } else if (currentTab == 2) {
                    loadTracks(tabItems.get(2).path, filterValue, tab2Count);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab that already holds tracks is shown from memory; otherwise its first page
                // is requested from offset 0. If a load is running, that request is dropped by
                // loadTracks, and reloadIfTabChanged issues it when the running reply arrives.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (tab0Tracks != null && tab0Tracks.size() > 0) {
                        showTracks(tab0Tracks);
                    } else {
                        loadTracks(tabItems.get(0).path, filterValue, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (tab1Tracks != null && tab1Tracks.size() > 0) {
                        showTracks(tab1Tracks);
                    } else {
                        loadTracks(tabItems.get(1).path, filterValue, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (tab2Tracks != null && tab2Tracks.size() > 0) {
                        showTracks(tab2Tracks);
                    } else {
                        loadTracks(tabItems.get(2).path, filterValue, 0);
                    }
                }
                // The highlight follows the checked button whether its tracks came from memory or
                // are still loading.
                highlightTab(currentTab);
            }
        });
        adapter.setOnItemClickListener(new TiDalTracksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The whole list in the adapter is converted, skipping tracks whose conversion
                // returns null, and passed on together with the tapped position.
                List<TiDalTracksBaseItem> lsItems = adapter.getTracks();
                if (lsItems != null && lsItems.size() > 0) {
                    int size = lsItems.size();
                    List<AlbumInfo> tmpAlbums = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < size; i++) {
                        AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(lsItems.get(i));
                        if (album != null) {
                            tmpAlbums.add(album);
                        }
                    }

                    String url = TidalUrlBuilder.buildContentUrl("artists",
                            tabItems.get(0).id + "", tab0Count, 50);
                    // The play source is named after the page title and marked as a non-radio
                    // Tidal source carrying the built search URL.
                    SourceItemBase tempMusicContent = new SourceItemBase();
                    tempMusicContent.Name = title;
                    tempMusicContent.Source = "Tidal";
                    tempMusicContent.SearchUrl = url;
                    tempMusicContent.isRadio = false;

                    // In alarm mode the tap starts alarm song selection instead of playback;
                    // otherwise the list plays from position and the play view opens.
                    if (isAlarmMode) {
                        startAlarmSongSelection(tempMusicContent, tmpAlbums, position);
                    } else {
                        PlaybackService.play(tempMusicContent, tmpAlbums, position);
                        showPlayView();


                    }

                }

            }
        });
        adapter.setOnTracksSelectedListener(new TiDalTracksAdapter.OnTracksSelectedListener() {
            @Override
            public void onTracksSelected(int position, List<TiDalTracksBaseItem> list) {
                // Builds the song list for the options dialog the same way a tap does, then sets
                // which options show before opening the dialog over the list view.
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    List<AlbumInfo> mySongs = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < size; i++) {
                        AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(list.get(i));
                        if (album != null) {
                            mySongs.add(album);
                        }
                    }

                    // setAlbumList must run before showOptionsDialog, so the dialog acts on these
                    // songs at this position.
                    setAlbumList(mySongs, position);
                    setOption0Visible(false);
                    refreshOption3Visibility();
                    setPlayQueueMode(true);
                    setOption6Visible(true);
                    setOption7Visible(true);
                    showOptionsDialog(listView);


                }
            }
        });
    }

    /**
     * Re-colors the tab bar and the buttons, and resets the highlight to the first tab.
     */
    @Override
    public void refreshTheme() {
        initDeezerOptions();
    }

    /**
     * Needs the views found in getListView, so it must not run before it.
     */
    private void initDeezerOptions() {
        tabHostLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        openArtist();
        highlightTab(0);
    }

    private void openArtist() {
        // Color lists are built from ThemeColors on every call, so calling refreshTheme again
        // picks up new theme colors.
        radioOne.setTextColor(SkinStrings.createColorStateList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextSelectedColor));
        radioTwo.setTextColor(SkinStrings.createColorStateList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextSelectedColor));
        radioThree.setTextColor(SkinStrings.createColorStateList(ThemeColors.tabTextNormalColor, ThemeColors.tabTextSelectedColor));
    }

    /**
     * Tinted tab background built once on the first highlight and reused afterwards; it keeps the
     * tab color of that moment.
     */
    Drawable tabBackground = null;

    private void highlightTab(int tab) {
        if (tabBackground == null) {
            tabBackground = SkinStrings.wrapDrawable
                    (WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = SkinStrings.tintDrawable(tabBackground, ThemeColors.tabSelectedColor);
        }
        // All three backgrounds are cleared first, so only one tab shows the background; a tab
        // index outside 0 to 2 leaves none highlighted.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabBackground != null) {
            if (tab == 0) {
                radioOne.setBackground(tabBackground);
            } else if (1 == tab) {
                radioTwo.setBackground(tabBackground);
            } else if (2 == tab) {
                radioThree.setBackground(tabBackground);
            }
        }
    }

    private void hideTabLayout() {
        if (handler == null) {
            return;
        }
        // Posted rather than applied directly, so the change happens after the current step of
        // view setup.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabHostLayout.setVisibility(View.GONE);
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops this fragment. More adds TidalMoreFragment into the vfrag container and
            // hides this fragment, so this fragment and its loaded tracks stay in place beneath
            // it.
            if (v == backButton) {
                FragmentNavigator.popBackStack(getActivity());
            } else if (v == moreButton) {
                TidalMoreFragment frag = new TidalMoreFragment();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), TracksFragment.this);
            }
        }
    };


    /**
     * Loads one page of 50 tracks for the current tab, starting at offset. While a load is
     * running, further calls return at once, so a pull during a load is dropped, and a switched
     * tab is loaded when the running reply arrives. For
     * tab 0 the artistId and genreId arguments are not used; the request is built from
     * tabItems.get(0).id instead.
     */
    private void loadTracks(String artistId, String genreId, int offset) {
        if (loading) {
            return;
        }
        openAlbum();
        loading = true;
        // Recorded so the reply can be matched against the tab that is shown when it arrives.
        loadingTab = currentTab;
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Loading____"));
        // The loading dialog is hidden after 20000 ms even if no reply comes; finishLoading
        // cancels this timeout together with every other pending post.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);
        setEmptyVisible(false);
        // once the last offset equals the loaded count, everything is already there
        if (currentTab == 0) {
            // Example: a reply at offset 100 that brings only tracks already held sets offset to
            // 100 while count stays 100, so every later pull ends here without a request.
            if (tab0Offset == tab0Count && tab0Offset != 0) {
                finishLoading();
            } else {
                TidalContentApi.loadArtistContent("artists",
                        tabItems.get(0).id + "", "320x320", "Tracks", offset, 50, loadCallback);
            }
        } else if (currentTab == 1) {
            if (tab1Offset == tab1Count && tab1Offset != 0) {
                finishLoading();
            } else {
                // Tabs 1 and 2 pass the tab item's path and filterValue, received as artistId and
                // genreId, into the request.
                TidalContentApi.loadGenreContent("genres",
                        artistId, genreId, "320x320", offset, 50, loadCallback);
            }
        } else if (currentTab == 2) {
            if (tab2Offset == tab2Count && tab2Offset != 0) {
                finishLoading();
            } else {
                TidalContentApi.loadGenreContent("genres",
                        artistId, genreId, "320x320", offset, 50, loadCallback);
            }
        }
    }

    /**
     * Ends a load without a request: it hides the dialog, clears loading and closes the pull
     * indicator, on the handler's thread when there is a handler.
     */
    private void finishLoading() {
        if (handler == null) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            this.finishLoadMore();
        } else {
            // Removing with null drops all pending callbacks and messages of the handler, so the
            // 20-second timeout and any pending showTracks or hideTabLayout are dropped too.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    loading = false;
                    finishLoadMore();
                }
            });
        }
    }


    /**
     * Receives each page from TidalContentApi; its type, offset and list are applied to the tab
     * that is current when the reply arrives.
     */
    TidalContentApi.TidalTracksCallback loadCallback = new TidalContentApi.TidalTracksCallback() {
        @Override
        public void onSuccess(String type, int offset, List<TiDalTracksBaseItem> list) {
            // Loading is cleared before reloadIfTabChanged runs, so the load it may start is not
            // dropped by the loading guard.
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            loading = false;
            finishLoadMore();
            if (handler == null) {
                return;
            }
            // A reply that was started for another tab is discarded and stored in no tab.
            if (reloadIfTabChanged()) {
                return;
            }
            if (currentTab == 0) {
                if (list != null && list.size() > 0) {
                    setEmptyVisible(false);
                    // Offset is recorded only for a non-empty reply; an empty one leaves offset
                    // and count unchanged.
                    tab0Offset = offset;
                    // The first reply becomes the tab's list; later ones add only the tracks not
                    // held yet, and count grows by the number added. Example: with 50 held, a page
                    // of 50 of which 10 are already held makes the count 90.
                    if (tab0Tracks == null) {
                        tab0Tracks = list;
                        tab0Count += list.size();
                    } else {
                        mergeTab0Tracks(list);
                    }

                    showTracks(tab0Tracks);

                } else {
                    // An empty page shows the empty text only when the tab holds nothing at all,
                    // so reaching the end of a list keeps the shown tracks.
                    if (tab0Tracks == null || tab0Tracks.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            } else if (currentTab == 1) {
                if (list != null && list.size() > 0) {
                    setEmptyVisible(false);
                    tab1Offset = offset;
                    if (tab1Tracks == null) {
                        tab1Tracks = list;
                        tab1Count += list.size();
                    } else {
                        // Tabs 1 and 2 use filterNewTracks, which compares by uuid for playlists
                        // replies and by song_id otherwise.
                        List<TiDalTracksBaseItem> tmp = filterNewTracks(type, list);
                        if (tmp != null) {
                            tab1Count += tmp.size();
                            tab1Tracks.addAll(tmp);
                        }
                    }
                    showTracks(tab1Tracks);

                } else {
                    if (tab1Tracks == null || tab1Tracks.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            } else if (currentTab == 2) {
                if (list != null && list.size() > 0) {
                    setEmptyVisible(false);
                    tab2Offset = offset;
                    if (tab2Tracks == null) {
                        tab2Tracks = list;
                        tab2Count += list.size();
                    } else {
                        List<TiDalTracksBaseItem> tmp = filterNewTracks(type, list);
                        if (tmp != null) {
                            tab2Count += tmp.size();
                            tab2Tracks.addAll(tmp);
                        }
                    }
                    showTracks(tab2Tracks);
                } else {
                    if (tab2Tracks == null || tab2Tracks.size() <= 0) {
                        setEmptyVisible(true);
                    }
                }
            }

        }

        @Override
        public void onFailure(Throwable error) {
            // A failure keeps any tracks already shown; the empty text shows only if the adapter
            // holds none.
            loading = false;
            finishLoadMore();
            if (handler == null) {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getTracks() != null && adapter.getTracks().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    // Drops a reply meant for another tab, and loads the shown tab when it holds no tracks yet.
    private boolean reloadIfTabChanged() {
        // Same tab: the reply belongs to what is shown and is processed normally.
        if (loadingTab == currentTab) {
            return false;
        }
        List<TiDalTracksBaseItem> tracks = currentTab == 0 ? tab0Tracks : (currentTab == 1 ? tab1Tracks : tab2Tracks);
        if (tracks == null || tracks.size() <= 0) {
            // Only an empty tab is requested, from offset 0; a tab with tracks was already shown
            // from memory by the radio listener.
            loadTracks(tabItems.get(currentTab).path, filterValue, 0);
        }
        return true;
    }

    // Appends to the first tab the tracks whose song_id it does not hold yet.
    private void mergeTab0Tracks(List<TiDalTracksBaseItem> list) {
        // Each new track is compared by song_id with every held track, including those added
        // earlier in this loop, because listSize2 is read again for each track; repeats inside one
        // page are therefore kept out too.
        int listSize1 = list.size();
        for (int i = 0; i < listSize1; i++) {
            boolean isRepeat = false;
            TiDalTracksBaseItem track = list.get(i);
            int listSize2 = tab0Tracks.size();
            for (int j = 0; j < listSize2; j++) {
                if (tab0Tracks.get(j).song_id == track.song_id) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                tab0Count++;
                tab0Tracks.add(track);
            }
        }
    }

    /**
     * Posts the update so the adapter is changed on the handler's thread, after the current
     * message; it does nothing without a handler.
     */
    private void showTracks(final List<TiDalTracksBaseItem> lsTemp) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Closes the pull indicator opened by a pull-to-load before the new tracks are
                // shown.
                listView.onRefreshComplete();
                adapter.setTracks(lsTemp);
                adapter.notifyDataSetChanged();
            }
        });
    }

    // Returns the tracks of list that the current tab does not hold yet.
    private List<TiDalTracksBaseItem> filterNewTracks(String type, List<TiDalTracksBaseItem> list) {
        // Each branch returns list unchanged when the tab holds nothing; otherwise it returns a
        // new list of the tracks matched by no held track.
        if (currentTab == 0) {
            if (tab0Tracks == null || tab0Tracks.size() == 0) {
                return list;
            }
            List<TiDalTracksBaseItem> tmp = new ArrayList<TiDalTracksBaseItem>();
            int listSize1 = list.size();
            for (int i = 0; i < listSize1; i++) {
                boolean isRepeat = false;
                TiDalTracksBaseItem track = list.get(i);

                int listSize2 = tab0Tracks.size();
                for (int j = 0; j < listSize2; j++) {
                    TiDalTracksBaseItem old = tab0Tracks.get(j);
                    // For playlists replies only held playlist items are compared, by uuid; held
                    // items of other types never count as repeats here.
                    if (type.equals("playlists")) {
                        if (old instanceof TiDalPlaylistsTracksItem) {
                            String oldUuid = ((TiDalPlaylistsTracksItem) old).uuid;
                            String newUuid = ((TiDalPlaylistsTracksItem) track).uuid;
                            if (oldUuid.equals(newUuid)) {
                                isRepeat = true;
                                break;
                            }
                        }
                    } else if (old.song_id == track.song_id) {
                        isRepeat = true;
                        break;
                    }
                }
                // New tracks are compared only with the held list, not with each other, so the
                // result has the same order as list minus the repeats.
                if (!isRepeat) {
                    tmp.add(track);
                }
            }

            return tmp;
        } else if (currentTab == 1) {
            if (tab1Tracks == null || tab1Tracks.size() == 0) {
                return list;
            }
            List<TiDalTracksBaseItem> tmp = new ArrayList<TiDalTracksBaseItem>();
            int listSize1 = list.size();
            for (int i = 0; i < listSize1; i++) {
                boolean isRepeat = false;
                TiDalTracksBaseItem track = list.get(i);

                int listSize2 = tab1Tracks.size();
                for (int j = 0; j < listSize2; j++) {
                    TiDalTracksBaseItem old = tab1Tracks.get(j);
                    if (type.equals("playlists")) {
                        if (old instanceof TiDalPlaylistsTracksItem) {
                            String oldUuid = ((TiDalPlaylistsTracksItem) old).uuid;
                            String newUuid = ((TiDalPlaylistsTracksItem) track).uuid;
                            if (oldUuid.equals(newUuid)) {
                                isRepeat = true;
                                break;
                            }
                        }
                    } else if (old.song_id == track.song_id) {
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    tmp.add(track);
                }
            }

            return tmp;
        } else if (currentTab == 2) {
            if (tab2Tracks == null || tab2Tracks.size() == 0) {
                return list;
            }
            List<TiDalTracksBaseItem> tmp = new ArrayList<TiDalTracksBaseItem>();
            int listSize1 = list.size();
            for (int i = 0; i < listSize1; i++) {
                boolean isRepeat = false;
                TiDalTracksBaseItem track = list.get(i);

                int listSize2 = tab2Tracks.size();
                for (int j = 0; j < listSize2; j++) {
                    TiDalTracksBaseItem old = tab2Tracks.get(j);
                    if (type.equals("playlists")) {
                        if (old instanceof TiDalPlaylistsTracksItem) {
                            String oldUuid = ((TiDalPlaylistsTracksItem) old).uuid;
                            String newUuid = ((TiDalPlaylistsTracksItem) track).uuid;
                            if (oldUuid.equals(newUuid)) {
                                isRepeat = true;
                                break;
                            }
                        }
                    } else if (old.song_id == track.song_id) {
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    tmp.add(track);
                }
            }

            return tmp;
        }
        // Any other tab index returns list unchanged.
        return list;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The parent handles the message first; a fragment-hide message then makes this fragment
        // re-show the adapter's current tracks.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (adapter == null) {
                    return;
                }
                List<TiDalTracksBaseItem> lsItems = adapter.getTracks();
                // Nothing to redraw when the adapter holds no tracks.
                if (lsItems == null || lsItems.size() <= 0) {
                    return;
                }
                showTracks(lsItems);
            }
        }
    }

    private void openAlbum() {
    }
}
