/*
 * Shows a preview of up to four playlists in a two-column grid, loaded from the url of the entry
 * given to setEntry. The layout is inflated only once and kept in rootView, and initViews,
 * bindListeners and onViewReady then run in that order. onResume fetches the entry's children
 * while the adapter is empty, and the section stays hidden until showPlaylists gets a non-empty
 * list. Tapping a playlist opens its detail page, and the see-all button opens the full list for
 * the current entry.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.PlaylistGridAdapter;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.qasplayer.R;
import com.galsaza.view.custom_view.ExpendGridView;

public class DeezerPlaylistsFrag extends BaseListFragment
{
	/**
	 * The title becomes the section heading and, upper-cased, the see-all page title. The subtitle
	 * becomes the see-all button text. Both must be set through setPlaylistInfo before
	 * onCreateView.
	 */
	private String title = "";
	private String subtitle = "";
	/**
	 * Source of the url to fetch; showPlaylists replaces it with the loaded content. While it is
	 * null, onResume skips loading.
	 */
	private DeezerContent entry = null;

	private LinearLayout genreLayout = null;
	private Button seeAllButton = null;
	private ExpendGridView playlistGrid = null;
	private PlaylistGridAdapter playlistAdapter = null;
	private TextView titleView = null;

	public DeezerPlaylistsFrag()
	{
		super();
	}

	public void setPlaylistInfo(String title, String subtitle)
	{
		this.title = title;
		this.subtitle = subtitle;
	}

	public void setEntry(DeezerContent entry)
	{
		this.entry = entry;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Keeping rootView preserves the adapter's items across returns to this fragment, so
		// onResume does not fetch again.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.deezer_part_playlists, null);
			initViews();
			bindListeners();
			onViewReady();
		}

		return rootView;
	}

	@Override
	public void initViews()
	{
		titleView = (TextView) rootView.findViewById(R.id.txt_playlists);
		titleView.setText(title);
		initPageView(rootView);

		genreLayout = (LinearLayout) rootView.findViewById(R.id.layout_genre_playlists);
		genreLayout.setVisibility(View.GONE);
		seeAllButton = (Button) rootView.findViewById(R.id.btn_playlists);
		// The button label is the subtitle followed by " >", for example "More >".
		seeAllButton.setText(subtitle + " >");

		playlistGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_playlists);
		playlistGrid.setNumColumns(2);
		playlistGrid.setHorizontalSpacing(DeezerConstants.horizontalSpacing);
		playlistGrid.setVerticalSpacing(0);
		playlistGrid.setPadding(DeezerConstants.verticalSpacing, 0, DeezerConstants.verticalSpacing, 0);
		playlistAdapter = new PlaylistGridAdapter(this);
		// At most four playlists, which is two rows of two, appear here; the rest are reached
		// through see-all.
		playlistAdapter.setMaxCount(4);
		playlistGrid.setAdapter(playlistAdapter);
	}

	private View.OnClickListener seeAllClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == seeAllButton)
			{
				PlaylistsListFrag frag = new PlaylistsListFrag();
				// Hands over the loaded entry once showPlaylists has stored it.
				frag.setEntry(entry);
				frag.setShowAll(true);
				frag.setTitle(title.toUpperCase());
				pushFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void bindListeners()
	{
		seeAllButton.setOnClickListener(seeAllClickListener);
		playlistGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes the adapter's current items, the same list the grid
				// displays.
				DeezerContent entry = playlistAdapter.getItems().get(position);
				DeezerPlaylistFragment playlistFrag = new DeezerPlaylistFragment();
				playlistFrag.setEntry(entry);
				pushFragment(getActivity(), R.id.vfrag, playlistFrag, true);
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

		if (entry == null)
		{
			return;
		}

		// Fetches only while the adapter is null or empty; otherwise it just shows the section
		// again.
		if (playlistAdapter.getItems() == null || playlistAdapter.getItems().size() == 0)
		{
			genreLayout.setVisibility(View.GONE);
			attachRequest(DeezerEntryLoader.fetchEntry(entry.url, new PlaylistsCallback()), true);
		} else
		{
			genreLayout.setVisibility(View.VISIBLE);
		}
	}

	class PlaylistsCallback implements DeezerEntryLoader.Callback2<DeezerContent>
	{
		/**
		 * A new callback is made for each request from onResume, so retries are counted per
		 * request.
		 */
		private int failCount = 0;

		@Override
		public void onSuccess(DeezerContent value)
		{
			if (value == null)
			{
				return;
			}

			failCount = 0;
			showPlaylists(value, false);
		}

		@Override
		public void onFailure(Throwable t)
		{
			failCount++;
			// Failures one to three each refetch the same url. The fourth failure logs and updates
			// the page state instead of retrying.
			if (failCount <= 3)
			{
				DeezerEntryLoader.fetchEntry(entry.url, this);
			} else
			{
				AppLogger.log("MUZO-UI", "Deezer DeezerPlaylistsFrag中获取playlistEntry失败超过3次");
				updatePageState((BaseListFragment.PageState) null);
			}
		}
	}

	private void showPlaylists(DeezerContent playlistList, boolean fromCache)
	{
		// Any null level or an empty item list hides the section and keeps the current entry.
		if (playlistList == null || playlistList.children == null || playlistList.children.items == null
				|| playlistList.children.items.size() == 0)
		{
			genreLayout.setVisibility(View.GONE);
			return;
		}

		genreLayout.setVisibility(View.VISIBLE);
		// The stored content supplies both the see-all page's entry and its children.
		this.entry = playlistList;
		playlistAdapter.setItems(playlistList.children.items);
	}
}
