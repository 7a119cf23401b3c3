/*
 * Shows the episodes of one podcast as a list that loads more when pulled from the end, under a
 * header with an image, a play button and a preset button. setInfo has to be called before the
 * view is created, because the header, the title and the first request are all skipped while info
 * is null. onCreateView builds the views, onActivityCreated requests the first page of 50
 * episodes, and LoadCallback fills the shared stations list that the adapter, the play toggle and
 * the playing checks all read. A tapped episode is returned to the alarm picker, blocked by the
 * explicit-content dialog, or started on the selected device through PlaybackService. The selected
 * device's DLNA state sets the play button icon after each load and whenever the menu reports
 * TYPE_FRAGMENT_HIDE.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.skin.SkinStrings;
import com.galsaza.action.iheart.IHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.iheart.IHeartUrls;
import com.galsaza.adapter.iheartradio.StationListAdapter;
import com.galsaza.adapter.iheartradio.IHeartRadioBaseAdapter.ItemClickCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.values.NamedValue;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.GenreCategory;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.PodcastEpisode;
import com.galsaza.qasplayer.R;
import com.galsaza.service.PlaybackService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.preset.PresetManager;

import config.AppConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.util.SourceChecker;

public class PodcastDetailFragment extends IHeartRadioBaseFragment {
    View headerView;
    /**
     * The podcast being shown; its title, imageUrl and id feed the title bar, header image, preset
     * and episode requests.
     */
    private GenreCategory info;

    public void setInfo(GenreCategory info) {
        this.info = info;
    }

    public TextView titleView = null;
    public Button backButton = null;
    public Button moreButton = null;
    private View listHeaderView = null;
    private Button presetButton = null;
    private Button playButton = null;
    private ImageView headerImage = null;

    /**
     * Episodes loaded so far, in page order; null before the first load and after an empty or
     * failed first load, and its size is the cursor for the next page.
     */
    private List<PodcastEpisode> stations = null;

    private StationListAdapter adapter;
    /**
     * Created on first use so a repeated getGridView call reuses the same listener.
     */
    ItemClickListener itemClickListener = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and cached, so later calls return the same rootView and the
        // setup below runs only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_podcast_detail, null);

            // getListView must run first: getGridView uses moreButton, adapter, playButton and
            // presetButton, which getListView and its setPullModes call assign.
            getListView();
            getGridView();
            refreshTheme();
            initPageView(rootView);
        }
        return rootView;
    }

    @Override
    public void getListView() {
        headerView = rootView.findViewById(R.id.vheader);
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.getRefreshableView().setDividerHeight(0);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        // The more button is shown with a search icon and opens the search page.
        moreButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
        moreButton.setVisibility(View.VISIBLE);

        if (info != null) {
            titleView.setText(info.title.toUpperCase());
        }
        // The header is added before setAdapter, since older Android list views only accept header
        // views added before an adapter is set.
        setPullModes();
        adapter = new StationListAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void getGridView() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IHeartRadioSearchFragment2 contentFragment = new IHeartRadioSearchFragment2();
                contentFragment.setItemInfo(itemInfo);
                addFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), contentFragment, true);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBackStack(itemInfo.getFragmentActivity());
            }
        });

        // playButton and presetButton live in the list header, so they stay null and get no
        // listener when setPullModes returned early for a null info.
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback();
                }
            });
        }

        if (presetButton != null) {
            presetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPresetMode();
                }
            });
        }


        if (itemClickListener == null) {
            itemClickListener = new ItemClickListener();
        }
        adapter.setItemClickListener(itemClickListener);
    }

    /**
     * Tap handling checks, in order: alarm mode, the explicit-content setting, then whether the
     * episode is already playing.
     */
    class ItemClickListener implements ItemClickCallback<PodcastEpisode> {
        @Override
        public void onItemClick(int position, List<PodcastEpisode> list) {

            if (isAlarmMode) {
                pickStationForAlarm(list.get(position));
                return;
            }

            NIHeartRadioGetUserInfoItem userItem = IHeartRadioManager.getInstance().getUserInfo();
            // A customRadio value of "0" makes the tap show the explicit-content dialog instead of
            // playing anything.
            if (userItem != null && userItem.customRadio.equals("0")) {
                showExplicitContentDialog();
                return;
            }

            PodcastEpisode info = list.get(position);
            if (info == null)
                return;
            // Tapping the episode that is already playing sends no new request and only clears the
            // loading state.
            if (isPlaying(info)) {
                setLoading(false);
            } else {
                SourceItemBase item = new SourceItemBase();
                item.Name = info.artist;
                item.Source = "iHeartRadio";
                // The source URL comes from formatting the create-show-station URL template with
                // stationId and episodeId, the same way pickStationForAlarm and togglePlayback
                // build it.
                item.SearchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), info.stationId, info.episodeId);
                item.isRadio = false;
                item.Quality = "0";
                item.hasMedia = false;
                Object[] extraData = new Object[]{};
                // Playback is started with a one-element list holding an empty AlbumInfo at index
                // 0.
                PlaybackService.playSource(item, Arrays.asList(new AlbumInfo()), 0, extraData);
                setLoading(true);
            }
        }
    }

    /**
     * Wraps the episode URL in an IHeartRadioAlbumInfo inside a NamedValue carrying the episode
     * title, and hands it back only when the host activity is AlarmMusicSelectActivity; otherwise
     * nothing happens.
     */
    private void pickStationForAlarm(PodcastEpisode station) {
        if (station == null)
            return;

        IHeartRadioAlbumInfo albumInfo = new IHeartRadioAlbumInfo();
        albumInfo.presetSearchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), station.stationId, station.episodeId);
        NamedValue nv = new NamedValue("", albumInfo);
        nv.setValue(station.title);

        if (itemInfo.getFragmentActivity() instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity) itemInfo.getFragmentActivity()).returnAlbum(nv);
        }
    }

    // Pulling from the end loads the next page of episodes.
    private PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // With nothing loaded there is no cursor to continue from, so the pull indicator is
            // just reset, posted to the handler so it runs after this callback returns.
            if (stations == null || stations.size() == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
                return;
            }

            showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 5000);
            if (loadCallback == null) {
                loadCallback = new LoadCallback();
            }
            // The cursor is the count already loaded: after two full pages of 50 it is 100, so the
            // request asks for episodes 100 to 149, and loadMore true makes LoadCallback append
            // them.
            int cursor = stations != null ? stations.size() : 0;
            IHeartRadioApi.getPodcastEpisodes(info.id, cursor, 50, true, loadCallback);
        }

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {

        }
    };

    private void setPullModes() {
        if (info == null)
            return;

        listHeaderView = LayoutInflater.from(itemInfo.getFragmentActivity()).inflate(R.layout.iheartradio_header_layout, null);
        // The header spans drawerTop in width and width_150 in height.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(WAApplication.instance.drawerTop, resources.getDimensionPixelOffset(R.dimen.width_150));
        listHeaderView.setLayoutParams(params);
        headerImage = (ImageView) listHeaderView.findViewById(R.id.vcontent_header_img);

        presetButton = (Button) listHeaderView.findViewById(R.id.vpreset);

        playButton = (Button) listHeaderView.findViewById(R.id.vplay);
        // When the preset button is hidden, the play button is pinned to the right edge with a
        // width_40 margin so it takes the freed space.
        if (AppConfig.hidePreset || isAlarmMode) {
            presetButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
            playButton.setLayoutParams(rp);
        }
        listView.getRefreshableView().addHeaderView(listHeaderView);

        loadHeaderImage();
    }

    private void loadHeaderImage() {
        String url = info.imageUrl;
        loadImage(headerImage, url);
    }

    /**
     * Opens the preset screen for the whole show: the URL is formatted with info.id and an empty
     * episode id, and the queue is named after the show title.
     */
    private void openPresetMode() {
        if (info == null)
            return;

        PresetModeItem item = new PresetModeItem();
        item.activity = itemInfo.getFragmentActivity();
        item.parent = rootView;
        item.search_id = 0;
        item.searchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), info.id, "");
        item.title = info.title;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = "";
        item.albumlist = null;
        item.queueName = info.title;
        item.sourceType = "iHeartRadio";

        item.Url = null;
        item.Metadata = null;
        item.isRadio = false;
        new PresetManager().showPresetMode(item);
    }

    /**
     * If an episode from this list is playing, toggles the device: STOPPED and PAUSED_PLAYBACK
     * send play, PLAYING sends pause, and any other status sends nothing; otherwise starts the
     * first loaded episode.
     */
    private void togglePlayback() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return;
        DeviceInfoExt ext = deviceItem.devInfoExt;

        if (isAnyStationPlaying(stations)) {
            String status = ext.getDlnaPlayStatus();
            if (status.equals("STOPPED")) {
                WAApplication.instance.getUartClient().play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                WAApplication.instance.getUartClient().pause();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                WAApplication.instance.getUartClient().play();
                status = "PLAYING";
            }
            // The new status is stored locally right away so the icon changes without waiting for
            // the device to report it.
            ext.setDlnaPlayStatusByLocal(status);
            updatePlayButton(status);
        } else {
            if (stations == null || stations.size() == 0)
                return;

            NIHeartRadioGetUserInfoItem userItem = IHeartRadioManager.getInstance().getUserInfo();
            if (userItem != null && userItem.customRadio.equals("0")) {
                showExplicitContentDialog();
                return;
            }

            // With nothing of this list playing, the first loaded episode is started using the
            // same source fields as a tap.
            PodcastEpisode info = stations.get(0);
            SourceItemBase item = new SourceItemBase();
            item.Name = info.artist;
            item.Source = "iHeartRadio";
            item.SearchUrl = String.format(IHeartUrls.getCreateShowStationUrl(), info.stationId, info.episodeId);
            item.isRadio = false;
            item.Quality = "0";
            item.hasMedia = false;
            Object[] extraData = new Object[]{};
            PlaybackService.playSource(item, Arrays.asList(new AlbumInfo()), 0, extraData);
            setLoading(true);
        }
    }

    /**
     * If no data has been loaded yet, issue the initial request for the first page.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without info there is no podcast id to request, so nothing loads.
        if (info == null)
            return;

        // Only requests when nothing is loaded yet, so coming back to a fragment that already has
        // episodes does not reload them.
        if (stations == null || stations.size() == 0) {
            showLoadingMessage(SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 5000);

            if (loadCallback == null) {
                loadCallback = new LoadCallback();
            }
            // First page: cursor 0, 50 episodes, loadMore false so the result replaces stations.
            IHeartRadioApi.getPodcastEpisodes(info.id, 0, 50, false, loadCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull-from-end loading is set up on every resume, which also undoes the mode that onError
        // switches to.
        listView.setJustScrolling(false);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }


    /**
     * True only when the device's track source is iHeartRadio and its current album is an
     * IHeartRadioAlbumInfo matching station id, song id, title and artist; song_id is compared as
     * text, so an episodeId of "123" matches a song_id of 123.
     */
    protected boolean isPlaying(PodcastEpisode info) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return false;
        DeviceInfoExt ext = deviceItem.devInfoExt;
        String dlnaTrackSource = ext.getDlnaTrackSource();
        if (SourceChecker.isIHeartRadio(dlnaTrackSource)) {
            IHeartRadioAlbumInfo currentAlbum = null;
            if (ext.albumInfo instanceof IHeartRadioAlbumInfo) {
                currentAlbum = (IHeartRadioAlbumInfo) ext.albumInfo;
            }
            return currentAlbum != null && info.stationId.equals(currentAlbum.StationID) && info.episodeId.equals(currentAlbum.song_id + "")
                    && info.title.equals(currentAlbum.title) && info.artist.equals(currentAlbum.artist);
        } else {
            return false;
        }
    }

    /**
     * Maps the DLNA status to the icon; PLAYING shows the play drawable, STOPPED and
     * PAUSED_PLAYBACK the pause drawable, and other statuses leave the icon as it is.
     */
    private void updatePlayButton(String status) {
        if (status.equals("STOPPED")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        } else if (status.equals("PLAYING")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        } else if (status.equals("PAUSED_PLAYBACK")) {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }

    /**
     * Besides the result, this updates the play button: an empty list resets it to the STOPPED
     * icon, and the first playing episode found sets it from the device status and ends the
     * search.
     */
    private boolean isAnyStationPlaying(List<PodcastEpisode> stations) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null)
            return false;
        DeviceInfoExt ext = deviceItem.devInfoExt;
        // The source is matched by substring here, while isPlaying still checks each episode with
        // SourceChecker.
        boolean flag = ext.getDlnaTrackSource().contains("iHeartRadio");
        if (flag) {
            if (stations == null || stations.size() == 0) {
                updatePlayButton("STOPPED");
                return false;
            }
            for (int i = 0; i < stations.size(); i++) {
                if (isPlaying(stations.get(i))) {
                    updatePlayButton(ext.getDlnaPlayStatus());
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    class LoadCallback implements IHeartRadioApi.ListCallback<PodcastEpisode> {
        @Override
        public void onResult(List<PodcastEpisode> result, boolean loadMore) {
            // Later pages are appended; an empty page leaves stations unchanged, and a later pull
            // requests from the same cursor again.
            if (loadMore) {
                if (result != null && result.size() != 0)
                    stations.addAll(result);
            } else {
                // A first page replaces stations; an empty first page sets it to null and shows
                // the no-results view.
                if (result != null && result.size() != 0) {
                    showEmptyView(rootView, false, null);
                    stations = result;
                } else {
                    stations = null;
                    showEmptyView(rootView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
                }
            }

            // Both branches then end the pull, hand the list to the adapter, refresh the play icon
            // and close the loading dialog.
            listView.onRefreshComplete();
            adapter.setItems(stations);

            isAnyStationPlaying(stations);
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
        }

        @Override
        public void onError(Throwable throwable) {
            // Episodes already loaded stay on screen after a failed request; the list is cleared
            // and the empty view shown only when nothing was loaded.
            if (stations == null || stations.size() == 0) {
                stations = null;
                adapter.setItems(null);
                showEmptyView(rootView, true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_No_results"));
            }
            WAApplication.instance.showToast(itemInfo.getFragmentActivity(), true, SkinStrings.getString(WAApplication.instance, 0, "iheartradio_Fail"));
            listView.onRefreshComplete();
            WAApplication.instance.toggleLoadingDialog(itemInfo.getFragmentActivity(), false, null);
            // After an error the list is switched to Mode.BOTH with just-scrolling on, until
            // onResume sets PULL_FROM_END again.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
        }
    }

    LoadCallback loadCallback = null;

    @Override
    public void update(Observable observable, Object data) {
        // Only TYPE_FRAGMENT_HIDE messages matter; the list and play icon are redrawn on the
        // handler's thread.
        if (data instanceof MessageMenuObject) {
            MessageMenuObject info = (MessageMenuObject) data;
            if (info.getType() != MessageMenuType.TYPE_FRAGMENT_HIDE)
                return;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        isAnyStationPlaying(stations);
                    }
                }
            });
        }
    }

    @Override
    public void refreshTheme() {
    }
}
