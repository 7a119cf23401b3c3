/*
 * Browses one level of the TuneIn directory, either by fetching the children of a URL through
 * TuneService or by showing a child list handed in by the parent page. The creating page calls the
 * setters before pushing the fragment. refreshContent then picks the source by mode, and the
 * shared callback fills the adapter on the handler's thread. Row clicks dispatch on the item type:
 * links and sections push another instance of this fragment, and audio items are resolved and then
 * played or, in alarm mode, returned to the alarm picker. The adapter's more action resolves the
 * item and opens a preset dialog instead.
 */
package com.galsaza.view.pagesmsccontent.customradio;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.tune.TuneService;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.model.values.NamedValue;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.skin.SkinStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.SourceQueueXml.PlayUrlEncoding;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.QueueNames;
import org.teleal.cling.support.playqueue.callback.util.TrackMetadata;

/**
 * 网址电台详情
 */
public class TuneBrowseFragment extends BaseFragment2
{
	View headerView;
	PTRListView listView;
	TextView titleView;
	Button backButton;
	Button moreButton;
	TuneBrowseAdapter adapter;

	private String itemText;
	private String itemUrl;
	/**
	 * The default "show links" makes refreshContent fetch itemUrl; "show sections" shows items as
	 * given. Only the exact literal "show sections" avoids the fetch, so any other value fetches.
	 */
	private String mode = "show links";
	/**
	 * Used only in "show sections" mode, where it holds the parent's copy of a section's children.
	 */
	private List<TuneInItem> items = null;

	/**
	 * Set by the more callback right before playSelectedItem, which reads it both when starting
	 * the request and in the result callback.
	 */
	private TuneInItem selectedItem = null;

	/**
	 * Set in onCreate; refreshContent loads nothing until this is true.
	 */
	private boolean created = false;

    public void setItemText(String text) {
        itemText = text;
    }

    public void setItemUrl(String url) {
        itemUrl = url;
    }

    public void setMode(String tmode) {
        mode = tmode;
    }

    public void setItems(List<TuneInItem> tItems) {
        items = tItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        created = true;
        // Only the text and URL are restored; mode and items start from their field defaults in a
        // recreated instance, so it fetches by URL.
        if (savedInstanceState != null)
        {
            itemText = savedInstanceState.getString("itemtext");
            itemUrl = savedInstanceState.getString("itemurl");
        }
    }

    private Resources resources = null;
	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();
		headerView = rootView.findViewById(R.id.vheader);
		listView = (PTRListView)  rootView.findViewById(R.id.vlist);
		titleView = (TextView)  rootView.findViewById(R.id.vtitle);
		backButton = (Button)  rootView.findViewById(R.id.vback);
		moreButton = (Button)  rootView.findViewById(R.id.vmore);

		adapter = new TuneBrowseAdapter(getActivity());
		// alarmMode comes from the base class and is passed straight to the adapter's setHideMore.
		adapter.setHideMore(alarmMode);
		listView.setAdapter(adapter);

		titleView.setText(SkinStrings.getString("content_TuneIn").toUpperCase());
		moreButton.setVisibility(View.VISIBLE);

		initPageView(rootView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setJustScrolling(true);

		setEmptyText(rootView,SkinStrings.getString("tunein_Nothing"));
		showEmptyView(false);
	}

