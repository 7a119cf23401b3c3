/*
 * Shows the tracks of one Ximalaya album as a paged list under a header with a cover image, a play
 * button and a preset button. initViews builds the header and adapter and calls loadPage, which
 * requests one page of 50 tracks; albumListCallback converts the playable tracks, appends them to
 * albums and refreshes the adapter through handler, then syncs the play button with the selected
 * device. Pulling up loads the next page, and a failed request rolls the page number back.
 * setAlbumItem must be called before the views are created, or no request is made and the title
 * stays empty. In alarm mode, playing hands the album back to AlarmMusicSelectActivity instead of
 * starting playback.
 */
package com.galsaza.view.pagesmsccontent.ximalaya;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.skin.SkinStrings;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.ximalaya.XmlyAlbumListCallback;
import com.galsaza.action.ximalaya.XmlyApi;
import com.galsaza.adapter.ximalaya.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SourceAlbumPair;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumInfo;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListDetailItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.banner.BannerImageUtils;
import com.galsaza.view.pagesmsccontent.banner.ContentImageHelper;
import com.galsaza.view.pagesmsccontent.preset.PresetManager;
import com.galsaza.view.pagesmsccontent.ximalaya.BaseListFragment;
import com.galsaza.view.pagesmsccontent.ximalaya.more.XmlyMoreFragment;

