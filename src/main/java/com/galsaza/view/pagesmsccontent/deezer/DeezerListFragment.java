/*
 * Lists the items of one Deezer entry in a pull-to-refresh list under a header with a title, a
 * back button and a more button. onResume loads the entry's page when the list is empty: the value
 * fetchEntryPage returns is treated as a cached result and ListCallback delivers the network
 * result, both through handleResult, which fills, appends to or empties the list and closes the
 * loading dialog. Tapping an item opens its user info page, and more opens search.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.skin.SkinStrings;
import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.DeezerBaseAdapter;
import com.galsaza.adapter.deezer.ListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Observable;

public class DeezerListFragment extends BaseFrag {
	View headerView;
	private TextView titleView;
	private Button backButton;
	private Button moreButton;
    private DeezerContent entry = null;
    private ListAdapter2 listAdapter = null; 
    String keyword = "";
    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentNavigator.popBackStack(getActivity());
			}else if(v == moreButton){
				DeezerSearchFragment frag = new DeezerSearchFragment();
	            BaseFrag.showFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};
    
	/**
	 * Null is ignored, keeping the previous keyword; the keyword becomes the header title when
	 * initViews runs.
	 */
	public void setKeyword(String keys){
		if(keys!=null){
			keyword = keys;
		}
	}
	
	public void setEntry(DeezerContent content) {
		entry = content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initViews();
            bindListeners();
            applyTheme();
        }
		return rootView;
	}

	@Override
	public void initViews() {
		headerView = rootView.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		titleView = (TextView)rootView.findViewById(R.id.vtitle);
		titleView.setText(keyword);
		backButton = (Button)rootView.findViewById(R.id.vback);
		moreButton = (Button)rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(rootView);
		listView = (PTRListView)rootView.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		listAdapter = new ListAdapter2();
		listView.setAdapter(listAdapter);
	}
	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		listAdapter.setOnItemClickListener(new DeezerBaseAdapter.ItemClickListener<DeezerContent>(){
			@Override
			public void onItemClick(int position, List<DeezerContent> list) {
				// Null rows are skipped; the upper-cased title names the opened page.
				final DeezerContent entry = list.get(position);
				if(entry==null){
					return;
				}
				DeezerUserInfoFrag frag = new DeezerUserInfoFrag();
				frag.setTitle(entry.title.toUpperCase());
				frag.setUserInfo(entry);
				BaseFrag.showFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}); 
	}

	@Override
	public void applyTheme() {
	}
	
	/**
	 * Created once and kept, so its failure count carries across resumes.
	 */
	ListCallback loader = null;
	
	/**
	 * Remembers the url of the last load so retries in ListCallback request the same page.
	 */
	String url = ""; 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (entry == null) {
			return;
		}
		// Loads only while the list is empty, so returning to a filled list does not refetch.
		if (listAdapter.getData() == null || listAdapter.getData().size() == 0) {
			if (loader == null) {
				loader = new ListCallback();
			}	
			showLoading(SkinStrings.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15*1000);
			url = entry.url;
			DeezerContent content = DeezerEntryLoader.fetchEntryPage(url, false, loader);
			// The returned value goes in as a first-page cache result; if it is null the loading
			// dialog stays up for the callback.
			handleResult(content, false, true);
		}
	}

	private void scheduleRefreshComplete() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * 处理data, update View
	 * @param data DeezerContent
	 * @param isLoadMore boolean
	 * @param fromCache boolean
	 */
	private void handleResult(DeezerContent data, boolean isLoadMore, boolean fromCache) {
		if (data == null) {
			// Only a network result closes the dialog on null; a cache miss leaves it open for the
			// coming callback.
			if (!fromCache) {
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			}
			return;
		}

		// The entry is replaced by each non-null result, including a load-more page.
		entry = data;
		boolean hasData = data != null && data.entries != null 
				&& data.entries.items != null && data.entries.items.size() > 0;
		// Load more with no items shows a no-more toast and leaves the list as is; with items,
		// they are appended to the adapter's own list, which is then set back.
		if (isLoadMore) {		
			if (!hasData) {				
				WAApplication.instance.showToast(getActivity(), true, 
						SkinStrings.getLocalizedString(WAApplication.instance, 0, "deezer_No_more"));
			} else {
				List<DeezerContent> contents = listAdapter.getData();
				if (contents != null) {
					contents.addAll(data.entries.items);
					listAdapter.setData(contents);
				}
			}
		} else {
			// A first page with no items clears the list and shows the no-results text; otherwise
			// the items replace the list and the empty text is hidden.
			if (!hasData) {
				listAdapter.setData((List) null);
				showEmpty(rootView, true, SkinStrings.getString("deezer_No_results"));
			} else {
				listAdapter.setData(data.entries.items);
				showEmpty(rootView, false, null);
			}
		}
		WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
	}
	@Override
	public void update(Observable observable, Object data) {
		super .update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuType	menuType = ((MessageMenuObject)data).getType();
			// On a fragment-hide menu message the rows are redrawn on the handler's thread.
			if(menuType == MessageMenuType.TYPE_FRAGMENT_HIDE){
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(listAdapter!=null){
							listAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	} 
	
	class ListCallback implements DeezerEntryLoader.ResultCallback<DeezerContent> {
		private int failCount = 0;

		@Override
		public void onSuccess(DeezerContent data, boolean isLoadMore) {
			if (data == null) {
				return;
			}				
			failCount = 0;
			// Refresh completion is posted rather than run here, so the list view is touched on
			// the handler's thread.
			scheduleRefreshComplete();
			handleResult(data, isLoadMore, false);
		}

		@Override
		public void onFailure(Throwable error, boolean isLoadMore) {
			failCount++;
			// Failures 1 to 3 retry the same url and page kind; the fourth consecutive failure
			// ends the refresh, closes the dialog, logs and clears the page callback.
			if (failCount <= 3) {
				DeezerEntryLoader.fetchEntryPage(url, isLoadMore, this);
			} else {
				listView.onRefreshComplete();
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				AppLogger.log("MUZO-UI","FragDeezerFollowing中获取Entry失败超过3次");
				setPageCallback((BaseFrag.PageCallback) null);
			}
		}		
	}
}