	@Override
	public void initListeners() {
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreMenuFragment fragment = new MoreMenuFragment();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
				FragmentNavigator.placeholderAttach(getActivity(), TuneBrowseFragment.this);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentNavigator.popBackStack(getActivity());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int itemIndex, long arg3) {
				// The row position is shifted down by one before indexing, so position 1 maps to
				// the first adapter item.
				TuneInItem item = adapter.getItems().get(itemIndex - 1);

				// A null or unrecognised type is treated as a section and opened from its
				// children.
				if (item.type != null) {
					if (item.type.equals("link")) {
						openLinkItem(item);
					} else if (item.type.equals("audio")) {
						playAudioItem(item);
					} else {
						openSectionItem(item);
					}
				} else {
                    openSectionItem(item);
				}
			}
		});

		adapter.setOnMoreClickListener(new TuneBrowseAdapter.OnMoreClickListener() {

			@Override
			public void onMoreClick(int index, List<TuneInItem> items) {
				selectedItem = items.get(index);
				playSelectedItem();
			}
		});
	}

	private void playSelectedItem() {


		// The item is resolved first, so the preset gets the resolved play URI and cover image.
		TuneService.resolveAlbum(selectedItem, new TuneService.TuneResultCallback() {

			@Override
			public void onResult(String url, final AlbumInfo aInfo) {

				// The result can arrive after the fragment has been detached; this check stops the
				// preset from being built with a null activity.
				if (getActivity() == null)
				{

					return;
				}
				// A fresh AlbumInfo is built from the item, and creator, artist and album are all
				// set to TuneIn before the DIDL metadata is made; only playUri comes from the
				// resolved album.
				AlbumInfo tmpInfo = TuneService.toAlbumInfo(selectedItem);
				tmpInfo.creator = "TuneIn";
				tmpInfo.artist = tmpInfo.creator;
				tmpInfo.album = tmpInfo.artist;
				tmpInfo.playUri = aInfo.playUri;

				tmpInfo.sourceType = "TuneIn";
				String metaData = TrackMetadata.toDidl(tmpInfo, true);

				PresetModeItem pItem = new PresetModeItem();
				pItem.activity = getActivity();
				pItem.parent = rootView;
				pItem.search_id = 0;
				pItem.searchUrl = "";
				pItem.title = selectedItem.title;
				pItem.search_page = 0;
				pItem.page_count = 0;
				pItem.strImgUrl = aInfo.albumArtURI;
				pItem.albumlist = null;
				pItem.queueName = QueueNames.fromTitle(selectedItem.title);
				pItem.sourceType = "TuneIn";
				pItem.Url = PlayUrlEncoding.encode(aInfo.playUri);
				pItem.Metadata = metaData;
				pItem.isRadio = true;

				showPresetDialog(pItem);
			}

			@Override
			public void onFailure(Throwable error) {

				if (getActivity() == null)
				{

					return;
				}
				// Hides the loading dialog and shows the preset failure toast.
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				WAApplication.instance.showToast(getActivity(), true, SkinStrings.getString("preset_Fail"));
			}
		});
	}

	@Override
	public void refreshContent() {
		// Nothing is loaded before onCreate has run.
		if (created) {
			// itemText must be set by this point, because shortenTitle reads its length.
			titleView.setText(shortenTitle(itemText).toUpperCase());

			if (mode.equals("show sections")) {
				if (items != null) {
					adapter.setItems(items);
				}
			} else {
				// The page stays marked as not loaded until the result runnable sets it back; a
				// failure shows the failure text and leaves the flag false.
				setLoaded(false);
				TuneService.fetchItems(itemUrl, callback);
			}
		}

		refreshData();
	}

	Handler handler = new Handler();

	/**
	 * Shared by every fetch from refreshContent; both branches post to the handler before touching
	 * views.
	 */
	TuneService.TuneCallback callback = new TuneService.TuneCallback() {

		@Override
		public void onResult(String url, final TuneInItem item) {
			if (handler == null)
            {

                return;
            }
			if (adapter == null)
            {

                return;
            }

			handler.post(new Runnable() {

				@Override
				public void run() {
					// The children are copied into a new list before they are handed to the
					// adapter; an empty result shows the nothing-found text.
					List<TuneInItem> items = new ArrayList<TuneInItem>();
					items.addAll(item.children);

					if (items.size() <= 0) {
						setEmptyText(rootView,SkinStrings.getString("tunein_Nothing"));
						showEmptyView(true);
					} else {
						showEmptyView(false);
					}

					adapter.setItems(items);
					setLoaded(true);
				}
			});
		}

		@Override
		public void onFailure(final Throwable error) {
			if (handler == null)
            {

                return;
            }

			handler.post(new Runnable() {

				@Override
				public void run() {
					setEmptyText(rootView,SkinStrings.getString("tunein_Fail"));
					showEmptyView(true);
				}
			});
		}
	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);

		// These are the keys onCreate reads back.
		savedInstanceState.putString("itemtext", itemText);
		savedInstanceState.putString("itemurl", itemUrl);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private String shortenTitle(String title) {
		String shortenTitle = title;

		// Compares the char count with the byte count in the platform default charset; equal
		// counts mean every char took one byte. A 20-char ASCII title becomes its first 10 chars
		// plus "..." (13 chars), while a 15-char title is kept as it is.
		if (title.length() == title.getBytes().length) { // single-byte characters only
			if (title.length() > 15)
				shortenTitle = title.substring(0, 10) + "...";
		} else { // contains multi-byte characters, e.g. Chinese
			// Here at least one char took more than one byte, so the limit is tighter: a 6-char
			// Chinese title becomes its first 5 chars plus "...".
			if (title.length() < title.getBytes().length)
			{
				if (title.length() > 5)
					shortenTitle = title.substring(0, 5) + "...";
			}
		}

		return shortenTitle;
	}

	/**
	 * Pushes a new browse page in the default "show links" mode, which will fetch the link's URL.
	 */
	private void openLinkItem(TuneInItem item) {
		TuneBrowseFragment fragment = new TuneBrowseFragment();

		fragment.setItemText(item.title);
		fragment.setItemUrl(item.url);
		
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
		FragmentNavigator.placeholderAttach(getActivity(), this);
	}

	private void openSectionItem(TuneInItem item) {
		// With no URL the title is stored as the URL instead; in "show sections" mode the URL is
		// not fetched, but it is saved with the instance state.
		String url = item.url;

		if (url == null || url.length() == 0) {
			url = item.title;
		}

		TuneBrowseFragment fragment = new TuneBrowseFragment();
		
		fragment.setMode("show sections");

		List<TuneInItem> list = new ArrayList<TuneInItem>();
		// The children are copied so the child page gets its own list.
		list.addAll(item.children);
		fragment.setItems(list);
		
		fragment.setItemText(item.title);
		fragment.setItemUrl(url);
		
		FragmentNavigator.addFragment(getActivity(), R.id.vfrag, fragment, true);
		FragmentNavigator.placeholderAttach(getActivity(), this);
	}

	private void playAudioItem(TuneInItem item) {
		TuneService.resolveAlbum(item, new TuneService.TuneResultCallback() {

			@Override
			public void onResult(String url, AlbumInfo aInfo) {
				// Playback always gets a one-item list built from the resolved album.
				List<AlbumInfo> aList = new ArrayList<AlbumInfo>();

				aInfo.sourceType = "TuneIn";

				// artist must be non-null here; a blank artist is replaced by TuneIn, and creator
				// is set to TuneIn along with it.
				if (aInfo.artist.trim().length() == 0) {
					aInfo.artist = "TuneIn";
					aInfo.creator = "TuneIn";
				}

				aList.add(aInfo);

				SourceItemBase ds = new SourceItemBase();
				ds.Name = aInfo.title;
				ds.Source = "TuneIn";
				// SearchUrl carries the play URI, which selectAlarmMusic later stores as the
				// description.
				ds.SearchUrl = aInfo.playUri;
				ds.isRadio = true;

				// In alarm mode the choice goes back to the alarm picker and nothing is played.
				if (alarmMode) {
					selectAlarmMusic(ds, aList);
				} else {
					PlaybackService.play(ds, aList, 0, new Object[0]);

					closeMenu();
					showPlayView();
				}
			}

			// A failed resolve leaves the page unchanged and shows no message.
			@Override
			public void onFailure(Throwable error) {

			}
		});
	}

	private void selectAlarmMusic(SourceItemBase ds, List<AlbumInfo> list) {
		// The NamedValue starts with an empty name and the list as its payload; when ds is given,
		// its name and URL are filled in. The cast below requires the hosting activity to be an
		// AlarmMusicSelectActivity.
		NamedValue cover = new NamedValue("", list);

		if (ds != null) {
			cover.setValue(ds.Name);
			cover.setDescription(ds.SearchUrl);
		}

		((AlarmMusicSelectActivity)getActivity()).returnAlbum(cover);
	}

	private void refreshData() {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_menu_netradio;
	}

	@Override
	public void onSkinChanged() {

	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data instanceof MessageMenuObject) {
			MessageMenuObject menuObject = (MessageMenuObject) data;
			if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// The reset runs two handler hops later, after anything already queued when the
				// outer runnable ran, and hands the adapter its own current items again.
				handler.post(new Runnable() {

					@Override
					public void run() {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// The views may not be bound yet when the hide message arrives.
								if (listView == null || adapter == null)
                                {

                                    return;
                                }
								adapter.setItems(adapter.getItems());
							}
						});
					}
				});
			}
		}
		else if(data instanceof SkinInstaller.SkinChangeEvent)
		{
			onSkinChanged();
		}
	}
}
