/*
 * Shows an artist's albums as a two-column grid section with a title and a more button. Callers
 * set the header and artist data before the view is built; initViews shows any items already in
 * that data, and onResume fetches the entry at its url when the grid is still empty, using both
 * the value fetchEntry returns and the later callback. Tapping an album opens its page, and the
 * more button opens the full album list, both on R.id.vfrag with a back stack entry.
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
import com.galsaza.adapter.deezer.AlbumsAdapter;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.qasplayer.R;
import com.galsaza.view.custom_view.ExpendGridView;

public class AlbumsFragment extends BaseFrag {
	TextView emptyView;
	private String headerTitle = "";
	private String moreLabel = "";
	private DeezerContent artistData = null;
	private LinearLayout genreLayout = null;
	private Button moreButton = null;
	private ExpendGridView albumsGrid = null;
	private AlbumsAdapter albumsAdapter = null;
	private TextView titleView= null;
    
	/**
	 * Must be called before onCreateView, because initViews reads both strings only when the view
	 * is first built.
	 */
	public void setHeader(String title, String more) {
		headerTitle = title;
		moreLabel = more;		
	}

	public void setArtistData(DeezerContent content) {
		artistData = content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
            rootView = inflater.inflate(R.layout.deezer_part_albums, null);
            initViews();
            bindListeners();
            applyTheme();
        }
		return rootView;
	}

	@Override
	public void initViews() {
		titleView = (TextView)rootView.findViewById(R.id.txt_albums);
		titleView.setText(headerTitle);
		initPageView(rootView);
		genreLayout = (LinearLayout)rootView.findViewById(R.id.layout_genre_albums);
		genreLayout.setVisibility(View.GONE);
		moreButton = (Button)rootView.findViewById(R.id.btn_albums);
		emptyView = (TextView)rootView.findViewById(R.id.empty_albums);
		if(emptyView!=null){
			emptyView.setText(SkinStrings.getString( "deezer_No_albums_are_currently_available_"));
		}
		moreButton.setText(moreLabel + " >");
		albumsGrid = (ExpendGridView)rootView.findViewById(R.id.vgrid_albums);
		albumsGrid.setNumColumns(2);
		albumsGrid.setHorizontalSpacing(DeezerConstants.horizontalSpacing); 
		albumsGrid.setVerticalSpacing(0);
		albumsGrid.setPadding(DeezerConstants.verticalSpacing, 0, DeezerConstants.verticalSpacing, 0);
		albumsAdapter = new AlbumsAdapter(this);
		albumsAdapter.setType(4);
		albumsGrid.setAdapter(albumsAdapter);
		// Items are set only when the artist data already holds a non-empty list; otherwise the
		// grid stays empty until onResume loads it.
		if(artistData!=null && artistData.entries!=null && artistData.entries.items!=null && artistData.entries.items.size()>0){
			albumsAdapter.setData(artistData.entries.items);
		}
	}

	@Override
	public void bindListeners() {
		moreButton.setOnClickListener(moreClickListener);		
		albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the adapter's current list, which updateAlbums may have
				// replaced since the grid was built.
				final DeezerContent entry = albumsAdapter.getData().get(position);
				DeezerAlbumFragment fragment = new DeezerAlbumFragment();
				fragment.setData(entry);
				BaseFrag.showFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}); 
	}
	
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == moreButton) {
				AlbumFragment fragment = new AlbumFragment();
				fragment.setShowAll(true);
				// The upper-cased header becomes the list title, and the current artistData,
				// possibly replaced by a fetch, is passed on.
				fragment.setTitle(headerTitle.toUpperCase());
				fragment.setData(artistData);
				BaseFrag.showFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}
	};
	
	@Override
	public void applyTheme() {
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// Without artist data there is no url to fetch, so nothing loads.
		if (artistData == null) {
			return;
		}
		if (albumsAdapter.getData() == null || albumsAdapter.getData().size() == 0) {
			genreLayout.setVisibility(View.GONE);
			// The section stays hidden until content arrives; a null or empty return value here
			// keeps it hidden.
			DeezerContent content = DeezerEntryLoader.fetchEntry(artistData.url, new AlbumsCallback());
			updateAlbums(content, true);
		} else {
			genreLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the albums of the given entry, or hides the section if it has none.
	 */
	private void updateAlbums(DeezerContent content, boolean fromCache) {
		// Null or empty content hides the section and keeps the previous artistData.
		if (content == null
				|| content.entries == null 
				|| content.entries.items == null 
				|| content.entries.items.size() == 0) {
			genreLayout.setVisibility(View.GONE);		
			return;
		}			
		genreLayout.setVisibility(View.VISIBLE);
		// artistData is replaced, so later retries and the more button use the fetched entry and
		// its url.
		artistData = content;
		albumsAdapter.setData(content.entries.items);
	}
	
	class AlbumsCallback implements DeezerEntryLoader.Callback2<DeezerContent> {
		/**
		 * Counts consecutive failures; a success resets it to 0.
		 */
		private int failCount = 0;

		@Override
		public void onSuccess(DeezerContent content) {				
			if (content == null) {
				return;
			}
			failCount = 0;
			updateAlbums(content, false);
		}	

		@Override
		public void onFailure(Throwable error) {
			failCount++;
			// Failures 1, 2 and 3 each refetch with this same callback, so one load makes at most
			// four requests; the fourth failure logs and clears the page callback.
			if (failCount <= 3) {
				DeezerEntryLoader.fetchEntry(artistData.url, this);
			} else {
				AppLogger.log("MUZO-UI","Deezer DeezerAlbumsFrag中获取albumsEntry失败超过3次");
				setPageCallback((BaseFrag.PageCallback) null);
			}
		}
	}	
}
