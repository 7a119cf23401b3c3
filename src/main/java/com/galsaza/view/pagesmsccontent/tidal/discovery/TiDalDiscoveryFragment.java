/*
 * Shows a discovery page of tracks split into up to three tabs, each backed by one kept entry of
 * the list given to setData. When the view is built, the tab labels and tab count come from
 * mainItems and itemCount, so setData is expected to run first; onActivityCreated then fetches the
 * first tab's first page. Pages of 50 are requested through TidalContentApi, merged into a per-tab
 * list with its own offset and total, and pushed to the one shared adapter through the handler,
 * but only while that tab is still shown. A loading flag lets one request run at a time, and
 * loadingTab records which tab a reply belongs to. Tapping a track starts playback of the shown
 * list, and the options listener opens the song options dialog inherited from the superclass.
 */
package com.galsaza.view.pagesmsccontent.tidal.discovery;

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

/**
 * Extends TidalSongOptionsFragment for its options dialog and play view helpers; as an Observer it
 * receives menu messages in update.
 */
public class TiDalDiscoveryFragment extends TidalSongOptionsFragment implements Observer {

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment. Every adapter swap, the loading dialog timeout and the tab hide go through it,
     * and showCachedTracks clears all of its pending posts.
     */
    private Handler handler = new Handler();
    private RadioGroup tabRadioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    /**
     * Number of tabs: mainItems.size() after setData gets a non-empty list, else 0. A value of 0
     * hides the tab bar and shows the empty view.
     */
    public int itemCount = 0;
    /**
     * currentTab is the tab on screen (0 to 2). loadingTab is copied from it when a request
     * starts, so a reply is filed under the tab that asked even if the user has switched since.
     */
    private int currentTab = 0;
    private int loadingTab = 0;
    private LinearLayout tabLayout;
    private TiDalTracksAdapter tracksAdapter = null;
    private String title = "", contentType = "";
    private List<TiDalMainBaseItem> mainItems = null;
    private Resources resources = null;
    /**
     * Per-tab track lists. Each stays null until the first non-empty page for its tab arrives;
     * that first page list is then kept and grown.
     */
    private List<TiDalTracksBaseItem> firstTabTracks = null, secondTabTracks = null, thirdTabTracks = null;
    /**
     * True from the start of loadTracks until the reply or the cached-end path clears it; while
     * set, loadTracks returns at once.
     */
    private boolean loading = false;
    /**
     * Offset counts the distinct tracks held for a tab and is the start index of its next request;
     * total is the server count from the last non-empty reply. A tab is complete when offset
     * equals a non-zero total. Example: total 120 gives requests at 0, 50 and 100; after the third
     * reply offset is 120, so the next load-more sends nothing.
     */
    private int firstTabTotal = 0, firstTabOffset = 0, secondTabTotal = 0, secondTabOffset = 0, thirdTabTotal = 0, thirdTabOffset = 0;

