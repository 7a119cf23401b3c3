/*
 * Shows the tracks of one genre split over up to three tabs, each with its own cache, server total
 * and loaded count. setItems must run before the view is built, since it fixes tabItems and
 * tabCount, which getListView uses to label and hide the tabs. Tracks are fetched 50 at a time
 * through loadTracks. The shared loadCallback appends only tracks not already cached and advances
 * the selected tab's counter. The loading flag and loadingTab stop overlapping requests and drop
 * any result whose tab is no longer selected. Tapping a track plays the shown list, or in alarm
 * mode hands it to alarm song selection.
 */
package com.galsaza.view.pagesmsccontent.tidal.genres;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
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

public class GenresTracksFragment extends TidalSongOptionsFragment implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    private LinearLayout tabLayout = null;
    /**
     * Number of tabs kept by setItems. Only the first three get a radio button.
     */
    public int tabCount = 0;
    /**
     * Index, 0 to 2, of the tab whose list is shown. It chooses the cache, counter and path that
     * every load, callback and click uses.
     */
    private int selectedTab = 0;

    private TiDalTracksAdapter adapter = null;
    private String genreName = "";
    private String listType = "";
    private List<TiDalMainBaseItem> tabItems = null;
    private Resources resources = null;
    /**
     * Per-tab caches, null until that tab's first non-empty page. Later pages are appended to the
     * same list.
     */
    private List<TiDalTracksBaseItem> tracksTab0 = null;
    private List<TiDalTracksBaseItem> tracksTab1 = null;
    private List<TiDalTracksBaseItem> tracksTab2 = null;
    /**
     * Set at the start of a load and cleared by its callback, or by the posted runnable of the
     * cached path. While it is set, loadTracks returns at once.
     */
    private boolean loading = false;
    /**
     * Tab that was selected when the current load began. On success it is compared with
     * selectedTab to decide whether the page still belongs on screen.
     */
    private int loadingTab = 0;
    /**
     * totalTracksN is the server total from the last non-empty page for tab N. loadedCountN counts
     * the tracks appended to that tab's cache and serves as the offset of its next page.
     */
    private int totalTracks0 = 0;
    private int loadedCount0 = 0;
    private int totalTracks1 = 0;
    private int loadedCount1 = 0;
    private int totalTracks2 = 0;
    private int loadedCount2 = 0;

    /**
     * Records the title and list type, then keeps only entries with hasTracks, and only when the
     * type is "tracks"; any other type leaves tabItems empty and tabCount 0. For example, four
     * entries of which three have tracks give tabCount 3. A null or empty list returns early and
     * leaves tabItems and tabCount as they were.
     */
    public void setItems(List<TiDalMainBaseItem> obj, String name, String tType) {
        genreName = name;
        listType = tType;

        if (obj == null || obj.size() <= 0) {
            return;
        }

        int count = obj.size();
        tabItems = new ArrayList<TiDalMainBaseItem>();

        for (int i = 0; i < count; i++) {
            TiDalMainBaseItem item = obj.get(i);
            if (listType.equals("tracks") && item.hasTracks)
                tabItems.add(item);
        }


        tabCount = tabItems.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. On later calls it is detached from its old parent
        // first, because Android throws if a view with a parent is added again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_genres_listview_tracks, null);
        } else {
            if (contentView.getParent() != null) {
                ViewGroup parent = (ViewGroup) contentView.getParent();
                parent.removeView(contentView);
            }
        }
        // getListView must run first, because getGridView and refreshTheme use the views and
        // adapter that it assigns.
        getListView();
        getGridView();
        refreshTheme();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (tabItems != null && tabItems.size() > 0) {
            TiDalMainBaseItem item = tabItems.get(0);
            // The offset passed here is loadedCount0, which is still 0 on first load, so the first
            // page starts at the beginning.
            loadTracks(item.path, listType, loadedCount0);
        } else {
            // No tab survived setItems, so no request is made.
            setEmptyVisible(true);
        }
    }

    @Override
    public void getListView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(contentView);

        tabLayout = (LinearLayout) contentView.findViewById(R.id.tabhost_layout);
        // The tab strip is visible only with two or more tabs.
        tabLayout.setVisibility(tabCount > 1 ? View.VISIBLE : View.GONE);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) contentView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) contentView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) contentView.findViewById(R.id.radio_three);

        // Labels come from the entries' names. Entries beyond the third are counted in tabCount
        // but get no button.
        for (int i = 0; i < tabCount; i++) {
            TiDalMainBaseItem item = tabItems.get(i);
            String tabText = item.name;

            if (i == 0)
                radioOne.setText(tabText);
            else if (i == 1)
                radioTwo.setText(tabText);
            else if (i == 2)
                radioThree.setText(tabText);
        }

        // With zero or one tab the tab strip stays hidden; it is already GONE above in that case.
        if (tabCount <= 1) {
            hideTabs();
        } else if (tabCount == 2) {
            // With exactly two tabs, the third button is removed from the row.
            radioThree.setVisibility(View.GONE);
        }

        initViews(contentView);

        titleView.setText(genreName.toUpperCase());
        setEmptyText(contentView, SkinStrings.getString("tidal_NO_Result"));
        setEmptyVisible(false);
        // A new adapter is built with every view, so the list stays empty until showTracks posts a
        // cache into it.
        adapter = new TiDalTracksAdapter(getActivity(), -1);
        adapter.setAlarmMode(isAlarmMode);
        adapter.setShowOptions(true);
        listView.setAdapter(adapter);
    }

    @Override
    public void getGridView() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh only closes its indicator and clears the adapter's refreshing
                // state. openAlbum has an empty body, so nothing is fetched and the caches are
                // untouched.
                openAlbum();
                pullToRefreshLayout.refreshCompleted();

                if (adapter == null) return;

                adapter.setRefreshing(false);
            }

            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
                // Guards against having no tabs, or fewer tabs than the selected index.
                if (tabItems == null || selectedTab >= tabItems.size()) return;
                // Each tab continues from its own loaded count. loadTracks itself decides whether
                // that tab is already complete.
                if (selectedTab == 0)
                    loadTracks(tabItems.get(0).path, listType, loadedCount0);
                else if (selectedTab == 1)
                    loadTracks(tabItems.get(1).path, listType, loadedCount1);
                else if (selectedTab == 2)
                    loadTracks(tabItems.get(2).path, listType, loadedCount2);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A tab with cached tracks is shown from memory, and an empty one is fetched from
                // offset 0. If another load is still running, loadTracks returns at once, and
                // onSuccess later calls reloadSelectedTab for the newly selected tab.
                if (checkedId == radioOne.getId()) {
                    selectedTab = 0;
                    if (tracksTab0 != null && tracksTab0.size() > 0)
                        showTracks(tracksTab0);
                    else
                        loadTracks(tabItems.get(0).path, listType, 0);
                } else if (checkedId == radioTwo.getId()) {
                    selectedTab = 1;
                    if (tracksTab1 != null && tracksTab1.size() > 0)
                        showTracks(tracksTab1);
                    else
                        loadTracks(tabItems.get(1).path, listType, 0);
                } else if (checkedId == radioThree.getId()) {
                    selectedTab = 2;
                    if (tracksTab2 != null && tracksTab2.size() > 0)
                        showTracks(tracksTab2);
                    else
                        loadTracks(tabItems.get(2).path, listType, 0);
                }

                // Moves the tinted highlight to the new tab.
                updateTabBackground(selectedTab);
            }
        });

        adapter.setOnItemClickListener(new TiDalTracksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every shown track is converted to AlbumInfo. Tracks that convert to null are
                // left out of the play list.
                List<TiDalTracksBaseItem> items = adapter.getTracks();

                if (items != null && items.size() > 0) {
                    int count = items.size();
                    List<AlbumInfo> list = new ArrayList<AlbumInfo>();

                    for (int i = 0; i < count; i++) {
                        TiDalTracksBaseItem item = items.get(i);
                        AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (album != null) {
                            list.add(album);
                        }
                    }

                    // The play source URL uses the selected tab's path and loaded count.
                    int loaded = selectedTab == 1 ? loadedCount1 : (selectedTab == 2 ? loadedCount2 : loadedCount0);
                    // Example: on tab 1 with 100 tracks loaded, the URL is built from
                    // tabItems.get(1).path, listType, offset 100 and page size 50.
                    String url = TidalUrlBuilder.buildUrl("genres", tabItems.get(selectedTab).path, listType, loaded, 50);
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = genreName;
                    sourceItem.Source = "Tidal";
                    sourceItem.SearchUrl = url;
                    sourceItem.isRadio = false;

                    // In alarm mode the selection goes to alarm handling and nothing plays.
                    // Otherwise playback starts at position and onActivityActionF follows.
                    if (isAlarmMode) {
                        startAlarmSongSelection(sourceItem, list, position);
                    } else {
                        PlaybackService.play(sourceItem, list, position);
                        onActivityActionF();
                    }
                }
            }
        });

        adapter.setOnTracksSelectedListener(new TiDalTracksAdapter.OnTracksSelectedListener() {
            @Override
            public void onTracksSelected(int position, List<TiDalTracksBaseItem> items) {
                if (items != null && items.size() > 0) {
                    int count = items.size();

                    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

                    for (int i = 0; i < count; i++) {
                        TiDalTracksBaseItem item = items.get(i);
                        AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(item);
                        if (album != null) {
                            albums.add(album);
                        }
                    }

                    // The options dialog is configured for a play-queue list before it is shown
                    // against the list view: option 0 hidden, option 3 recomputed, options 6 and 7
                    // shown.
                    rotateSongList(albums, position);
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

    @Override
    public void refreshTheme() {
        initDeezerOptions();
    }

    /**
     * Runs on every view build through refreshTheme. Through openArtist it also colours the radio
     * texts and highlights the first tab.
     */
    private void initDeezerOptions() {
        radioGroup.setBackgroundColor(ThemeColors.backgroundColor);
        tabLayout.setBackgroundColor(ThemeColors.backgroundColor);
        openArtist();
    }

    private void openArtist() {
        // Each button gets a two-state colour list built from the selected and normal theme
        // colours.
        radioOne.setTextColor(SkinStrings.buildTextColors(ThemeColors.selectedTextColor, ThemeColors.normalTextColor));

        radioTwo.setTextColor(SkinStrings.buildTextColors(ThemeColors.selectedTextColor, ThemeColors.normalTextColor));

        radioThree.setTextColor(SkinStrings.buildTextColors(ThemeColors.selectedTextColor, ThemeColors.normalTextColor));

        // The highlight is reset to the first tab whatever selectedTab holds.
        updateTabBackground(0);
    }

    /**
     * Tinted tab highlight, built once on first use and then shared. Only one button holds it at a
     * time, because all three backgrounds are cleared before it is set.
     */
    Drawable tabBackground = null;

    private void updateTabBackground(int selectedTab) {
        if (tabBackground == null) {
            tabBackground = SkinStrings.wrapDrawable(WAApplication.instance.getResources()
                    .getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabBackground = SkinStrings.tintDrawable(tabBackground, ThemeColors.accentColor);
        }

        radioOne.setBackground(null);

        radioTwo.setBackground(null);

        radioThree.setBackground(null);

        if (tabBackground != null) {
            if (selectedTab == 0)
                radioOne.setBackground(tabBackground);
            else if (1 == selectedTab)
                radioTwo.setBackground(tabBackground);
            else if (2 == selectedTab)
                radioThree.setBackground(tabBackground);
        }
    }

    /**
     * Hiding is posted, so it runs after the current view setup has finished.
     */
    private void hideTabs() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts a page request for the selected tab unless a load is already running. bios is the tab
     * path and offset the start index; pages hold 50 tracks with images at 320x320.
     */
    private void loadTracks(String bios, String loadtype, int offset) {
        if (loading) return;

        openAlbum();
        loading = true;
        // Records which tab this load is for, so a late result can be checked against the tab
        // shown by then.
        loadingTab = selectedTab;
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Loading____"));
        // Hides the dialog after 20 s if no callback does. showCachedTracks cancels this timer
        // together with every other pending post.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);
        setEmptyVisible(false);

        // once every track of the tab has been loaded, only close the pending load
        if (selectedTab == 0) {
            // Fetch while the tab is incomplete or its total is still unknown (0). Example: with a
            // total of 120 and 100 loaded, offset 100 is fetched; with 120 of 120 loaded,
            // showCachedTracks runs instead.
            if (totalTracks0 != loadedCount0 || totalTracks0 == 0)
                TidalContentApi.fetchTracks("genres", bios, loadtype, "320x320", offset, 50, loadCallback);
            else
                showCachedTracks();
        } else if (selectedTab == 1) {
            if (totalTracks1 != loadedCount1 || totalTracks1 == 0)
                TidalContentApi.fetchTracks("genres", bios, loadtype, "320x320", offset, 50, loadCallback);
            else
                showCachedTracks();
        } else if (selectedTab == 2) {
            if (totalTracks2 != loadedCount2 || totalTracks2 == 0)
                TidalContentApi.fetchTracks("genres", bios, loadtype, "320x320", offset, 50, loadCallback);
            else
                showCachedTracks();
        }
    }

    /**
     * Called when a page arrived for a tab that is no longer selected. That page is dropped, and
     * the selected tab is fetched from 0 only if its cache is empty and its index lies within
     * tabItems.
     */
    private void reloadSelectedTab() {
        List<TiDalTracksBaseItem> cached = selectedTab == 1 ? tracksTab1 : (selectedTab == 2 ? tracksTab2 : tracksTab0);
        if ((cached == null || cached.size() == 0) && tabItems != null && selectedTab < tabItems.size())
            loadTracks(tabItems.get(selectedTab).path, listType, 0);
    }

    /**
     * Ends a load that needed no request. loading is cleared only inside the posted runnable, so a
     * load requested before that runnable runs is still refused.
     */
    private void showCachedTracks() {
        if (handler == null) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            finishLoadMore();
            return;
        }
        // Clears every pending post on this handler, including the 20 s dialog timeout and any
        // queued showTracks or hideTabs runnable.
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

    /**
     * Returns the tracks in items that are not already in the selected tab's cache; with a null or
     * empty cache, items is returned as is. Example: cached ids 1, 2, 3 and incoming 3, 4 give
     * [4]. Each incoming track is compared with every cached one.
     */
    private List<TiDalTracksBaseItem> filterNewTracks(String loadtype, List<TiDalTracksBaseItem> items) {
        if (selectedTab == 0) {
            if (tracksTab0 == null || tracksTab0.size() == 0)
                return items;

            List<TiDalTracksBaseItem> list = new ArrayList<TiDalTracksBaseItem>();
            int count = items.size();

            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = items.get(i);
                boolean isExist = false;

                int countExist = tracksTab0.size();

                for (int j = 0; j < countExist; j++) {
                    TiDalTracksBaseItem existItem = tracksTab0.get(j);

                    // For "playlists" results, tracks are matched on uuid and each incoming item
                    // is cast to TiDalPlaylistsTracksItem. Other results are matched on song_id.
                    if (loadtype.equals("playlists")) {
                        if (existItem instanceof TiDalPlaylistsTracksItem &&
                                ((TiDalPlaylistsTracksItem) existItem).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                            isExist = true;
                            break;
                        }
                    } else {
                        if (existItem.song_id == item.song_id) {
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) list.add(item);
            }

            return list;
        } else if (selectedTab == 1) {
            if (tracksTab1 == null || tracksTab1.size() == 0)
                return items;

            List<TiDalTracksBaseItem> list = new ArrayList<TiDalTracksBaseItem>();
            int count = items.size();

            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = items.get(i);
                boolean isExist = false;

                int countExist = tracksTab1.size();

                for (int j = 0; j < countExist; j++) {
                    TiDalTracksBaseItem existItem = tracksTab1.get(j);

                    if (loadtype.equals("playlists")) {
                        if (existItem instanceof TiDalPlaylistsTracksItem &&
                                ((TiDalPlaylistsTracksItem) existItem).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                            isExist = true;
                            break;
                        }
                    } else {
                        if (existItem.song_id == item.song_id) {
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) list.add(item);
            }

            return list;
        } else if (selectedTab == 2) {
            if (tracksTab2 == null || tracksTab2.size() == 0)
                return items;

            List<TiDalTracksBaseItem> list = new ArrayList<TiDalTracksBaseItem>();
            int count = items.size();

            for (int i = 0; i < count; i++) {
                TiDalTracksBaseItem item = items.get(i);
                boolean isExist = false;

                int countExist = tracksTab2.size();

                for (int j = 0; j < countExist; j++) {
                    TiDalTracksBaseItem existItem = tracksTab2.get(j);

                    if (loadtype.equals("playlists")) {
                        if (existItem instanceof TiDalPlaylistsTracksItem &&
                                ((TiDalPlaylistsTracksItem) existItem).uuid.equals(((TiDalPlaylistsTracksItem) item).uuid)) {
                            isExist = true;
                            break;
                        }
                    } else {
                        if (existItem.song_id == item.song_id) {
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) list.add(item);
            }

            return list;
        }

        // Reached only when the selected index is outside 0 to 2.
        return items;
    }

    private void showTracks(final List<TiDalTracksBaseItem> dd) {
        if (handler == null) return;
        // The adapter update is posted to the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setTracks(dd);
                adapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Shared by every tab's request. A page is routed by selectedTab, after checking that it still
     * equals the tab that started the load.
     */
    TidalContentApi.TidalTracksCallback loadCallback = new TidalContentApi.TidalTracksCallback() {
        @Override
        public void onSuccess(String toolType, int total, List<TiDalTracksBaseItem> items) {
            // The dialog, loading flag and load-more indicator are reset first, so they are
            // cleared even when the page is dropped below.
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            loading = false;
            finishLoadMore();

            if (handler == null) {
                return;
            }

            // The user switched tabs while this page was in flight, so no tab's cache or counter
            // changes.
            if (loadingTab != selectedTab) {
                reloadSelectedTab();
                return;
            }

            if (selectedTab == 0) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    // The total is stored on each non-empty page. The first page becomes the cache
                    // and counts in full, and later pages count only their new tracks. Example:
                    // with 50 loaded, a page of 50 containing 2 cached tracks makes loadedCount0
                    // 98, which becomes the next offset.
                    totalTracks0 = total;

                    if (tracksTab0 == null) {
                        tracksTab0 = items;
                        loadedCount0 += items.size();
                    } else {
                        List<TiDalTracksBaseItem> list = filterNewTracks(toolType, items);
                        if (list != null) {
                            loadedCount0 += list.size();
                            tracksTab0.addAll(list);
                        }
                    }

                    showTracks(tracksTab0);
                } else {
                    // An empty page keeps the tracks already shown. The empty text appears only
                    // when this tab has none.
                    if (tracksTab0 == null || tracksTab0.size() <= 0)
                        setEmptyVisible(true);
                }
            } else if (selectedTab == 1) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    totalTracks1 = total;

                    if (tracksTab1 == null) {
                        tracksTab1 = items;
                        loadedCount1 += items.size();
                    } else {
                        List<TiDalTracksBaseItem> list = filterNewTracks(toolType, items);
                        if (list != null) {
                            loadedCount1 += list.size();
                            tracksTab1.addAll(list);
                        }
                    }

                    showTracks(tracksTab1);
                } else {
                    if (tracksTab1 == null || tracksTab1.size() <= 0)
                        setEmptyVisible(true);
                }
            } else if (selectedTab == 2) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    totalTracks2 = total;

                    if (tracksTab2 == null) {
                        tracksTab2 = items;
                        loadedCount2 += items.size();
                    } else {
                        List<TiDalTracksBaseItem> list = filterNewTracks(toolType, items);
                        if (list != null) {
                            loadedCount2 += list.size();
                            tracksTab2.addAll(list);
                        }
                    }

                    showTracks(tracksTab2);
                } else {
                    if (tracksTab2 == null || tracksTab2.size() <= 0)
                        setEmptyVisible(true);
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // loading is cleared at once, so a retry through load-more or a tab switch can start.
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

                    // On failure, tracks already shown stay visible. The empty text appears only
                    // when the adapter has none.
                    if (adapter == null) return;

                    if (adapter.getTracks() != null && adapter.getTracks().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are matched by identity. More pushes TidalMoreFragment and hides this
            // fragment rather than removing it.
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                TidalMoreFragment frag = new TidalMoreFragment();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(getActivity(), GenresTracksFragment.this);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // When a fragment-hide message arrives, the adapter's current tracks are posted back into
        // it, so the list is redrawn.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (adapter == null) return;

                List<TiDalTracksBaseItem> items = adapter.getTracks();

                if (items != null && items.size() > 0) {
                    showTracks(items);
                }
            }
        }
    }

    private void openAlbum() {
    }

}
