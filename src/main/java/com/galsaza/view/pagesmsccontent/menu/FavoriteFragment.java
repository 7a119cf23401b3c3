/*
 * Shows the albums stored under one fixed folder key of albumListManager as a list with a header
 * banner, a play button and a preset button, and swaps in an empty-state layout or label when that
 * folder holds no albums. onCreateView inflates the layout and runs initViews, bindListeners and
 * applyLayoutConfig in that order. onActivityCreated then calls reloadData, which refreshes the
 * header and empty state and installs a newly built AlbumInfoAdapter. Tapping a row or the header
 * play button starts a queue on PlaybackService from the folder's albums; the play button instead
 * pauses or resumes when the device's current track matches one of them. A fragment-hide menu
 * message arriving through the Observable update callback runs reloadData again through handler.
 */
package com.galsaza.view.pagesmsccontent.menu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.HtmlStrings;
import com.galsaza.utils.InputMethodLeakFixer;
import com.galsaza.view.pagesmsccontent.BaseContentFragment;
import com.galsaza.view.pagesmsccontent.banner.BannerImageUtils;
import com.galsaza.view.pagesmsccontent.banner.ContentImageHelper;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.SourceNames;

public class FavoriteFragment extends BaseContentFragment {

	/**
	 * Receives headerView as a list header, so getAdapter can return a HeaderViewListAdapter
	 * wrapping the AlbumInfoAdapter; the click and refresh code unwraps it before casting.
	 */
	ListView listView;
	TextView titleView;
	Button backButton;
	Button moreButton;
	TextView emptyTextView;
	View emptyLayout;
	ImageView emptyImageView;
	TextView emptyLabel = null;
	View headerView = null;
	TextView emptyTip2View;
	TextView emptyTip3View;

	ImageView headFavoriteBg = null;
	ImageView playButton = null;
	ImageView presetButton = null;

	/**
	 * Set once in initViews from the skin strings and reused as the preset title in
	 * openPresetQueue.
	 */
	String title = "";

	/**
	 * Created along with the fragment object; update posts reloadData through it instead of
	 * calling it inline.
	 */
	Handler handler = new Handler();