    /**
     * 参数初始化
     *
     * @param item 总数据对象
     */
    public void setData(List<TiDalMainBaseItem> item, String title, String contentType) {
        // Items are kept only when the content type is "tracks", and then only those with
        // hasTracks; any other type leaves mainItems empty and itemCount 0. A null or empty input
        // leaves mainItems and itemCount as they were.
        this.title = title;
        this.contentType = contentType;

        if (item != null) {
            if (item.size() > 0) {
                int count = item.size();
                TiDalMainBaseItem tempItem;
                // A fresh list on each call, so a second call replaces the earlier tabs instead of
                // adding to them.
                mainItems = new ArrayList<TiDalMainBaseItem>();
                for (int i = 0; i < count; i++) {
                    tempItem = item.get(i);
                    if (this.contentType.equals("tracks")) {
                        if (tempItem.hasTracks) {
                            mainItems.add(tempItem);
                        }
                    }
                }
                itemCount = mainItems.size();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept when the view is recreated. A reused view is detached from its
        // old parent first, since a view may have only one parent and adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Order matters. getListView binds the views and creates the adapter, getGridView sets
        // listeners on both, and refreshTheme colors the tab views that getListView found.
        getListView();
        getGridView();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first tab loads from its current offset: 0 on first creation, or the next page when
        // the view is rebuilt. With no tabs, the empty view is shown instead.
        if (mainItems != null && mainItems.size() > 0) {
            loadTracks(mainItems.get(0).path, this.contentType, firstTabOffset);
        } else {
            setEmptyVisible(true);
        }
    }

    @Override
    public void getListView() {
        // Despite its name, getListView binds the views, labels the tabs and attaches the adapter.
        resources = WAApplication.instance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabRadioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);
        // Labels follow the tab order. Only three buttons exist, so tabs past the third get no
        // button.
        for (int i = 0; i < itemCount; i++) {
            String title = mainItems.get(i).name;
            if (i == 0) {
                radioOne.setText(title);
            } else if (i == 1) {
                radioTwo.setText(title);
            } else if (i == 2) {
                radioThree.setText(title);
            }
        }

        // The third button shows only with three or more tabs; the second stays visible in every
        // case.
        radioThree.setVisibility(itemCount > 2 ? View.VISIBLE : View.GONE);
        // if only track exist hide tab
        if (itemCount <= 1) {
            // With 0 or 1 tab the bar is hidden twice: openArtist posts a hide to the handler, and
            // the check after initViews hides it at once.
            openArtist();
        }
        initViews(rootView);
        titleView.setText(this.title.toUpperCase());
        if (itemCount <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
        // The empty view gets its text from the skin strings and stays hidden until a load leaves
        // the shown tab with nothing.
        String NO_Result = SkinStrings.getString("tidal_NO_Result");
        setEmptyText(rootView, NO_Result);// 初始化加载视图
        setEmptyVisible(false);
        // One adapter serves all three tabs; switching tabs swaps its list through updateAdapter.
        tracksAdapter = new TiDalTracksAdapter(getActivity(), -1);
        tracksAdapter.setShowOptions(true);
        listView.setAdapter(tracksAdapter);
    }

    @Override
    public void getGridView() {
        // getGridView wires the click, refresh, tab and adapter listeners; it needs moreButton,
        // backButton and tracksAdapter, which getListView sets.
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-to-refresh does not reload anything. openAlbum has an empty body, so the
                // gesture only ends the refresh animation and clears the adapter's refreshing
                // state.
                openAlbum();
                pullToRefreshLayout.refreshCompleted();
                if (tracksAdapter == null) {
                    return;
                }
                tracksAdapter.setRefreshing(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The footer animation ends at once. The shown tab's next page is then requested
                // from that tab's offset, and loadTracks skips it if a request is running or the
                // tab is complete.
                pullToRefreshLayout.loadmoreCompleted();
                if (currentTab == 0) {
                    loadTracks(mainItems.get(0).path, contentType, firstTabOffset);
                } else if (currentTab == 1) {
                    loadTracks(mainItems.get(1).path, contentType, secondTabOffset);
                } else if (currentTab == 2) {
                    loadTracks(mainItems.get(2).path, contentType, thirdTabOffset);
                }
            }

        });

        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // currentTab is set before loadTracks runs, because loadTracks reads it to choose
                // the tab. A tab holding a non-empty list shows it with no request; otherwise its
                // first page is requested from offset 0.
                if (checkedId == radioOne.getId()) {
                    currentTab = 0;
                    if (firstTabTracks != null && firstTabTracks.size() > 0) {
                        updateAdapter(firstTabTracks);
                    } else {
                        loadTracks(mainItems.get(0).path, contentType, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 1;
                    if (secondTabTracks != null && secondTabTracks.size() > 0) {
                        updateAdapter(secondTabTracks);
                    } else {
                        loadTracks(mainItems.get(1).path, contentType, 0);
                    }
                } else if (checkedId == radioThree.getId()) {
                    currentTab = 2;
                    if (thirdTabTracks != null && thirdTabTracks.size() > 0) {
                        updateAdapter(thirdTabTracks);
                    } else {
                        loadTracks(mainItems.get(2).path, contentType, 0);
                    }
                }
                // The highlight follows the new tab even when its list is still loading.
                updateTabSelection(currentTab);
            }
        });