import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class AlbumListDetailFragment extends BaseListFragment {
    /**
     * Created in initViews; isAlbumPlaying, togglePlayback, loadVisibleIcons and the scroll
     * listener use it without a null check, so they rely on initViews having run.
     */
    AlbumListAdapter adapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; callback results and button
     * changes are posted through it so views are touched on that thread.
     */
    Handler handler = new Handler();
    private ImageView headerImage;
    private Button presetButton;
    private Button playButton;
    /**
     * List positions counted with the header included; lastVisible is exclusive.
     */
    private int firstVisible;
    private int lastVisible;
    /**
     * Blocks a second request while one is in flight; loadPage sets it and both callback branches
     * clear it.
     */
    private boolean loading = false;
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView emptyLabel = null;
    private XmlyNewAlbumListHotItem albumItem = null;
    /**
     * Accumulates the tracks of every loaded page, and is handed to the adapter as its data list.
     */
    private List<AlbumInfo> albums = new ArrayList();
    /**
     * True when the last page yielded at least one playable track; only then does load-more
     * advance the page number.
     */
    private boolean hasMore = false;
    /**
     * One-based number of the page last requested; the preset and play-queue search URLs are also
     * built from it.
     */
    private int page = 1;
    /**
     * Any scroll state change marks the adapter as scrolling; only a pull-down refresh clears that
     * flag again.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            AlbumListDetailFragment.this.adapter.setScrolling(true);
            // 0 is SCROLL_STATE_IDLE, so row icons are loaded only once the list stops moving.
            if (scrollState == 0) {
                AlbumListDetailFragment.this.loadVisibleIcons(AlbumListDetailFragment.this.firstVisible, AlbumListDetailFragment.this.lastVisible);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            AlbumListDetailFragment.this.firstVisible = firstVisibleItem;
            // For example, first item 3 with 5 rows visible gives lastVisible 8, covering
            // positions 3 to 7.
            AlbumListDetailFragment.this.lastVisible = firstVisibleItem + visibleItemCount;
        }
    };
    XmlyAlbumListCallback albumListCallback = new XmlyAlbumListCallback() {
        // Clears the loading flag and dialog before appending, so a further load-more can start
        // once this page is shown.
        @Override
        public void onSuccess(XmlyNewAlbumListItem album, List<XmlyNewBaseItem> tracks) {
            AlbumListDetailFragment.this.loading = false;
            WAApplication.instance.toggleLoadingDialog(AlbumListDetailFragment.this.getActivity(), false, null);
            AlbumListDetailFragment.this.finishLoadMore();
            AlbumListDetailFragment.this.appendAlbums(tracks);
            AlbumListDetailFragment.this.syncPlayStatus();
        }

        @Override
        public void onFailure(Throwable e) {
            AlbumListDetailFragment.this.loading = false;
            // onLoadMore advanced the page only when hasMore was true, so this undoes it and a
            // retry asks for the same page: page 2 becomes 3 on load-more and returns to 2 on
            // failure.
            if (AlbumListDetailFragment.this.hasMore) {
                --AlbumListDetailFragment.this.page;
            }
            AlbumListDetailFragment.this.finishLoadMore();
            WAApplication.instance.toggleLoadingDialog(AlbumListDetailFragment.this.getActivity(), false, null);
            // Re-shows the tracks already held, which also brings up the empty label when nothing
            // has loaded yet.
            AlbumListDetailFragment.this.refreshAlbumList(AlbumListDetailFragment.this.albums);
        }
    };

    /**
     * Supplies the album id, title and cover used by every request, preset and play queue.
     */
    public void setAlbumItem(XmlyNewAlbumListHotItem albumItem) {
        this.albumItem = albumItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setActivityCreated(true);
        // Header image size: full drawerTop width, two fifths of it high, so 1080 gives 1080 by
        // 432, the same size given to the header view in initViews.
        ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(WAApplication.instance.drawerTop, WAApplication.instance.drawerTop * 2 / 5);
        final ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false)
                .setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(overrideSize)
                .build();
    
        // Without a cover URL no load is made and the header image keeps what its layout shows.
        if (this.albumItem != null && !StringUtils2.isEmpty(this.albumItem.cover_url_large)) {
            GlideMgtUtil.loadBitmap(this.getContext(), this.albumItem.cover_url_large, imageLoadConfig,
                    new BitmapLoadingListener() {

                        @Override
                        public void onSuccess(Bitmap bmp) {
                            BannerImageUtils.setBannerImage(AlbumListDetailFragment.this.headerImage, bmp);
                        }

                        @Override
                        public void onError() {
                            // A failed cover load falls back to the same banner drawable used as
                            // the placeholder.
                            ContentImageHelper.setImageResource(AlbumListDetailFragment.this.headerImage, AlbumListDetailFragment.this.getActivity(), R.drawable.global_banner);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_xmly_new_albumlist_detail;
    }

    @Override
    public void initViews() {
        // The header is inflated on its own and added to the list as a header view, so list
        // position 0 is the header and data index 0 sits at position 1.
        View convertView = LayoutInflater.from(this.getActivity()).inflate(R.layout.frag_menu_content_ttpod_viewheader, null);
        convertView.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.drawerTop, WAApplication.instance.drawerTop * 2 / 5));
        this.headerImage = (ImageView) convertView.findViewById(R.id.vcontent_header_img);
        this.presetButton = (Button) convertView.findViewById(R.id.vpreset);
        this.playButton = (Button) convertView.findViewById(R.id.vplay);
        this.emptyLabel = rootView.findViewById(R.id.id_emptylable);
        this.titleView = (TextView) rootView.findViewById(R.id.vtitle);
        this.backButton = (Button) rootView.findViewById(R.id.vback);
        this.moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button is always shown here.
        this.moreButton.setVisibility(View.VISIBLE);
        this.initPageView(rootView);
        this.titleView.setText(this.albumItem != null && this.albumItem.album_title != null ? this.albumItem.album_title.toUpperCase() : "");
        this.initListView(rootView);
        this.adapter = this.createAdapter();
        listView.addHeaderView(convertView);
        listView.setOnScrollListener(this.scrollListener);
        listView.setAdapter(this.adapter);
        this.emptyLabel.setText(SkinStrings.getString("ximalaya_No_Results"));
        this.emptyLabel.setVisibility(View.GONE);
        // The first page is requested as soon as the views are built.
        this.loadPage();
    }

    /**
     * Does nothing until at least one track is loaded. The preset stores the search URL of the
     * current page with 50 per page and an empty album list, so after two load-mores it points at
     * page 3.
     */
    private void presetAlbum() {
        if (this.adapter == null) {
            return;
        }
        List<AlbumInfo> uiData = this.adapter.getData();
        if (uiData != null && uiData.size() > 0) {
            PresetModeItem preset = new PresetModeItem();
            String searchUrl = XmlyApi.getAlbumTracksUrl(this.albumItem.albumId, "", this.page, 50);
            preset.activity = this.getActivity();
            preset.parent = this.rootView;
            preset.search_id = 0L;
            preset.searchUrl = searchUrl;
            preset.title = this.albumItem.album_title;
            preset.search_page = this.page;
            preset.page_count = 1;
            preset.strImgUrl = this.albumItem.cover_url_large;
            preset.albumlist = new ArrayList();
            // The local formatted time is appended to the album title to form the queue name.
            preset.queueName = this.albumItem.album_title + PresetModeItem.getLocalFormatTime();
            preset.sourceType = "Ximalaya";
            preset.isRadio = false;
            (new PresetManager()).addPreset(preset);
        }
    }

    /**
     * True when the selected device's current albumInfo matches a loaded track on title, album and
     * artist; false with no device or no tracks. equals is called on the device's fields, so they
     * must not be null.
     */
    private boolean isAlbumPlaying() {
        DeviceItem item = WAApplication.instance.selectedDevice;
        if (item == null) {
            return false;
        } else {
            DeviceInfoExt devInfoExt = item.devInfoExt;
            List<AlbumInfo> uiData = this.adapter.getData();
            if (uiData != null && uiData.size() > 0) {
                boolean flag = false;
                for (int i = 0; i < uiData.size(); ++i) {
                    AlbumInfo info = uiData.get(i);
                    if (devInfoExt.albumInfo.title.equals(info.title) && devInfoExt.albumInfo.album.equals(info.album)
                            && devInfoExt.albumInfo.artist.equals(info.artist)) {
                        flag = true;
                        break;
                    }
                }
                return flag;
            } else {
                return false;
            }
        }
    }

    /**
     * Posted to the handler; shows the device's DLNA state when one of this album's tracks is
     * current, otherwise shows STOPPED.
     */
    private void syncPlayStatus() {
        if (this.handler == null) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                DeviceItem item = WAApplication.instance.selectedDevice;
                if (item == null) {
                    return;
                }
                DeviceInfoExt devInfoExt = item.devInfoExt;
                if (AlbumListDetailFragment.this.isAlbumPlaying()) {
                    AlbumListDetailFragment.this.updatePlayButton(devInfoExt.getDlnaPlayStatus());
                } else {
                    AlbumListDetailFragment.this.updatePlayButton("STOPPED");
                }
            }
        });
    }

    /**
     * Nothing happens with no tracks or no device. In alarm mode the first track is handed back
     * through playTrack.
     */
    private void togglePlayback() {
        if (this.adapter.getData() != null && this.adapter.getData().size() > 0) {
            DeviceItem item = WAApplication.instance.selectedDevice;
            if (item == null) {
                return;
            }
            if (this.isAlarmMode) {
                this.playTrack(0);
                return;
            }

            DeviceInfoExt devInfoExt = item.devInfoExt;
            // When this album is current the state cycles: STOPPED and PAUSED_PLAYBACK send play,
            // PLAYING sends pause; any other state is written back unchanged. Otherwise playback
            // starts from the first track.
            if (this.isAlbumPlaying()) {
                String cPlayState = devInfoExt.getDlnaPlayStatus();
                if (cPlayState.equals("STOPPED")) {
                    WAApplication.instance.getUartClient().play();
                    cPlayState = "PLAYING";
                } else if (cPlayState.equals("PLAYING")) {
                    WAApplication.instance.getUartClient().pause();
                    cPlayState = "PAUSED_PLAYBACK";
                } else if (cPlayState.equals("PAUSED_PLAYBACK")) {
                    WAApplication.instance.getUartClient().play();
                    cPlayState = "PLAYING";
                }

                // Records the expected state on the device model and updates the button straight
                // away.
                devInfoExt.setDlnaPlayStatusByLocal(cPlayState);
                this.updatePlayButton(cPlayState);
            } else {
                this.playTrack(0);
            }
        }
    }

    /**
     * Builds a play-queue source from the album with the current page's search URL, then plays
     * from position or, in alarm mode, returns the selection instead.
     */
    private void playTrack(int position) {
        if (this.adapter == null) {
            return;
        }
        List<AlbumInfo> uiData = this.adapter.getData();
        if (uiData != null && uiData.size() > 0) {
            SourceItemBase sourceItemBase = new SourceItemBase();
            sourceItemBase.Name = this.albumItem.album_title;
            sourceItemBase.Source = "Ximalaya";
            sourceItemBase.SearchUrl = "";
            sourceItemBase.isRadio = false;
            sourceItemBase.SearchUrl = XmlyApi.getAlbumTracksUrl(this.albumItem.albumId, "", this.page, 50);

            if(this.isAlarmMode){
                // Alarm mode stores a one-based index, so position 0 becomes "1", and names the
                // entry "track - album".
                sourceItemBase.LastPlayIndex = "" + (position + 1);
                sourceItemBase.Name = uiData.get(position).title + " - " + this.albumItem.album_title;
                this.openPlayQueue(sourceItemBase, uiData);
                return;
            }
            // Queues every loaded track and starts at position.
            PlayQueueHelper.playQueue(sourceItemBase, uiData, position, new Object[0]);
            this.onPlayStarted();
        }
    }

    /**
     * Wraps the source and track list in a SourceAlbumPair inside a NamedValue; the cast means the
     * host activity must be AlarmMusicSelectActivity, or a ClassCastException is thrown.
     */
    private void openPlayQueue(SourceItemBase item, List<AlbumInfo> uiData){
        SourceAlbumPair value = new SourceAlbumPair(item, uiData);
        NamedValue namedValue = new NamedValue("", value);
        namedValue.setValue(item.Name);
        (( AlarmMusicSelectActivity)getActivity()).returnAlbum(namedValue);
    }

    /**
     * No-op in alarm mode. STOPPED and PAUSED_PLAYBACK show the same drawable and PLAYING shows
     * the other; any other status leaves the button as it was. status must not be null.
     */
    private void updatePlayButton(final String status) {
        if (this.isAlarmMode) {
            return;
        }

        if (this.handler == null) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (status.equals("STOPPED")) {
                    AlbumListDetailFragment.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (status.equals("PLAYING")) {
                    AlbumListDetailFragment.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (status.equals("PAUSED_PLAYBACK")) {
                    AlbumListDetailFragment.this.playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }

            }
        });
    }

    /**
     * Empty hook called before each page request and on pull-down refresh.
     */
    public void onBeforeLoad() {
    }

    @Override
    public void bindListeners() {
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XmlyMoreFragment frag = new XmlyMoreFragment();
                FragmentNavigator.addFragment(AlbumListDetailFragment.this.getActivity(), R.id.vfrag, frag, true);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStack(AlbumListDetailFragment.this.getActivity());
            }
        });
        // Pull-down does not reload anything; it completes at once and clears the adapter's
        // scrolling flag.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                AlbumListDetailFragment.this.onBeforeLoad();
                pullToRefreshLayout.refreshCompleted();
                AlbumListDetailFragment.this.adapter.setScrolling(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // When the last page had no playable tracks the page is not advanced, so the same
                // page is requested again: page 1 that came back empty stays 1.
                if (AlbumListDetailFragment.this.hasMore) {
                    ++AlbumListDetailFragment.this.page;
                }

                AlbumListDetailFragment.this.loadPage();
            }
        });
        this.presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumListDetailFragment.this.presetAlbum();
            }
        });
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumListDetailFragment.this.togglePlayback();
            }
        });
    }

    /**
     * start and end are list positions, end exclusive. With the header at position 0, data index
     * is position minus 1 and child index is position minus start, so start 3 and end 8 load data
     * 2 to 6 into children 0 to 4.
     */
    private void loadVisibleIcons(int start, int end) {
        List<AlbumInfo> uiData = this.adapter.getData();

        // The list header takes the first position, so data indexes are one less than list positions.
        for (int i = start - 1; i < end - 1; ++i) {
            View child = listView.getChildAt(i - start + 1);
            if (child != null) {
                ImageView imageView = child.findViewById(R.id.vicon);
                if (imageView != null) {
                    // Each icon is requested square at the width_80 dimension, with the adapter's
                    // default icon as placeholder and error image.
                    int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                    ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(size, size);
                    ImageLoadConfig imageLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(this.adapter.getDefaultIconResId())
                            .setErrorResId(this.adapter.getDefaultIconResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(overrideSize)
                            .build();

                    GlideMgtUtil.loadStringRes(this.getContext(), imageView, uiData.get(i).albumArtURI, imageLoadConfig, null);
                }
            }
        }

    }

    /**
     * The preset button shows only when AppConfig does not hide presets and the fragment is not in
     * alarm mode.
     */
    @Override
    public void onPostViews() {
        super.onPostViews();
        if (!AppConfig.hidePreset && !this.isAlarmMode) {
            this.presetButton.setVisibility(View.VISIBLE);
        } else {
            this.presetButton.setVisibility(View.GONE);
        }

    }

    /**
     * Skips while a request is pending or no album is set; the loading dialog is closed by either
     * callback branch.
     */
    private void loadPage() {
        if (this.loading) {
            return;
        }
        if (this.albumItem == null) {
            return;
        }
        this.loading = true;
        this.onBeforeLoad();
        WAApplication.instance.toggleLoadingDialog(this.getActivity(), true, SkinStrings.getString("ximalaya_Loading____"));
        XmlyApi.getAlbumTracks(this.albumItem.albumId, "", this.page, 50, this.albumListCallback);
    }

    /**
     * Each track is cast to XmlyNewAlbumListDetailItem, so other item types throw. Tracks that
     * toAlbumInfo rejects are dropped.
     */
    private void appendAlbums(List<XmlyNewBaseItem> tracks) {
        List<AlbumInfo> list = new ArrayList();
        AlbumInfo item;
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); ++i) {
                item = this.toAlbumInfo((XmlyNewAlbumListDetailItem) tracks.get(i));
                if (item != null) {
                    list.add(item);
                }
            }
        }

        // A page with no playable tracks, including one where every track lacks a 32 stream URL,
        // counts as the end of the album.
        if (list.size() == 0) {
            this.hasMore = false;
        } else {
            this.hasMore = true;
        }

        if (list.size() > 0) {
            this.albums.addAll(list);
        }

        // The adapter always receives the whole accumulated list, not just the new page.
        this.refreshAlbumList(this.albums);
    }

    /**
     * Posted to the handler. An empty or null list disables the play and preset buttons and shows
     * the empty label; a non-empty list only hides the label.
     */
    private void refreshAlbumList(final List<AlbumInfo> albumList) {
        if (this.handler == null) {
            return;
        }
        if (this.adapter == null) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (albumList != null && albumList.size() > 0) {
                    AlbumListDetailFragment.this.emptyLabel.setVisibility(View.GONE);
                } else {
                    AlbumListDetailFragment.this.playButton.setEnabled(false);
                    AlbumListDetailFragment.this.presetButton.setEnabled(false);
                    AlbumListDetailFragment.this.emptyLabel.setVisibility(View.VISIBLE);
                }

                AlbumListDetailFragment.this.adapter.setData(albumList);
                AlbumListDetailFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns null when the track has no 32 play URL. Creator and artist both take the announcer
     * nickname, and the album fields come from albumItem rather than the track.
     */
    private AlbumInfo toAlbumInfo(XmlyNewAlbumListDetailItem track) {
        AlbumInfo item = null;
        if (track.play_url_32 != null) {
            item = new XmlyNewAlbumInfo();
            item.song_id = track.id;
            item.title = track.track_title;
            item.creator = track.announcer_nickname;
            item.artist = track.announcer_nickname;
            item.Singer_ID = 0L;
            item.album = this.albumItem.album_title;
            item.album_id = this.albumItem.albumId;
            item.sourceType = "Ximalaya";
            item.pick_count = 0;
            item.albumArtURI = track.cover_url_large;
            item.playUri = track.play_url_32;
            XmlyNewAlbumInfo newAlbum = (XmlyNewAlbumInfo) item;
            newAlbum.create_at = XmlyApi.formatCreatedTime(track.created_at);
            newAlbum.plays_count = track.play_count;

        }
        return item;
    }

    /**
     * Alarm mode is passed to the adapter so its rows can behave differently. The play listener
     * uses only the index, and playTrack reads the tracks from the adapter itself.
     */
    private AlbumListAdapter createAdapter() {
        AlbumListAdapter adapter = new AlbumListAdapter(this.getActivity());
        adapter.setAlarmMode(this.isAlarmMode);
        adapter.setOnItemPlayListener(new AlbumListAdapter.OnItemPlayListener() {
            @Override
            public void onItemPlay(int index, List<AlbumInfo> uiData) {
                AlbumListDetailFragment.this.playTrack(index);
            }
        });
        adapter.setOnItemMoreListener(new AlbumListAdapter.OnItemMoreListener() {
            @Override
            public void onItemMore(int index, List<AlbumInfo> uiData) {
                // Hands the tapped track to the base class options dialog, then sets which options
                // it shows before opening it.
                AlbumListDetailFragment.this.setAlbumList(uiData, index);
                AlbumListDetailFragment.this.initSongOptions();
                AlbumListDetailFragment.this.setOption4Visible(true);
                AlbumListDetailFragment.this.refreshOption3Visibility();
                AlbumListDetailFragment.this.setOption0Visible(false);
                AlbumListDetailFragment.this.setOptionVisible(8, false);
                AlbumListDetailFragment.this.showOptionsDialog(listView);
            }
        });
        return adapter;
    }

    private void notifyAdapterChanged() {
        if (this.adapter == null) {
            return;
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Only a fragment-hide menu message is handled here: rows are redrawn and the play button
     * re-synced. Every message still goes to the base class first.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (this.handler == null) {
                    return;
                }
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlbumListDetailFragment.this.notifyAdapterChanged();
                        AlbumListDetailFragment.this.syncPlayStatus();
                    }
                });
            }
        }
    }
}
