/*
 * Runs a search screen that sends a query to one of four search calls (stations, artists, songs,
 * podcasts) and shows the results in a pull-to-refresh list. From the results the user can play an
 * item, add or remove it as a favorite, or return it to an alarm picker. startSearch either
 * re-shows the cached list for the active tab, when that tab's stored query matches, or asks
 * IHeartRadioApi for the first page. The matching per-tab callback stores the list and the query
 * key it was given, then posts the adapter update to the handler. Pulling up at the list end asks
 * for the next page, starting at the current list size, and the same callbacks append it. Two
 * mirrored tab bars, one pinned above the list and one inside its header, both set resultType, and
 * each callback checks it before storing anything.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pulltorefresh.library.view.PullToRefreshBase.OnRefreshListener2;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.adapter.iheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.iheartradio.IHeartRadioSearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MediaInfo2;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.GenreCategory;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.SearchArtistItem;
import com.galsaza.model.newiheartradio.model.SearchPodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSongItem;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Builds on IHeartRadioBaseFragment, whose inherited state is used throughout: rootView, listView,
 * itemInfo, handler, optionsDialog, deviceUuid, isAlarmMode and the favorite, add and delete
 * callbacks.
 */
public class IHeartRadioSearchFragment2
  extends IHeartRadioBaseFragment
{
  /**
   * Account info looked up again on every onResume for the current device. While it is null,
   * pull-up paging does nothing and it is passed through unchanged to the search calls.
   */
  NIHeartRadioGetUserInfoItem userInfo;
  View headerView;
  /**
   * Holds the list object handed over by the callback, or null after an empty first page. Later
   * pages are appended to it in place, so its size is always the offset for the next page.
   */
  List<SearchStationItem> stationResults;
  List<SearchArtistItem> artistResults;
  List<SearchSongItem> songResults;
  List<SearchPodcastItem> podcastResults;
  /**
   * Pinned tab bar, shown only once the in-list header rows have scrolled away. Its check state is
   * kept in step with headerRadioGroup.
   */
  private RadioGroup radioGroup;
  private View tabBarView, searchHeaderView, tabHeaderView;
  private RadioGroup headerRadioGroup;
  private Button backButton, moreButton;
  private TextView titleView, searchHintView, searchKeyView;
  /**
   * History and search-entry popup opened from the search header row; choosing an entry is how a
   * new query reaches startSearch.
   */
  private SearchHistoryPopup searchDialog;
  private final int pageSize = 50;
  /**
   * One adapter serves all four tabs. setResultType switches what it renders, and its codes run
   * one above resultType (stations 1, artists 2, songs 3, podcasts 4).
   */
  IHeartRadioSearchAdapter resultAdapter = null;
  // 0 = stations, 1 = artists, 2 = songs, 3 = podcasts
  private int resultType = 0;
  /**
   * The query shown in the header and reused by tab switches and paging. It starts empty, so
   * before any search a tab switch runs startSearch with "".
   */
  private String currentQuery = "";

  // Last query each result list was loaded for
  private String stationQuery = "";
  private String artistQuery = "";
  private String songQuery = "";
  private String podcastQuery = "";
  /**
   * Turns true on the first startSearch and is never cleared in this class. Until then the scroll
   * listener keeps the in-list tab header hidden.
   */
  private boolean searching = false;

  /**
   * Callbacks are created lazily, one per tab, and the same instance serves both first-page and
   * append requests for that tab.
   */
  StationCallback stationCallback = null;
  ArtistCallback artistCallback = null;
  SongCallback songCallback = null;
  PodcastCallback podcastCallback = null;

  public IHeartRadioSearchFragment2()
  {
  }

  /**
   * The inflated view is cached in rootView, so recreating the view reuses it and skips wiring the
   * listeners a second time.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (this.rootView == null)
    {
      this.rootView = inflater.inflate(R.layout.frag_niheartradio_search, null);
      // Order matters: getListView creates the search popup, radio groups and adapter, and
      // getGridView then attaches listeners to them. Running them the other way round would
      // dereference null fields.
      getListView();
      getGridView();
      refreshTheme();
      this.initPageView(this.rootView);
    }
    return this.rootView;
  }

  /**
   * Despite its name, builds the whole search layout. It sets titles and tab labels, adds two
   * header rows to the list (the search prompt row, then an in-list copy of the tab bar) and
   * attaches the adapter.
   */
  @Override
  public void getListView() {
    this.headerView = this.rootView.findViewById(R.id.vheader);

    this.backButton = ((Button) this.rootView.findViewById(R.id.vback));
    this.titleView = ((TextView) this.rootView.findViewById(R.id.vtitle));
    this.titleView.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_IHEARTRADIO_SEARCH"));
    this.moreButton = ((Button) this.rootView.findViewById(R.id.vmore));
    // The title bar's more button has no use on this screen, so it is disabled and hidden but
    // still takes its space.
    this.moreButton.setEnabled(false);
    this.moreButton.setVisibility(View.INVISIBLE);

    // Hint shown before the first search. startSearch hides it for good with GONE.
    this.searchHintView = ((TextView) this.rootView.findViewById(R.id.search_hint));
    this.searchHintView.setText(SkinStrings.getText("iheartradio_Search_for_stations__artists_") + "\r\n" + SkinStrings.getText("iheartradio_songs_or_podcasts"));
    this.listView = ((PTRListView) this.rootView.findViewById(R.id.vlist));

    // The pinned tab bar starts GONE and is revealed by the scroll listener only after the list's
    // header rows scroll off.
    this.tabBarView = this.rootView.findViewById(R.id.include_5_radiobutton);
    this.tabBarView.setVisibility(View.GONE);
    this.radioGroup = ((RadioGroup) this.rootView.findViewById(R.id.radiogroup));
    // Each of the four radio buttons gets a label, a colour-state list and a tab background. Child
    // index i corresponds to resultType i.
    this.radioGroup.setBackgroundColor(this.resources.getColor(R.color.translucent));
    ((RadioButton) this.radioGroup.getChildAt(0)).setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Stations"));
    ((RadioButton) this.radioGroup.getChildAt(0)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
    ((RadioButton) this.radioGroup.getChildAt(0)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
    ((RadioButton) this.radioGroup.getChildAt(1)).setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Artists"));
    ((RadioButton) this.radioGroup.getChildAt(1)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
    ((RadioButton) this.radioGroup.getChildAt(1)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
    ((RadioButton) this.radioGroup.getChildAt(2)).setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Songs"));
    ((RadioButton) this.radioGroup.getChildAt(2)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
    ((RadioButton) this.radioGroup.getChildAt(2)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
    ((RadioButton) this.radioGroup.getChildAt(3)).setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Podcasts"));
    ((RadioButton) this.radioGroup.getChildAt(3)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
    ((RadioButton) this.radioGroup.getChildAt(3)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);

    // Both header rows are inflated from the host activity, so they are only created when itemInfo
    // already has one attached.
    if (this.itemInfo.getFragmentActivity() != null)
    {
      this.searchHeaderView = LayoutInflater.from(this.itemInfo.getFragmentActivity()).inflate(R.layout.layout_search_header, null);
      this.searchKeyView = ((TextView) this.searchHeaderView.findViewById(R.id.search_key));
      this.searchKeyView.setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Create_Artist_Radio_or_Search_for_Station"));
      // Added first, this row sits above the tab header row in the list.
      this.listView.getRefreshableView().addHeaderView(this.searchHeaderView);
    }
    if (this.itemInfo.getFragmentActivity() != null)
    {
      this.tabHeaderView = LayoutInflater.from(this.itemInfo.getFragmentActivity()).inflate(R.layout.item_tab_radiogroup_5_radiobtns, null);
      this.headerRadioGroup = ((RadioGroup) this.tabHeaderView.findViewById(R.id.radiogroup));
      ((RadioButton) this.headerRadioGroup.getChildAt(0)).setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Stations"));
      ((RadioButton) this.headerRadioGroup.getChildAt(0)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
      ((RadioButton) this.headerRadioGroup.getChildAt(0)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
      ((RadioButton) this.headerRadioGroup.getChildAt(1)).setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Artists"));
      ((RadioButton) this.headerRadioGroup.getChildAt(1)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
      ((RadioButton) this.headerRadioGroup.getChildAt(1)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
      ((RadioButton) this.headerRadioGroup.getChildAt(2)).setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Songs"));
      ((RadioButton) this.headerRadioGroup.getChildAt(2)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
      ((RadioButton) this.headerRadioGroup.getChildAt(2)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
      ((RadioButton) this.headerRadioGroup.getChildAt(3)).setText(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Podcasts"));
      ((RadioButton) this.headerRadioGroup.getChildAt(3)).setTextColor(WAApplication.instance.getResources().getColorStateList(R.color.color_radiogroup_radiotext_iheartradio));
      ((RadioButton) this.headerRadioGroup.getChildAt(3)).setBackgroundResource(R.drawable.select_iheartradio_tabs_click_color);
    }
    // Starts INVISIBLE rather than GONE, so the list keeps its height while the first search is
    // pending. The scroll listener makes it visible once searching is true.
    this.tabHeaderView.setVisibility(View.INVISIBLE);
    this.listView.getRefreshableView().addHeaderView(this.tabHeaderView);

    // The adapter gets this fragment and the alarm flag, so its rows can reflect alarm-selection
    // mode.
    this.resultAdapter = new IHeartRadioSearchAdapter(this);
    this.resultAdapter.setAlarmMode(this.isAlarmMode);
    this.listView.setAdapter(this.resultAdapter);
    initSearchDialog();
  }

  private void initSearchDialog() {
    // The second argument names the history store this popup uses, keeping these search terms
    // apart from other search screens.
    this.searchDialog = new SearchHistoryPopup(this.itemInfo.getFragmentActivity(), "iheartradio_search");
    this.searchDialog.setHint(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Create_Artist_Radio_or_Search_for_Station"));
  }

  /**
   * Despite its name, wires every listener: back navigation, the search popup, history selection,
   * scroll-driven tab pinning, paging, tab switching and item taps.
   */
  @Override
  public void getGridView() {
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        FragmentNavigator.goBack(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity());
      }
    });

    // searchHeaderView is null when no activity was attached at build time, and then there is no
    // row to tap.
    if (this.searchHeaderView != null) {
      this.searchHeaderView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v) {
          IHeartRadioSearchFragment2.this.searchDialog.showAt(v);
        }
      });
    }
    this.searchDialog.setItemListener(new SearchHistoryPopup.OnHistoryItemListener()
    {
      @Override
      public void onItemSelected(MediaInfo2 item) {
        // Choosing the term already shown does nothing. A new term clears all four stored tab
        // queries, so each tab fetches fresh results for it instead of showing lists cached for
        // the old term. Example: after "rock", picking "jazz" resets them, and the station tab,
        // then any other tab visited, each issue a request.
        if (!IHeartRadioSearchFragment2.this.currentQuery.equals(item.title)) {
          IHeartRadioSearchFragment2.this.stationQuery = "";
          IHeartRadioSearchFragment2.this.artistQuery = "";
          IHeartRadioSearchFragment2.this.songQuery = "";
          IHeartRadioSearchFragment2.this.podcastQuery = "";

          IHeartRadioSearchFragment2.this.startSearch(item.title);
        }
      }
    });
    this.listView.setOnScrollListener(new AbsListView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {
      }

      // Pin the tab bar once the header rows have scrolled out of view
      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index 0 is the search row and index 1 the tab header row, so firstVisibleItem >= 2 means
        // both have scrolled off and the pinned bar takes over.
        if (firstVisibleItem >= 2) {
          IHeartRadioSearchFragment2.this.tabBarView.setVisibility(View.VISIBLE);
          IHeartRadioSearchFragment2.this.tabHeaderView.setVisibility(View.INVISIBLE);
        }
        else {
          IHeartRadioSearchFragment2.this.tabBarView.setVisibility(View.GONE);

          // Before any search the in-list tabs stay hidden, so they cannot trigger tab switches on
          // an empty query.
          if (IHeartRadioSearchFragment2.this.searching)
            IHeartRadioSearchFragment2.this.tabHeaderView.setVisibility(View.VISIBLE);
        }
      }
    });
    this.listView.setOnRefreshListener(new OnRefreshListener2<ListView>()
    {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      }

      // Loads the next page of the current result list
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up paging: the offset is the size of the active tab's list, and 50 items are
        // requested with the append flag set to true. Example: with 50 stations loaded, the
        // request starts at 50, the callback appends, and the next pull starts at 100.
        if (IHeartRadioSearchFragment2.this.userInfo == null) {
          return;
        }

        if (IHeartRadioSearchFragment2.this.resultType == 0)
        {
          // With no first page there is nothing to extend, so the pull indicator is simply closed.
          // This also keeps the callback's addAll from ever running on a null list.
          if ((IHeartRadioSearchFragment2.this.stationResults == null) || (IHeartRadioSearchFragment2.this.stationResults.size() == 0))
          {
            IHeartRadioSearchFragment2.this.finishRefresh();
            return;
          }
          int start = IHeartRadioSearchFragment2.this.stationResults.size();
          IHeartRadioSearchFragment2.this.showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + IHeartRadioSearchFragment2.this.currentQuery + "'", true, 15000L);
          if (IHeartRadioSearchFragment2.this.stationCallback == null) {
            IHeartRadioSearchFragment2.this.stationCallback = new IHeartRadioSearchFragment2.StationCallback();
          }
          // The true flag comes back as toAppend in StationCallback.onResult, which then appends
          // instead of replacing.
          IHeartRadioApi.searchStations(IHeartRadioSearchFragment2.this.userInfo, IHeartRadioSearchFragment2.this.currentQuery, start, 50, true, IHeartRadioSearchFragment2.this.stationCallback);
        }
        else if (IHeartRadioSearchFragment2.this.resultType == 1)
        {
          if ((IHeartRadioSearchFragment2.this.artistResults == null) || (IHeartRadioSearchFragment2.this.artistResults.size() == 0))
          {
            IHeartRadioSearchFragment2.this.finishRefresh();
            return;
          }
          int start = IHeartRadioSearchFragment2.this.artistResults.size();
          IHeartRadioSearchFragment2.this.showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + IHeartRadioSearchFragment2.this.currentQuery + "'", true, 15000L);
          if (IHeartRadioSearchFragment2.this.artistCallback == null) {
            IHeartRadioSearchFragment2.this.artistCallback = new IHeartRadioSearchFragment2.ArtistCallback();
          }
          IHeartRadioApi.searchArtists(IHeartRadioSearchFragment2.this.userInfo, IHeartRadioSearchFragment2.this.currentQuery, start, 50, true, IHeartRadioSearchFragment2.this.artistCallback);
        }
        else if (IHeartRadioSearchFragment2.this.resultType == 2)
        {
          if ((IHeartRadioSearchFragment2.this.songResults == null) || (IHeartRadioSearchFragment2.this.songResults.size() == 0))
          {
            IHeartRadioSearchFragment2.this.finishRefresh();
            return;
          }
          int start = IHeartRadioSearchFragment2.this.songResults.size();
          IHeartRadioSearchFragment2.this.showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + IHeartRadioSearchFragment2.this.currentQuery + "'", true, 15000L);
          if (IHeartRadioSearchFragment2.this.songCallback == null) {
            IHeartRadioSearchFragment2.this.songCallback = new IHeartRadioSearchFragment2.SongCallback();
          }
          IHeartRadioApi.searchSongs(IHeartRadioSearchFragment2.this.userInfo, IHeartRadioSearchFragment2.this.currentQuery, start, 50, true, IHeartRadioSearchFragment2.this.songCallback);
        }
        else if (IHeartRadioSearchFragment2.this.resultType == 3)
        {
          if ((IHeartRadioSearchFragment2.this.podcastResults == null) || (IHeartRadioSearchFragment2.this.podcastResults.size() == 0))
          {
            IHeartRadioSearchFragment2.this.finishRefresh();
            return;
          }
          int start = IHeartRadioSearchFragment2.this.podcastResults.size();
          IHeartRadioSearchFragment2.this.showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + IHeartRadioSearchFragment2.this.currentQuery + "'", true, 15000L);
          if (IHeartRadioSearchFragment2.this.podcastCallback == null) {
            IHeartRadioSearchFragment2.this.podcastCallback = new IHeartRadioSearchFragment2.PodcastCallback();
          }
          IHeartRadioApi.searchPodcasts(IHeartRadioSearchFragment2.this.userInfo, IHeartRadioSearchFragment2.this.currentQuery, start, 50, true, IHeartRadioSearchFragment2.this.podcastCallback);
        }
        else
        {
          // resultType outside 0..3 only closes the indicator.
          IHeartRadioSearchFragment2.this.finishRefresh();
        }
      }
    });
    // The pinned bar maps its checked button to resultType and checks the same index in the header
    // bar, so both bars always show the same tab. It then reruns startSearch, which serves that
    // tab's cached list when its stored query already equals currentQuery.
    this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab ids map to resultType in order: radio_one 0 stations, radio_two 1 artists,
        // radio_three 2 songs, radio_four 3 podcasts.
        if (checkedId == R.id.radio_one) {
          IHeartRadioSearchFragment2.this.resultType = 0;
          ((RadioButton) IHeartRadioSearchFragment2.this.headerRadioGroup.getChildAt(0)).setChecked(true);
        } else if (checkedId == R.id.radio_two) {
          IHeartRadioSearchFragment2.this.resultType = 1;
          ((RadioButton) IHeartRadioSearchFragment2.this.headerRadioGroup.getChildAt(1)).setChecked(true);
        } else if (checkedId == R.id.radio_three) {
          IHeartRadioSearchFragment2.this.resultType = 2;
          ((RadioButton) IHeartRadioSearchFragment2.this.headerRadioGroup.getChildAt(2)).setChecked(true);
        } else if (checkedId == R.id.radio_four) {
          IHeartRadioSearchFragment2.this.resultType = 3;
          ((RadioButton) IHeartRadioSearchFragment2.this.headerRadioGroup.getChildAt(3)).setChecked(true);
        }
        IHeartRadioSearchFragment2.this.startSearch(IHeartRadioSearchFragment2.this.currentQuery);
      }
    });
    // Mirror of the pinned bar's listener: the header bar sets resultType, checks the matching
    // pinned button and reruns the search for the current query.
    this.headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_one) {
          IHeartRadioSearchFragment2.this.resultType = 0;
          ((RadioButton) IHeartRadioSearchFragment2.this.radioGroup.getChildAt(0)).setChecked(true);
        } else if (checkedId == R.id.radio_two) {
          IHeartRadioSearchFragment2.this.resultType = 1;
          ((RadioButton) IHeartRadioSearchFragment2.this.radioGroup.getChildAt(1)).setChecked(true);
        } else if (checkedId == R.id.radio_three) {
          IHeartRadioSearchFragment2.this.resultType = 2;
          ((RadioButton) IHeartRadioSearchFragment2.this.radioGroup.getChildAt(2)).setChecked(true);
        } else if (checkedId == R.id.radio_four) {
          IHeartRadioSearchFragment2.this.resultType = 3;
          ((RadioButton) IHeartRadioSearchFragment2.this.radioGroup.getChildAt(3)).setChecked(true);
        }
        IHeartRadioSearchFragment2.this.startSearch(IHeartRadioSearchFragment2.this.currentQuery);
      }
    });
    if (this.resultAdapter != null)
    {
      // A plain tap plays the item, or in alarm mode returns it to the alarm picker. The adapter's
      // select callback opens the options dialog instead.
      this.resultAdapter.setOnItemClickCallback(new IHeartRadioBaseAdapter.ItemClickCallback()
      {
        @Override
        public void onItemClick(int position, List data) {
          IHeartRadioSearchFragment2.this.playItem(position, data);
        }
      });
      this.resultAdapter.setOnItemSelectListener(new IHeartRadioBaseAdapter.ItemSelectListener()
      {
        @Override
        public void onItemSelect(int position, List data) {
          IHeartRadioSearchFragment2.this.showItemOptions(position, data);
        }
      });
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // The popup is tied to the activity window, so it is closed when the fragment pauses rather
    // than left over another screen.
    if ((this.searchDialog != null) && (this.searchDialog.isShowing()))
      this.searchDialog.dismiss();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Only pulling from the end is enabled, which matches onPullDownToRefresh doing nothing.
    this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    this.listView.setJustScrolling(false);

    // Taken again on every resume, so a change of account or device while away is seen by the next
    // search or page.
    this.userInfo = IHeartRadioManager.getInstance().getUserInfo(this.deviceUuid);
  }

  /**
   * Posts onRefreshComplete to the handler, which ends the pull-up spinner when there is no page
   * to load.
   */
  private void finishRefresh() {
    this.handler.post(new Runnable()
    {
      @Override
      public void run() {
        IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
      }
    });
  }

  // Shows cached results when the query is unchanged for the tab, otherwise starts a new search
  private void startSearch(String query) {
    // The loading message goes up first. Each branch below either hides it at once (cached case)
    // or leaves it for the callback to hide once the results arrive.
    showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Searching") + "'" + query + "'", true, 15000L);
    this.searching = true;
    this.searchKeyView.setText(query);
    this.searchKeyView.setTextColor(this.resources.getColor(R.color.black));
    this.searchHintView.setVisibility(View.GONE);
    // Stored before branching, so paging and later tab switches use this term even if the request
    // below fails.
    this.currentQuery = query;
    if (this.resultType == 0) {
      // Cache hit: the tab's stored query is the key the callback last reported, so coming back to
      // a tab with the same term redraws the saved list without a request. Example: search "jazz"
      // on stations, switch to artists (request), switch back (no request).
      if (this.stationQuery.equals(query)) {
        WAApplication.instance.toggleLoadingDialog(this.itemInfo.getFragmentActivity(), false, null);
        this.resultAdapter.setResultType(1);
        // A stored null or empty list still counts as a hit, and shows the no-results view with
        // the query formatted into the message.
        if ((this.stationResults == null) || (this.stationResults.size() == 0)) {
          this.resultAdapter.setStations(null);
          showEmptyView(this.rootView, true, String.format(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), new Object[] { query }));
        } else {
          this.resultAdapter.setStations(this.stationResults);
          showEmptyView(this.rootView, false, null);
        }
        return;
      }

      if (this.stationCallback == null)
        this.stationCallback = new StationCallback();
      // First page: offset 0, 50 items, append flag false, so StationCallback replaces
      // stationResults instead of adding to it.
      IHeartRadioApi.searchStations(this.userInfo, query, 0, 50, false, this.stationCallback);
    } else if (this.resultType == 1) {
      if (this.artistQuery.equals(query)) {
        WAApplication.instance.toggleLoadingDialog(this.itemInfo.getFragmentActivity(), false, null);
        this.resultAdapter.setResultType(2);
        if ((this.artistResults == null) || (this.artistResults.size() == 0)) {
          this.resultAdapter.setArtists(null);
          showEmptyView(this.rootView, true, String.format(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), new Object[] { query }));
        } else {
          this.resultAdapter.setArtists(this.artistResults);
          showEmptyView(this.rootView, false, null);
        }
        return;
      }
      if (this.artistCallback == null)
        this.artistCallback = new ArtistCallback();
      IHeartRadioApi.searchArtists(this.userInfo, query, 0, 50, false, this.artistCallback);
    }
    else if (this.resultType == 2) {
      if (this.songQuery.equals(query)) {
        WAApplication.instance.toggleLoadingDialog(this.itemInfo.getFragmentActivity(), false, null);
        this.resultAdapter.setResultType(3);
        if ((this.songResults == null) || (this.songResults.size() == 0)) {
          this.resultAdapter.setSongs(null);
          showEmptyView(this.rootView, true, String.format(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), new Object[] { query }));
        } else {
          this.resultAdapter.setSongs(this.songResults);
          showEmptyView(this.rootView, false, null);
        }
        return;
      }
      if (this.songCallback == null)
        this.songCallback = new SongCallback();
      IHeartRadioApi.searchSongs(this.userInfo, query, 0, 50, false, this.songCallback);
    } else if (this.resultType == 3) {
      if (this.podcastQuery.equals(query)) {
        WAApplication.instance.toggleLoadingDialog(this.itemInfo.getFragmentActivity(), false, null);
        this.resultAdapter.setResultType(4);
        if ((this.podcastResults == null) || (this.podcastResults.size() == 0)) {
          this.resultAdapter.setPodcasts(null);
          showEmptyView(this.rootView, true, String.format(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), new Object[] { query }));
        } else {
          this.resultAdapter.setPodcasts(this.podcastResults);
          showEmptyView(this.rootView, false, null);
        }
        return;
      }
      if (this.podcastCallback == null)
        this.podcastCallback = new PodcastCallback();
      IHeartRadioApi.searchPodcasts(this.userInfo, query, 0, 50, false, this.podcastCallback);
    }
    else
    {
      // resultType outside 0..3 makes no request, so only the loading dialog is dismissed.
      WAApplication.instance.toggleLoadingDialog(this.itemInfo.getFragmentActivity(), false, null);
    }
  }

  /**
   * Opens the options dialog for one result. All items in the list are converted to album info so
   * the dialog receives the whole list with the chosen position selected.
   */
  private void showItemOptions(int position, List data)
  {
    // Items of any other class are skipped, so albumList can be shorter than data and position
    // then points at a different entry.
    List<AlbumInfo> albumList = new ArrayList<>();
    for (int i = 0; i < data.size(); i++) {
      Object item = data.get(i);
      if ((item instanceof SearchStationItem))
        albumList.add(IHeartRadioAlbumInfo.convert((SearchStationItem)item));
      else if ((item instanceof SearchArtistItem))
        albumList.add(IHeartRadioAlbumInfo.convert((SearchArtistItem)item));
      else if ((item instanceof SearchSongItem))
        albumList.add(IHeartRadioAlbumInfo.convert((SearchSongItem)item));
      else if ((item instanceof SearchPodcastItem)) {
        albumList.add(IHeartRadioAlbumInfo.convert((SearchPodcastItem)item));
      }
    }
    setAlbumList(albumList, position);

    // Add/remove visibility is first set from the cached favorites so the dialog opens at once.
    // loadAddedState then refetches favorites and redraws the dialog when they arrive.
    SearchItem searchItem = toSearchItem(data.get(position));
    updateAddedState(searchItem);
    loadAddedState(searchItem);
    showOptionsDialog(this.rootView);
  }

  /**
   * Maps a result to the id and type tag used to match favorites: stations give stationId with
   * LIVE, artists give artistId with ARTIST, songs give artistId with TRACK, podcasts give showId
   * with TALK_SHOW. Null or any other class yields null.
   */
  private SearchItem toSearchItem(Object item) {
    if (item == null) {
      return null;
    }
    SearchItem searchItem = new SearchItem();
    if ((item instanceof SearchStationItem)) {
      SearchStationItem si = (SearchStationItem)item;
      searchItem.id = si.stationId;
      searchItem.type = "LIVE";
    } else if ((item instanceof SearchArtistItem)) {
      SearchArtistItem si = (SearchArtistItem)item;
      searchItem.id = si.artistId;
      searchItem.type = "ARTIST";
    } else if ((item instanceof SearchSongItem)) {
      SearchSongItem si = (SearchSongItem)item;
      searchItem.id = si.artistId;
      searchItem.type = "TRACK";
    } else if ((item instanceof SearchPodcastItem)) {
      SearchPodcastItem si = (SearchPodcastItem)item;
      searchItem.id = si.showId;
      searchItem.type = "TALK_SHOW";
    } else {
      return null;
    }
    return searchItem;
  }

  // Toggles the add/remove options depending on whether the item is already a favorite
  private void updateAddedState(SearchItem searchItem) {
    // With no cached favorites the item counts as not added: option group 0 is hidden and group 1
    // is shown.
    List<FavoriteItem> favorites = IHeartRadioApi.getCachedFavoriteStations(this.deviceUuid);
    if ((favorites == null) || (favorites.size() == 0)) {
      setViewsVisible(false, 0);
      setViewsVisible(true, 1);
      return;
    }

    boolean added = false;

    // Scans until the first favorite whose type fields fit the item's tag and whose id field
    // matches. Artist and song items are both compared against the favorite's artistId when its
    // seedType contains ARTIST.
    for (int i = 0; i < favorites.size(); i++) {
      FavoriteItem fi = favorites.get(i);
      boolean matches;
      if ((searchItem.type.equals("LIVE")) && ((fi.stationType.toUpperCase().contains("")) || (fi.stationType.toUpperCase().contains(""))))
        matches = searchItem.id.equals(fi.id);
      else if ((searchItem.type.equals("ARTIST")) && (fi.seedType.toUpperCase().contains("ARTIST")))
        matches = searchItem.id.equals(fi.artistId);
      else if ((searchItem.type.equals("TRACK")) && (fi.seedType.toUpperCase().contains("ARTIST")))
        matches = searchItem.id.equals(fi.artistId);
      else
        matches = (searchItem.type.equals("TALK_SHOW")) && (fi.stationType.contains("")) && (searchItem.id.equals(fi.showId));
      if (matches) {
        added = true;
        break;
      }
    }

    // The two option groups are always set to opposite states, so exactly one of them is visible.
    setViewsVisible(added, 0);
    setViewsVisible(!added, 1);
  }

  /**
   * Asks for up to 999 favorites from offset 0. When they arrive, the add/remove state and the
   * dialog are redrawn. Errors are ignored, so the cached state set earlier stays on screen.
   */
  private void loadAddedState(final SearchItem searchItem) {
    IHeartRadioApi.getFavoriteStations(this.deviceUuid, 999, 0, false, new IHeartRadioApi.ListCallback()
    {
      @Override
      public void onResult(List data, boolean hasMoreData) {
        // A dialog that has been closed meanwhile is not reopened. Only an existing dialog that is
        // not showing ends the callback early; a null dialog still goes on.
        if ((IHeartRadioSearchFragment2.this.optionsDialog != null) && (!IHeartRadioSearchFragment2.this.optionsDialog.isShowing())) {
          return;
        }
        IHeartRadioSearchFragment2.this.updateAddedState(searchItem);
        IHeartRadioSearchFragment2.this.showOptionsDialog(IHeartRadioSearchFragment2.this.rootView);
      }

      @Override
      public void onError(Throwable t) {
      }
    });
  }

  /**
   * Adds the selected dialog entry to favorites. Stations are added directly by stationId. Artists
   * and songs first resolve a station id from artistId, and AddStationCallback handles the rest.
   * Other entries, including podcasts, only dismiss the loading dialog.
   */
  @Override
  public void addToMyMusic() {
    if (!isContentReady()) {
      return;
    }
    // selectedIndex indexes the album list built in showItemOptions, so the entry is the converted
    // copy, not the raw search item.
    AlbumInfo selItem = this.optionsDialog.albums.get(this.optionsDialog.selectedIndex);

    // Only IHeartRadioAlbumInfo entries carry the source item fields read below.
    if ((selItem == null) || (!(selItem instanceof IHeartRadioAlbumInfo)))
      return;
    showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5000L);

    IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo)selItem;
    if (info.SearchStationItem != null) {
      if (this.favoriteCallback == null) {
        this.favoriteCallback = new IHeartRadioBaseFragment.FavoriteAddedCallback();
      }
      IHeartRadioApi.addToFavorites(info.SearchStationItem.stationId, this.favoriteCallback);
    }
    else if (info.SearchArtistItem != null) {
      if (this.addStationCallback == null) {
        this.addStationCallback = new IHeartRadioBaseFragment.AddStationCallback();
      }
      IHeartRadioApi.getRadioStationId(info.SearchArtistItem.artistId, null, null, this.addStationCallback);
    }
    else if (info.SearchSongItem != null) {
      if (this.addStationCallback == null) {
        this.addStationCallback = new IHeartRadioBaseFragment.AddStationCallback();
      }
      IHeartRadioApi.getRadioStationId(info.SearchSongItem.artistId, null, null, this.addStationCallback);
    }
    else
    {
      WAApplication.instance.toggleLoadingDialog(this.itemInfo.getFragmentActivity(), false, null);
    }
  }

  /**
   * Removes the selected entry from the user's stations through getUserStations and
   * DeleteStationCallback. Stations use stationId, podcasts use showId, and artists and songs map
   * artistId to a station id with findArtistStationId first.
   */
  @Override
  public void onOption8Selected()
  {
    if (!isContentReady()) {
      return;
    }
    AlbumInfo selItem = this.optionsDialog.albums.get(this.optionsDialog.selectedIndex);

    if ((selItem == null) || (!(selItem instanceof IHeartRadioAlbumInfo)))
      return;
    showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5000L);

    IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo)selItem;
    // One delete callback is created lazily and reused for every removal.
    if (this.deleteStationCallback == null) {
      this.deleteStationCallback = new IHeartRadioBaseFragment.DeleteStationCallback();
    }
    if (info.SearchStationItem != null)
      IHeartRadioApi.getUserStations("", info.SearchStationItem.stationId, this.deleteStationCallback);
    else if (info.SearchArtistItem != null)
      IHeartRadioApi.getUserStations("", findArtistStationId(info.SearchArtistItem.artistId), this.deleteStationCallback);
    else if (info.SearchSongItem != null)
      IHeartRadioApi.getUserStations("", findArtistStationId(info.SearchSongItem.artistId), this.deleteStationCallback);
    else if (info.SearchPodcastItem != null)
      IHeartRadioApi.getUserStations("", info.SearchPodcastItem.showId, this.deleteStationCallback);
  }

  /**
   * Alarm mode only: wraps the converted artist in a NamedValue whose value is its presetName and
   * hands it to the host activity. The host must be an AlarmMusicSelectActivity or the cast
   * throws.
   */
  private void addArtistToAlarm(SearchArtistItem artInfo)
  {
    AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(artInfo);
    NamedValue item = new NamedValue("", albumInfo);
    item.setValue(((IHeartRadioAlbumInfo)albumInfo).presetName);
    ((AlarmMusicSelectActivity)this.itemInfo.getFragmentActivity()).returnAlbum(item);
  }

  /**
   * Same hand-off as addArtistToAlarm, for a station result.
   */
  private void addStationToAlarm(SearchStationItem item)
  {
    AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(item);
    NamedValue namedv = new NamedValue("", albumInfo);
    namedv.setValue(((IHeartRadioAlbumInfo)albumInfo).presetName);
    ((AlarmMusicSelectActivity)this.itemInfo.getFragmentActivity()).returnAlbum(namedv);
  }

  /**
   * Same hand-off as addArtistToAlarm, for a song result.
   */
  private void addSongToAlarm(SearchSongItem item)
  {
    AlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(item);
    NamedValue namedv = new NamedValue("", albumInfo);
    namedv.setValue(((IHeartRadioAlbumInfo)albumInfo).presetName);
    ((AlarmMusicSelectActivity)this.itemInfo.getFragmentActivity()).returnAlbum(namedv);
  }

  /**
   * Plays or picks the tapped result. Each tab builds a station id, a display name and a command
   * URL from its item, then hands them to PlaybackService. Podcasts instead open a detail page.
   */
  private void playItem(int position, List data)
  {
    Object item = data.get(position);
    // Outside alarm mode, when the account's customRadio flag is "0", only live stations play
    // directly. Example: tapping an artist shows the explicit-content dialog, while tapping a
    // station on tab 0 carries on.
    if ((!this.isAlarmMode) && (this.userInfo != null) && (this.userInfo.customRadio.equals("0")) && (this.resultType != 0)) {
      showExplicitContentDialog();
      return;
    }

    String stationId = null;
    String stationName = null;
    String cmdApi = null;
    // An item whose class does not fit the active tab, for example one tapped while an old list is
    // still shown after a tab switch, is ignored.
    if (this.resultType == 0) {
      if (!(item instanceof SearchStationItem))
        return;
      SearchStationItem si = (SearchStationItem)item;
      if (this.isAlarmMode) {
        addStationToAlarm(si);
        return;
      }
      stationId = si.stationId;
      stationName = si.title;
      // The live-station info URL template is filled with the station id. Artists and songs use
      // their own create-station templates with artistId and trackId.
      cmdApi = String.format(IHeartUrls.getLiveStationInfoUrl(), new Object[] { si.stationId });

      // Tapping what is already playing skips the restart and just clears the loading state.
      if (isPlayingStation(stationId)) {
        setLoading(false);
        return;
      }
    } else if (this.resultType == 1) {
      if (!(item instanceof SearchArtistItem))
        return;
      SearchArtistItem ai = (SearchArtistItem)item;
      if (this.isAlarmMode) {
        addArtistToAlarm(ai);
        return;
      }
      stationId = ai.artistId;
      stationName = ai.title;
      cmdApi = String.format(IHeartUrls.getCreateArtistStationUrl(), new Object[] { ai.artistId });

      if (isPlayingStation(stationId)) {
        setLoading(false);
        return;
      }
    } else if (this.resultType == 2) {
      if (!(item instanceof SearchSongItem))
        return;
      SearchSongItem ai = (SearchSongItem)item;
      if (this.isAlarmMode) {
        addSongToAlarm(ai);
        return;
      }
      stationId = ai.trackId;
      stationName = ai.title;
      cmdApi = String.format(IHeartUrls.getCreateTrackStationUrl(), new Object[] { ai.trackId });

      if (isPlayingStation(stationId)) {
        setLoading(false);
        return;
      }
    } else if (this.resultType == 3) {
      // Podcasts are never played or returned to an alarm from here. Each tap, even in alarm mode,
      // opens PodcastDetailFragment for the show, built from its id, title and art URL.
      if (!(item instanceof SearchPodcastItem))
        return;
      SearchPodcastItem ai = (SearchPodcastItem)item;
      GenreCategory cateInfo = new GenreCategory();
      cateInfo.id = ai.showId;
      cateInfo.name = ai.title;
      cateInfo.title = ai.title;
      cateInfo.imageUrl = ai.artUrl;
      PodcastDetailFragment frag = new PodcastDetailFragment();
      frag.setInfo(cateInfo);
      frag.setItemInfo(this.itemInfo);
      addFragment(this.itemInfo.getFragmentActivity(), this.itemInfo.getFragId(), frag, true);
      return;
    }

    // Describes the request to the playback service: a display name, a fixed source label and the
    // command URL as SearchUrl, with isRadio and hasMedia false and quality "0".
    SourceItemBase musicInfo = new SourceItemBase();
    musicInfo.Name = stationName;
    musicInfo.Source = "iHeartRadio";

    musicInfo.SearchUrl = cmdApi;
    musicInfo.isRadio = false;
    musicInfo.Quality = "0";
    musicInfo.hasMedia = false;
    // The list passed holds a single empty AlbumInfo, with index 0 as the start position, so only
    // the source item above drives playback.
    PlaybackService.playSourceItem(musicInfo, Arrays.asList(new AlbumInfo[] { new AlbumInfo() }), 0, new Object[0]);

    // Loading stays on after the request is sent; no code in this class clears it except the
    // already-playing check.
    setLoading(true);
  }

  /**
   * Only a TYPE_FRAGMENT_HIDE menu message does anything beyond the base class. It posts a redraw
   * of the result rows to the handler.
   */
  @Override
  public void update(Observable observable, Object data)
  {
    super.update(observable, data);

    if (!(data instanceof MessageMenuObject))
      return;
    MessageMenuObject menuObj = (MessageMenuObject)data;
    if (menuObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
      this.handler.post(new Runnable()
      {
        @Override
        public void run() {
          if (IHeartRadioSearchFragment2.this.resultAdapter != null)
            IHeartRadioSearchFragment2.this.resultAdapter.notifyDataSetChanged();
        }
      });
  }

  @Override
  public void refreshTheme()
  {
  }

  /**
   * Receives podcast pages. Every callback class follows the same steps: drop results if the user
   * left the tab, store the reported query key, replace or append the list, then post the adapter
   * update.
   */
  class PodcastCallback
    implements IHeartRadioApi.KeyedListCallback<SearchPodcastItem, String>
  {
    PodcastCallback()
    {
    }

    @Override
    public void onResult(String queryKey, List<SearchPodcastItem> data, boolean toAppend)
    {
      // The user switched tabs before this reply arrived. The reply is dropped and only the
      // loading dialog is hidden, so the visible tab's list and stored query stay as they are.
      if (IHeartRadioSearchFragment2.this.resultType != 3) {
        WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
        return;
      }
      // Stored even for appended pages, so startSearch treats this tab's list as current for
      // queryKey.
      IHeartRadioSearchFragment2.this.podcastQuery = queryKey;
      // Appended pages that come back empty leave the list unchanged; the adapter is reset with
      // the same list anyway.
      if (toAppend) {
        if ((data != null) && (data.size() != 0))
          IHeartRadioSearchFragment2.this.podcastResults.addAll(data);
      }
      else if ((data != null) && (data.size() != 0)) {
        // A non-empty first page replaces the list with the returned object. An empty or null one
        // sets it to null and shows the no-results message for queryKey.
        IHeartRadioSearchFragment2.this.showEmptyView(IHeartRadioSearchFragment2.this.rootView, false, null);
        IHeartRadioSearchFragment2.this.podcastResults = data;
      } else {
        IHeartRadioSearchFragment2.this.podcastResults = null;
        IHeartRadioSearchFragment2.this.showEmptyView(IHeartRadioSearchFragment2.this.rootView, true, String.format(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), new Object[] { queryKey }));
      }

      // The list and adapter changes run on the handler, after the field update above, so the
      // adapter reads the final list.
      IHeartRadioSearchFragment2.this.handler.post(new Runnable()
      {
        @Override
        public void run() {
          IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
          IHeartRadioSearchFragment2.this.resultAdapter.setResultType(4);
          IHeartRadioSearchFragment2.this.resultAdapter.setPodcasts(IHeartRadioSearchFragment2.this.podcastResults);
          WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
        }
      });
    }

    /**
     * A failure leaves the stored list and query unchanged, so a later tab switch back still shows
     * the previous results.
     */
    @Override
    public void onError(String queryKey, Throwable err) {
      IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
      WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
      WAApplication.instance.showToast(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail"));
    }
  }

  /**
   * Song-tab version of the callback flow described for PodcastCallback, gated on resultType 2 and
   * using adapter type 3.
   */
  class SongCallback
    implements IHeartRadioApi.KeyedListCallback<SearchSongItem, String>
  {
    SongCallback()
    {
    }

    @Override
    public void onResult(String queryKey, List<SearchSongItem> data, boolean toAppend)
    {
      if (IHeartRadioSearchFragment2.this.resultType != 2) {
        WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
        return;
      }
      // Stored even for appended pages, so startSearch treats this tab's list as current for
      // queryKey.
      IHeartRadioSearchFragment2.this.songQuery = queryKey;
      if (toAppend) {
        if ((data != null) && (data.size() != 0))
          IHeartRadioSearchFragment2.this.songResults.addAll(data);
      }
      else if ((data != null) && (data.size() != 0)) {
        IHeartRadioSearchFragment2.this.showEmptyView(IHeartRadioSearchFragment2.this.rootView, false, null);
        IHeartRadioSearchFragment2.this.songResults = data;
      } else {
        IHeartRadioSearchFragment2.this.songResults = null;
        IHeartRadioSearchFragment2.this.showEmptyView(IHeartRadioSearchFragment2.this.rootView, true, String.format(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), new Object[] { queryKey }));
      }

      IHeartRadioSearchFragment2.this.handler.post(new Runnable()
      {
        @Override
        public void run() {
          IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
          IHeartRadioSearchFragment2.this.resultAdapter.setResultType(3);
          IHeartRadioSearchFragment2.this.resultAdapter.setSongs(IHeartRadioSearchFragment2.this.songResults);
          WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
        }
      });
    }

    @Override
    public void onError(String queryKey, Throwable err) {
      IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
      WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
      WAApplication.instance.showToast(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail"));
    }
  }

  /**
   * Artist-tab version of the callback flow described for PodcastCallback, gated on resultType 1
   * and using adapter type 2.
   */
  class ArtistCallback
    implements IHeartRadioApi.KeyedListCallback<SearchArtistItem, String>
  {
    ArtistCallback()
    {
    }

    @Override
    public void onResult(String queryKey, List<SearchArtistItem> data, boolean toAppend)
    {
      if (IHeartRadioSearchFragment2.this.resultType != 1) {
        WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
        return;
      }
      // Stored even for appended pages, so startSearch treats this tab's list as current for
      // queryKey.
      IHeartRadioSearchFragment2.this.artistQuery = queryKey;
      if (toAppend) {
        if ((data != null) && (data.size() != 0))
          IHeartRadioSearchFragment2.this.artistResults.addAll(data);
      }
      else if ((data != null) && (data.size() != 0)) {
        IHeartRadioSearchFragment2.this.showEmptyView(IHeartRadioSearchFragment2.this.rootView, false, null);
        IHeartRadioSearchFragment2.this.artistResults = data;
      } else {
        IHeartRadioSearchFragment2.this.artistResults = null;
        IHeartRadioSearchFragment2.this.showEmptyView(IHeartRadioSearchFragment2.this.rootView, true, String.format(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), new Object[] { queryKey }));
      }

      IHeartRadioSearchFragment2.this.handler.post(new Runnable()
      {
        @Override
        public void run() {
          IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
          IHeartRadioSearchFragment2.this.resultAdapter.setResultType(2);
          IHeartRadioSearchFragment2.this.resultAdapter.setArtists(IHeartRadioSearchFragment2.this.artistResults);
          WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
        }
      });
    }

    @Override
    public void onError(String queryKey, Throwable err) {
      IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
      WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
      WAApplication.instance.showToast(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail"));
    }
  }

  /**
   * Station-tab version of the callback flow described for PodcastCallback, gated on resultType 0
   * and using adapter type 1.
   */
  class StationCallback
    implements IHeartRadioApi.KeyedListCallback<SearchStationItem, String>
  {
    StationCallback()
    {
    }

    @Override
    public void onResult(String queryKey, List<SearchStationItem> data, boolean toAppend)
    {
      if (IHeartRadioSearchFragment2.this.resultType != 0) {
        WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
        return;
      }
      // Stored even for appended pages, so startSearch treats this tab's list as current for
      // queryKey.
      IHeartRadioSearchFragment2.this.stationQuery = queryKey;
      if (toAppend) {
        if ((data != null) && (data.size() != 0))
          IHeartRadioSearchFragment2.this.stationResults.addAll(data);
      }
      else if ((data != null) && (data.size() != 0)) {
        // Replacement only happens on a first-page reply, so a new term never mixes with rows left
        // from the previous one.
        IHeartRadioSearchFragment2.this.showEmptyView(IHeartRadioSearchFragment2.this.rootView, false, null);
        IHeartRadioSearchFragment2.this.stationResults = data;
      } else {
        // After this the list is null, and pull-up paging on this tab just closes the indicator
        // until a new search returns rows.
        IHeartRadioSearchFragment2.this.stationResults = null;
        IHeartRadioSearchFragment2.this.showEmptyView(IHeartRadioSearchFragment2.this.rootView, true, String.format(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results_for______nCheck_your_spelling_or_try_another_Search"), new Object[] { queryKey }));
      }

      IHeartRadioSearchFragment2.this.handler.post(new Runnable()
      {
        @Override
        public void run() {
          IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
          IHeartRadioSearchFragment2.this.resultAdapter.setResultType(1);
          IHeartRadioSearchFragment2.this.resultAdapter.setStations(IHeartRadioSearchFragment2.this.stationResults);
          WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
        }
      });
    }

    /**
     * The no-results view is left as it was; only the spinner and loading dialog are closed, and a
     * failure toast is shown.
     */
    @Override
    public void onError(String queryKey, Throwable err) {
      IHeartRadioSearchFragment2.this.listView.onRefreshComplete();
      WAApplication.instance.toggleLoadingDialog(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), false, null);
      WAApplication.instance.showToast(IHeartRadioSearchFragment2.this.itemInfo.getFragmentActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail"));
    }
  }

  /**
   * Pairs an item id with a type tag (LIVE, ARTIST, TRACK or TALK_SHOW) so the selected result can
   * be matched against favorites by updateAddedState.
   */
  class SearchItem
  {
    public String id;
    public String type;

    SearchItem()
    {
    }
  }
}
