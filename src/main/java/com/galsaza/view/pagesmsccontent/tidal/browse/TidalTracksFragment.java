/*
 * Shows up to three tabs of tracks, each fed by one entry of the list given to setItems, and keeps
 * each tab's fetched tracks, count and last offset separately. setItems must run before the view
 * is built, because getListView labels the radio buttons and decides whether to hide the tab bar
 * from that list. onActivityCreated and tab switches call requestTracks, which records the asking
 * tab, shows a loading dialog and sends a paged request of 50. requestCallback then merges the
 * reply into that tab's list through filterNewItems and, if that tab is still selected, hands the
 * list to the adapter. Load-more repeats the request at the tab's current count, and a track click
 * opens a detail page for the item at that position.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.skin.SkinStrings;
import com.galsaza.action.tidal.TidalContentApi;
import com.galsaza.adapter.tidal.TidalTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.TidalSongOptionsFragment;
import com.galsaza.view.pagesmsccontent.tidal.more.TidalMoreFragment;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TidalTracksFragment extends TidalSongOptionsFragment implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    private Handler handler = new Handler();
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private RadioButton radioThree = null;
    private LinearLayout tabLayout;
    /**
     * Number of entries kept by the last non-empty setItems call; getListView walks this many
     * entries, but only the first three get a tab button.
     */
    public int itemCount = 0;
    /**
     * Selected tab, 0 to 2; it picks which list, counters and request variant requestTracks,
     * load-more and clicks use.
     */
    private int tabIndex = 0;
    private TidalTrackAdapter adapter = null;
    private String title = "";
    private String subtitle = "";
    /**
     * Private copy of the list passed to setItems, where entry i drives tab i; it stays null if
     * setItems never receives a non-empty list, and then onActivityCreated shows the empty view
     * instead of loading.
     */
    private List<TiDalMainBaseItem> items = null;
    private Resources resources = null;


    /**
     * Per-tab track lists; each is null until that tab's first non-empty reply, then holds that
     * reply list itself, and later pages are appended to it.
     */
    private List<TiDalTracksBaseItem> tabOneTracks = null;
    private List<TiDalTracksBaseItem> tabTwoTracks = null;
    private List<TiDalTracksBaseItem> tabThreeTracks = null;

    /**
     * True from requestTracks until the reply, the failure or finishLoading; while it is true
     * requestTracks returns at once, so a tab switch or load-more during a pending request sends
     * nothing.
     */
    private boolean loading = false;
    /**
     * Tab that was selected when the pending request was sent; the callback and filterNewItems use
     * it instead of tabIndex so a reply lands in the tab that asked for it.
     */
    private int requestTabIndex = 0;

    /**
     * For each tab, the page field holds the offset of its latest non-empty reply and the count
     * field holds how many tracks it lists; requestTracks compares the two to skip a fetch, and
     * load-more sends the count as the next offset.
     */
    private int tabOnePage = 0;
    private int tabOneCount = 0;
    private int tabTwoPage = 0;
    private int tabTwoCount = 0;
    private int tabThreePage = 0;
    private int tabThreeCount = 0;

    /**
     * Title and subtitle are always replaced, but a null or empty list leaves the previous items
     * and itemCount untouched; the subtitle is later passed as the filter of every request and to
     * the adapter and detail pages.
     */
    public void setItems(List<TiDalMainBaseItem> items1, String title1, String subtitle1) {
        this.title = title1;
        this.subtitle = subtitle1;
        if (items1 != null && items1.size() > 0) {
            int max = items1.size();
            items = new ArrayList<>();
            for (int i = 0; i < max; i++) {
                TiDalMainBaseItem item = items1.get(i);
                items.add(item);
            }

            itemCount = items.size();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, so it is detached
        // from its old parent first, since Android refuses to add a view that still has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.frag_mymusic_gridview_tracks, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }

        }
        // Order matters: getListView creates the views and the adapter that bindListeners attaches
        // to, and refreshTheme colors the tab views found there.
        getListView();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The selected tab loads as soon as the activity exists. Its count is zero on a fresh page,
        // so this starts at the beginning.
        if (items != null && items.size() > 0) {
            requestTracks(items.get(tabIndex).path, subtitle, tabIndex == 0 ? tabOneCount : tabIndex == 1 ? tabTwoCount : tabThreeCount);
        } else {
            setEmptyVisible(true);
        }

    }

    @Override
    public void getListView() {
        // Looks up every view, labels the tabs from items, sets the title and empty text, and
        // creates the adapter; it reads itemCount and items, so setItems has to come first.
        resources = WAApplication.instance.getResources();
        this.backButton = (Button) rootView.findViewById(R.id.vback);
        this.titleText = (TextView) rootView.findViewById(R.id.vtitle);
        this.moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(rootView);
        tabLayout = (LinearLayout) rootView.findViewById(R.id.tabhost_layout);
        tabLayout.setVisibility(View.VISIBLE);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
        radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);

        // Entry 0 labels the first button, entry 1 the second, entry 2 the third; entries past the
        // third have no button.
        for (int i = 0; i < itemCount; i++) {
            String title = items.get(i).name;
            if (i == 0) {
                radioOne.setText(title);
            } else if (i == 1) {
                radioTwo.setText(title);
            } else if (i == 2) {
                radioThree.setText(title);
            }

        }

        // With zero or one entry there is nothing to choose between, so the tab bar is hidden.
        if (itemCount <= 1) {
            hideTabLayout();
        }

        initViews(rootView);

        titleText.setText(title);

        setEmptyText(rootView, SkinStrings.getString("tidal_NO_Result"));
        setEmptyVisible(false);


        adapter = new TidalTrackAdapter(getActivity(), subtitle, -1);
        listView.setAdapter(adapter);

    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // Pull-down only closes the refresh indicator; it sends no request and leaves the
                // lists as they are.
                resetPage();
                layout.refreshCompleted();

                if (adapter == null) return;

            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                // The indicator is closed before the request goes out, and the tab's count becomes
                // the offset: a tab holding 50 tracks asks for offset 50 with a page of 50.
                layout.loadmoreCompleted();
                if (tabIndex == 0) {
                    requestTracks(items.get(0).path, subtitle, tabOneCount);
                } else if (tabIndex == 1) {
                    requestTracks(items.get(1).path, subtitle, tabTwoCount);
                } else if (tabIndex == 2) {
                    requestTracks(items.get(2).path, subtitle, tabThreeCount);
                }

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A tab that already has tracks is redisplayed from its cached list; a tab with
                // none is fetched from offset 0.
                if (checkedId == radioOne.getId()) {
                    tabIndex = 0;
                    if (tabOneTracks != null && tabOneTracks.size() > 0) {
                        showTracks(tabOneTracks);
                    } else {
                        requestTracks(items.get(0).path, subtitle, 0);
                    }
                } else if (checkedId == radioTwo.getId()) {
                    tabIndex = 1;
                    if (tabTwoTracks != null && tabTwoTracks.size() > 0) {
                        showTracks(tabTwoTracks);
                    } else {
                        requestTracks(items.get(1).path, subtitle, 0);
                    }
                } else if (checkedId == radioThree.getId() && items.size() > 2) {
                    tabIndex = 2;

                    if (tabThreeTracks != null && tabThreeTracks.size() > 0) {
                        showTracks(tabThreeTracks);
                    } else {
                        requestTracks(items.get(2).path, subtitle, 0);
                    }
                }
                // If the checked id matches no handled button, tabIndex stays as it was and the
                // indicator is redrawn on the current tab.
                updateTabBackground(tabIndex);
            }
        });

        adapter.setOnItemClickListener(new TidalTrackAdapter.TidalTrackAdapterClickListener() {
            @Override
            public void onItemClick(int index) {
                // The index is a position in the adapter, which showTracks fills with the selected
                // tab's list, so it is used directly as an index into that tab's list.
                int indexData = index;
                if (tabIndex == 0 && tabOneTracks != null) {
                    TidalTrackDetailFragment detailFragment = new TidalTrackDetailFragment();
                    detailFragment.setTracksItem(tabOneTracks.get(indexData), subtitle, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFragment, true);
                } else if (tabIndex == 1 && tabTwoTracks != null) {
                    TidalTrackDetailFragment detailFragment = new TidalTrackDetailFragment();
                    detailFragment.setTracksItem(tabTwoTracks.get(indexData), subtitle, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFragment, true);
                } else if (tabIndex == 2 && tabThreeTracks != null) {
                    TidalTrackDetailFragment detailFragment = new TidalTrackDetailFragment();
                    detailFragment.setTracksItem(tabThreeTracks.get(indexData), subtitle, false, true);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, detailFragment, true);
                }
                // Called after each click, but a detail fragment is opened only when tabIndex is 0
                // to 2 and that tab's list is loaded.
                FragmentNavigator.placeholderAttach(getActivity(), TidalTracksFragment.this);

            }
        });

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Back pops this page off the stack; more pushes a TidalMoreFragment into the same
            // container and then calls placeholderAttach with this fragment, as a track click
            // does.
            if (v == backButton) {
                FragmentNavigator.popBackStack(TidalTracksFragment.this.getActivity());
            } else if (v == moreButton) {
                TidalMoreFragment moreFragment = new TidalMoreFragment();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, moreFragment, true);
                FragmentNavigator.placeholderAttach(getActivity(), TidalTracksFragment.this);
            }
        }
    };

    @Override
    public void refreshTheme() {
        applyTabColors();
    }

    private void applyTabColors() {

        // The tab bar and the radio group share the theme's tab background color.
        tabLayout.setBackgroundColor((ThemeColors.tabBackgroundColor));
        radioGroup.setBackgroundColor((ThemeColors.tabBackgroundColor));
        applyTabTextColors();
        // The indicator starts on the selected tab, which matches the tab loaded in
        // onActivityCreated.
        updateTabBackground(tabIndex);

    }

    private void applyTabTextColors() {
        // Each button gets a color list built from the normal and the selected tab text color from
        // the theme.
        radioOne.setTextColor(SkinStrings.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextSelectedColor));
        radioTwo.setTextColor(SkinStrings.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextSelectedColor));
        radioThree.setTextColor(SkinStrings.createColorStateList(ThemeColors.tabTextColor, ThemeColors.tabTextSelectedColor));
    }

    /**
     * Built on first use from the tab drawable tinted with the indicator color, then cached and
     * reused for every later indicator move.
     */
    Drawable tabDrawable = null;

    private void updateTabBackground(int index) {
        if (tabDrawable == null) {
            tabDrawable = SkinStrings.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            tabDrawable = SkinStrings.tintDrawable(tabDrawable, ThemeColors.tabIndicatorColor);
        }
        // All three backgrounds are cleared first so that at most one button shows the indicator;
        // an index outside 0 to 2 leaves none marked.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        radioThree.setBackground(null);
        if (tabDrawable != null) {
            if (index == 0) {
                radioOne.setBackground(tabDrawable);
            } else if (1 == index) {
                radioTwo.setBackground(tabDrawable);
            } else if (2 == index) {
                radioThree.setBackground(tabDrawable);
            }
        }
    }

    private void hideTabLayout() {
        if (handler == null) return;
        // The hide is posted to the handler, so it runs on a later pass of its looper rather than
        // during onCreateView.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(View.GONE);
            }
        });
    }

    private void requestTracks(final String path, final String filter, final int offset) {
        // Only one request is in flight at a time; the asking tab is stored before anything is
        // sent so the reply can be matched to it.
        if (loading) return;
        resetPage();
        loading = true;
        requestTabIndex = tabIndex;
        WAApplication.instance.toggleLoadingDialog
                (getActivity(), true, SkinStrings.getString("tidal_Loading____"));
        // If no reply clears the dialog within 20000 ms, it is hidden anyway; finishLoading
        // removes this timeout together with every other runnable queued on the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog
                        (getActivity(), false, null);
            }
        }, 20000);

        setEmptyVisible(false);
        if (tabIndex == 0) {
            // Skips the fetch when the last reply's offset equals the count and is not zero: after
            // replies at offsets 0 and 50 with 50 new tracks each, page is 50 and count 100, so
            // the next fetch goes out; if the reply at offset 100 brings only tracks already
            // listed, page becomes 100 while count stays 100, and later fetches stop here.
            if (tabOnePage == tabOneCount && tabOnePage != 0) {
                finishLoading();
                return;
            }
            // Tab 0 is fetched by the id of the first entry under "artists" and ignores the path
            // argument; the other tabs are fetched by their path under "genres" with the subtitle
            // as filter, all with page size 50.
            TidalContentApi.requestTracksById("artists", "" + items.get(0).id, "160x160", subtitle, offset, 50, requestCallback);

        } else if (tabIndex == 1) {

            if (tabTwoPage == tabTwoCount && tabTwoPage != 0) {
                finishLoading();
                return;
            }
            TidalContentApi.requestTracksByPath("genres", path, filter, "160x160", offset, 50, requestCallback);

        } else if (tabIndex == 2) {
            if (tabThreePage == tabThreeCount && tabThreePage != 0) {
                finishLoading();
                return;
            }
            TidalContentApi.requestTracksByPath("genres", path, filter, "160x160", offset, 50, requestCallback);

        }


    }

    private void finishLoading() {
        if (handler == null) {
            WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
            finishLoadMore();
            return;
        }
        // Dropping every queued runnable also cancels the 20-second timeout and any pending
        // showTracks or hideTabLayout before the posted dialog hide clears loading.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.toggleLoadingDialog
                        (getActivity(), false, null);
                TidalTracksFragment.this.loading = false;
                finishLoadMore();
            }
        });
    }


    TidalContentApi.TidalTracksCallback requestCallback = new TidalContentApi.TidalTracksCallback() {

        // The reply is applied to the tab that asked for it. It is shown only if that tab is
        // still selected when the reply arrives.
        @Override
        public void onSuccess(String path, int offset, List<TiDalTracksBaseItem> items) {

            // The dialog is hidden and loading cleared before the reply is merged, so the busy
            // state ends even when the reply is empty.
            WAApplication.instance.toggleLoadingDialog
                    (getActivity(), false, null);

            loading = false;
            finishLoadMore();

            if (handler == null) {
                return;
            }
            if (requestTabIndex == 0) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    // The page field takes the reply's offset and the count grows by the tracks
                    // actually added: a tab with 50 tracks getting 50 at offset 50, of which 10
                    // are already listed, appends 40 and ends with count 90, the next load-more
                    // offset.
                    tabOnePage = offset;
                    if (tabOneTracks == null) {
                        // The first non-empty reply is stored as it arrives, with no duplicate
                        // check.
                        tabOneTracks = items;
                        tabOneCount = tabOneCount + items.size();
                    } else {
                        List<TiDalTracksBaseItem> newItems = filterNewItems(path, items);
                        if (newItems != null) {
                            tabOneCount = tabOneCount + newItems.size();
                            tabOneTracks.addAll(newItems);

                        }
                    }

                    if (tabIndex == requestTabIndex) showTracks(tabOneTracks);


                }else{
                    // An empty reply shows the empty view only when the tab is selected and has
                    // nothing to show yet. Otherwise the existing list stays visible.
                    if (tabIndex == requestTabIndex && (tabOneTracks == null || tabOneTracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }


            } else if (requestTabIndex == 1) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    tabTwoPage = offset;
                    if (tabTwoTracks == null) {
                        tabTwoTracks = items;
                        tabTwoCount = tabTwoCount + items.size();
                    } else {
                        List<TiDalTracksBaseItem> newItems = filterNewItems(path, items);
                        if (newItems != null) {
                            tabTwoCount = tabTwoCount + newItems.size();
                            tabTwoTracks.addAll(newItems);
                        }
                    }

                    if (tabIndex == requestTabIndex) showTracks(tabTwoTracks);

                }else{
                    if (tabIndex == requestTabIndex && (tabTwoTracks == null || tabTwoTracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }


            } else if (requestTabIndex == 2) {
                if (items != null && items.size() > 0) {
                    setEmptyVisible(false);
                    tabThreePage = offset;
                    if (tabThreeTracks == null) {
                        tabThreeTracks = items;
                        tabThreeCount = tabThreeCount + items.size();
                    } else {
                        List<TiDalTracksBaseItem> newItems = filterNewItems(path, items);
                        if (newItems != null) {
                            tabThreeCount = tabThreeCount + newItems.size();
                            tabThreeTracks.addAll(newItems);
                        }
                    }

                    if (tabIndex == requestTabIndex) showTracks(tabThreeTracks);

                }else{
                    if (tabIndex == requestTabIndex && (tabThreeTracks == null || tabThreeTracks.size() <= 0)) {
                        setEmptyVisible(true);
                    }
                }


            }

        }

        @Override
        public void onFailure(Throwable error) {
            loading = false;
            // loading is cleared and the load-more indicator closed right away, while the dialog
            // hide and the empty-view choice are posted to the handler.
            finishLoadMore();

            if (handler == null) {
                WAApplication.instance.toggleLoadingDialog
                        (getActivity(), false, null);

                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.toggleLoadingDialog
                            (getActivity(), false, null);

                    if (adapter == null) return;
                    // The empty view depends on what the adapter already shows, so a failed
                    // load-more keeps the existing list visible.
                    if (adapter.getData() != null && adapter.getData().size() > 0) {
                        setEmptyVisible(false);
                    } else {
                        setEmptyVisible(true);
                    }

                }
            });
        }

    };

    // Returns only the items of the new page that the requesting tab does not list yet.
    private List<TiDalTracksBaseItem> filterNewItems(String path, List<TiDalTracksBaseItem> items) {
        // Each reply item is compared against every track the tab already lists, so the cost is
        // reply size times list size; an empty or null tab list accepts the whole reply
        // unfiltered.
        if (requestTabIndex == 0) {
            if (tabOneTracks == null || tabOneTracks.size() == 0) {
                return items;
            }
            List<TiDalTracksBaseItem> newItems = new ArrayList<>();

            int Max = items.size();
            for (int i = 0; i < Max; i++) {
                TiDalTracksBaseItem tempItem = items.get(i);
                int Max2 = tabOneTracks.size();
                boolean flag = false;
                for (int j = 0; j < Max2; j++) {
                    TiDalTracksBaseItem item2 = tabOneTracks.get(j);
                    // When the reported path is "playlists", tracks match by equal uuid strings,
                    // and a listed track that is not a playlist item never counts as a duplicate;
                    // for any other path they match by song_id compared with ==.
                    if (path.equals("playlists")) {
                        if (item2 instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) item2).uuid.equals(
                                    ((TiDalPlaylistsTracksItem) tempItem).uuid)) {
                                flag = true;
                                break;
                            }
                        }
                    } else {
                        if (item2.song_id == tempItem.song_id) {
                            flag = true;
                            break;
                        }
                    }
                }

                if (!flag) {
                    newItems.add(tempItem);
                }
            }

            return newItems;

        } else if (requestTabIndex == 1) {

            if (tabTwoTracks == null || tabTwoTracks.size() == 0) {
                return items;
            }
            List<TiDalTracksBaseItem> newItems = new ArrayList<>();

            int Max = items.size();
            for (int i = 0; i < Max; i++) {
                TiDalTracksBaseItem tempItem = items.get(i);
                int Max2 = tabTwoTracks.size();
                boolean flag = false;
                for (int j = 0; j < Max2; j++) {
                    TiDalTracksBaseItem item2 = tabTwoTracks.get(j);
                    if (path.equals("playlists")) {
                        if (item2 instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) item2).uuid.equals(
                                    ((TiDalPlaylistsTracksItem) tempItem).uuid)) {
                                flag = true;
                                break;
                            }
                        }
                    } else {
                        if (item2.song_id == tempItem.song_id) {
                            flag = true;
                            break;
                        }
                    }
                }

                if (!flag) {
                    newItems.add(tempItem);
                }
            }

            return newItems;
        } else if (requestTabIndex == 2) {


            if (tabThreeTracks == null || tabThreeTracks.size() == 0) {
                return items;
            }
            List<TiDalTracksBaseItem> newItems = new ArrayList<>();

            int Max = items.size();
            for (int i = 0; i < Max; i++) {
                TiDalTracksBaseItem tempItem = items.get(i);
                int Max2 = tabThreeTracks.size();
                boolean flag = false;
                for (int j = 0; j < Max2; j++) {
                    TiDalTracksBaseItem item2 = tabThreeTracks.get(j);
                    if (path.equals("playlists")) {
                        if (item2 instanceof TiDalPlaylistsTracksItem) {
                            if (((TiDalPlaylistsTracksItem) item2).uuid.equals(
                                    ((TiDalPlaylistsTracksItem) tempItem).uuid)) {
                                flag = true;
                                break;
                            }
                        }
                    } else {
                        if (item2.song_id == tempItem.song_id) {
                            flag = true;
                            break;
                        }
                    }
                }

                if (!flag) {
                    newItems.add(tempItem);
                }
            }

            return newItems;
        }

        // A requestTabIndex outside 0 to 2 returns the reply unchanged.
        return items;

    }

    private void showTracks(final List<TiDalTracksBaseItem> items) {
        // The adapter update is posted to the handler, so it runs after the callback returns, and
        // the adapter receives the tab's own list object.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(items);
                adapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first; here only the fragment-hide message is acted
        // on, and every other message type is ignored.
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuType type = ((MessageMenuObject) data).getType();
            switch (type) {

            case TYPE_FRAGMENT_HIDE:
                resetPage();
                break;

            default:
                break;
            }
        }
    }


    // Nothing to reset on this page.
    private void resetPage() {
    }


}