	private Resources resources = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		InputMethodLeakFixer.clearInputMethodReferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout params are applied to the root;
		// initViews, bindListeners and applyLayoutConfig all read rootView and must run after
		// this.
		rootView = inflater.inflate(R.layout.frag_menu_favorite, null);
		initViews();
		bindListeners();
		applyLayoutConfig();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// reloadData returns early without an activity or a listView, so it is first run here,
		// once both exist.
		reloadData();
	}

	@Override
	public void initViews() {
		resources = WAApplication.instance.getResources();
		listView = (ListView) rootView.findViewById(R.id.vlist);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		emptyLayout = rootView.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
		this.emptyLabel = (TextView) rootView.findViewById(R.id.id_lable_empty);
		this.emptyImageView = (ImageView) rootView.findViewById(R.id.img_empty);
		title = SkinStrings.getString("favorite_Favorites");
		titleView.setText(title.toUpperCase());

		moreButton.setVisibility(View.INVISIBLE);
		initPageView(rootView);

		// headerview
		this.headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_favorite_head_layout, null);
		// The header is drawerTop wide and two fifths of that high; with drawerTop 1000 it is 1000
		// by 400 pixels.
		this.headerView.setLayoutParams(new AbsListView.LayoutParams(
				WAApplication.instance.drawerTop,
				WAApplication.instance.drawerTop * 2 / 5));
		this.headFavoriteBg = (ImageView) this.headerView
				.findViewById(R.id.vhead_favorite_bg);
		this.playButton = (ImageView) this.headerView.findViewById(R.id.vplay);
		this.presetButton = (ImageView) this.headerView
				.findViewById(R.id.vpreset);
		
		emptyTip2View = (TextView) rootView.findViewById(R.id.emtpy_textview_tip2);
		emptyTip2View.setText(Html.fromHtml(HtmlStrings.getBrowseFavoriteHint(),
				HtmlStrings.createImageGetter(getActivity()), null));

		emptyTip3View = (TextView) rootView.findViewById(R.id.emtpy_textview_tip3);
		emptyTip3View.setText(Html.fromHtml(HtmlStrings.getNowPlayFavoriteHint(),
				HtmlStrings.createImageGetter(getActivity()), null));
		
		this.playButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});

		this.presetButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				openPresetQueue();
			}
		});
		// The header is added here, before reloadData sets an adapter, which platforms below API
		// level 19 require.
		this.listView.addHeaderView(this.headerView);

		// AppConfig.useEmptyLayout chooses between the empty layout driven by setEmptyText and
		// showEmptyLayout and the plain emptyLabel; refreshList and createAdapter make the same
		// choice.
		if (AppConfig.useEmptyLayout)
			setEmptyText(rootView, SkinStrings.getString("favorite_Favorites_is_empty"));
		else
			this.emptyLabel.setText(SkinStrings
					.getString("favorite_Favorites_is_empty_"));
	}

	@Override
	public void bindListeners() {
		// The listener does nothing; initViews has already made this button invisible.
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// back
		initBackButton(backButton);
	}

	@Override
	public void applyLayoutConfig() {
		// With a centred play button the preset button keeps its space as INVISIBLE; otherwise
		// GONE removes it from the layout.
		if(AppConfig.centerPlayButton)
			this.presetButton.setVisibility(View.INVISIBLE);
		else
			this.presetButton.setVisibility(View.GONE);

		if (AppConfig.centerPlayButton && playButton != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Passing 0 clears the bottom and left-of rules, so only CENTER_IN_PARENT places the
			// play button.
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			lp.addRule(RelativeLayout.LEFT_OF, 0);
			playButton.setLayoutParams(lp);
		}
		applyColors();
	}
	
	/**
	 * emptyLayout, emptyTextView and emptyImageView are null-checked because their ids may be
	 * absent from the layout; emptyLabel is used without a check.
	 */
	private void applyColors() {
		RelativeLayout contentPage = (RelativeLayout) rootView
				.findViewById(R.id.vcontent);
		contentPage.setBackgroundColor(ThemeColors.backgroundColor);
		emptyLabel.setTextColor(ThemeColors.textColor);
		if (emptyLayout != null) {
			emptyLayout.setBackgroundColor(ThemeColors.backgroundColor);
		}
		if (emptyTextView != null) {
			emptyTextView.setTextColor(ThemeColors.textColor);
		}
		// Looks up the named skin drawable and tints it with the theme icon color for the
		// empty-state image.
		int resid = SkinStrings.getResId(WAApplication.instance, 0,
				"sourcemanage_favourite_001_an");
		Drawable drawable = SkinStrings.tintDrawable(WAApplication.instance, resid,
				ThemeColors.iconColor);
		if (emptyImageView != null)
			emptyImageView.setImageDrawable(drawable);
	}

	/**
	 * Reads the folder, sets the empty state from its size, and builds an adapter in TYPE_THIRD
	 * display holding that list, with the more-menu and row-click handlers wired in.
	 */
	private AlbumInfoAdapter createAdapter() {
		List<AlbumInfo> favoriteList = albumListManager
				.getAlbumsInFolder("@Favorite5_@_2_@_0Default");
		if (favoriteList.size() == 0) {
			if (AppConfig.useEmptyLayout)
				showEmptyLayout(rootView, true);
			else
				this.emptyLabel.setVisibility(View.VISIBLE);
		} else {
			if (AppConfig.useEmptyLayout)
				showEmptyLayout(rootView, false);
			else
				this.emptyLabel.setVisibility(View.GONE);
		}

		final AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity());
		adapter.setViewDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
		adapter.setAlbums(favoriteList);
		adapter.setMoreClickListener(new AlbumInfoAdapter.MoreClickListener() {
			@Override
			public void onMoreClick(int position, List<AlbumInfo> dataList) {
				setMoreItems(dataList, position);
				setDeleteOptionVisible(true);
				refreshMoreOptions();
				// Albums whose source type contains "Ximalaya" hide the artist and album options
				// in the more menu; every other source shows both.
				if (dataList.get(position).getSourceType().contains("Ximalaya")) {
					setArtistOptionVisible(false);
					setAlbumOptionVisible(false);
				} else {
					setArtistOptionVisible(true);
					setAlbumOptionVisible(true);
				}
				showMoreMenu(listView);
			}
		});

		adapter.setItemClickListener(new AlbumInfoAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position, List<AlbumInfo> dataList) {
				AlbumInfoAdapter currentAdapter;
				// Because of the header, the list may hand back a wrapper; the AlbumInfoAdapter is
				// unwrapped so the queue is built from the albums the adapter currently holds.
				if (listView.getAdapter() instanceof HeaderViewListAdapter) {
					currentAdapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView.getAdapter())
							.getWrappedAdapter();
				} else {
					currentAdapter = (AlbumInfoAdapter) listView.getAdapter();
				}
				List<AlbumInfo> infoList = AlbumUtils
						.rewriteAlbumUris(currentAdapter.getAlbums());
					SourceItemBase item = new SourceItemBase();
					// The local formatted time is appended, so the queue name changes with the
					// time of the call while Source stays "MyFavouriteQueue".
					item.Name = "MyFavouriteQueue"+ PresetModeItem.getLocalFormatTime();
					item.Source = "MyFavouriteQueue";
					item.SearchUrl = "";
					item.isRadio = false;
					// Plays the rewritten list starting at the tapped position, then opens the
					// player.
					PlaybackService.playQueue(item, infoList, position);
					openPlayer();
			}
		});

		return adapter;
	}

	@Override
	protected void showEmptyLayout(View frag, boolean showOrHidden) {
		if (frag == null)
			return;

		View mLayout = frag.findViewById(R.id.emtpy_layout);
		if (mLayout == null)
			return;
		if(showOrHidden){
			mLayout.setVisibility(View.VISIBLE);
		}else {
			mLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void clearAndRefresh() {
		super.clearAndRefresh();
		AlbumInfoAdapter adapter;
		if (this.listView.getAdapter() instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerListAdapter = (HeaderViewListAdapter) this.listView.getAdapter();
			adapter = (AlbumInfoAdapter) headerListAdapter.getWrappedAdapter();
		} else {
			adapter = (AlbumInfoAdapter) this.listView.getAdapter();
		}
		
		moreMenu.albums.remove(moreMenu.selectedAlbum);
		
		this.refreshList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Marks the header icon from the device status when the device's current playUri equals some
	 * album's playUri in the folder, and as STOPPED otherwise; returns without change when no
	 * device is selected.
	 */
	public void syncPlayStatus() {
		DeviceItem did = WAApplication.instance.selectedDevice;
		if (did == null)
			return;
		boolean isCurrentPlaying = false;

		DeviceInfoExt devInfoExt = did.devInfoExt;
		for (int i = 0; i < albumListManager.getAlbumsInFolder("@Favorite5_@_2_@_0Default").size(); i++)
		{
			if (devInfoExt.albumInfo.playUri
					.equals(albumListManager.getAlbumsInFolder("@Favorite5_@_2_@_0Default").get(i).playUri)) {
				isCurrentPlaying = true;
				break;
			}
		}
		if (isCurrentPlaying) {
			String strStatus = devInfoExt.getDlnaPlayStatus();
			updatePlayIcon(strStatus);
		} else {
			updatePlayIcon("STOPPED");
		}
	}

	/**
	 * refreshList and createAdapter each recompute the empty state from the folder; each call
	 * replaces the previous adapter with a new one.
	 */
	public void reloadData() {
		if (getActivity() == null) {
			return;
		}
		if (this.listView == null)
			return;

		refreshList();
		AlbumInfoAdapter adapter = createAdapter();
		this.listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.postInvalidate();
	}

	/**
	 * STOPPED and PAUSED_PLAYBACK both show the pause drawable and PLAYING shows the play
	 * drawable; any other status leaves the icon as it was.
	 */
	private void updatePlayIcon(final String status) {

		if (this.headerView != null) {
			if (status.equals("STOPPED"))
				this.playButton.setImageResource(R.drawable.select_icon_mymusic_pause);
			else if (status.equals("PLAYING"))
				this.playButton.setImageResource(R.drawable.select_icon_mymusic_play);
			else if (status.equals("PAUSED_PLAYBACK"))
				this.playButton.setImageResource(R.drawable.select_icon_mymusic_pause);

		}

	}

	/**
	 * A non-empty folder shows the list, sets the play icon from the device state and loads the
	 * banner from the first album; an empty folder hides the list and shows the empty text.
	 */
	private void refreshList() {
		List<AlbumInfo> favoriteList = albumListManager
				.getAlbumsInFolder("@Favorite5_@_2_@_0Default");
		if (favoriteList.size() == 0) {
			if (AppConfig.useEmptyLayout)
				showEmptyLayout(rootView, true);
			else
				this.emptyLabel.setVisibility(View.VISIBLE);
		} else {
			if (AppConfig.useEmptyLayout)
				showEmptyLayout(rootView, false);
			else
				this.emptyLabel.setVisibility(View.GONE);
		}

		if (favoriteList.size() > 0) {
			DeviceItem curDevice = WAApplication.instance.selectedDevice;
			// Returns before the list is made visible and before loadHeaderBackground when no
			// device is selected, so the icon and banner keep their previous state.
			if(curDevice == null)
				return;
			DeviceInfoExt devInfoExt = curDevice.devInfoExt;
			this.listView.setVisibility(View.VISIBLE);
			if (this.isCurrentAlbumPlaying()) {
				String strStatus = devInfoExt.getDlnaPlayStatus();
				this.updatePlayIcon(strStatus);
			} else {
				this.updatePlayIcon("STOPPED");
			}

			loadHeaderBackground();
		} else {
			if (this.headerView != null) {
				this.listView.setVisibility(View.GONE);

			}
			if (AppConfig.useEmptyLayout){
				setEmptyText(rootView, SkinStrings
						.getString("favorite_Favorites_is_empty"));
				showEmptyLayout(rootView, true);
			}
			else {
				this.emptyLabel.setText(SkinStrings
						.getString("favorite_Favorites_is_empty_"));
				this.emptyLabel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Returns false without a selected device or its devInfoExt; otherwise true when some album in
	 * the folder matches the device's current artist, album and title all at once.
	 */
	private boolean isCurrentAlbumPlaying() {
		DeviceItem curDevice = WAApplication.instance.selectedDevice;
		if (curDevice == null) {
			return false;
		}

		DeviceInfoExt devInfoExt = curDevice.devInfoExt;

		if (devInfoExt == null) {
			return false;
		}

		String aArtitst = devInfoExt.albumInfo.artist;
		String aAlbum = devInfoExt.albumInfo.album;
		String aTitle = devInfoExt.albumInfo.title;
		boolean isCurrentPlaying = false;
		// matched by artist, album and title rather than by play uri
		for (int i = 0; i < albumListManager.getAlbumsInFolder("@Favorite5_@_2_@_0Default").size(); i++) {
			AlbumInfo info = albumListManager.getAlbumsInFolder("@Favorite5_@_2_@_0Default")
					.get(i);
			if (aArtitst.equals(info.artist) && aAlbum.equals(info.album)
					&& aTitle.equals(info.title)) {
				isCurrentPlaying = true;
				break;
			}
		}

		return isCurrentPlaying;
	}

	/**
	 * Albums with a blank playUri are skipped; the first album whose source is MY_MUSIC stops the
	 * scan, shows a toast and saves nothing.
	 */
	private void openPresetQueue() {
		List<AlbumInfo> favoriteList = albumListManager.getAlbumsInFolder("@Favorite5_@_2_@_0Default");

		List<AlbumInfo> showList = new ArrayList<AlbumInfo>();
		boolean cannotOpenQueue = false;
		for (AlbumInfo info : favoriteList) {
			if (info.playUri.trim().length() > 0) {
				if (!info.getSourceType().equals(SourceNames.MY_MUSIC)) {
					showList.add(info);
				} else {
					cannotOpenQueue = true;
					break;
				}
			}
		}

		if (cannotOpenQueue) {
			Toast.makeText(getActivity(),
					SkinStrings.getString("idea_home_toast_001"), Toast.LENGTH_LONG).show();
			return;
		}

		// The preset carries the page title, the fixed queue name and source type, the collected
		// albums, and zeroed search and page fields, and is handed to savePresetWithAlbums.
		PresetModeItem item = new PresetModeItem();
		item.activity = getActivity();
		item.parent = rootView;
		item.search_id = 0;
		item.searchUrl = "";
		item.title = title;
		item.search_page = 0;
		item.page_count = 0;
		item.strImgUrl = "";
		item.albumlist = showList;
		item.queueName = "MyFavouriteQueue";
		item.sourceType = "MyFavouriteQueue";
		item.isRadio = false;
		savePresetWithAlbums(item);
	}

	/**
	 * When the device is already on one of the folder's albums, PLAYING pauses and PAUSED_PLAYBACK
	 * or STOPPED plays; otherwise the whole folder is queued from index 0 and the player opens.
	 */
	private void togglePlayback() {
		DeviceItem curDevice = WAApplication.instance.selectedDevice;
		if(curDevice == null)
			return;
		DeviceInfoExt devInfoExt = curDevice.devInfoExt;
		if (this.isCurrentAlbumPlaying()) {
			String strStatus = devInfoExt.getDlnaPlayStatus();
			if (strStatus.equals("PLAYING")) {
				WAApplication.instance.getUartClient().pause();
				strStatus = "PAUSED_PLAYBACK";
			} else if (strStatus.equals("PAUSED_PLAYBACK")) {
				WAApplication.instance.getUartClient().play();
				strStatus = "PLAYING";
			} else if (strStatus.equals("STOPPED")) {
				WAApplication.instance.getUartClient().play();
				strStatus = "PLAYING";
			}
			// The new status is stored locally and shown at once without waiting for the device to
			// report it; any status other than the three handled ones is written back unchanged.
			devInfoExt.setDlnaPlayStatusByLocal(strStatus);
			this.updatePlayIcon(strStatus);
		} else {
			List<AlbumInfo> list = AlbumUtils
					.rewriteAlbumUris(albumListManager
							.getAlbumsInFolder("@Favorite5_@_2_@_0Default"));
			SourceItemBase item = new SourceItemBase();
			item.Name = "MyFavouriteQueue"+ PresetModeItem.getLocalFormatTime();
			item.Source = "MyFavouriteQueue";
			item.SearchUrl = "";
			item.isRadio = false;
			PlaybackService.playQueue(item, list, 0);
			openPlayer();
		}
	}

	/**
	 * The banner is requested at drawerTop wide by the width_150 dimension high, for example 1000
	 * by the pixel value of that dimension; it is called only from refreshList's non-empty branch,
	 * where album 0 exists.
	 */
	private void loadHeaderBackground() {
		int def_res = R.drawable.global_banner;
		int w = WAApplication.instance.drawerTop;
		int h = (int) WAApplication.instance.getResources().getDimension(
						R.dimen.width_150);
		ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(w, h);
		BitmapLoadingListener bitmapLoadingListener = new BitmapLoadingListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				// Both callbacks check getActivity because the load can finish after the fragment
				// has lost its activity.
				if(getActivity() != null){
					BannerImageUtils.setBannerImage(headFavoriteBg,bitmap, ImageView.ScaleType.FIT_XY);
				}
			}

			@Override
			public void onError() {
				if(getActivity() != null)
					ContentImageHelper.loadImage(headFavoriteBg, getActivity(), R.drawable.global_banner);
			}
		};
		// Keeps the memory cache, returns a bitmap, uses the default banner as placeholder and
		// error image, and with DiskCache.SOURCE stores the downloaded source on disk.
		ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false)
				.setAsBitmap(true)
				.setPlaceHolderResId(def_res)
				.setErrorResId(def_res)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.build();
		GlideMgtUtil.loadBitmap(getContext(), albumListManager
				.getAlbumsInFolder("@Favorite5_@_2_@_0Default").get(0)
				.albumArtURI, loadConfig, bitmapLoadingListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSkinChanged()
	{
		
	}

	/**
	 * Observer callback: a fragment-hide menu message posts reloadData through handler, a skin
	 * change calls onSkinChanged, which is empty here, and any other data is ignored.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		if(data instanceof MessageMenuObject)
		{
			MessageMenuObject mmo = (MessageMenuObject)data;
			if(mmo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
			{
				if(handler == null)
					return;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						reloadData();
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
