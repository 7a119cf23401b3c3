/*
 * Shows up to three tabs of Tidal tracks for one content section, each tab with its own cached
 * list, server total and loaded count. setTabItems must run before the view is built, because
 * getListView reads tabCount and tabItems to label the radio buttons. Tab switches and the
 * load-more gesture call loadTracks. loadTracks records the requesting tab, shows a loading
 * dialog, and then either asks TidalContentApi for the next page of 50 or, once the tab is fully
 * loaded, only ends the loading state. tracksCallback merges each result into the requesting tab's
 * cache after filterNewTracks drops duplicates, and redraws only when that tab is current. Tapping
 * a track plays the adapter's list; the selection listener opens the song options dialog.
 */
package com.galsaza.view.pagesmsccontent.tidal.whatsnew;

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
 * Implements Observer so that menu messages reach update, which reposts the shown tracks on a
 * fragment-hide message.
 */
public class TidalWhatsNewTracksFragment extends TidalSongOptionsFragment implements Observer {
	private LinearLayout tabLayout;
	
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	
	/**
	 * Carries posted UI work and the 20-second loading-dialog timeout; openAlbum clears every
	 * pending callback on it, that timeout included.
	 */
	private Handler handler33 = new Handler();
	
	private RadioGroup radioGroup = null;
	private RadioButton radioOne = null;
	private RadioButton radioTwo = null;
	private RadioButton radioThree = null;
	/**
	 * Number of kept tab items, set by setTabItems; it stays 0 when no list was given, and
	 * getListView then hides the tab bar. Only the first three items get radio buttons.
	 */
	public int tabCount = 0;
	/**
	 * Index of the shown tab, 0 to 2; only the radio group listener sets it, and loads, paging and
	 * playback read it.
	 */
	private int currentTab = 0;
	
	private TiDalTracksAdapter adapter = null;
	
	private String title = "";
	private String type = "";
	/**
	 * Holds only entries that have tracks, and only when type is "tracks"; for any other type the
	 * list ends up empty and tabCount is 0.
	 */
	private List<TiDalMainBaseItem> tabItems = null;
	
	private Resources resources22 = null;
	
	/**
	 * Per-tab caches stay null until the tab's first non-empty result; that first result list
	 * becomes the cache itself, and later pages are appended to it.
	 */
	private List<TiDalTracksBaseItem> tab0Tracks = null;
	private List<TiDalTracksBaseItem> tab1Tracks = null;
	private List<TiDalTracksBaseItem> tab2Tracks = null;
	
	/**
	 * True while a request is in flight; any further loadTracks call returns at once until a
	 * callback or openAlbum clears it.
	 */
	private boolean loading = false;
	/**
	 * The tab that issued the last request; the callback and filterNewTracks use it instead of
	 * currentTab, because the user may switch tabs before the result arrives.
	 */
	private int requestTab = 0;
	/**
	 * Total is the count the server reports, and Loaded is the number of tracks kept after
	 * duplicate filtering. When the two are equal and nonzero, loadTracks sends no request.
	 * Example: pages bringing 50, 50 and 20 new tracks against a total of 120 give 120 loaded.
	 */
	private int tab0Total = 0;
	private int tab0Loaded = 0;
	
	private int tab1Total = 0;
	private int tab1Loaded = 0;
	
	private int tab2Total = 0;
	private int tab2Loaded = 0;
	