        tracksAdapter.setOnItemClickListener(new TiDalTracksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The whole shown list is converted, and tracks for which covert2AlbumInfo returns
                // null are skipped. Playback starts at position within that converted list.
                List<TiDalTracksBaseItem> temp = tracksAdapter.getTracks();
                if (temp != null) {
                    if (temp.size() > 0) {
                        int count = temp.size();
                        AlbumInfo trackInfo;
                        List<AlbumInfo> albumItems = new ArrayList<AlbumInfo>();
                        for (int i = 0; i < count; i++) {
                            trackInfo = TiDalTracksBaseItem.covert2AlbumInfo(temp.get(i));
                            if (trackInfo != null) {
                                albumItems.add(trackInfo);
                            }
                        }
                        // Playback uses the path and offset of the tab that is showing. The page
                        // size of 50 matches the fetch size.
                        int tabOffset = currentTab == 1 ? secondTabOffset : (currentTab == 2 ? thirdTabOffset : firstTabOffset);
                        String path = TidalUrlBuilder.buildSearchUrl("discovery", mainItems.get(currentTab).path, contentType, tabOffset, 50);
                        // The source record names the page by its title and marks the queue as
                        // Tidal, not radio, with the search URL built above.
                        SourceItemBase sourceItemBase = new SourceItemBase();
                        sourceItemBase.Name = title;
                        sourceItemBase.Source = "Tidal";
                        sourceItemBase.SearchUrl = path;
                        sourceItemBase.isRadio = false;
                        // Starts playback with the source record, the converted list, the tapped
                        // index and an empty extras array; showPlayView then opens the player.
                        PlaybackService.playTracks(sourceItemBase, albumItems, position, new Object[0]);
                        showPlayView();
                    }

                }
            }
        });
        tracksAdapter.setOnTracksSelectedListener(new TiDalTracksAdapter.OnTracksSelectedListener() {
            @Override
            public void onTracksSelected(int position, List<TiDalTracksBaseItem> temp) {
                // Same conversion as the tap handler. The superclass dialog is then set up in
                // play-queue mode: option 0 hidden, options 6 and 7 shown, option 3 by its own
                // check, and anchored to the list view.
                if (temp != null) {
                    if (temp.size() > 0) {
                        int count = temp.size();
                        AlbumInfo trackInfo;
                        List<AlbumInfo> albumItems = new ArrayList<AlbumInfo>();
                        for (int i = 0; i < count; i++) {
                            trackInfo = TiDalTracksBaseItem.covert2AlbumInfo(temp.get(i));
                            if (trackInfo != null) {
                                albumItems.add(trackInfo);
                            }
                        }
                        setAlbumList(albumItems, position);
                        setOption0Visible(false);
                        refreshOption3Visibility();
                        setPlayQueueMode(true);
                        setOption6Visible(true);
                        setOption7Visible(true);
                        showOptionsDialog(listView);
                    }
                }
            }
        });
    }

    @Override
    public void refreshTheme() {
        // Applies theme colors to the tab bar and resets the highlight to the first tab.
        initDeezerOptions();
    }

    /**
     * Built on first use and then reused for every highlight. A drawable can back only one view at
     * a time, so the other buttons are cleared before it is set.
     */
    Drawable tabDrawable = null;

    private void updateTabSelection(int itemIndex) {
        // The tab background is loaded, wrapped and tinted with the accent color once; later calls
        // reuse it.
        if (tabDrawable == null) {
            tabDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            tabDrawable = SkinStrings.wrapDrawable(tabDrawable);
            tabDrawable = SkinStrings.tintDrawable(tabDrawable, ThemeColors.accentColor);
        }
        // All three backgrounds are cleared first. A null drawable, or an index outside 0 to 2,
        // leaves no tab highlighted.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabDrawable == null) {
            return;
        }
        if (itemIndex == 0) {
            radioOne.setBackground(tabDrawable);
        } else if (1 == itemIndex) {
            radioTwo.setBackground(tabDrawable);
        } else if (2 == itemIndex) {
            radioThree.setBackground(tabDrawable);
        }
    }

    private void initDeezerOptions() {
        // Tab bar and group share the tab background color. Each button gets a color list built
        // from the highlight and normal text colors.
        tabLayout.setBackgroundColor(ThemeColors.tabBackgroundColor);
        tabRadioGroup.setBackgroundColor(ThemeColors.tabBackgroundColor);
        radioOne.setTextColor(SkinStrings.createColorStateList(ThemeColors.highlightTextColor, ThemeColors.normalTextColor));
        radioTwo.setTextColor(SkinStrings.createColorStateList(ThemeColors.highlightTextColor, ThemeColors.normalTextColor));
        radioThree.setTextColor(SkinStrings.createColorStateList(ThemeColors.highlightTextColor, ThemeColors.normalTextColor));
        // Always highlights tab 0, whatever currentTab holds; on first build this matches, since
        // currentTab starts at 0.
        updateTabSelection(0);
    }

    /**
     * Despite its name, openArtist only hides the tab bar. The hide is posted, so it runs after
     * the work already queued on the handler.
     */
    private void openArtist() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(View.GONE);
            }
        });
    }

    private void loadTracks(String id, String contentType, int offset) {
        // Only one fetch runs at a time; a call made while loading is dropped, not queued.
        if (loading) {
            return;
        }
        openAlbum();
        loading = true;
        // Fixes the tab that the coming reply belongs to.
        loadingTab = currentTab;
        // Shows the loading dialog, with a fallback that dismisses it after 20 seconds if nothing
        // else does. Only showCachedTracks cancels that fallback, by clearing all of the handler's
        // posts.
        WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Loading____"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            }
        }, 20000);
        setEmptyVisible(false);
        if (currentTab == 0) {
            // A complete tab sends no request and goes down the cached path. The offset argument
            // is not used in this check; the tab's own stored offset is. Only tab 0 also re-posts
            // its list to the adapter here.
            if (firstTabTotal == firstTabOffset && firstTabTotal != 0) {
                showCachedTracks();
                updateAdapter(firstTabTracks);
            } else {
                // Requests the "discovery" section for the tab's path and content type, with image
                // size "320x320", from offset, 50 items per page; the reply goes to
                // tracksCallback.
                TidalContentApi.requestTracks("discovery", id, contentType, "320x320", offset, 50, tracksCallback);
            }
        } else if (currentTab == 1) {
            if (secondTabTotal == secondTabOffset && secondTabTotal != 0) {
                showCachedTracks();
            } else {
                TidalContentApi.requestTracks("discovery", id, contentType, "320x320", offset, 50, tracksCallback);
            }
        } else if (currentTab == 2) {
            if (thirdTabTotal == thirdTabOffset && thirdTabTotal != 0) {
                showCachedTracks();
            } else {
                TidalContentApi.requestTracks("discovery", id, contentType, "320x320", offset, 50, tracksCallback);
            }
        }
    }

    /**
     * Ends a load that needed no request. All pending posts are removed first, including the
     * 20-second fallback and any queued adapter swap. The dialog is then dismissed and loading
     * cleared on the handler's thread, so loading stays true until that post runs.
     */
    private void showCachedTracks() {
        if (handler == null) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            finishLoadMore();
            return;
        }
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
     * Back pops the fragment stack. More opens TidalMoreFragment in the vfrag container and passes
     * this fragment to placeholderAttach.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.popBackStack(getActivity());
            } else if (v == moreButton) {
                TidalMoreFragment tidalMoreFragment = new TidalMoreFragment();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, tidalMoreFragment, true);
                FragmentNavigator.placeholderAttach(getActivity(), TiDalDiscoveryFragment.this);
            }
        }
    };

    /**
     * Replies are filed under loadingTab, not currentTab, so a reply that comes back after a tab
     * switch still fills the tab that asked.
     */
    TidalContentApi.TidalTracksCallback tracksCallback = new TidalContentApi.TidalTracksCallback() {
        @Override
        public void onSuccess(String path, int total, List<TiDalTracksBaseItem> items) {
            // The dialog is dismissed and loading cleared before the reply is checked, so an empty
            // reply still lets the next load start.
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            loading = false;
            finishLoadMore();
            if (handler == null) {
                return;
            }
            if (loadingTab == 0) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    // total is updated only from a non-empty reply. On the first page the list is
                    // taken as is and the offset becomes its size. On later pages only unseen
                    // tracks are added, and the offset grows by that count. Example: offset 50 and
                    // a page of 50 with 5 already held gives 45 added and offset 95.
                    firstTabTotal = total;
                    if (firstTabTracks == null) {
                        firstTabTracks = items;
                        firstTabOffset += items.size();
                    } else {
                        // The callback's path argument goes in as filterNewTracks' contentType, so
                        // the uuid match applies only when path equals "playlists".
                        List<TiDalTracksBaseItem> tempNew = filterNewTracks(path, items);
                        if (tempNew != null) {
                            firstTabOffset += tempNew.size();
                            firstTabTracks.addAll(tempNew);
                        }
                    }
                    // The adapter changes only if this tab is still shown; otherwise the list
                    // waits until the tab is chosen.
                    if (currentTab == 0) {
                        updateAdapter(firstTabTracks);
                    }
                } else {
                    // An empty reply shows the empty view only if this tab is on screen and holds
                    // nothing. A tab that already has tracks keeps showing them.
                    if (currentTab == 0 && (firstTabTracks == null || firstTabTracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }
            } else if (loadingTab == 1) {
                // Same handling as tab 0, using the second tab's list, offset and total.
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    secondTabTotal = total;
                    if (secondTabTracks == null) {
                        secondTabTracks = items;
                        secondTabOffset += items.size();
                    } else {
                        List<TiDalTracksBaseItem> tempNew = filterNewTracks(path, items);
                        if (tempNew != null) {
                            secondTabOffset += tempNew.size();
                            secondTabTracks.addAll(tempNew);
                        }
                    }
                    if (currentTab == 1) {
                        updateAdapter(secondTabTracks);
                    }
                } else {
                    if (currentTab == 1 && (secondTabTracks == null || secondTabTracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }
            } else if (loadingTab == 2) {
                // Same handling as tab 0, using the third tab's list, offset and total.
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    thirdTabTotal = total;
                    if (thirdTabTracks == null) {
                        thirdTabTracks = items;
                        thirdTabOffset += items.size();
                    } else {
                        List<TiDalTracksBaseItem> tempNew = filterNewTracks(path, items);
                        if (tempNew != null) {
                            thirdTabOffset += tempNew.size();
                            thirdTabTracks.addAll(tempNew);
                        }
                    }
                    if (currentTab == 2) {
                        updateAdapter(thirdTabTracks);
                    }
                } else {
                    if (currentTab == 2 && (thirdTabTracks == null || thirdTabTracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // loading is cleared so a retry can start. The dismissal and the empty-view choice run
            // on the handler, and the empty view shows only if the adapter holds no tracks. The
            // 20-second fallback stays queued.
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
                    if (tracksAdapter == null) {
                        return;
                    }
                    List<TiDalTracksBaseItem> temp = tracksAdapter.getTracks();
                    if (temp != null && temp.size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Returns the items of tracks not yet held in the requesting tab's list. With the "playlists"
     * type, items match on uuid; otherwise they match on song_id. If the tab's list is null or
     * empty, or loadingTab is not 0 to 2, the input list itself is returned. The cost is the new
     * count times the held count, per page.
     */
    private List<TiDalTracksBaseItem> filterNewTracks(String contentType, List<TiDalTracksBaseItem> tracks) {
        // Each branch compares every incoming track with every track the requesting tab already
        // holds; the three branches differ only in which list they read.
        if (loadingTab == 0) {
            if (firstTabTracks == null || firstTabTracks.size() == 0) {
                return tracks;
            }
            List<TiDalTracksBaseItem> tempNew = new ArrayList<TiDalTracksBaseItem>();
            int count = tracks.size();
            TiDalTracksBaseItem bItem;
            for (int i = 0; i < count; i++) {
                bItem = tracks.get(i);
                boolean isExist = false;
                // This local itemCount shadows the field of the same name and holds the tab list's
                // size.
                int itemCount = firstTabTracks.size();
                TiDalTracksBaseItem existItem = null;
                for (int j = 0; j < itemCount; j++) {
                    existItem = firstTabTracks.get(j);
                    if (contentType.equals("playlists")) {
                        // Only the held item is type-checked; the incoming item is cast directly.
                        // In "playlists" mode every incoming item must therefore be a
                        // TiDalPlaylistsTracksItem, or the cast throws ClassCastException.
                        if (existItem instanceof TiDalPlaylistsTracksItem
                                && (((TiDalPlaylistsTracksItem) existItem).uuid).equals(((TiDalPlaylistsTracksItem) bItem).uuid)) {
                            isExist = true;
                            break;
                        }
                    } else {
                        // Outside "playlists" mode, two tracks match when their song_id values are
                        // equal under ==.
                        if (existItem.song_id == bItem.song_id) {
                            isExist = true;
                            break;
                        }
                    }
                }
                // Unmatched tracks keep their page order. Repeats within the incoming page are all
                // kept, since only held tracks are checked.
                if (!isExist) {
                    tempNew.add(bItem);
                }
            }
            return tempNew;
        } else if (loadingTab == 1) {
            // Same filtering against the second tab's list.
            if (secondTabTracks == null || secondTabTracks.size() == 0) {
                return tracks;
            }
            List<TiDalTracksBaseItem> tempNew = new ArrayList<TiDalTracksBaseItem>();
            int count = tracks.size();
            TiDalTracksBaseItem bItem;
            for (int i = 0; i < count; i++) {
                bItem = tracks.get(i);
                boolean isExist = false;
                int itemCount = secondTabTracks.size();
                TiDalTracksBaseItem existItem = null;
                for (int j = 0; j < itemCount; j++) {
                    existItem = secondTabTracks.get(j);
                    if (contentType.equals("playlists")) {
                        if (existItem instanceof TiDalPlaylistsTracksItem
                                && (((TiDalPlaylistsTracksItem) existItem).uuid).equals(((TiDalPlaylistsTracksItem) bItem).uuid)) {
                            isExist = true;
                            break;
                        }
                    } else {
                        if (existItem.song_id == bItem.song_id) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    tempNew.add(bItem);
                }
            }
            return tempNew;
        } else if (loadingTab == 2) {
            // Same filtering against the third tab's list.
            if (thirdTabTracks == null || thirdTabTracks.size() == 0) {
                return tracks;
            }
            List<TiDalTracksBaseItem> tempNew = new ArrayList<TiDalTracksBaseItem>();
            int count = tracks.size();
            TiDalTracksBaseItem bItem;
            for (int i = 0; i < count; i++) {
                bItem = tracks.get(i);
                boolean isExist = false;
                int itemCount = thirdTabTracks.size();
                TiDalTracksBaseItem existItem = null;
                for (int j = 0; j < itemCount; j++) {
                    existItem = thirdTabTracks.get(j);
                    if (contentType.equals("playlists")) {
                        if (existItem instanceof TiDalPlaylistsTracksItem
                                && (((TiDalPlaylistsTracksItem) existItem).uuid).equals(((TiDalPlaylistsTracksItem) bItem).uuid)) {
                            isExist = true;
                            break;
                        }
                    } else {
                        if (existItem.song_id == bItem.song_id) {
                            isExist = true;
                            break;
                        }
                    }
                }
                if (!isExist) {
                    tempNew.add(bItem);
                }
            }
            return tempNew;
        }

        // A loadingTab outside 0 to 2 returns the input unchanged.
        return tracks;
    }

    private void updateAdapter(final List<TiDalTracksBaseItem> tempItems) {
        // With no handler, the swap is skipped. Otherwise the new list and the redraw are posted
        // to the handler's thread, after any work already queued there.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                tracksAdapter.setTracks(tempItems);
                tracksAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void update(Observable observableM, Object data) {
        super.update(observableM, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (tracksAdapter == null) {
                            return;
                        }
                        tracksAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * openAlbum has an empty body, so the calls to it from loadTracks and the refresh listener do
     * nothing.
     */
    private void openAlbum() {
    }
}
