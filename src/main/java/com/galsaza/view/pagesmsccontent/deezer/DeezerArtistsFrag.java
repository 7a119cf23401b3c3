/*
 * Shows a preview of up to four artists in a two-column grid, loaded from the url of the entry
 * given to setEntry. onCreateView inflates the layout only once and keeps it in rootView. It then
 * calls initViews, bindListeners and onViewReady in that order, so listeners are bound only after
 * the views they use exist. onResume fetches the entry's children while the adapter is empty, and
 * the section stays hidden until showArtists receives a non-empty list. Tapping an artist opens
 * its detail page, and the see-all button opens the full list for the same entry.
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

import com.skin.SkinStrings;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.ArtistGridAdapter;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.qasplayer.R;
import com.galsaza.view.custom_view.ExpendGridView;

public class DeezerArtistsFrag extends BaseListFragment
{
	/**
	 * Used as the section title and, upper-cased, as the title of the see-all page. Set it through
	 * setArtistInfo before onCreateView, because initViews reads it only once.
	 */
	private String artistName = "";
	private String subtitle = "";
	/**
	 * Supplies the url to fetch, and showArtists replaces it with the loaded content. While it is
	 * null, onResume loads nothing and the section stays hidden.
	 */
	private DeezerContent entry = null;

	private LinearLayout genreLayout = null;
	private Button seeAllButton = null;
	private ExpendGridView artistGrid = null;
	private ArtistGridAdapter artistAdapter = null;
	private TextView titleView = null;
	TextView emptyView;

	public DeezerArtistsFrag()
	{
		super();
	}

	public void setArtistInfo(String artistName, String subtitle)
	{
		this.artistName = artistName;
		this.subtitle = subtitle;
	}

	public void setEntry(DeezerContent entry)
	{
		this.entry = entry;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// Reusing rootView keeps the views and the adapter's items when the fragment comes back,
		// so onResume finds a filled adapter and sends no new request.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.deezer_part_artists, null);
			initViews();
			bindListeners();
			onViewReady();
		}

		return rootView;
	}

	@Override
	public void initViews()
	{
		titleView = (TextView) rootView.findViewById(R.id.txt_artists);
		titleView.setText(artistName);
		initPageView(rootView);

		genreLayout = (LinearLayout) rootView.findViewById(R.id.layout_genre_artists);
		// Hidden until showArtists has a non-empty list, so an empty header and grid are never
		// shown.
		genreLayout.setVisibility(View.GONE);
		seeAllButton = (Button) rootView.findViewById(R.id.btn_artists);
		seeAllButton.setText(SkinStrings.getString("deezer_See_all") + " >");
		emptyView = (TextView) rootView.findViewById(R.id.empty_similar);
		if (emptyView != null)
		{
			emptyView.setText(SkinStrings.getString("deezer_No_similar_artists_are_available_"));
		}

		artistGrid = (ExpendGridView) rootView.findViewById(R.id.vgrid_artists);
		// With two columns and an adapter cap of four, the grid shows at most two rows.
		artistGrid.setNumColumns(2);
		artistGrid.setHorizontalSpacing(DeezerConstants.horizontalSpacing);
		artistGrid.setVerticalSpacing(0);
		artistGrid.setPadding(DeezerConstants.verticalSpacing, 0, DeezerConstants.verticalSpacing, 0);
		artistAdapter = new ArtistGridAdapter(this);
		artistAdapter.setMaxCount(4);
		artistGrid.setAdapter(artistAdapter);
	}

	private View.OnClickListener seeAllClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The listener is only attached to seeAllButton, but it compares the view anyway
			// before acting.
			if (v == seeAllButton)
			{
				ArtistsListFrag frag = new ArtistsListFrag();
				frag.setShowAll(true);
				frag.setTitle(artistName.toUpperCase());
				// Passes the loaded entry once showArtists has run, otherwise the entry from
				// setEntry.
				frag.setEntry(entry);
				pushFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void bindListeners()
	{
		seeAllButton.setOnClickListener(seeAllClickListener);
		artistGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes the adapter's own items, which is the same list the grid
				// draws from.
				DeezerContent entry = artistAdapter.getItems().get(position);
				DeezerArtistFragment artistFrag = new DeezerArtistFragment();
				artistFrag.setEntry(entry);
				pushFragment(getActivity(), R.id.vfrag, artistFrag, true);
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

		// A null or empty adapter means nothing has loaded yet, so a fetch is sent. Otherwise the
		// section is shown again with the items it already has.
		if (artistAdapter.getItems() == null || artistAdapter.getItems().size() == 0)
		{
			genreLayout.setVisibility(View.GONE);
			attachRequest(DeezerEntryLoader.fetchEntry(entry.url, new ArtistsCallback()), true);
		} else
		{
			genreLayout.setVisibility(View.VISIBLE);
		}
	}

	class ArtistsCallback implements DeezerEntryLoader.Callback2<DeezerContent>
	{
		/**
		 * Each onResume request creates a new callback, so the count starts at zero for every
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
			showArtists(value, false);
		}

		@Override
		public void onFailure(Throwable t)
		{
			failCount++;
			// The first three failures each send another fetch, and the fourth gives up. That
			// makes one request plus three retries in all.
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

	private void showArtists(DeezerContent ArtistList, boolean fromCache)
	{
		// A missing level anywhere in the chain, or an empty item list, hides the section and
		// leaves entry unchanged.
		if (ArtistList == null || ArtistList.children == null || ArtistList.children.items == null
				|| ArtistList.children.items.size() == 0)
		{
			genreLayout.setVisibility(View.GONE);
			return;
		}

		genreLayout.setVisibility(View.VISIBLE);
		// Storing the loaded content means the see-all page receives the entry together with its
		// children.
		this.entry = ArtistList;
		artistAdapter.setItems(ArtistList.children.items);
	}
}
