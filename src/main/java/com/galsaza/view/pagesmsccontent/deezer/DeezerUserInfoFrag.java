/*
 * Lists the child entries of a user entry in a pull-to-refresh list under a header with back and
 * more buttons. The entry is given through setUserInfo, and onResume fetches its children when it
 * has none. onResume shows a loading dialog first, which is closed when showUserInfo runs or after
 * the retries run out. ItemAdapter draws one row per child and reports taps with the position and
 * the whole list. The tap handler then picks one of four fragments by matching the child's
 * lower-cased id against user, library, followings and followers patterns.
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.qasplayer.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;

public class DeezerUserInfoFrag extends BaseListFragment
{

	/**
	 * Read once by initViews, so it must be set before onCreateView.
	 */
	private String title = "";
	private DeezerContent userInfo = null;

	public DeezerUserInfoFrag()
	{
		super();
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Ignores null, and also an entry whose url equals the current one. That keeps the existing
	 * object and any children it has already loaded. For example, passing a new object with the
	 * same url changes nothing.
	 */
	public void setUserInfo(DeezerContent userInfo)
	{
		if (userInfo == null)
		{
			return;
		}

		if (this.userInfo != null)
		{
			// The stored entry's url must be non-null here, or equals cannot be called.
			if (this.userInfo.url.equals(userInfo.url))
			{
				return;
			}
		}
		this.userInfo = userInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initViews();
			bindListeners();
			onViewReady();
		}

		return rootView;
	}

	View headerView;
	private TextView titleView;
	private Button backButton, moreButton;

	@Override
	public void initViews()
	{
		// The header is made visible here; the inflated layout holds it together with the list.
		headerView = rootView.findViewById(R.id.vheader);
		headerView.setVisibility(View.VISIBLE);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		titleView.setText(title);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		initPageView(rootView);

		listView = (PTRListView) rootView.findViewById(R.id.vlist);
		listView.getRefreshableView().setDivider(null);
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == backButton)
			{
				// The back button pops the back stack, and the more button opens search.
				FragmentNavigator.popBackStack(getActivity());
			} else if (v == moreButton)
			{
				DeezerSearchFragment frag = new DeezerSearchFragment();
				pushFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void bindListeners()
	{
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		adapter.setItemClickListener(new DeezerBaseAdapter.ItemClickListener<DeezerContent>()
		{

			@Override
			public void onItemClick(int position, List<DeezerContent> list)
			{
				if (list != null && list.get(position) != null)
				{
					DeezerContent entry = list.get(position);
					// The id is lower-cased before matching, so "User:42" becomes "user:42" and
					// matches this first pattern. "user.42.library" matches the next one. Branches
					// are tried in order and the first match wins. An id that matches none does
					// nothing. Both id and name must be non-null.
					if (entry.id.toLowerCase().matches(".*[u][s][e][r][:][0-9]+.*"))
					{
						UserFrag userFrag = new UserFrag();
						userFrag.setTitle(entry.name.toUpperCase());
						userFrag.setEntry(entry);
						pushFragment(getActivity(), R.id.vfrag, userFrag, true);
					} else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][l][i][b][r][a][r][y].*"))
					{
						LibraryFrag libraryFrag = new LibraryFrag();
						libraryFrag.setTitle(entry.name.toUpperCase());
						libraryFrag.setEntry(entry);
						pushFragment(getActivity(), R.id.vfrag, libraryFrag, true);
					} else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][i][n][g][s].*"))
					{
						DeezerListFragment listFrag = new DeezerListFragment();
						listFrag.setKeyword(entry.name.toUpperCase());
						listFrag.setEntry(entry);
						pushFragment(getActivity(), R.id.vfrag, listFrag, true);
					} else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][e][r][s].*"))
					{
						DeezerFragment2 mfrag = new DeezerFragment2();
						mfrag.setTitle(entry.name.toUpperCase());
						mfrag.setEntry(entry);
						pushFragment(getActivity(), R.id.vfrag, mfrag, true);
					}
				}
			}

		});

	}

	@Override
	public void onViewReady()
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (userInfo == null)
		{
			return;
		}

		// Fetches only while the entry has no children. Content that has already loaded is shown
		// without a new request.
		if (userInfo.children == null || userInfo.children.items == null || userInfo.children.items.size() == 0)
		{
			String uri = userInfo.url;

			// The callback is created on the first fetch and reused on later resumes. Its
			// failCount and its url carry over, and the url stays the one from the first creation.
			if (callback == null)
			{
				callback = new UserInfoCallback(uri);
			}
			showLoading(SkinStrings.getContextString(WAApplication.instance, 0, "deezer_Loading____"), true,
					15000L);
			attachRequest(DeezerEntryLoader.fetchEntry(uri, callback), true);
		}
	}

	ItemAdapter adapter;
	UserInfoCallback callback = null;

	class UserInfoCallback implements DeezerEntryLoader.Callback2<DeezerContent>
	{
		/**
		 * Holds the url the callback was built with, despite its name. Every retry refetches this
		 * value.
		 */
		String userId;
		private int failCount = 0;

		UserInfoCallback(String userId)
		{
			this.userId = userId;
		}

		@Override
		public void onSuccess(DeezerContent value)
		{
			if (value == null)
			{
				return;
			}

			failCount = 0;
			showUserInfo(value, false);
		}

		@Override
		public void onFailure(Throwable t)
		{
			failCount++;
			// Up to three retries follow the first failure. The fourth failure ends the attempts.
			if (failCount <= 3)
			{
				DeezerEntryLoader.fetchEntry(userId, this);
			} else
			{
				AppLogger.log("MUZO-UI", "FragDeezerUserInfo中获取userEntry失败超过3次");

				// The loading dialog opened in onResume is closed before giving up, so it does not
				// stay on screen.
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				updatePageState((BaseListFragment.PageState) null);
			}
		}
	}

	private void showUserInfo(DeezerContent userInfo, boolean fromCache)
	{
		if (userInfo == null || userInfo.children == null || userInfo.children.items == null
				|| userInfo.children.items.size() == 0)
		{
			// An empty result closes the dialog only when fromCache is false. The only caller
			// passes false.
			if (!fromCache)
			{
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			}
			return;
		}

		List<DeezerContent> items = userInfo.children.items;

		// The adapter keeps this list reference and redraws. The dialog is closed after the items
		// are set.
		adapter.setItems(items);
		WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
	}

	class ItemAdapter extends DeezerBaseAdapter
	{
		List<DeezerContent> items;
		private LayoutInflater inflater;

		public ItemAdapter()
		{
			inflater = LayoutInflater.from(WAApplication.instance);
		}

		public void setItems(List<DeezerContent> items)
		{
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{

			// A null list counts as zero rows, so the list is empty before the first load.
			return items == null ? 0 : items.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder = null;
			// A new row view and holder are created only when there is no view to recycle;
			// otherwise the holder is read from the view's tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			DeezerContent content = items.get(position);
			holder.title.setText(content.name);
			holder.title.setTextColor(ThemeColors.contentTextColor);
			// A new listener is set on each bind, so a recycled row reports its current position
			// and not the one it first had.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (itemClickListener != null)
					{
						// Sends the whole item list along with the position, which the handler in
						// bindListeners indexes.
						itemClickListener.onItemClick(position, items);
					}
				}
			});
			return convertView;
		}

		class ViewHolder
		{
			TextView title;

			public ViewHolder(View view)
			{
				title = (TextView) view.findViewById(R.id.tv_name);
			}
		}
	}
}