	/**
	 * 设置 tab 列表，只保留有 tracks 的条目
	 * @param list 全部条目
	 * @param title 页面标题
	 * @param type 内容类型
	 */
    public void setTabItems(List<TiDalMainBaseItem> list, String title, String type) {
    	this.title = title;
    	this.type = type;
    	// A null or empty list leaves tabItems and tabCount unchanged, while title and type are
    	// still replaced.
    	if (null!=list && list.size()>0) {
			int count = list.size();
			tabItems = new ArrayList<TiDalMainBaseItem>();
			// The order of the kept items fixes the tab indices 0, 1 and 2 that are used
			// everywhere else.
			for (int i = 0; i < count; i++) {
				TiDalMainBaseItem item = list.get(i);
				if (this.type.equals("tracks") && item.hasTracks) {
					tabItems.add(item);
				}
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
		// The inflated view is kept when the fragment's view is recreated; a reused view is first
		// removed from its old parent, since a View that has a parent cannot be added to another
		// container.
		if (contentView2 == null)
		{
			contentView2 = inflater.inflate(R.layout.frag_tidal_whatsnew_listview_tracks, null);
			
		}else {
			if (contentView2.getParent() != null) 
			{
				ViewGroup vg = (ViewGroup)contentView2.getParent();
				vg.removeView(contentView2);
			}
		}

		// getListView binds the views and creates the adapter, and getGridView then attaches
		// listeners to them, so this order is required. refreshTheme also needs the radio buttons
		// already bound.
		getListView();
		getGridView();
		refreshTheme();
		return contentView2;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The current tab's cached tracks are shown again; without a cache its first page is loaded.
		if (null!=tabItems && tabItems.size()>0) {
			List<TiDalTracksBaseItem> cached = currentTab==0 ? tab0Tracks : (currentTab==1 ? tab1Tracks : tab2Tracks);
			if (null!=cached && cached.size()>0) {
				showTracks(cached);
			}else {
				// Assumes currentTab is below tabItems.size(); tab 0 always exists here because of
				// the size check above.
				TiDalMainBaseItem item = tabItems.get(currentTab);
				loadTracks(item.path, this.type, 0);
			}
		}else {
			setEmptyVisible(true);
		}
	}
	
    @Override
	public void getListView() {
		resources22 = WAApplication.instance.getResources();
		
		backButton = (Button)contentView2.findViewById(R.id.vback);
		titleView = (TextView)contentView2.findViewById(R.id.vtitle);
		moreButton = (Button)contentView2.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		
		initPageView(contentView2);
		
		tabLayout = (LinearLayout)contentView2.findViewById(R.id.tabhost_layout);
		tabLayout.setVisibility(View.VISIBLE);
		
		radioGroup = (RadioGroup)contentView2.findViewById(R.id.radiogroup);
		radioOne = (RadioButton)contentView2.findViewById(R.id.radio_one);
		radioTwo = (RadioButton)contentView2.findViewById(R.id.radio_two);
		radioThree = (RadioButton)contentView2.findViewById(R.id.radio_three);
		
		// Labels come from the kept items in order; with more than three tabs, the extra names are
		// not shown.
		for (int i = 0; i < tabCount; i++) 
		{
			String title = tabItems.get(i).name;
			if (i==0) {
				radioOne.setText(title);
			}else if (i==1) {
				radioTwo.setText(title);
			}else if (i==2) {
				radioThree.setText(title);
			}
		}
		
		// The third button is hidden for two or fewer tabs. With a single tab the second button
		// stays, but the whole bar is hidden just below.
		radioThree.setVisibility(tabCount>2 ? View.VISIBLE : View.GONE);
		initViews(contentView2);
		
		titleView.setText(title.toUpperCase());
		
		// hideTabLayout posts the change, so the bar disappears after this method returns, not
		// during it.
		if (tabCount<=1) {
			hideTabLayout();
		}
		
		setEmptyText(contentView2, SkinStrings.getString("tidal_NO_Result"));
		setEmptyVisible(false);
		
		// A new adapter is built each time the view is created; onActivityCreated then reshows the
		// tab's cached list, which outlives the view.
		adapter = new TiDalTracksAdapter(getActivity(), 0xffffffff);
		adapter.setShowOptions(true);
		listView.setAdapter(adapter);
	}
    
    @Override
	public void getGridView () {
    	moreButton.setOnClickListener(clickListener);
    	backButton.setOnClickListener(clickListener);
    	// Pull-down does not refetch; it ends the refresh state at once and clears the adapter's
    	// refreshing flag.
    	refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				openArtist();
				pullToRefreshLayout.refreshCompleted();
				if (null==adapter) {
					return;
				}
				adapter.setRefreshing(false);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The tab's loaded count is used as the offset, so the next page starts after the
				// tracks already kept. For example, after 50 kept tracks it requests offset 50
				// with size 50.
				pullToRefreshLayout.loadmoreCompleted();
				if (currentTab==0) {
					TiDalMainBaseItem item0 = tabItems.get(0);
					loadTracks(item0.path, type, tab0Loaded);
				}else if (currentTab==1) {
					TiDalMainBaseItem item0 = tabItems.get(1);
					loadTracks(item0.path, type, tab1Loaded);
				}else if (currentTab==2) {
					TiDalMainBaseItem item0 = tabItems.get(2);
					loadTracks(item0.path, type, tab2Loaded);
				}
			}
		});
    	
    	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// currentTab is set before loadTracks runs, because loadTracks copies it into
				// requestTab and uses it for the completeness check.
				if (checkedId==radioOne.getId()) {
					currentTab = 0;
					
					if (null!=tab0Tracks && tab0Tracks.size()>0) {
						showTracks(tab0Tracks);
					}else {
						TiDalMainBaseItem item0 = tabItems.get(0);
						loadTracks(item0.path, type, 0);
					}
					
				}else if (checkedId==radioTwo.getId()) {
					currentTab = 1;
					
					if (null!=tab1Tracks && tab1Tracks.size()>0) {
						showTracks(tab1Tracks);
					}else {
						TiDalMainBaseItem item0 = tabItems.get(1);
						loadTracks(item0.path, type, 0);
					}
				}else if (checkedId==radioThree.getId()) {
					currentTab = 2;
					
					if (null!=tab2Tracks && tab2Tracks.size()>0) {
						showTracks(tab2Tracks);
					}else {
						TiDalMainBaseItem item0 = tabItems.get(2);
						loadTracks(item0.path, type, 0);
					}
				}
				
