/*
 * Shows up to ten tracks from an entry's children in a list, and plays or opens a menu for a
 * tapped track. The layout is inflated only once into rootView, then initViews, bindListeners and
 * onViewReady run in that order. onResume fetches the entry while the adapter is empty, retrying
 * on failure, and showTracks fills the adapter and reveals the section. A tap starts playback from
 * the tapped track, passing the whole list. The more action sets up and shows a menu for one
 * track. update refreshes the list when a menu-hide message arrives.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skin.SkinStrings;
import com.galsaza.action.deezer.DeezerEntryLoader;
import com.galsaza.action.log.AppLogger;
import com.galsaza.adapter.deezer.DeezerBaseAdapter;
import com.galsaza.adapter.deezer.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.custom_view.ExpendListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class DeezerTracksFrag extends BaseListFragment
{

	/**
	 * The title is the section heading and, upper-cased, the see-all title. The subtitle is the
	 * see-all button label. Both are read once, in initViews.
	 */
	private String title = "";
	private String subtitle = "";
	/**
	 * Its name and url describe the playback source when a track is tapped, so the loaded content
	 * stored by showTracks is what playback receives.
	 */
	private DeezerContent entry = null;

	private LinearLayout genreLayout = null;
	private Button seeAllButton = null;
	private ExpendListView trackList = null;
	private TrackListAdapter trackAdapter = null;
	private TextView titleView = null;
	TextView emptyView;

	public DeezerTracksFrag()
	{
		super();
	}

	public void setTrackInfo(String title, String subtitle)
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

		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.deezer_part_tracks, null);
			initViews();
			bindListeners();
			onViewReady();
		}

		return rootView;
	}

	@Override
	public void initViews()
	{
		titleView = (TextView) rootView.findViewById(R.id.txt_tracks);
		titleView.setText(title);
		initPageView(rootView);

		genreLayout = (LinearLayout) rootView.findViewById(R.id.layout_genre_tracks);
		genreLayout.setVisibility(View.GONE);
		seeAllButton = (Button) rootView.findViewById(R.id.btn_tracks);
		seeAllButton.setText(subtitle + " >");
		emptyView = (TextView) rootView.findViewById(R.id.empty_tracks);
		if (emptyView != null)
		{
			emptyView.setText(SkinStrings.getString("deezer_No_tracks_are_currently_available_"));
		}

		trackList = (ExpendListView) rootView.findViewById(R.id.vlist_tracks);
		trackList.setDivider(null);
		trackAdapter = new TrackListAdapter(this);
		// Caps the preview at ten rows; the full list is opened through see-all.
		trackAdapter.setMaxCount(10);
		trackList.setAdapter(trackAdapter);
	}

	private View.OnClickListener seeAllClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == seeAllButton)
			{
				TracksListFrag frag = new TracksListFrag();
				frag.setShowAll(true);
				frag.setTitle(title.toUpperCase());
				frag.setEntry(entry);
				pushFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void bindListeners()
	{
		seeAllButton.setOnClickListener(seeAllClickListener);

		trackAdapter.setItemClickListener(new DeezerBaseAdapter.ItemClickListener<DeezerContent>()
		{
			@Override
			public void onItemClick(int position, List<DeezerContent> list)
			{
				// A null slot in the list is ignored rather than played.
				if (list.get(position) == null)
				{
					return;
				}

				// A track with no playUrl cannot be played, so a toast is shown and playback is
				// not started.
				if (list.get(position).playUrl == null)
				{
					WAApplication.instance.showToast(getActivity(), true,
							SkinStrings.getContextString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));

					return;
				}

				// Playback is started from the section's source (name and url of entry) and its
				// tracks; position picks the start track.
				SourceItemBase source = new SourceItemBase();
				source.Name = entry.name;
				source.Source = "Deezer";
				source.SearchUrl = entry.url;
				List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
				// The section's tracks are passed along with the source.
				for (int i = 0; i < list.size(); i++)
				{
					// A null slot becomes an empty AlbumInfo, so infos keeps the same size and
					// order as list and position still points at the tapped track.
					infos.add(list.get(i) == null ? new AlbumInfo() : DeezerAlbumInfo.convert(list.get(i)));
				}
				PlaybackService.playSource(source, infos, position, new Object[0]);

				// The play view opens right after playSource is called.
				showPlayView(true);
			}
		});

		trackAdapter.setItemMoreClickListener(new DeezerBaseAdapter.ItemMoreClickListener<DeezerContent>()
		{

			@Override
			public void onMoreClick(int position, List<DeezerContent> list)
			{
				// Returns early on a null list or a null slot. The position is assumed to be
				// inside the list.
				if (list == null || list.get(position) == null)
					return;

				DeezerContent track = list.get(position);

				// The menu gets a one-element list, so index 0 is the tapped track.
				List<AlbumInfo> items = Arrays.asList(DeezerAlbumInfo.convert(track));
				setMenuAlbums(items, 0);

				updateMenuItems(true, 6, 7);

				setMenuHeader(track.cover);

				setMenuSource(list, position);

				// For a track without a playUrl, the menu item set is limited to 5 and that item
				// is disabled. Playable tracks go through resetMenuItems instead.
				if (track.playUrl == null)
				{
					updateMenuItemSet(true, new int[]
					{ 5 });
					updateMenuItem(5, false);
				} else
				{
					resetMenuItems();
				}

				showMenu(rootView);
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

		// Fetches only while nothing is loaded. A filled adapter, kept with the cached rootView,
		// just shows the section again.
		if (trackAdapter.getItems() == null || trackAdapter.getItems().size() == 0)
		{
			genreLayout.setVisibility(View.GONE);
			attachRequest(DeezerEntryLoader.fetchEntry(entry.url, new TracksCallback()), true);
		} else
		{
			genreLayout.setVisibility(View.VISIBLE);
		}
	}

	class TracksCallback implements DeezerEntryLoader.Callback2<DeezerContent>
	{
		/**
		 * Counted per callback, and a new callback is created for each onResume request.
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
			showTracks(value, false);
		}

		@Override
		public void onFailure(Throwable t)
		{
			failCount++;
			// One initial request plus up to three refetches. On the fourth failure it logs and
			// updates the page state.
			if (failCount <= 3)
			{
				DeezerEntryLoader.fetchEntry(entry.url, this);
			} else
			{
				AppLogger.log("MUZO-UI", "DeezerTracksFrag中获取trackEntry失败超过3次");
				updatePageState((BaseListFragment.PageState) null);
			}
		}
	}

	private void showTracks(DeezerContent trackList, boolean fromCache)
	{
		// A null level or an empty list hides the section and keeps the previous entry.
		if (trackList == null || trackList.children == null || trackList.children.items == null
				|| trackList.children.items.size() == 0)
		{
			genreLayout.setVisibility(View.GONE);
			return;
		}

		genreLayout.setVisibility(View.VISIBLE);
		this.entry = trackList;
		trackAdapter.setItems(trackList.children.items);
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// The base class handles the message first, and this class then adds its own handling for
		// the menu-hide type.
		super.update(observable, data);

		if (data instanceof MessageMenuObject)
		{
			MessageMenuObject msg = (MessageMenuObject) data;
			if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
			{
				// The refresh is posted through handler, so it runs on the handler's looper and
				// not inside the observer call.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Guards against a message arriving before initViews has created the
						// adapter.
						if (trackAdapter != null)
						{
							trackAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
}