				updateTabSelection(currentTab);
			}
		});
    	
    	adapter.setOnItemClickListener(new TiDalTracksAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// Playback uses the adapter's whole list, converted to AlbumInfo with null results
				// skipped; position is passed unchanged as the start index.
				List<TiDalTracksBaseItem> tracks = adapter.getTracks();
				if (null!=tracks && tracks.size()>0) {
					int cnt = tracks.size();
					List<AlbumInfo> list = new ArrayList<AlbumInfo>();
					for (int i = 0; i < cnt; i++) {
						AlbumInfo a = TiDalTracksBaseItem.covert2AlbumInfo(tracks.get(i));
						if (null!=a) {
							list.add(a);
						}
					}
					
					// The queue's search URL uses the current tab's path and loaded count with a
					// page size of 50. The song list passed alongside it comes from the adapter,
					// so it matches the current tab.
					int loaded = currentTab==1 ? tab1Loaded : (currentTab==2 ? tab2Loaded : tab0Loaded);
					String url = TidalUrlBuilder.buildUrl("rising", tabItems.get(currentTab).path, type, loaded, 50);
					// Describes the queue source: the page title as its name, a fixed source
					// label, and the URL built above.
					SourceItemBase base = new SourceItemBase();
					base.Name = title;
					base.Source = "Tidal";
					base.SearchUrl = url;
					base.isRadio = false;
					PlaybackService.playSongs(base, list, position);
					
					TidalWhatsNewTracksFragment.this.showPlayView();
				}
			}
		});
    	
    	adapter.setOnTracksSelectedListener(new TiDalTracksAdapter.OnTracksSelectedListener() {
			
			@Override
			public void onTracksSelected(int position, List<TiDalTracksBaseItem> items) {
				// The selected items are converted the same way; the options dialog is then set to
				// play-queue mode, with option 0 hidden and options 6 and 7 shown, before it opens
				// over the list.
				if (null!=items && items.size()>0) {
					int cnt = items.size();
					List<AlbumInfo> ss = new ArrayList<AlbumInfo>();
					for (int i = 0; i < cnt; i++) 
					{
						AlbumInfo album = TiDalTracksBaseItem.covert2AlbumInfo(items.get(i));
						if (null!=album) {
							ss.add(album);
						}
					}
					setAlbumList(ss,position);
					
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
    
    View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Back pops this fragment. More adds TidalMoreFragment into the vfrag container on the
			// back stack, then calls placeholderAttach with this fragment.
			if (v == backButton) {
				FragmentNavigator.popBackStack(getActivity());
			}else if (v == moreButton) {
				TidalMoreFragment frag = new TidalMoreFragment();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragmentNavigator.placeholderAttach(getActivity(), TidalWhatsNewTracksFragment.this);
			}
		}
	};
	
	/**
	 * Built once, on the first updateTabSelection, and tinted with the theme color of that moment;
	 * later calls reuse the same drawable.
	 */
	Drawable tabBackground = null;
	
	@Override
	public void refreshTheme() {
		initDeezerOptions();
	}
	
	private void initDeezerOptions() {
		tabLayout.setBackgroundColor(ThemeColors.tabBarColor);
		radioGroup.setBackgroundColor(ThemeColors.tabBarColor);
		radioOne.setTextColor(SkinStrings.getColor(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
		radioTwo.setTextColor(SkinStrings.getColor(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
		radioThree.setTextColor(SkinStrings.getColor(ThemeColors.tabTextColor, ThemeColors.tabTextCheckedColor));
		
		// Theme refresh highlights the current tab.
		updateTabSelection(currentTab);
	}
	
	/**
	 * Clears all three backgrounds, then gives the tinted drawable to the button at key; a key
	 * outside 0 to 2 leaves every tab unmarked.
	 */
	private void updateTabSelection(int key) 
	{
		if (tabBackground == null) {
			Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			tabBackground = SkinStrings.wrapDrawable(drawable);
			tabBackground = SkinStrings.tintDrawable(tabBackground, ThemeColors.themeColor);
		}

		radioOne.setBackground(null);
		radioTwo.setBackground(null);
		radioThree.setBackground(null);
		if (tabBackground != null) {
			if (key == 0) {
				radioOne.setBackground(tabBackground);
			}else if(1 ==  key)
			{
				radioTwo.setBackground(tabBackground);
			}else if(2 == key)
			{
				radioThree.setBackground(tabBackground);
			}
		}
	}
	
	/**
	 * Arguments are the tab item's path, the content type, and the offset of the first track
	 * wanted; the page size is fixed at 50.
	 */
	private void loadTracks(String path,String category,int offset)
	{
		if (loading) {
			return;
		}
		openArtist();
		
		loading = true;
		// requestTab is fixed here, so a result is filed under the tab that asked for it even if
		// the user switches tabs before it arrives.
		requestTab = currentTab;
		
		WAApplication.instance.toggleLoadingDialog(getActivity(), true, SkinStrings.getString("tidal_Loading____"));
		// Dismisses the dialog after 20 seconds even if no callback comes; it does not clear
		// loading.
		handler33.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			}
		}, 20*1000);
		
		setEmptyVisible(false);
		// 当前 tab 已全部加载时不再请求，只结束加载状态
		if (currentTab==0) {
			// A total of 0 means no result has been recorded yet, so such a tab always sends a
			// request. Example: with total 80 and loaded 80, the method ends here without a
			// request.
			if (tab0Total==tab0Loaded && tab0Total!=0) {
				openAlbum();
			}else {
				TidalContentApi.fetchTracks("rising", path, category, "320x320", offset, 50, tracksCallback);
			}
		}else if (currentTab==1) {
			if (tab1Total==tab1Loaded && tab1Total!=0) {
				openAlbum();
			}else {
				TidalContentApi.fetchTracks("rising", path, category, "320x320", offset, 50, tracksCallback);
			}
		}else if (currentTab==2) {
			if (tab2Total==tab2Loaded && tab2Total!=0) {
				openAlbum();
			}else {
				TidalContentApi.fetchTracks("rising", path, category, "320x320", offset, 50, tracksCallback);
			}
		}
	}
	
	/**
	 * Ends a load without a request. It drops every pending handler callback, the 20-second
	 * timeout included, then dismisses the dialog, clears loading and finishes load-more in a
	 * posted runnable.
	 */
	private void openAlbum()
	{
		if (handler33 == null) {
			WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			finishLoadMore();
			return;
		}
		handler33.removeCallbacksAndMessages(null);
		handler33.post(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				loading = false;
				finishLoadMore();
			}
		});
	}
	
	// 返回当前 tab 中尚未存在的条目
	private List<TiDalTracksBaseItem> filterNewTracks(String catogery,List<TiDalTracksBaseItem> tracks)
	{
		// Compares each incoming track against the requesting tab's cached list, in O(n·m) time. For
		// the "playlists" category, items match by uuid. This path casts every incoming item to
		// TiDalPlaylistsTracksItem, so a different item type there throws ClassCastException. For
		// any other category, items match by song_id. When the tab has no cache yet, the input
		// list is returned as it is.
		if (requestTab==0) {
			if (null!=tab0Tracks && tab0Tracks.size()!=0) {
			}else {
				return tracks;
			}
			
			// Example: the cache holds songs 1, 2 and 3, and a page brings 3 and 4; only 4 is
			// returned, so the loaded count grows by 1.
			List<TiDalTracksBaseItem> ss = new ArrayList<TiDalTracksBaseItem>();
			int cnt = tracks.size();
			for (int i = 0; i < cnt; i++) {
				TiDalTracksBaseItem new_ = tracks.get(i);
				boolean exist = false;
				int cnt0 = tab0Tracks.size();
				for (int j = 0; j < cnt0; j++) {
					TiDalTracksBaseItem item = tab0Tracks.get(j);
					if (catogery.equals("playlists")) {
						if (item instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem)item).uuid.equals(((TiDalPlaylistsTracksItem)new_).uuid)) {
							exist = true;
							break;
						}
					}else {
						if (item.song_id == new_.song_id) {
							exist = true;
							break;
						}
					}

				}
				
				if (!exist) {
					ss.add(new_);
				}
			}
			
			return ss;
		}else if (requestTab==1) {
			if (null!=tab1Tracks && tab1Tracks.size()!=0) {
				
			}else {
				return tracks;
			}
			
			List<TiDalTracksBaseItem> ss = new ArrayList<TiDalTracksBaseItem>();
			int cnt = tracks.size();
			for (int i = 0; i < cnt; i++) {
				TiDalTracksBaseItem new_ = tracks.get(i);
				boolean exist = false;
				int cnt0 = tab1Tracks.size();
				for (int j = 0; j < cnt0; j++) {
					TiDalTracksBaseItem item = tab1Tracks.get(j);
					if (catogery.equals("playlists")) {
						if (item instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem)item).uuid.equals(((TiDalPlaylistsTracksItem)new_).uuid)) {
							exist = true;
							break;
						}
					}else {
						if (item.song_id == new_.song_id) {
							exist = true;
							break;
						}
					}

				}
				
				if (!exist) {
					ss.add(new_);
				}
			}
			return ss;
		}else if (requestTab==2) {
			if (null!=tab2Tracks && tab2Tracks.size()!=0) {
				
			}else {
				return tracks;
			}
			
			List<TiDalTracksBaseItem> ss = new ArrayList<TiDalTracksBaseItem>();
			int cnt = tracks.size();
			for (int i = 0; i < cnt; i++) {
				TiDalTracksBaseItem new_ = tracks.get(i);
				boolean exist = false;
				int cnt0 = tab2Tracks.size();
				for (int j = 0; j < cnt0; j++) {
					TiDalTracksBaseItem item = tab2Tracks.get(j);
					if (catogery.equals("playlists")) {
						if (item instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem)item).uuid.equals(((TiDalPlaylistsTracksItem)new_).uuid)) {
							exist = true;
							break;
						}
					}else {
						if (item.song_id == new_.song_id) {
							exist = true;
							break;
						}
					}

				}
				
				if (!exist) {
					ss.add(new_);
				}
			}
			
			return ss;
		}
		
		return tracks;
	}
	
	/**
	 * Posts the adapter update so it runs after the current call; the given list reference is
	 * handed to adapter.setTracks.
	 */
	private void showTracks(final List<TiDalTracksBaseItem> tracks)
	{
		if (handler33 == null) {
			return;
		}
		handler33.post(new Runnable() {
			
			@Override
			public void run() {
				adapter.setTracks(tracks);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void hideTabLayout()
	{
		if (handler33 == null) {
			return;
		}
		handler33.post(new Runnable() {
			
			@Override
			public void run() {
				tabLayout.setVisibility(View.GONE);
			}
		});
	}
	
	private void openArtist()
	{
	}

	@Override
	public void update(Observable observable, Object data) {
		// super.update runs first; then, on a fragment-hide message, the adapter's current list is
		// posted back to it and redrawn.
		super.update(observable, data);
		if (data instanceof MessageMenuObject) 
        {
        	MessageMenuObject menuObject = (MessageMenuObject)data;
        	if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
			{
				if (adapter == null) {
					return;
				}
				List<TiDalTracksBaseItem> tracks = adapter.getTracks();
				if (null!=tracks && tracks.size()>0) {
					showTracks(tracks);
				}
				
			}
        }
	}
	
	/**
	 * Results go to the tab that made the request, and are shown only while that tab is still
	 * current.
	 */
	TidalContentApi.TidalTracksCallback tracksCallback = new TidalContentApi.TidalTracksCallback() {
		
		@Override
		public void onSuccess(String catogery, int total, List<TiDalTracksBaseItem> tracks) {
			// Dismissing the dialog and clearing loading come first, so a next request can run
			// even after an empty page.
			WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			loading = false;
			finishLoadMore();
			if (handler33 == null) {
				return;
			}
			if (requestTab==0) {
				// An empty page changes no cache or counter; the empty view appears only if the
				// requesting tab is current and has nothing cached.
				if (null!=tracks && tracks.size()>0) {
				}else {
					if (currentTab==0 && (null==tab0Tracks || tab0Tracks.size()<=0)) {
						setEmptyVisible(true);
					}
					return;
				}
				
				setEmptyVisible(false);
				// total is overwritten on every page with the server's latest value.
				tab0Total = total;
				// The first page becomes the cache and is counted whole, without filtering; later
				// pages count only new tracks. Example: a page of 50 with 5 already cached adds 45
				// to loaded.
				if (null== tab0Tracks) {
					tab0Tracks = tracks;
					tab0Loaded += tracks.size();
				}else {
					List<TiDalTracksBaseItem> tracks1 = filterNewTracks(catogery, tracks);
					if (null!=tracks1) {
						tab0Loaded += tracks1.size();
						tab0Tracks.addAll(tracks1);
					}
				}
				
				// A result for a tab that is no longer current is cached but not shown; that tab
				// shows it from the cache when selected.
				if (currentTab==0) {
					showTracks(tab0Tracks);
				}
			}else if (requestTab==1) {
				if (null!=tracks && tracks.size()>0) {
				}else {
					if (currentTab==1 && (null == tab1Tracks || tab1Tracks.size()<=0)) {
						setEmptyVisible(true);
					}
					return;
				}
				
				setEmptyVisible(false);
				tab1Total = total;
				if (null== tab1Tracks) {
					tab1Tracks = tracks;
					tab1Loaded += tracks.size();
				}else {
					List<TiDalTracksBaseItem> tracks1 = filterNewTracks(catogery, tracks);
					if (null!=tracks1) {
						tab1Loaded += tracks1.size();
						tab1Tracks.addAll(tracks1);
					}
				}
				
				if (currentTab==1) {
					showTracks(tab1Tracks);
				}
			}else if (requestTab==2) {
				if (null!=tracks && tracks.size()>0) {
				}else {
					if (currentTab==2 && (null == tab2Tracks || tab2Tracks.size()<=0)) {
						setEmptyVisible(true);
					}
					return;
				}
				
				setEmptyVisible(false);
				tab2Total = total;
				if (null== tab2Tracks) {
					tab2Tracks = tracks;
					tab2Loaded += tracks.size();
				}else {
					List<TiDalTracksBaseItem> tracks1 = filterNewTracks(catogery, tracks);
					if (null!=tracks1) {
						tab2Loaded += tracks1.size();
						tab2Tracks.addAll(tracks1);
					}
				}
				
				if (currentTab==2) {
					showTracks(tab2Tracks);
				}
			}
		}
		
		@Override
		public void onFailure(Throwable e) {
			// loading is cleared so a next request can run. Caches and counters stay as they were,
			// and the posted runnable shows the empty view only when the adapter holds no tracks.
			loading = false;
			finishLoadMore();
			if (handler33 == null) {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				return;
			}
			handler33.post(new Runnable() {
				
				@Override
				public void run() {
					WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
					if (null==adapter) {
						return;
					}
					if (null!=adapter.getTracks() && adapter.getTracks().size()>0) {
						setEmptyVisible(false);
					}else {
						setEmptyVisible(true);
					}
				}
			});
		}
	};
}
